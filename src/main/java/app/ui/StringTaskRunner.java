package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.AcknowledgeListenerImpl;
import app.billing.bridge.BillingCallbackHandler;

import java.util.Objects;

/**
 * Starts acknowledgement of one purchased item id.
 */
public class StringTaskRunner implements Runnable {
    public final KineticActivityBridge owner;
    public final String text;

    public StringTaskRunner(KineticActivityBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.AcknowledgeListener listener = new DialogCallbacks.AcknowledgeListener() {};
        BillingCallbackHandler handler = (BillingCallbackHandler) owner.settings;
        // Throws if settings are null, before any task is created.
        Objects.requireNonNull(handler);
        AcknowledgeListenerImpl impl = new AcknowledgeListenerImpl(handler, listener);
        BillingManager.AcknowledgeTask task = new BillingManager.AcknowledgeTask();
        task.sku = text;
        task.listener = impl;
        task.execute();
    }
}
