/*
 * Starts a billing acknowledge for one product id: run wraps a new Task listener and the owner's
 * settings in an AcknowledgeListenerImpl, then fills a BillingManager.AcknowledgeTask with the id
 * and that callback and executes it.
 */
package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.AcknowledgeListenerImpl;
import app.billing.bridge.BillingCallbackHandler;

import java.util.Objects;

public class AcknowledgeTaskRunner implements Runnable {
    public final KineticActivityBridge bridge;
    public final String text;

    public AcknowledgeTaskRunner(KineticActivityBridge owner, String text) {
        this.bridge = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.AcknowledgeListener listener = new Task();
        // settings must be a BillingCallbackHandler: any other type throws ClassCastException
        // here, and null throws NullPointerException on the next line, both before a task is
        // created.
        BillingCallbackHandler handler = (BillingCallbackHandler) bridge.settings;
        Objects.requireNonNull(handler);
        AcknowledgeListenerImpl impl = new AcknowledgeListenerImpl(handler, listener);
        BillingManager.AcknowledgeTask task = new BillingManager.AcknowledgeTask();
        task.sku = text;
        task.callback = impl;
        task.execute();
    }

    /** The listener handed to the billing implementation, which reports through this runner's bridge. */
    public class Task implements DialogCallbacks.AcknowledgeListener {
        public final AcknowledgeTaskRunner outer = AcknowledgeTaskRunner.this;
    }
}
