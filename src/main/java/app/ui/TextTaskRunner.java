/*
 * Starts a billing ownership check for one product id: run wraps a new Task listener and the
 * owner's settings in a CheckItemListenerImpl, then gives an OwnershipCheckTask the activity, the
 * id and that callback and executes it.
 */
package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.CheckItemListenerImpl;

import java.util.Objects;

public class TextTaskRunner implements Runnable {
    public final KineticActivityBridge bridge;
    public final String text;

    public TextTaskRunner(KineticActivityBridge owner, String text) {
        this.bridge = owner;
        this.text = text;
    }

    @Override
    public void run() {
        DialogCallbacks.CheckItemListener listener = new Task();
        // Settings of another type throw ClassCastException, and null throws NullPointerException
        // on the next line, so the check never starts in either case.
        BillingCallbackHandler handler = (BillingCallbackHandler) bridge.settings;
        Objects.requireNonNull(handler);
        CheckItemListenerImpl impl = new CheckItemListenerImpl(handler, listener);
        BillingManager.OwnershipCheckTask task = new BillingManager.OwnershipCheckTask();
        task.context = bridge.activity;
        task.sku = text;
        task.callback = impl;
        task.execute();
    }

    /** The listener handed to the billing implementation, which reports through this runner's bridge. */
    public class Task implements DialogCallbacks.CheckItemListener {
        public final TextTaskRunner outer = TextTaskRunner.this;
    }
}
