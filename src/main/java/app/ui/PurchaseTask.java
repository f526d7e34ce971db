/*
 * A Runnable that starts a purchase through host.pool, with message as the category, showDialog
 * set to true, and results sent to a PurchaseResultListener.
 */
package app.ui;

public class PurchaseTask implements Runnable {
	public final KineticActivityBridge host;
	public final String message;
	public final boolean restoreFlag;
	public PurchaseTask(KineticActivityBridge bridge, String argMessage, boolean restore) {
		host = bridge;
		message = argMessage;
		restoreFlag = restore;
	}
	@Override
	public void run() {
		host.pool.purchaseItem(host.activity, message, true, new PurchaseResultListener(host, restoreFlag));
	}
}
