// Stand-in for the Play Billing library's BillingFlowParams and its builder.
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class f_2 {
	/** The product details the flow buys. */
	public final ArrayList<SkuDetails> b;

	f_2(ArrayList<SkuDetails> details) {
		b = details;
	}

	public static class a_2 {
		public ArrayList<SkuDetails> a;

		public f_2 a() {
			// A null a throws NullPointerException and an empty one passes, while the library's
			// build rejects both with IllegalArgumentException.
			return new f_2(new ArrayList<>(a));
		}
	}
}
