/*
 * Receives the nonce and starts the purchased-items listing at its first page, handing over the
 * list and callback that ItemsPageCallback later fills and checks; errors and cancellation go
 * straight to the query callback.
 */
package app.billing.purchase;

import android.app.Activity;

import app.ui.OwnedItemCheckCallback;

import java.util.ArrayList;

import app.store.StoreUtil;

public final class PurchaseInfoFetcher implements PurchaseListener {
    public final Activity activity;
    public final boolean showDialog;
    public final String appId;
    public final String lineId;
    public final ArrayList items;
    public final PurchaseMarker callback;

    @Override
    public void onResult(String str) {
        // The nonce travels in the sixth argument, and null in the seventh marks the first page,
        // with no continuation token.
        StoreUtil.queryPurchasedItems(
            this.activity,
            "正在获取此路线的购买信息…",
            this.showDialog,
            this.appId,
            this.lineId,
            str,
            null,
            this.items,
            this.callback
        );
    }

    @Override
    public void onError(String str) {
        ((OwnedItemCheckCallback) this.callback).queryCallback.onError(0, str);
    }

    /**
     * onSuccess is the cancelled signal from NonceCallback, so it maps to onCancelled.
     */
    @Override
    public void onSuccess() {
        ((OwnedItemCheckCallback) this.callback).queryCallback.onCancelled();
    }

    public PurchaseInfoFetcher(Activity activity, boolean showDialog, String appId,
            String lineId, ArrayList list,
            PurchaseMarker pd2ItemsCallback) {
        super();
        this.activity = activity;
        this.showDialog = showDialog;
        this.appId = appId;
        this.lineId = lineId;
        this.items = list;
        this.callback = pd2ItemsCallback;
    }
}
