// Stand-in for the Play Billing library's BillingClient implementation. It talks to the billing
// service that the host binds (BillingManager.startConnection resolves and binds it) through Binder
// transactions of Bundles; it holds no products or purchases of its own. Not connected, every call
// answers "service disconnected".
package b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class d_2 extends c_2 {
	/** Transaction codes of the billing service. */
	public static final int DETAILS = 1, PURCHASES = 2, CONSUME = 3, ACKNOWLEDGE = 4, BUY = 5;

	/** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
	public int a;
	/** Library version sent with the bind. */
	public String b_4 = "stand-in";
	/** Purchase broadcast registration. */
	public y d;
	public Context e;
	/** The bound billing service. */
	public IBinder f;
	public t g;
	public ExecutorService r = Executors.newCachedThreadPool();
	final Handler main = new Handler(Looper.getMainLooper());

	/** The first argument is not used here. */
	public d_2(String unused, Context context, j listener) {
		e = context.getApplicationContext();
		d = new y(e, listener);
	}

	public boolean e() {
		return a == 2 && g != null && f != null;
	}

	/** The result for a call that could not be scheduled. */
	public g_2 g() {
		return e() ? new g_2(6) : u.l;
	}

	/** Runs the call on the worker threads; onTimeout runs if it is not done in time. Null if not scheduled. */
	public <T> Future<T> i(Callable<T> call, long timeout, Runnable onTimeout) {
		try {
			Future<T> future = r.submit(call);
			main.postDelayed(() -> {
				if (!future.isDone() && future.cancel(true)) {
					onTimeout.run();
				}
			}, timeout);
			return future;
		} catch (Exception ex) {
			return null;
		}
	}

	/** One transaction with the service; null when not connected or the call fails. */
	public Bundle q(int code, Bundle in) {
		IBinder service = f;
		if (!e() || service == null) {
			return null;
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeBundle(in);
			if (!service.transact(code, data, reply, 0)) {
				return null;
			}
			return reply.readBundle(getClass().getClassLoader());
		} catch (Exception ex) {
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	static g_2 code(Bundle out) {
		return out == null ? u.l : new g_2(out.getInt("code"));
	}

	static Bundle of(String key, String value) {
		Bundle in = new Bundle();
		in.putString(key, value);
		return in;
	}

	@Override
	public void a(a_2 params, b_2 listener) {
		// An empty token still reaches the service, while the Play Billing library answers
		// DEVELOPER_ERROR without calling it.
		Future<?> future = i(() -> {
			g_2 result = code(q(ACKNOWLEDGE, of("token", params.a)));
			main.post(() -> listener.a(result));
			return null;
		}, 30000L, () -> listener.a(new g_2(-3)));
		if (future == null) {
			main.post(() -> listener.a(g()));
		}
	}

	@Override
	public g_2 b(Activity activity, f_2 params) {
		Bundle out = q(BUY, of("sku", params.b.get(0).a()));
		g_2 result = code(out);
		if (out == null || !out.getBoolean("shown")) {
			return result;
		}
		// The flow is shown; its outcome comes back as the purchases-updated broadcast.
		Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
		intent.setPackage(e.getPackageName());
		intent.putExtras(out);
		e.sendBroadcast(intent);
		return u.k;
	}

	@Override
	public Purchase.a_2 c(String type) {
		Bundle out = q(PURCHASES, of("type", type));
		return new Purchase.a_2(code(out), x.purchases(out));
	}

	@Override
	public void d(k params, l listener) {
		Future<?> future = i(() -> {
			Bundle in = of("type", params.a);
			// A null product list throws here and the listener never hears back, while the library
			// answers DEVELOPER_ERROR.
			in.putStringArrayList("skus", new ArrayList<>(params.b));
			Bundle out = q(DETAILS, in);
			List<SkuDetails> list = new ArrayList<>();
			if (out != null) {
				for (String json : out.getStringArrayList("details")) {
					list.add(new SkuDetails(json));
				}
			}
			main.post(() -> listener.a(code(out), list));
			return null;
		}, 30000L, () -> listener.a(new g_2(-3), null));
		if (future == null) {
			main.post(() -> listener.a(g(), null));
		}
	}
}
