/*
 * Forwards an item-info result to native code. The single callback casts the stored listener to
 * ItemInfoTaskRunner.Task and locks the bridge lock reached through it. It then passes status -4
 * with the received JSON to the native get-item-info function on every call. Any exception from
 * that call is shown as a toast.
 */
package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.ItemInfoTaskRunner;
import app.ui.DialogCallbacks;

public class ItemInfoListenerImpl implements BillingManager.ItemInfoCallback {

	public final DialogCallbacks.ItemInfoListener callback;
	
	public ItemInfoListenerImpl(BillingCallbackHandler bridge, DialogCallbacks.ItemInfoListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onGetItemInfo(String json) {
		
		// The callback must be an ItemInfoTaskRunner.Task, or the cast throws ClassCastException.
		ItemInfoTaskRunner.Task token = (ItemInfoTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {
			
			try {		
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnGetItemInfo(-4, json);
			} catch(Exception e) {
				// Catching here keeps a native failure from propagating back into the billing
				// manager.
				token.outer.bridge.showToast(e.toString());
			}
		}
		
	}

	
}
