/*
 * Subclass of BaseHolder that adds nothing but a public no-argument constructor.
 */
package app.ui.dialog;

public class ConfirmHolder extends BaseHolder {
    public ConfirmHolder() {
    }
}
