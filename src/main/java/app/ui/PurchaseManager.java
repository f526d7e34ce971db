/*
 * Starts store operations for a content category and records a local unlock marker. Both query
 * methods read the stored access token and give StoreUtil.requestNonce a handler for the next
 * step. The ownership check or purchase therefore runs after the nonce request, with the caller's
 * callback wrapped inside that chain.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import app.billing.purchase.BillingConfig;
import app.billing.purchase.ErrorListener;
import app.billing.purchase.PurchaseInfoFetcher;
import app.billing.purchase.PurchaseMarker;
import app.billing.purchase.PurchaseQuery;
import app.billing.purchase.PurchaseRequest;
import app.store.StoreUtil;
import app.ui.dialog.AppUtils;

public class PurchaseManager extends PurchaseBase {
	public PurchaseManager() {
	}

	public void checkItemInHand(final Activity activity, String categoryNo, boolean showDialog, final QueryCallback outerCallback) {
		PurchaseMarker marker = new OwnedItemCheckCallback(outerCallback, categoryNo);
		String accessToken = StoreUtil.readToken(activity);
		ArrayList ticketList = new ArrayList<>();
		StoreUtil.requestNonce(activity, "正在获取此路线的购买信息…", showDialog, accessToken,
				new PurchaseInfoFetcher(activity, showDialog, null, accessToken, ticketList, marker));
	}

	public void purchaseItem(final Activity activity, String categoryNo, boolean showDialog, final PurchaseCallback outerCallback) {
		final String appCode = ClientConfig.APP_NAME;
		ErrorListener errorCallback = new PurchaseItemCallback(outerCallback);
		final String accessToken = StoreUtil.readToken(activity);
		// This request is wrapped by the PurchaseQuery below, which is the handler given to
		// requestNonce. Failures go to outerCallback through PurchaseItemCallback.
		PurchaseRequest request = new PurchaseRequest(appCode, activity, showDialog, accessToken, BillingConfig.publicKey, categoryNo, errorCallback);
		String token = StoreUtil.readToken(activity);
		new ArrayList<>();
		PurchaseQuery query = new PurchaseQuery(BillingConfig.publicKey, activity, categoryNo, token, showDialog, request);
		StoreUtil.requestNonce(activity, "正在获取内容解锁信息…。", showDialog, token, query);
	}

	public void saveUnlockState(Activity activity, String category) {
		try {
			// The key and the value are SHA-256 hex digests of the same category and device hash
			// with different fixed suffixes, which ties the entry to this device. If SHA-256 is
			// unavailable, nothing is saved.
			String digest1 = AppUtils.sha256HexOfString((String)null + category + BillingConfig.computeDeviceHash(activity) + "apurichankeyKineticAnigema_Old_PurchaseItem");
			String digest2 = AppUtils.sha256HexOfString((String)null + category + BillingConfig.computeDeviceHash(activity) + "apurichankeyKineticAnigema_Old_PurchaseItem_True");
			// Mode 0 is MODE_PRIVATE, and apply writes asynchronously.
			SharedPreferences.Editor editor = activity.getSharedPreferences("VAMarketPref", 0).edit();
			editor.putString(digest1, digest2);
			editor.apply();
		} catch (NoSuchAlgorithmException e) {
		}
	}
}
