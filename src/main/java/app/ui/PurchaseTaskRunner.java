/*
 * Starts a billing purchase for one product id: run wraps a new Task listener and the owner's
 * settings in a PurchaseListenerImpl, stores the id and callback in BillingManager's static
 * fields, then runs a PurchaseTask on the owner's activity.
 */
package app.ui;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;
import app.billing.bridge.PurchaseListenerImpl;

import java.util.Objects;

public class PurchaseTaskRunner implements Runnable {
    public final KineticActivityBridge bridge;
    public final String path;
    public final boolean flag;

    public PurchaseTaskRunner(KineticActivityBridge owner, String path, boolean flag) {
        this.bridge = owner;
        this.path = path;
        this.flag = flag;
    }

    @Override
    public void run() {
        DialogCallbacks.PurchaseListener listener = new Task();
        // Settings of another type throw ClassCastException, and null throws NullPointerException
        // on the next line, so nothing is changed in BillingManager.
        BillingCallbackHandler handler = (BillingCallbackHandler) bridge.settings;
        Objects.requireNonNull(handler);
        PurchaseListenerImpl impl = new PurchaseListenerImpl(handler, listener);
        // These static fields are shared by every run, and each run overwrites accountId and
        // callback, so only the latest purchase's values remain.
        BillingManager.accountId = path;
        BillingManager.callback = impl;
        BillingManager.PurchaseTask task = new BillingManager.PurchaseTask();
        task.activity = bridge.activity;
        task.sku = path;
        task.callback = impl;
        task.execute();
    }   

    /** The listener handed to the billing implementation, which reports through this runner's bridge. */
    public class Task implements DialogCallbacks.PurchaseListener {
        public final PurchaseTaskRunner outer = PurchaseTaskRunner.this;
    }
}
