/*
 * Starts a billing consume for one product id: run wraps a new Task listener and the owner's
 * settings in a UseItemListenerImpl, then gives a BillingManager.ConsumeTask the activity, the id
 * and that callback and executes it.
 */
package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.UseItemListenerImpl;

import java.util.Objects;

public class UseItemTaskRunner implements Runnable {
    public final KineticActivityBridge bridge;
    public final String text;

    public UseItemTaskRunner(KineticActivityBridge owner, String text) {
        this.bridge = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.UseItemListener listener = new Task();
        // Settings of another type throw ClassCastException, and null throws NullPointerException
        // on the next line, so nothing is consumed in either case.
        BillingCallbackHandler handler = (BillingCallbackHandler) bridge.settings;
        Objects.requireNonNull(handler);
        UseItemListenerImpl impl = new UseItemListenerImpl(handler, listener);
        BillingManager.ConsumeTask task = new BillingManager.ConsumeTask();
        task.context = bridge.activity;
        task.sku = text;
        task.callback = impl;
        task.execute();
    }

    /** The listener handed to the billing implementation, which reports through this runner's bridge. */
    public class Task implements DialogCallbacks.UseItemListener {
        public final UseItemTaskRunner outer = UseItemTaskRunner.this;
    }
}
