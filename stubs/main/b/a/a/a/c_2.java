// Stand-in for the Play Billing library's BillingClient (its calls; d_2 does the work).
package b.a.a.a;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

public abstract class c_2 {
	/** Acknowledges a purchase; the answer goes to the listener on the main thread. */
	public abstract void a(a_2 params, b_2 listener);

	/** Launches a billing flow; its outcome reaches the client's j listener. */
	public abstract g_2 b(Activity activity, f_2 params);

	/** The purchases the billing service holds for this app. */
	public abstract Purchase.a_2 c(String type);

	/** Product details; the answer goes to the listener on the main thread. */
	public abstract void d(k params, l listener);
}
