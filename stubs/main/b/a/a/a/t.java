// Stand-in for the Play Billing library's connection to the billing service: it keeps the bound
// service on the client and reports setup to the state listener.
package b.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class t implements ServiceConnection {
	public final Object a = new Object();
	/** Set once the connection is ended; later events are dropped. */
	public boolean b_4;
	public e_2 c;
	final d_2 client;

	public t(d_2 client, e_2 listener) {
		this.client = client;
		c = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (a) {
			if (b_4 || c == null) {
				return;
			}
			client.f = service;
			client.a = service != null ? 2 : 0;
			// This reports OK at once, while the library first checks billing support.
			c.a(service != null ? u.k : u.c);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		synchronized (a) {
			client.f = null;
			client.a = 0;
			if (!b_4 && c != null) {
				c.b();
			}
		}
	}
}
