package app.ui;

public class ResponseTask implements Runnable {
	public final KineticActivityBridge owner;

	public final Object[] args;
	public final int callbackId;

	public ResponseTask(KineticActivityBridge owner, int callbackId, Object[] args) {
		this.owner = owner;
		this.callbackId = callbackId;
		this.args = args;	}

	@Override
	public void run() {
		KineticActivityBridge owner = this.owner;
		// Each ack callback fires once and is then removed. Unknown ids are ignored, and so is
		// everything while callbackHandler is null.
		if (owner.callbackHandler != null && owner.pendingCallbacks.containsKey(this.callbackId))
		{
			owner.pendingCallbacks.get(this.callbackId).call(this.args);
			owner.pendingCallbacks.remove(Integer.valueOf(this.callbackId));
		}
	}
}
