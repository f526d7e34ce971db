/*
 * Forwards item-consumption results to native code. Both callbacks cast the stored listener to
 * UseItemTaskRunner.Task and lock the bridge lock reached through it. They then call the native
 * use-item-finish function: -4 with the JSON on failure, 1 with an empty string on success.
 * Exceptions from the native call are caught and shown as a toast.
 */
package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.UseItemTaskRunner;
import app.ui.DialogCallbacks;

public class UseItemListenerImpl implements BillingManager.ConsumeCallback {

	public final DialogCallbacks.UseItemListener callback;
	
	public UseItemListenerImpl(BillingCallbackHandler bridge, DialogCallbacks.UseItemListener callback) {
		this.callback = callback;
	}

	@Override
	public void onUseItemFailed(String json) {
		
		// The callback must be an UseItemTaskRunner.Task, or the cast throws before any native call.
		UseItemTaskRunner.Task token = (UseItemTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(-4, json);
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onUseItemSucceeded() {
		
		UseItemTaskRunner.Task token = (UseItemTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {
				// This uses the same status convention as the other bridge listeners, where 1
				// means success.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(1, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}

	}

}
