// Stand-in for the Play Billing library's consume call run on the client's worker threads.
package b.a.a.a;

import java.util.concurrent.Callable;

public class a0 implements Callable<Void> {
	final d_2 client;
	final h params;
	final i listener;

	public a0(d_2 client, h params, i listener) {
		this.client = client;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public Void call() {
		g_2 result = d_2.code(client.q(d_2.CONSUME, d_2.of("token", params.a)));
		client.main.post(() -> listener.a(result, params.a));
		return null;
	}
}
