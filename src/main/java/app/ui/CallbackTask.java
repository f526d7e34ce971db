package app.ui;

import app.ui.socket.EventCallback;

/**
 * Forwards an event to the owner's eventCallback when it is run; a null callback drops it.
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
		EventCallback callback = owner.eventCallback;
		if (callback != null)
			callback.done(this.event, this.args);
	}
}
