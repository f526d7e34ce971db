/*
 * Declares the callback shapes for purchase and ownership-query results: cancel, error with a code
 * and message, or an outcome.
 */
package app.ui;

public abstract class PurchaseBase {
	public interface PurchaseCallback {
		void onCancelled();
		void onError(int errorCode, String errorMessage);
		void onSuccess();
	}

	public interface QueryCallback {
		void onCancelled();
		void onError(int errorCode, String errorMessage);
		void onResult(boolean result);
	}
}
