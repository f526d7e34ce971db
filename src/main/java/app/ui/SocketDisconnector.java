/*
 * Disconnects the owner's socket if one exists; the reference and its listeners stay in place
 * until SocketReset clears them.
 */
package app.ui;

// Close the socket.
public class SocketDisconnector implements Runnable {
    public final KineticActivityBridge owner;

    public SocketDisconnector(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.callbackHandler != null) {
            owner.callbackHandler.disconnect();
        }
    }
}
