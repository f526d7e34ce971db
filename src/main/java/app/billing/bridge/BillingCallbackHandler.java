package app.billing.bridge;

import app.game.engine.ui.SettingsStore;

public class BillingCallbackHandler extends SettingsStore {
	  
	/**
	 * Stores the platform name in the field inherited from SettingsStore.
	 */
	public BillingCallbackHandler(String platformName) {
		this.platformName = platformName;
	}

	
	
}
