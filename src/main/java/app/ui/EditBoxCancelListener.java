/*
 * Handles the edit box's cancel button by removing the dialog with id dialogIdBase + 2001, the
 * same id the OK listener removes, then passing the text given at construction to native code.
 */
package app.ui;

import android.content.DialogInterface;

/** Edit box cancel event listener */
public class EditBoxCancelListener implements DialogInterface.OnClickListener {
    public final KineticActivityBridge owner;
    public final String text;

    public EditBoxCancelListener(KineticActivityBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.removeDialog(ClientConfig.dialogIdBase + 2001);
        // Native calls hold owner.lock, as the touch, timer and other dialog handlers do, so they
        // never overlap; any exception is shown as a toast instead of escaping the click handler.
        synchronized (owner.lock) {
            try {
                owner.nativeInterface.JniOnCancelOnEditBox(text);
            } catch (Exception e) {
                owner.showToast(e.toString());
            }
        }
    }
}
