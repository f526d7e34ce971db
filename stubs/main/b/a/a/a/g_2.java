// Stand-in for the Play Billing library's BillingResult: the response code of a billing call.
package b.a.a.a;

public class g_2 {
	/** 0 OK, 1 user cancelled, 3 billing unavailable, ... as the billing service answers. */
	public final int a;

	public g_2(int code) {
		a = code;
	}
}
