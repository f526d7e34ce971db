// Stand-in for the Play Billing library's SkuDetails (a product as the billing service describes it).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	/** The parsed JSON: productId, title, description, price. */
	public final JSONObject b;

	public SkuDetails(String json) throws JSONException {
		// This accepts an empty or missing productId, unlike the library, which throws
		// IllegalArgumentException for it.
		b = new JSONObject(json);
	}

	/** The product id. */
	public String a() {
		return b.optString("productId");
	}
}
