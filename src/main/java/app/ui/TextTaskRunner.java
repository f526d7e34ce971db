package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.CheckItemListenerImpl;

import java.util.Objects;

/**
 * Starts an ownership check for one item id.
 */
public class TextTaskRunner implements Runnable {
    public final KineticActivityBridge owner;
    public final String text;

    public TextTaskRunner(KineticActivityBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.CheckItemListener listener = new DialogCallbacks.CheckItemListener() {};
        BillingCallbackHandler handler = (BillingCallbackHandler) owner.settings;
        // Throws if settings are null, before any task is created.
        Objects.requireNonNull(handler);
        CheckItemListenerImpl impl = new CheckItemListenerImpl(handler, listener);
        BillingManager.OwnershipCheckTask task = new BillingManager.OwnershipCheckTask();
        task.activity = owner.activity;
        task.sku = text;
        task.listener = impl;
        task.execute();
    }
}
