// Stand-in for the Play Billing library's AcknowledgePurchaseParams.
package b.a.a.a;

public class a_2 {
	/** Purchase token. */
	public String a;
}
