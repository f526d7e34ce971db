/*
 * Dialog button handler that clears the owner's cancelled flag and, when the owner has a service
 * with a startup task, clears that task's waiting flag.
 */
package app.download.service;

import android.content.DialogInterface;

public class ResumeClickListener  implements DialogInterface.OnClickListener {

    public final DownloadController owner;

    public ResumeClickListener(DownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelled = false;
        if ( this.owner.service != null ) {
            DownloadTask task = this.owner.service.startupTask;
            if ( task != null ) {
                task.waiting = false;
            }
        }
    }
};
