package app.ui;

public class DelayedRequest implements Runnable {
	
	public final KineticActivityBridge outer;
	public final String productId;
	public final String payload;
	public final long timestamp;
	
	public DelayedRequest(KineticActivityBridge outer, String productId, String payload, long timestamp) {
		this.outer = outer;
		this.productId = productId;
		this.payload = payload;
		this.timestamp = timestamp;
	}
	

	@Override
	public void run() {
		KineticActivityBridge outer = this.outer;
		// Reads the ClientConfig notification settings at run time, not when the request was created.
		outer.scheduleNotification(outer.context, ClientConfig.notificationIcon, productId, payload, ClientConfig.launchClassName, timestamp);
	}

}
