/*
 * Stand-in for the device's Play Store billing service that the billing library (stand-in b.a.a.a.d_2)
 * binds and calls through Binder transactions of Bundles. install() is the host's part: it makes the
 * device resolve and bind it (Robolectric's package manager and bindService). It answers unpaid: the
 * catalogue and the purchase list start empty and a billing flow answers "user cancelled" (1), unless a
 * test's own call sets them otherwise (item, own, refund, flow).
 */
package app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import b.a.a.a.d_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call here passes one Bundle each way, unlike the Play Store's AIDL billing service, whose
 * calls take typed arguments such as API version and package name.
 */
public final class BillingService extends Binder {
	/** Outcome of a billing flow: 1 user cancelled, 0 bought (the item is then held), else an error. */
	public volatile int flow = 1;

	private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
	private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

	/** Makes the device resolve the billing service and bind it to this one. */
	public static BillingService install(Application app) {
		BillingService service = new BillingService();
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), service);
		return service;
	}

	/** Adds a product to the catalogue. */
	public synchronized void item(String id, String title, String description, String price) throws JSONException {
		catalogue.put(id, new JSONObject().put("productId", id).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price));
	}

	/** Records a purchase of the product as held by the user. */
	public synchronized JSONObject own(String id, boolean acknowledged) throws JSONException {
		JSONObject purchase = new JSONObject().put("orderId", "order-" + id).put("productId", id)
				.put("purchaseState", 0).put("purchaseToken", "token-" + id).put("acknowledged", acknowledged);
		purchases.put(id, purchase);
		return purchase;
	}

	/** Takes the purchase back (as a refund would). */
	public synchronized void refund(String id) {
		purchases.remove(id);
	}

	public synchronized boolean holds(String id) {
		return purchases.containsKey(id);
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		Bundle in = data.readBundle(getClass().getClassLoader());
		Bundle out = new Bundle();
		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> sigs = new ArrayList<>();
		int answer = 0;
		try {
			switch (code) {
			case d_2.DETAILS:
				for (String id : in.getStringArrayList("skus")) {
					if (catalogue.containsKey(id)) {
						list.add(catalogue.get(id).toString());
					}
				}
				out.putStringArrayList("details", list);
				break;
			case d_2.PURCHASES:
				for (JSONObject purchase : purchases.values()) {
					list.add(purchase.toString());
					// A signature here is "sig-" plus the token, not a signature over the purchase
					// JSON as the Play Store sends.
					sigs.add("sig-" + purchase.getString("purchaseToken"));
				}
				break;
			case d_2.CONSUME:
			case d_2.ACKNOWLEDGE:
				answer = 8; // item not owned
				for (JSONObject purchase : purchases.values()) {
					if (purchase.getString("purchaseToken").equals(in.getString("token"))) {
						if (code == d_2.CONSUME) {
							purchases.remove(purchase.getString("productId"));
						} else {
							purchase.put("acknowledged", true);
						}
						answer = 0;
						break;
					}
				}
				break;
			case d_2.BUY:
				String id = in.getString("sku");
				answer = catalogue.containsKey(id) ? flow : 4; // item unavailable: no flow is shown
				out.putBoolean("shown", catalogue.containsKey(id));
				if (answer == 0) {
					JSONObject purchase = own(id, false);
					list.add(purchase.toString());
					sigs.add("sig-" + purchase.getString("purchaseToken"));
				}
				break;
			default:
				return false;
			}
		} catch (JSONException e) {
			answer = 6;
		}
		if (code != d_2.DETAILS) {
			out.putStringArrayList("data", list);
			out.putStringArrayList("sigs", sigs);
		}
		out.putInt("code", answer);
		reply.writeBundle(out);
		return true;
	}
}
