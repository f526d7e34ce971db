/*
 * Handles the product-details response for an ItemInfoTask. On response code 0 it adds one SkuInfo
 * per returned entry to BillingManager's skuList and skuMap, then signals success with code 1 to
 * the native side under the bridge lock. Any other code goes to the task's callback as a failure
 * message carrying the code.
 */
package app.billing;

import b.a.a.a.g_2;
import b.a.a.a.l;

import com.android.billingclient.api.SkuDetails;

import app.billing.BillingManager.ItemInfoTask;
import app.billing.bridge.ItemInfoListenerImpl;
import app.ui.ItemInfoTaskRunner;

import java.util.List;

public class ItemInfoResponseHandler implements l {
	public final ItemInfoTask itemInfoTask;
	public ItemInfoResponseHandler(ItemInfoTask theItemInfoTask) {
		itemInfoTask = theItemInfoTask;
	}
	@Override
	public void a(g_2 billingResult, List<SkuDetails> skuDetailsList) {
		//Do something with the result; show error message or do error handling if billingResult.a != BillingResponseCode.OK
		switch(billingResult.a) {
			case 0: // BillingResponseCode.OK
				// skuMap keeps the last entry for a repeated productId, while skuList keeps every
				// entry. A null list throws out of this method, since nothing here catches it.
				for (int i = 0; i < skuDetailsList.size(); i++) {
					BillingManager.SkuInfo info = new BillingManager.SkuInfo();
					info.productId = skuDetailsList.get(i).a();
					info.title = skuDetailsList.get(i).b.optString("title");
					info.description = skuDetailsList.get(i).b.optString("description");
					info.price = skuDetailsList.get(i).b.optString("price");
					BillingManager.skuList.add(info);
					BillingManager.skuMap.put(info.productId, info);
				}
				{
					final ItemInfoTaskRunner.Task callbackData = (ItemInfoTaskRunner.Task)((ItemInfoListenerImpl) itemInfoTask.callback).callback;
					synchronized (callbackData.outer.bridge.lock) {
						try {
							callbackData.outer.bridge.nativeInterface.JniGooglePlayFuncOnFinishOnGetItemInfo(1, "");
						} catch (Exception e) {
							callbackData.outer.bridge.showToast(e.toString());
						}
					}
				}
				break;
			// The task's callback must be an ItemInfoListenerImpl; the failure path relies on that
			// cast.
			default:
				((ItemInfoListenerImpl) itemInfoTask.callback).onGetItemInfo(
						"获取此路线内容失败。\n错误码="
								+ billingResult.a);
				break;
		}
	}
}
