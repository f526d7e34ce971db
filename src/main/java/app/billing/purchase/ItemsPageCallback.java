/*
 * Handles one page of the purchased-items listing. It appends each item's id to a list shared
 * across pages, and while the server returns a continuation token it asks
 * StoreUtil.queryPurchasedItems for the next page with the same arguments, list and callback, so
 * the ids pile up. On the last page it checks whether the wanted item id is in the list and
 * reports true or false. Server errors, parse failures, transport errors and cancellation all go
 * to the same query callback, reached by casting the callback to OwnedItemCheckCallback.
 */
package app.billing.purchase;

import android.app.Activity;

import app.ui.OwnedItemCheckCallback;
import app.ui.PurchaseBase;
import app.ui.dialog.HttpTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils;
import app.store.StoreUtil;

public final class ItemsPageCallback implements HttpTask.ResponseCallback {
    public final PurchaseMarker callback;
    public final String itemName;
    public final String appId;
    public final Activity activity;
    public final boolean showDialog;
    public final String lineId;
    public final String itemId;
    public final ArrayList items;

    @Override
    public void onSuccess(String str) {
        Activity activity = this.activity;
        String str2 = this.appId;
        boolean showDialog = this.showDialog;
        String lineId = this.lineId;
        String str3 = this.itemId;
        String str4 = this.itemName;
        ArrayList list = this.items;
        PurchaseMarker pd2ItemsCallback = this.callback;
        try {
            JSONObject obj = new JSONObject(str);
            // An error key means failure: its integer code and error_description are passed on and
            // no items are read.
            if (!obj.has("error")) {
                JSONArray ary = obj.getJSONArray("in_app_items");
                int i = 0x0;
                PurchasePayload pd2Item;
                do {
                    if (i >= ary.length()) {
                        break;
                    }
                    pd2Item = new PurchasePayload();
                    JSONObject itemObj = ary.getJSONObject(i);
                    pd2Item.payload = itemObj.getString("in_app_item_id");
                    // These values are discarded, but getString throws when a key is absent, so an
                    // item lacking them sends the whole page to the parse-error path.
                    itemObj.getString("purchase_data");
                    itemObj.getString("signature");
                    list.add(pd2Item);
                    i += 0x1;
                } while(true);
                // Last page: report whether the requested item is among the collected ones.
                if (!obj.has("continuation_token")) {
                    OwnedItemCheckCallback pd2ItemsCallback2 = (OwnedItemCheckCallback) pd2ItemsCallback;
                    boolean b = false;
                    PurchaseBase.QueryCallback queryCallback2;

                    Iterator it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            queryCallback2 = pd2ItemsCallback2.queryCallback;
                            break;
                        }
                        // The first item whose id equals the wanted id stops the scan with true;
                        // an empty list or no match leaves false.
                        if (((PurchasePayload) it.next()).payload.equals(pd2ItemsCallback2.itemId)) {
                            queryCallback2 = pd2ItemsCallback2.queryCallback;
                            b = true;
                            break;
                        }
                    }
                    queryCallback2.onResult(b);
                    return;
                }
                // The token goes in the seventh argument, where the first request passes null.
                StoreUtil.queryPurchasedItems(activity, str2, showDialog, lineId, str3, str4, obj.getString("continuation_token"), list, pd2ItemsCallback);
            } else {
                int i7 = obj.getInt("error");
                ((OwnedItemCheckCallback) pd2ItemsCallback).queryCallback.onError(i7, obj.getString("error_description"));
            }
        } catch (JSONException exception) {
            ((OwnedItemCheckCallback) pd2ItemsCallback).queryCallback.onError(0,
                    StringUtils.concat("无法对新获取的资源文件进行解析。", str));
        }
    }

    @Override
    public void onError(String str) {
        ((OwnedItemCheckCallback) this.callback).queryCallback.onError(0, str);
    }

    @Override
    public void onCancel() {
        ((OwnedItemCheckCallback) this.callback).queryCallback.onCancelled();
    }

    public ItemsPageCallback(Activity activity, String appId, boolean showDialog, String lineId,
            String itemId, String itemName, ArrayList items,
            PurchaseMarker callback) {
        super();
        this.activity = activity;
        this.appId = appId;
        this.showDialog = showDialog;
        this.lineId = lineId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.items = items;
        this.callback = callback;
    }
}
