/*
 * Runs the step between getting a nonce and confirming a purchase: the nonce is RSA-encrypted with
 * the store key and sent with the package name and item id in a GET to the in-app items endpoint.
 * The reply's item name and price fill a yes/cancel dialog, and a PurchaseStarter for the request
 * is parked in AppUtils.pendingCallback before the dialog is shown. Every failure, whether a
 * server error, bad JSON, a key or cipher problem or an I/O error, ends in notifyError on the
 * listener, which must be a PurchaseRequest because each path casts it.
 */
package app.billing.purchase;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;

import app.ui.PurchaseItemCallback;
import app.ui.dialog.AppUtils;
import app.ui.dialog.ConfirmDialogFragment;
import app.ui.dialog.HttpTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;

public final class PurchaseQuery implements PurchaseListener {
    /**
     * Cast to PurchaseRequest on every path, so any other RequestBase throws ClassCastException.
     */
    public final RequestBase listener;

    public final Activity activity;
    public final String itemId;
    public final String publicKey;
    public final String authorization;
    public final boolean showDialog;

    @Override
    public void onResult(String response) {
        String publicKey = this.publicKey;
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        try {
            // The nonce bytes are encrypted with the Base64-decoded key, then Base64- and
            // URL-encoded, because Base64 may contain +, / and =, which would break the query; the
            // array-style key in_app_item_ids[] is encoded too.
            url = new URL(BillingConfig.inAppItemsUrl + "?"
                + ("encrypt_nonce=" + AppUtils.urlEncode(
                        AppUtils.base64Encode(AppUtils.rsaEncrypt(AppUtils.base64Decode(publicKey), response.getBytes())))
                    + "&type=" + AppUtils.urlEncode("inapp")
                    + "&package_name=" + AppUtils.urlEncode(this.activity.getPackageName()) + "&"
                    + AppUtils.urlEncode("in_app_item_ids[]") + "=" + AppUtils.urlEncode(this.itemId)));
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Request properties and the method can only be set before the connection is made, so
            // they come before the HttpTask start.
            httpURLConnection.setRequestProperty("User-Agent", AppUtils.libraryName);
            httpURLConnection.setRequestProperty("Accept-Language", "jp");
            httpURLConnection.setRequestProperty("Iai-Authorization", this.authorization);
            httpURLConnection.setRequestMethod("GET");
            // The reply is handled by the anonymous callback below, which reports through the same
            // listener.
            new HttpTask().start(
                this.activity,
                httpURLConnection,
                null,
                "正在获取内容解锁信息…。",
                this.showDialog,
                new HttpTask.ResponseCallback() {
                    @Override
                    public void onSuccess(String str) {
                        PurchaseRequest purchaseRequest = (PurchaseRequest) PurchaseQuery.this.listener;
                        try {
                            JSONObject object = new JSONObject(str);
                            if (object.has("error")) {
                                int i = object.getInt("error");
                                purchaseRequest.notifyError(i, object.getString("error_description"));
                            } else {
                                JSONArray jSONArray = object.getJSONArray("in_app_items");
                                String str2 = null;
                                int i = 0x0;
                                // Each item overwrites the name and price, so the dialog shows the
                                // last item; with an empty array the name stays null and the price
                                // 0, which the concatenation prints as null and 0.
                                for (int i2 = 0x0; i2 < jSONArray.length(); i2 += 0x1) {
                                    JSONObject jSONObject = jSONArray.getJSONObject(i2);
                                    // These reads are discarded, but a missing key throws and
                                    // leads to the parse-error report.
                                    jSONObject.getString("in_app_item_id");
                                    str2 = jSONObject.getString("in_app_item_name");
                                    jSONObject.getString("description");
                                    i = jSONObject.getInt("price");
                                }

                                DialogFragment fragment = ConfirmDialogFragment.newInstanceWithNegative(
                                        purchaseRequest.appKey,
                                        str2 + "（￥" + i + "）是否购买？",
                                        "YES",
                                        "取消"
                                    );
                                FragmentManager fragmentManager = purchaseRequest.activity.getFragmentManager();
                                // The starter goes into the shared static field before show, so it
                                // is in place when the user answers; a later request replaces it.
                                AppUtils.pendingCallback = new PurchaseStarter(purchaseRequest);
                                fragment.show(fragmentManager, "purchase_item()");
                            }
                        } catch (JSONException exception) {
                            purchaseRequest.notifyError(0,
                                    StringUtils.concat("无法对新获取的资源文件进行解析。", str));
                        }
                    }

                    @Override
                    public void onError(String str) {
                        PurchaseRequest purchaseRequest = (PurchaseRequest) PurchaseQuery.this.listener;
                        purchaseRequest.notifyError(0, str);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the item request reaches the purchase callback's onCancelled
                        // rather than notifyError.
                        PurchaseRequest purchaseRequest = (PurchaseRequest) PurchaseQuery.this.listener;
                        ((PurchaseItemCallback) purchaseRequest.callback).callback.onCancelled();
                    }
                }
            );
        } catch (InvalidKeyException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "密钥错误。");
        } catch (InvalidKeySpecException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "密钥范围错误。");
        } catch (NoSuchPaddingException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "无法寻找到额外文件。");
        } catch (BadPaddingException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "额外文件发生错误。");
        } catch (IllegalBlockSizeException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "失效了。");
        } catch (NoSuchAlgorithmException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "无法识别此编码计算。");
        } catch (UnsupportedEncodingException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "这是一种不支持带编码格式。");
        } catch (MalformedURLException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "URL が不正です。");
        } catch (ProtocolException e) {
            ((PurchaseRequest) this.listener).notifyError(0, "不支持此方案协议。");
        } catch (IOException e) {
            // IOException is caught last because MalformedURLException, ProtocolException and
            // UnsupportedEncodingException extend it, and Java rejects a subclass catch after its
            // superclass; only this branch appends the exception text.
            PurchaseRequest purchaseRequest = (PurchaseRequest) this.listener;
            purchaseRequest.notifyError(0, "IO エラーです。" + e.toString());
        }
    }

    /**
     * A failed nonce request is reported with code 0.
     */
    @Override
    public void onError(String s) {
        ((PurchaseRequest) this.listener).notifyError(0, s);
    }

    @Override
    public void onSuccess() {
        // onSuccess is the cancelled signal from NonceCallback, so the purchase ends as cancelled.
        PurchaseRequest purchaseRequest = (PurchaseRequest) listener;
        ((PurchaseItemCallback) purchaseRequest.callback).callback.onCancelled();
    }

    /**
     * publicKey must be Base64 of a key the RSA helper accepts; otherwise the
     * InvalidKeySpecException or InvalidKeyException branch reports it.
     */
    public PurchaseQuery(String publicKey, Activity activity, String itemId,
            String authorization, boolean showDialog, RequestBase listener) {
        super();
        this.publicKey = publicKey;
        this.activity = activity;
        this.itemId = itemId;
        this.authorization = authorization;
        this.showDialog = showDialog;
        this.listener = listener;
    }
}
