/*
 * On the name dialog's button, reads owner.dialogInput, cuts the name to at most 16 characters and
 * passes it to native code with the constant 2.
 */
package app.ui;

import android.content.DialogInterface;

/** Player name listener */
public class NameInputListener implements DialogInterface.OnClickListener {
    public final KineticActivityBridge owner;

    public NameInputListener(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = owner.dialogInput.getText().toString();
        // Keeps only the first 16 chars, e.g. a 20-char name loses its last 4; names of 16 or
        // fewer pass unchanged.
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        synchronized (owner.lock) {
            try {
                owner.nativeInterface.JniOnEndInputName(2, name);
            } catch (Exception e) {
                owner.showToast(e.toString());
            }
        }
    }
}
