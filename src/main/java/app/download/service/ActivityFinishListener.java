/*
 * Dialog button handler that finishes the activity it reaches through the owner's listener; the
 * cast fails unless that listener is a ControllerCallback.
 */
package app.download.service;

import android.content.DialogInterface;

import app.ui.ControllerCallback;

public class ActivityFinishListener  implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public ActivityFinishListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ControllerCallback callback = (ControllerCallback) owner.listener;
        callback.controller.activity.finish();
    }
};
