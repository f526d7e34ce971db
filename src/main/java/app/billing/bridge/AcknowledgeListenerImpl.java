/*
 * Forwards acknowledge results from the billing manager to native code. Each callback casts the
 * stored listener to AcknowledgeTaskRunner.Task and locks on the bridge lock reached through that
 * task. It then calls the native acknowledge-finish function: -4 with the JSON on failure, 1 with
 * an empty string on success. Exceptions from the native call are caught and shown as a toast.
 */
package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.AcknowledgeTaskRunner;
import app.ui.DialogCallbacks;

public class AcknowledgeListenerImpl implements BillingManager.AcknowledgeCallback {

	public final DialogCallbacks.AcknowledgeListener callback;
	
	public AcknowledgeListenerImpl(BillingCallbackHandler bridge, DialogCallbacks.AcknowledgeListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onAcknowledgeFailed(String json) {
			
		// The callback must be a AcknowledgeTaskRunner.Task, or the cast throws before any
		// native call.
		AcknowledgeTaskRunner.Task token = (AcknowledgeTaskRunner.Task) callback;
		// Locking here serializes the native call with any other code that synchronizes on the
		// same lock object.
		synchronized(token.outer.bridge.lock) {

			try {		
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnAcknowledgeItem(-4, json);
			} catch(Exception e) {
				// The exception's text is shown to the user instead of being rethrown into the
				// billing manager's calling code.
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onAcknowledgeSucceeded() {
		
		AcknowledgeTaskRunner.Task token = (AcknowledgeTaskRunner.Task) callback;
		synchronized(token.outer.bridge.lock) {
			
			try {		
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnAcknowledgeItem(1, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

}
