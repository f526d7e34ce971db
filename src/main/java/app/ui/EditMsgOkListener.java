/*
 * Handles the edit message dialog's OK button by reading the EditText, removing dialog
 * dialogIdBase + 2002, and passing the text to native code under owner.lock.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/** Edit message OK event listener */
public class EditMsgOkListener implements DialogInterface.OnClickListener {
    public final KineticActivityBridge owner;
    public final EditText editText;

    public EditMsgOkListener(KineticActivityBridge owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is taken exactly as typed; unlike the edit box OK path, no surrogate pairs are
        // removed before it reaches native code.
        String string = editText.getText().toString();
        owner.activity.removeDialog(ClientConfig.dialogIdBase + 2002);
        synchronized (owner.lock) {
            try {
                owner.nativeInterface.JniOnOkOnEditMsg(string);
            } catch (Exception e) {
                owner.showToast(e.toString());
            }
        }
    }
}
