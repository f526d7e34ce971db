package app.ui;

import app.billing.purchase.PurchaseMarker;

/**
 * Carries the item looked for and the callback told whether it is among the purchased items.
 */
public class OwnedItemCheckCallback implements PurchaseMarker {
	/**
	 * StoreUtil casts the marker back to this class to reach this callback for errors.
	 */
	public final PurchaseBase.QueryCallback queryCallback;
	public final String itemId;

	public OwnedItemCheckCallback(PurchaseBase.QueryCallback queryCallback, String itemId) {
		this.queryCallback = queryCallback;
		this.itemId = itemId;
	}
}
