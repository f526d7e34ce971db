/*
 * Receives the acknowledgement result for an AcknowledgeTask and reports it through that task's
 * callback. Response code 0 signals success. Any other code signals failure, with the code
 * appended to the message. An exception raised while handling also becomes a failure carrying the
 * exception's message.
 */
package app.billing;

import b.a.a.a.b_2;
import b.a.a.a.g_2;

import app.billing.BillingManager.AcknowledgeTask;
import app.billing.bridge.AcknowledgeListenerImpl;

public class AcknowledgeResponseHandler implements b_2 {
	public final AcknowledgeTask acknowledgeTask;
	public AcknowledgeResponseHandler(AcknowledgeTask theAcknowledgeTask) {
		acknowledgeTask = theAcknowledgeTask;
	}
	@Override
	public void a(g_2 billingResult)
	{
		try {
			switch (billingResult.a) {
				case 0: // BillingResponseCode.OK
					((AcknowledgeListenerImpl) acknowledgeTask.callback).onAcknowledgeSucceeded();
					break;
				// Every non-zero code is treated as failure, so the callback never sees partial
				// success. The callback must be an AcknowledgeListenerImpl, because each branch
				// casts it.
				default:
					((AcknowledgeListenerImpl) acknowledgeTask.callback).onAcknowledgeFailed("无法获取此内容的购买信息\n错误码=" + billingResult.a);
					break;
			}
		} catch(Exception e) {
			((AcknowledgeListenerImpl) acknowledgeTask.callback).onAcknowledgeFailed("未能成功通过检查此路线的购买情况。" + e.getMessage());
		}
	}
}
