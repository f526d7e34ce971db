// Stand-in for the Play Billing library's Purchase (a purchase as the billing service reports it)
// and its PurchasesResult (a_2).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	/** The purchase JSON as sent. */
	public final String a;
	/** Its signature. */
	public final String b;
	/** The parsed JSON. */
	public final JSONObject c;

	public Purchase(String json, String signature) throws JSONException {
		a = json;
		b = signature;
		c = new JSONObject(json);
	}

	public static class a_2 {
		public final List<Purchase> a;
		public final b.a.a.a.g_2 b;

		public a_2(b.a.a.a.g_2 result, List<Purchase> purchases) {
			a = purchases;
			b = result;
		}
	}
}
