// Stand-in for the Play Billing library's SkuDetailsResponseListener.
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface l {
	void a(g_2 result, List<SkuDetails> details);
}
