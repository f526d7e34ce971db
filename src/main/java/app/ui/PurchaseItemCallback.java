package app.ui;

import app.billing.purchase.ErrorListener;

/**
 * Holder of one store purchase: the steps report through the outer callback it keeps, and errors
 * given to it go on to that callback.
 */
public class PurchaseItemCallback implements ErrorListener {
	/**
	 * The purchase callback that receives every error given to this holder.
	 */
	public final PurchaseBase.PurchaseCallback callback;

	public PurchaseItemCallback(PurchaseBase.PurchaseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// Code and message are forwarded unchanged.
		callback.onError(errorCode, errorMessage);
	}
}
