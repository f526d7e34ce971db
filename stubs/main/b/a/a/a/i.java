// Stand-in for the Play Billing library's ConsumeResponseListener.
package b.a.a.a;

public interface i {
	void a(g_2 result, String purchaseToken);
}
