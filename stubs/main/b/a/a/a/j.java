// Stand-in for the Play Billing library's PurchasesUpdatedListener (result of a billing flow).
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j {
	void a(g_2 result, List<Purchase> purchases);
}
