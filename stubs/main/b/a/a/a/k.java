// Stand-in for the Play Billing library's SkuDetailsParams.
package b.a.a.a;

import java.util.List;

public class k {
	/** Product type ("inapp"). */
	public String a;
	/** Product ids. */
	public List<String> b;
}
