/*
 * Carries a game id, base, adapter and cache URLs and a cache flag for a KineticActivityBridge
 * owner as final fields; its run does nothing, so only the stored values matter.
 */
package app.ui;

public class ParamsTask implements Runnable {
	public final KineticActivityBridge owner;

	public final String baseUrl;
	public final String adapterBaseUrl;
	public final String cacheUrl;
	public final String gameId;
	public final boolean isAllowCache;

	public ParamsTask(KineticActivityBridge owner, String gameId, String baseUrl,
		String adapterBaseUrl, String cacheUrl, boolean isAllowCache) {
		this.owner = owner;
		this.gameId = gameId;
		this.baseUrl = baseUrl;
		this.adapterBaseUrl = adapterBaseUrl;
		this.cacheUrl = cacheUrl;
		this.isAllowCache = isAllowCache;	}

	@Override
	public void run() {
		// Nothing to do.
	}
}
