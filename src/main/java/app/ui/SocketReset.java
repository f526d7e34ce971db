/*
 * Forgets the owner's socket: clears pending callbacks, removes every listener with off() and
 * nulls the field, so later disconnects and resets do nothing; it does not disconnect.
 */
package app.ui;

// Reset the socket.
public class SocketReset implements Runnable {
    public final KineticActivityBridge owner;

    public SocketReset(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callbackHandler != null) {
            owner.pendingCallbacks.clear();
            owner.callbackHandler.off();
            owner.callbackHandler = null;
        }
    }
}
