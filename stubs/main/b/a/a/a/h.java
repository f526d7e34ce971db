// Stand-in for the Play Billing library's ConsumeParams.
package b.a.a.a;

public class h {
	/** Purchase token. */
	public String a;
}
