/*
 * Resets BillingManager's static state and opens its connection, but only when owner.settings is
 * set; otherwise run does nothing.
 */
package app.ui;

import android.content.Context;

import app.billing.BillingManager;
import app.billing.bridge.BillingCallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/** Purchases initializer */
public class SdkInitializer implements Runnable {
    public final KineticActivityBridge owner;

    public SdkInitializer(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.settings != null) {
            Context applicationContext = owner.activity.getApplicationContext();
            // The cast throws ClassCastException unless settings is a BillingCallbackHandler,
            // which stops before any static field is touched.
            Objects.requireNonNull((BillingCallbackHandler) owner.settings);
            BillingManager.context = applicationContext;
            BillingManager.skuList = new ArrayList<>();
            BillingManager.skuMap = new HashMap<>();
            BillingManager.purchaseMap = new HashMap<>();
            // Fresh empty collections and a null client are in place before startConnection, so
            // each run discards whatever the previous session stored.
            BillingManager.billingClient = null;
            BillingManager.startConnection();
        }
    }
}
