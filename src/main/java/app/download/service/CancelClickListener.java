/*
 * Dialog button handler that cancels the owner service's startup task with interruption. It does
 * nothing beyond clearing the owner's cancelled flag when there is no service or no task.
 */
package app.download.service;

import android.content.DialogInterface;

public class CancelClickListener  implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public CancelClickListener(DownloadController owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelled = false;
        if ( this.owner.service != null ) {
            DownloadTask task = this.owner.service.startupTask;
            if ( task != null ) {
                task.cancel(true);
            }
        }
    }
};
