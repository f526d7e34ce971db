/*
 * A confirm listener that does nothing on confirm; the owner passed to its constructor is neither
 * stored nor used.
 */
package app.ui;

import app.ui.dialog.AppUtils;

/** Empty dialog listener */
public class EmptyDialogListener implements AppUtils.ConfirmListener {
    public EmptyDialogListener(KineticActivityBridge owner) {}

    @Override
    public void onConfirm() {}
}
