/*
 * Dialog button handler that reinitializes the controller reached through the owner's listener,
 * which must be a ControllerCallback, instead of finishing its activity.
 */
package app.download.service;

import android.content.DialogInterface;

import app.ui.ControllerCallback;

public class StopClickListener  implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public StopClickListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ControllerCallback callback = (ControllerCallback)this.owner.listener;
        callback.controller.initialize();
    }
};
