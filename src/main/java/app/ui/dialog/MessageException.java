/*
 * toString returns only the stored message, while getMessage stays null because super() receives
 * no detail message.
 */
package app.ui.dialog;

public class MessageException extends Exception {
    public String message = null;

    public MessageException(String value) {
        super();
        message = value;
    }

    @Override
    public String toString() {
        return message;
    }
}
