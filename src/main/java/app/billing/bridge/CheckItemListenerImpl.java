/*
 * Forwards item-ownership check results to native code. Both callbacks cast the stored listener to
 * TextTaskRunner.Task, lock the bridge lock reached through it, and call the native
 * check-item-finish function. Failure sends -4, a count of 0 and the JSON; success sends 1, the
 * found count and an empty string. Native exceptions are caught and shown as a toast.
 */
package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.TextTaskRunner;
import app.ui.DialogCallbacks;

public class CheckItemListenerImpl implements BillingManager.OwnershipCallback {

	public final DialogCallbacks.CheckItemListener callback;
	
	public CheckItemListenerImpl(BillingCallbackHandler bridge, DialogCallbacks.CheckItemListener callback) {
		this.callback = callback;
	}
	

	@Override
	public void onCheckItemInHandFailed(String json) {
		
		// The callback must be a TextTaskRunner.Task, or the cast throws before any
		// native call.
		TextTaskRunner.Task token = (TextTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {		
				// The 0 only fills the count slot, since no count is known when the check fails.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnCheckItemInHand(-4, 0, json);
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onCheckItemInHandSucceeded(int count) {
		
		TextTaskRunner.Task token = (TextTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {		
				// The count goes to native code unchanged, so any value, including zero, is
				// forwarded as-is.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnCheckItemInHand(1, count, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}
	

}
