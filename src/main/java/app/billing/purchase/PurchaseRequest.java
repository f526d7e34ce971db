/*
 * Immutable bundle of what one purchase needs: app key, activity, dialog flag, auth token,
 * encryption key, item id and error callback. notifyError forwards a code and message to the
 * listener wrapped by that callback.
 */
package app.billing.purchase;

import android.app.Activity;

import app.ui.PurchaseItemCallback;

public final class PurchaseRequest implements RequestBase {

    public final String authToken;

    public final Activity activity;

    public final boolean showDialog;

    public final String itemId;

    public final String appKey;

    public final ErrorListener callback;

    public final String encryptionKey;

    public PurchaseRequest(String appKey, Activity activity, boolean showDialog, String authToken, String encryptionKey, String itemId, ErrorListener callback) {
        this.appKey = appKey;
        this.activity = activity;
        this.showDialog = showDialog;
        this.authToken = authToken;
        this.encryptionKey = encryptionKey;
        this.itemId = itemId;
        this.callback = callback;
    }

    /**
     * Casts callback to PurchaseItemCallback, so a listener of any other type fails here with
     * ClassCastException.
     */
    public void notifyError(int code, String message) {
        ((PurchaseItemCallback) callback).callback.onError(code, message);
    }

}
