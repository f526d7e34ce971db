// Stand-in for the Play Billing library's answer to a consume call that timed out.
package b.a.a.a;

public class b0 implements Runnable {
	final i listener;
	final h params;

	public b0(i listener, h params) {
		this.listener = listener;
		this.params = params;
	}

	@Override
	public void run() {
		listener.a(new g_2(-3), params.a);
	}
}
