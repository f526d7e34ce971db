/*
 * Starts a billing item info query for a set of product ids: run wraps a new Task listener and the
 * owner's settings in an ItemInfoListenerImpl, then hands the ids and that callback to a
 * BillingManager.ItemInfoTask and executes it.
 */
package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.ItemInfoListenerImpl;

import java.util.Objects;

public class ItemInfoTaskRunner implements Runnable {
    public final KineticActivityBridge bridge;
    public final String[] paths;

    public ItemInfoTaskRunner(KineticActivityBridge owner, String[] paths) {
        this.bridge = owner;
        this.paths = paths;
    }

    @Override
    public void run() {
        DialogCallbacks.ItemInfoListener listener = new Task();
        // A settings object of another type throws ClassCastException, and null throws
        // NullPointerException on the next line, so no task starts in either case.
        BillingCallbackHandler handler = (BillingCallbackHandler) bridge.settings;
        Objects.requireNonNull(handler);
        ItemInfoListenerImpl impl = new ItemInfoListenerImpl(handler, listener);
        BillingManager.ItemInfoTask task = new BillingManager.ItemInfoTask();
        // The array reference is passed on without copying, so later changes by the caller are
        // visible to the task.
        task.skus = paths;
        task.callback = impl;
        task.execute();
    }

    /** The listener handed to the billing implementation, which reports through this runner's bridge. */
    public class Task implements DialogCallbacks.ItemInfoListener {
        public final ItemInfoTaskRunner outer = ItemInfoTaskRunner.this;
    }
}
