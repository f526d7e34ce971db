/*
 * On confirmation, finishes the controller's activity; HostActivity.onResume uses it when no
 * external files directory exists.
 */
package app.ui;

import app.ui.dialog.AppUtils;

public class FinishListener implements AppUtils.ConfirmListener {
    public final LaunchController controller;

    @Override
    public void onConfirm() {
        this.controller.activity.finish();
    }

    public FinishListener(LaunchController controller) {
        this.controller = controller;
    }
}
