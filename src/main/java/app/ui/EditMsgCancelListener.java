/*
 * Handles the edit message dialog's cancel button by removing the dialog with id dialogIdBase +
 * 2002, the id the matching OK listener also removes, then passing the construction-time text to
 * native code.
 */
package app.ui;

import android.content.DialogInterface;

/** Edit message cancel event listener */
public class EditMsgCancelListener implements DialogInterface.OnClickListener {
    public final KineticActivityBridge owner;
    public final String text;

    public EditMsgCancelListener(KineticActivityBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.removeDialog(ClientConfig.dialogIdBase + 2002);
        // The native call runs under owner.lock like every other native call from the UI classes,
        // and a thrown exception is turned into a toast.
        synchronized (owner.lock) {
            try {
                owner.nativeInterface.JniOnCancelOnEditMsg(text);
            } catch (Exception e) {
                owner.showToast(e.toString());
            }
        }
    }
}
