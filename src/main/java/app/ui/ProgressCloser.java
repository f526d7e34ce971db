/*
 * Closes the owner activity's progress indicator and the download dialog, as onFocusChanged does
 * when keepOpen is false.
 */
package app.ui;

import app.ui.dialog.AppUtils;
import app.download.service.DownloadUi;

public class ProgressCloser implements Runnable {
	public final KineticActivityBridge owner;

	public ProgressCloser(KineticActivityBridge owner) {
		this.owner = owner;	}

	@Override
	public void run() {
		AppUtils.dismissProgress(owner.activity);
		DownloadUi.dismissDownloadDialog();
	}
}
