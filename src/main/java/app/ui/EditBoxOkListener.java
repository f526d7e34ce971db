package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.ui.dialog.AppUtils;

/** Edit box OK event listener */
public class EditBoxOkListener implements DialogInterface.OnClickListener {
    public final KineticActivityBridge owner;
    public final EditText editText;

    public EditBoxOkListener(KineticActivityBridge owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get the string from the edit box.
        String string = AppUtils.removeSurrogatePairs(editText.getText().toString());
        // Remove the edit box dialog.
        owner.activity.removeDialog(ClientConfig.dialogIdBase + 2001);
        // Pass it to the native side.
        synchronized (owner.lock) {
            try {
                // Native errors are shown as a toast rather than thrown back into the dialog
                // click.
                owner.nativeInterface.JniOnOkOnEditBox(string);
            } catch (Exception e) {
                owner.showToast(e.toString());
            }
        }
    }
}
