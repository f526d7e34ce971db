/*
 * Looks up the ConnectTask that ConnectTaskStarter stored under the request id, calls
 * cancel(false) on it and removes the entry; an unknown or already removed id does nothing.
 */
package app.ui;

// Stop the async connection task.
public class TaskCanceler implements Runnable {
    public final KineticActivityBridge owner;
    public final int requestId;

    public TaskCanceler(KineticActivityBridge owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        KineticActivityBridge.ConnectTask task =
            owner.connectionTasks.get(requestId);
        if (task != null) {
            task.cancel(false);
            owner.connectionTasks.delete(requestId);
        }
    }
}
