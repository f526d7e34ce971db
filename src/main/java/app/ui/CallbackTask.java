package app.ui;

import io.socket.client.Socket;

/**
 * Forwards an event to the owner's callbackHandler when it is run; a null callback drops it.
 */
public class CallbackTask implements Runnable {
	public final KineticActivityBridge owner;

	public final String event;
	public final Object[] args;

	public CallbackTask(KineticActivityBridge owner, String event, Object[] args) {
		this.owner = owner;
		this.event = event;
		this.args = args;
	}

	@Override
	public void run() {
		Socket callback = owner.callbackHandler;
		if (callback != null)
			callback.emit(this.event, this.args);
	}
}
