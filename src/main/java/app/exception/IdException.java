/*
 * A checked IOException subtype carrying only a message, so handlers that catch IOException also
 * catch it.
 */
package app.exception;

import java.io.IOException;

public class IdException extends IOException {

	public IdException(String message) {
		super(message);
	}
}
