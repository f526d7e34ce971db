/*
 * Continues a PurchaseTask once the details for its single SKU arrive. On response code 0 it wraps
 * the first details entry in billing flow parameters and launches the purchase flow on the task's
 * activity. A launch code of 0 reports nothing here, leaving the outcome to the purchase update
 * listener. Other codes and exceptions go to the task's failure callback.
 */
package app.billing;

import com.android.billingclient.api.SkuDetails;

import app.billing.BillingManager.PurchaseTask;
import app.billing.bridge.PurchaseListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class PurchaseResponseHandler implements b.a.a.a.l
{
	public final PurchaseTask purchaseTask;
	public PurchaseResponseHandler(PurchaseTask thePurchaseTask) {
		purchaseTask = thePurchaseTask;
	}
	public void a(b.a.a.a.g_2 responseResult, List<SkuDetails> skuDetailsList) {
		try {
			switch (responseResult.a) {
				case 0: // BillingResponseCode.OK
					// An empty list makes get(0) throw, and the catch below reports that as a
					// purchase failure.
					SkuDetails skuDetails = skuDetailsList.get(0);
					b.a.a.a.f_2.a_2 billingFlowBuilder = new b.a.a.a.f_2.a_2();
					ArrayList<SkuDetails> skuDetailsArray = new ArrayList<>();
					skuDetailsArray.add(skuDetails);
					billingFlowBuilder.a = skuDetailsArray;
					b.a.a.a.f_2 billingFlowParams =
							billingFlowBuilder.a();
					int responseCode =
							BillingManager.billingClient.b(
									purchaseTask.activity,
									billingFlowParams).a;
					switch (responseCode) {
						case 0:
							break;
						default:
							((PurchaseListenerImpl) purchaseTask.callback).onPurchaseFailed("无法显示此路线的购买弹窗。\n错误码=" + responseCode);
							break;
					}
					break;
				default:
					((PurchaseListenerImpl) purchaseTask.callback).onPurchaseFailed("购买此路线时，获取此路线内容的购买信息失败。\n错误码=" + responseResult.a);
					break;
			}
		} catch (Exception e) {
			((PurchaseListenerImpl) purchaseTask.callback).onPurchaseFailed("购买解锁此路线内容失败。" + e.getMessage());
		}
	}
}
