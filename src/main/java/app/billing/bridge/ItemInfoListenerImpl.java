package app.billing.bridge;

import app.billing.BillingManager;
import app.ui.GetItemInfoHolder;
import app.game.engine.ui.SettingsStore;

public class ItemInfoListenerImpl implements BillingManager.ItemInfoListener {

	public final SettingsStore.ItemInfoCallback callback;
	
	/**
	 * The bridge argument is not stored; only the callback is kept.
	 */
	public ItemInfoListenerImpl(BillingCallbackHandler bridge, SettingsStore.ItemInfoCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onGetItemInfo(String json) {
		
		// The callback must be a GetItemInfoHolder.Task, or the cast throws ClassCastException.
		GetItemInfoHolder.Task token = (GetItemInfoHolder.Task) callback;
		synchronized(token.outer.bridge.lock) {
			
			try {		
				// Item info is only ever reported here with status -4.
				token.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnGetItemInfo(-4, json);
			} catch(Exception e) {
				token.outer.bridge.showToast(e.toString());
			}
		}
		
	}

	
}
