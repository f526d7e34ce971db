/*
 * Holder that keeps a launch controller for use as a BaseHolder target.
 */
package app.ui;

import app.ui.dialog.BaseHolder;

public class ActivityHolder implements BaseHolder.Target {
    public final LaunchController controller;

    public ActivityHolder(LaunchController controller) {
        this.controller = controller;
    }
}
