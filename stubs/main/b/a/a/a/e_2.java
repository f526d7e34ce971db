// Stand-in for the Play Billing library's BillingClientStateListener.
package b.a.a.a;

public interface e_2 {
	/** Setup finished with this result. */
	void a(g_2 result);

	/** The billing service disconnected. */
	void b();
}
