// Stand-in for the Play Billing library's table of fixed BillingResults that its client answers with.
package b.a.a.a;

public class u {
	/** Billing service unavailable on the device. */
	public static final g_2 c = new g_2(3);
	/** Developer error: the client is already connecting. */
	public static final g_2 d = new g_2(5);
	/** OK. */
	public static final g_2 k = new g_2(0);
	/** Service disconnected: the client is not connected (or was closed). */
	public static final g_2 l = new g_2(-1);
}
