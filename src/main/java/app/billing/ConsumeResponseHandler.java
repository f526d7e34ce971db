/*
 * Finishes a consume request for the task's sku: a zero result.a reports success to the task's
 * callback, while a nonzero result.a or any thrown exception reports failure.
 */
package app.billing;

import b.a.a.a.g_2;
import b.a.a.a.i;
import app.util.StringUtils;

public class ConsumeResponseHandler implements i {
    public final BillingManager.ConsumeTask host;

    @Override
    public void a(g_2 result, String purchaseToken) {
        try {
            if (result.a != 0) {
                host.callback.onUseItemFailed("无法获取此路线以及其内容的购买信息。\n错误码=" + result.a);
            } else {
                // The stored purchase is removed before success is reported, so the callback
                // already sees it gone.
                BillingManager.removePurchase(host.context, host.sku);
                host.callback.onUseItemSucceeded();
            }
        } catch (Exception e) {
            StringBuilder builder = StringUtils.newBuilder("未能成功的处理此路线的购买情况。");
            builder.append(e.getMessage());
            host.callback.onUseItemFailed(builder.toString());
        }
    }

    public ConsumeResponseHandler(BillingManager.ConsumeTask consumeTask) {
        host = consumeTask;
    }
}
