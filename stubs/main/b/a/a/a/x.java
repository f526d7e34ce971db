// Stand-in for the Play Billing library's receiver of the purchases-updated broadcast that ends a
// billing flow: it hands the flow's result and purchases to the client's j listener.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class x extends BroadcastReceiver {
	/** Registered. */
	public boolean b_4;
	public final y c;

	public x(y owner) {
		c = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		c.listener.a(d_2.code(extras), purchases(extras));
	}

	/** The purchases in a service answer: "data" (JSON) and "sigs" (signatures), index by index. */
	static List<Purchase> purchases(Bundle out) {
		List<Purchase> list = new ArrayList<>();
		if (out == null || out.getStringArrayList("data") == null) {
			return list;
		}
		List<String> data = out.getStringArrayList("data");
		List<String> sigs = out.getStringArrayList("sigs");
		for (int n = 0; n < data.size(); n++) {
			try {
				list.add(new Purchase(data.get(n), sigs.get(n)));
			} catch (Exception ex) {
				// A purchase the service sent unreadable is left out.
			}
		}
		return list;
	}
}
