package app.billing.purchase;

import android.app.Activity;

import app.ui.PurchaseItemCallback;

public final class PurchaseRequest implements RequestBase {

    public final String authToken;

    public final Activity activity;

    public final boolean retryEnabled;

    public final String itemId;

    public final String appKey;

    public final ErrorListener callback;

    public final String encryptionKey;

    public PurchaseRequest(String APPKEY, Activity activity, boolean retryEnabled, String authToken, String encryptionKey, String itemId, ErrorListener callback) {
        this.appKey = APPKEY;
        this.activity = activity;
        this.retryEnabled = retryEnabled;
        this.authToken = authToken;
        this.encryptionKey = encryptionKey;
        this.itemId = itemId;
        this.callback = callback;
    }

    public void notifyError(int code, String s) {
        ((PurchaseItemCallback) callback).callback.onError(code, s);
    }

}
