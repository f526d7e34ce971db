/*
 * Turns the nonce response into a single nonce string for a PurchaseListener, sending parse
 * failures and transport errors to its onError.
 */
package app.billing.purchase;

import android.app.Activity;

import app.ui.dialog.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class NonceCallback implements HttpTask.ResponseCallback {
    public final Activity activity;
    public final PurchaseListener handler;

    @Override
    public void onSuccess(String s) {
        PurchaseListener pmNonceCallback = this.handler;
        try {
            // A body that is not JSON or has no nonce key is reported with the body appended.
            pmNonceCallback.onResult(new JSONObject(s).getString("nonce"));
        } catch (JSONException exception) {
            pmNonceCallback.onError("无法对新获取的资源文件进行解析。" + s);
        }
    }

    @Override
    public void onError(String s) {
        this.handler.onError(s);
    }

    @Override
    public void onCancel() {
        // Cancellation is sent to onSuccess, which the listeners shown treat as the cancelled
        // case.
        this.handler.onSuccess();
    }

    public NonceCallback(Activity activity, PurchaseListener purchaseListener) {
        super();
        this.activity = activity;
        this.handler = purchaseListener;
    }
}
