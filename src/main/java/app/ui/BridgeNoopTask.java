/*
 * Runnable holding a KineticActivityBridge owner; running it has no effect.
 */
package app.ui;

public class BridgeNoopTask implements Runnable {
	public final KineticActivityBridge owner;

	public BridgeNoopTask(KineticActivityBridge owner) {
		this.owner = owner;	}

	@Override
	public void run() {
		// Nothing to do.
	}
}
