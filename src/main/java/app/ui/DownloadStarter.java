/*
 * Captures the arguments of one download request so the request can be posted and run later as a
 * Runnable; run passes all five values unchanged to host.startDownload.
 */
package app.ui;

public class DownloadStarter implements Runnable {
	public final KineticActivityBridge host;
	public final String itemId;
	public final String label;
	public final String message;
	public final boolean forceRefresh;
	public final boolean showDialog;
	public DownloadStarter(KineticActivityBridge bridge, String argItemId, String argLabel, String argMessage, boolean force, boolean dialog) {
		host = bridge;
		itemId = argItemId;
		label = argLabel;
		message = argMessage;
		forceRefresh = force;
		showDialog = dialog;
	}

	@Override
	public void run() {
		host.startDownload(itemId, label, message, forceRefresh, showDialog);
	}
}
