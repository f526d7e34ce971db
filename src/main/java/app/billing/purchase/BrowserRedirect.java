/*
 * Handles the buttons of a confirm dialog. Either button reports the purchase as cancelled to the
 * wrapped PurchaseItemCallback. The positive button also opens BillingConfig.chargeUrl with a VIEW
 * intent.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.ui.PurchaseItemCallback;
import app.ui.dialog.ConfirmDialogFragment;

public final class BrowserRedirect implements ConfirmDialogFragment.ConfirmCallback {

    public final ErrorListener callback;

    public final Activity activity;

    public BrowserRedirect(ErrorListener callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onPositive() {
        ((PurchaseItemCallback) callback).callback.onCancelled();

        // A Handler built with no Looper argument binds to the calling thread's looper. The
        // browser therefore starts only after onPositive has returned and the cancel callback has
        // run.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(BillingConfig.chargeUrl));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onNegative() {
        ((PurchaseItemCallback) callback).callback.onCancelled();
    }

}
