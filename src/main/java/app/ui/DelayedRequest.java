package app.ui;

public class DelayedRequest implements Runnable {
	
	public final ActivityBridge outer;
	public final String productId;
	public final String payload;
	public final long timestamp;
	
	public DelayedRequest(ActivityBridge outer, String productId, String payload, long timestamp) {
		this.outer = outer;
		this.productId = productId;
		this.payload = payload;
		this.timestamp = timestamp;
	}
	

	@Override
	public void run() {
		ActivityBridge outer = this.outer;
		// Reads ClientConfig mode and endpoint at run time, not when the request was created.
		outer.scheduleAlarm(outer.context, ClientConfig.mode, productId, payload, ClientConfig.endpoint, timestamp);
	}

}
