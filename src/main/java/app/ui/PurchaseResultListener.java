/*
 * Relays a purchase outcome to the native side. Every callback first calls host.onFocusChanged
 * with the stored restart flag, then calls the matching native function under host.lock.
 */
package app.ui;

public class PurchaseResultListener implements PurchaseBase.PurchaseCallback {
	public final KineticActivityBridge host;
	public final boolean restart;
	public PurchaseResultListener(KineticActivityBridge bridge, boolean restartFlag) {
		host = bridge;
		restart = restartFlag;
	}

	@Override
	public void onCancelled() {
		host.onFocusChanged(restart);
		synchronized (host.lock) {
			host.nativeInterface.JniMarketFuncOnCancelOnPurchaseItem();
		}
	}

	@Override
	public void onError(int code, String message) {
		// Only the message is forwarded; the error code is dropped.
		host.onFocusChanged(restart);
		synchronized (host.lock) {
			host.nativeInterface.JniMarketFuncOnErrorOnPurchaseItem(message);
		}
	}

	@Override
	public void onSuccess() {
		host.onFocusChanged(restart);
		synchronized (host.lock) {
			host.nativeInterface.JniMarketFuncOnSuccessOnPurchaseItem();
		}
	}
}
