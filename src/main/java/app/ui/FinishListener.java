package app.ui;

import app.ui.dialog.AppUtils;

/**
 * Confirmation handler that finishes the activity; it backs the storage error dialog.
 */
public class FinishListener implements AppUtils.ConfirmListener {
    public final LaunchController activity;

    @Override
    public void onConfirm() {
        this.activity.activity.finish();
    }

    public FinishListener(LaunchController activity) {
        this.activity = activity;
    }
}
