/*
 * Forwards purchase outcomes to native code. Each of the three callbacks casts the stored listener
 * to PurchaseTaskRunner.Task, locks the bridge lock reached through that task, and calls the
 * native purchase-finish function with a status and a string. Cancellation sends -2 with an empty
 * string, failure -4 with the JSON, and success 1 with an empty string. Native exceptions are
 * caught and shown as a toast.
 */
package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.PurchaseTaskRunner;
import app.ui.DialogCallbacks;

public class PurchaseListenerImpl implements BillingManager.PurchaseCallback {

	public final DialogCallbacks.PurchaseListener callback;
	
	public PurchaseListenerImpl(BillingCallbackHandler bridge, DialogCallbacks.PurchaseListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onPurchaseCancelled() {
		
		// The callback must be a PurchaseTaskRunner.Task, or the cast throws before any
		// native call.
		PurchaseTaskRunner.Task token = (PurchaseTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {
			
			try {		
				// Cancellation gets its own status, -2, so native code can tell it apart from a
				// failure (-4), even though neither path carries any detail beyond the JSON.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnPurchaseItem(-2, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onPurchaseFailed(String json) {
		
		PurchaseTaskRunner.Task token = (PurchaseTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {
			
			try {		
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnPurchaseItem(-4, json);
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onPurchaseSucceeded() {
		
		PurchaseTaskRunner.Task token = (PurchaseTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {		
				// Success passes an empty string because no purchase data reaches this callback.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnPurchaseItem(1, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

}
