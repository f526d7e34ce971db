// Stand-in for the Play Billing library's holder of the purchases-updated broadcast registration.
package b.a.a.a;

import android.content.Context;

public class y {
	public final Context a;
	public final x b_4;
	final j listener;

	public y(Context context, j listener) {
		a = context;
		this.listener = listener;
		b_4 = new x(this);
	}

	/** Stops listening for purchase broadcasts. */
	public void a() {
		if (b_4.b_4) {
			a.unregisterReceiver(b_4);
			b_4.b_4 = false;
		}
	}
}
