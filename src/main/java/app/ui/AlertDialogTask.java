/*
 * Uses the fixed error title from ClientConfig; the field named title is passed as the dialog's
 * message, and confirming does nothing because EmptyDialogListener ignores it.
 */
package app.ui;

import app.ui.dialog.AppUtils;

// Show a confirm dialog with the given text.
public class AlertDialogTask implements Runnable {
    public final KineticActivityBridge owner;
    public final String title;

    public AlertDialogTask(KineticActivityBridge owner, String title) {
        this.owner = owner;
        this.title = title;
    }

    @Override
    public void run() {
        AppUtils.showConfirm(owner.activity, ClientConfig.ERROR_TITLE, title, new EmptyDialogListener(owner));
    }
}
