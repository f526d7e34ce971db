/*
 * Asks the MarketDownloadTask on the service that DownloadUi holds to cancel, skipping quietly
 * when there is no service or no task.
 */
package app.download.service;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
	
	public final void onClick(DialogInterface dialog, int which) {
		if (DownloadUi.service != null) {
			MarketDownloadTask task = DownloadUi.service.task;
			if (task != null) task.cancel(true);
		}
	}

}
