/*
 * Builds a ConnectTask bound to the owner for one request, starts it, and records it in
 * owner.connectionTasks under its request id, which is where TaskCanceler later looks it up.
 */
package app.ui;

import org.apache.http.client.methods.HttpUriRequest;

// Start an async request task and remember it by its id.
public class ConnectTaskStarter implements Runnable {
    public final KineticActivityBridge owner;
    public final int requestId;
    public final HttpUriRequest request;

    public ConnectTaskStarter(KineticActivityBridge owner, int requestId, HttpUriRequest request) {
        this.owner = owner;
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public void run() {
        KineticActivityBridge.ConnectTask task = owner.new ConnectTask(requestId, request);
        task.execute();
        owner.connectionTasks.put(requestId, task);
    }
}
