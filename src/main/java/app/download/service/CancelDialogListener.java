/*
 * Runs when the dialog itself is cancelled rather than a button pressed. It then cancels the owner
 * service's startup task with interruption, skipping a missing service or task.
 */
package app.download.service;

import android.content.DialogInterface;

public class CancelDialogListener  implements DialogInterface.OnCancelListener {

    public final DownloadController owner;

    public CancelDialogListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        owner.cancelled = false;
        if ( this.owner.service != null ) {
            DownloadTask task = this.owner.service.startupTask;
            if ( task != null ) {
                task.cancel(true);
            }
        }
    }
};
