package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.UseItemListenerImpl;

import java.util.Objects;

/**
 * Starts consumption of one item id on a background task.
 */
public class EditTaskRunner implements Runnable {
    public final KineticActivityBridge owner;
    public final String text;

    public EditTaskRunner(KineticActivityBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.UseItemListener listener = new DialogCallbacks.UseItemListener() {};
        BillingCallbackHandler handler = (BillingCallbackHandler) owner.settings;
        // Throws if settings are null, before any task is created.
        Objects.requireNonNull(handler);
        UseItemListenerImpl impl = new UseItemListenerImpl(handler, listener);
        BillingManager.ConsumeTask task = new BillingManager.ConsumeTask();
        task.activity = owner.activity;
        task.sku = text;
        task.listener = impl;
        task.execute();
    }
}
