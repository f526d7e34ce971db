/*
 * A DialogCallbacks subclass whose constructor only records the given platform name.
 */
package app.billing.bridge;

import app.ui.DialogCallbacks;

public class BillingCallbackHandler extends DialogCallbacks {
	  
	public BillingCallbackHandler(String platformName) {
		this.platformName = platformName;
	}

	
	
}
