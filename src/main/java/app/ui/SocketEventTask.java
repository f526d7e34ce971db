package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.socket.client.Ack;
import io.socket.client.Socket;

/**
 * Sends an event through callbackHandler with an ack that forwards the ack arguments to native code,
 * together with the stored socket id, numbers and names.
 */
public class SocketEventTask implements Runnable {
	public final KineticActivityBridge owner;

	public final String event;
	public final Object[] args;
	public final int socketId;
	public final int[] numbers;
	public final String[] names;

	public SocketEventTask(KineticActivityBridge owner, String event, Object[] args, int socketId,
		int[] numbers, String[] names) {
		this.owner = owner;
		this.event = event;
		this.args = args;
		this.socketId = socketId;
		this.numbers = numbers;
		this.names = names;	}

	@Override
	public void run() {
		Socket socket = owner.callbackHandler;
		if (socket != null) {
			final String event = this.event;
			final Object[] args = this.args;
			Ack ack = new Ack() {

				@Override
				public void call(Object... args) {
					KineticActivityBridge owner = SocketEventTask.this.owner;
					int socketId = SocketEventTask.this.socketId;
					String event = SocketEventTask.this.event;
					int[] numbers = SocketEventTask.this.numbers;
					String[] names = SocketEventTask.this.names;

					{
						Object[] params = args;
						List<Object> vecParams = new ArrayList<Object>(Arrays.asList(params));
						// The ack's own trailing callback is registered, so native code can answer
						// back with aid, where 0 means none.
						int aid = owner.registerAckCallback(vecParams);
						params = vecParams.toArray(new Object[vecParams.size()]);
						synchronized (owner.lock) {
							try {
								owner.nativeInterface.JniSocketIOOnReceiveWithAckParams(socketId, event, numbers, names, params, aid);
							}
							catch (Exception ex) {
								owner.showToast(ex.toString());
							}
						}
					}
				}
			};
			// The client queues the emit on its event thread, so the ack can fire on
			// another thread.
			socket.emit(event, args, ack);
		}
	}
}
