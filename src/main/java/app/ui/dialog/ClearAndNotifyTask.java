/*
 * When run, casts its target to ActivityHolder, clears that holder's controller's activityHelper
 * and then calls advanceStep; a target of any other type throws ClassCastException.
 */
package app.ui.dialog;

import app.ui.ActivityHolder;
import app.ui.LaunchController;

public class ClearAndNotifyTask implements Runnable {
    public final BaseHolder.Target target;

    @Override
    public void run() {

        final LaunchController host = ((ActivityHolder) target).controller;

        host.activityHelper = null;
        host.advanceStep();
    }

    public ClearAndNotifyTask(ConfirmHolder confirmHolder, BaseHolder.Target target) {
        this.target = target;
    }
}
