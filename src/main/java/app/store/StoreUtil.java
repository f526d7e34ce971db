package app.store;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.IllegalBlockSizeException;

import app.billing.purchase.BillingConfig;
import app.billing.purchase.ItemsPageCallback;
import app.billing.purchase.NonceCallback;
import app.billing.purchase.PurchaseListener;
import app.billing.purchase.PurchaseMarker;
import app.ui.OwnedItemCheckCallback;
import app.ui.PurchaseBase;
import app.ui.dialog.AppUtils;
import app.ui.dialog.HttpTask;

/**
 * Requests to the web store: the stored access token, a nonce, and one page of the purchased items.
 */
public final class StoreUtil {

    private StoreUtil() {
    }

    // The access token kept in the market preferences; empty when none is stored.
    public static String readToken(Activity activity) {
        return activity.getSharedPreferences("VAMarketPref", 0).getString("access_token", "");
    }

    // GET nonceUrl; the nonce (or the failure) reaches the listener through NonceCallback.
    public static void requestNonce(Activity activity, String message, boolean showDialog, String token,
            PurchaseListener listener) {
        try {
            // If the connection cannot be opened, the listener gets the IO error and nothing is
            // sent.
            HttpURLConnection connection = open(BillingConfig.nonceUrl, token);
            new HttpTask().start(activity, connection, null, message, showDialog, new NonceCallback(activity, listener));
        } catch (IOException e) {
            listener.onError("IO エラーです。" + e.toString());
        }
    }

    // GET purchaseUrl for one page of the purchased items (from continuationToken when not null);
    // ItemsPageCallback collects them into items and asks for the next page.
    public static void queryPurchasedItems(Activity activity, String message, boolean showDialog, String appId,
            String token, String nonce, String continuationToken, ArrayList items, PurchaseMarker marker) {
        // The marker must be an OwnedItemCheckCallback. The cast sits outside the try, so a wrong
        // type throws rather than reaching the callback.
        PurchaseBase.QueryCallback callback = ((OwnedItemCheckCallback) marker).queryCallback;
        try {
            // The key is decoded, the nonce is encrypted with it, and the result is Base64
            // encoded, then URL encoded, in that order.
            String query = "encrypt_nonce=" + AppUtils.urlEncode(AppUtils.base64Encode(
                        AppUtils.rsaEncrypt(AppUtils.base64Decode(BillingConfig.publicKey), nonce.getBytes())))
                + "&type=" + AppUtils.urlEncode("inapp")
                + "&package_name=" + AppUtils.urlEncode(activity.getPackageName());
            // The first page is requested without a continuation token.
            if (continuationToken != null) {
                query += "&continuation_token=" + AppUtils.urlEncode(continuationToken);
            }
            HttpURLConnection connection = open(BillingConfig.purchaseUrl + "?" + query, token);
            new HttpTask().start(activity, connection, null, message, showDialog,
                    new ItemsPageCallback(activity, message, showDialog, appId, token, nonce, items, marker));
        } catch (InvalidKeySpecException e) {
            // The subclasses are caught before GeneralSecurityException. Listed after it, they
            // would not compile. Every error is reported with code 0.
            callback.onError(0, "密钥范围错误。");
        } catch (InvalidKeyException e) {
            callback.onError(0, "密钥错误。");
        } catch (IllegalBlockSizeException e) {
            callback.onError(0, "失效了。");
        } catch (GeneralSecurityException e) {
            callback.onError(0, "无法识别此编码计算。");
        } catch (IOException e) {
            callback.onError(0, "IO エラーです。" + e.toString());
        }
    }

    // A GET connection with the headers the store expects.
    private static HttpURLConnection open(String url, String token) throws IOException {
        // openConnection does not connect yet, so headers and method can still be set below.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", AppUtils.libraryName);
        connection.setRequestProperty("Accept-Language", "jp");
        // The token is sent even when it is empty.
        connection.setRequestProperty("Iai-Authorization", token);
        connection.setRequestMethod("GET");
        return connection;
    }
}
