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
            DownloadTask src = this.owner.service.downloadListener;
            if ( src != null ) {
                src.cancel(true);
            }
        }
    }
};
