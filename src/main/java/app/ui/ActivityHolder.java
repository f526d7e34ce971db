package app.ui;

import app.ui.dialog.BaseHolder;

/**
 * Holder that only keeps the launch controller for BaseHolder.
 */
public class ActivityHolder implements BaseHolder.Target {
    public final LaunchController activity;

    public ActivityHolder(LaunchController activity) {
        this.activity = activity;
    }
}
