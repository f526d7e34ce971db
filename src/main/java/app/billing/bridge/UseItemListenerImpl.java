package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.ConsumeHolder;
import app.game.engine.ui.SettingsStore;

public class UseItemListenerImpl implements BillingManager.UseItemListener {

	public final SettingsStore.UseItemCallback callback;
	
	public UseItemListenerImpl(BillingCallbackHandler bridge, SettingsStore.UseItemCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onUseItemFailed(String json) {
		
		// The callback must be a ConsumeHolder.Task, or the cast throws before any native call.
		ConsumeHolder.Task token = (ConsumeHolder.Task) callback;
		// The bridge lock serializes this native call with the other billing listeners.
		synchronized(token.outer.bridge.lock) {

			try {
				// Failure reports -4 with json; success reports 1 with an empty message.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(-4, json);
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
	}

	@Override
	public void onUseItemSucceeded() {
		
		ConsumeHolder.Task token = (ConsumeHolder.Task) callback;
		synchronized(token.outer.bridge.lock) {

			try {
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnUseItem(1, "");
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}

	}

}
