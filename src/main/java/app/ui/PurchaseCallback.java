/*
 * Handles the outcome of an ownership query for one item and ends the purchase flow in native code
 * through JniOnEndPurchase, after first calling owner.onFocusChanged with the retry flag on every
 * path. An owned item gets its unlock state saved and sends 10. An item not owned starts a
 * purchase whose callbacks end the same way, with 12 on cancel. Errors show a confirm dialog, and
 * only its positive button sends 11.
 */
package app.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import app.ui.dialog.AppUtils;
import app.ui.dialog.ConfirmDialogFragment;

public class PurchaseCallback implements PurchaseBase.QueryCallback {
    public final KineticActivityBridge owner;
    public final boolean isRetry;
    public final String itemId;

    public PurchaseCallback(KineticActivityBridge owner, boolean retry, String itemId) {
        this.owner = owner;
        this.isRetry = retry;
        this.itemId = itemId;
    }

    @Override
    public void onError(int code, final String message) {
        owner.onFocusChanged(isRetry);
        DialogFragment dialog = ConfirmDialogFragment.newInstance(
            ClientConfig.ERROR_TITLE, message, "OK");
        final FragmentManager fragmentManager = owner.activity.getFragmentManager();
        // The callback goes into the static AppUtils.pendingCallback before the dialog is shown;
        // being a single static slot, it is overwritten by each later error dialog.
        AppUtils.pendingCallback = new ConfirmDialogFragment.ConfirmCallback() {
            @Override
            public void onPositive() {
                synchronized (owner.lock) {
                    owner.nativeInterface.JniOnEndPurchase(11);
                }
            }

            @Override
            public void onNegative() {}
        };
        dialog.show(fragmentManager, "purchase_item");
    }

    @Override
    public void onResult(boolean success) {
        // On success the unlock state is saved before native code is told.
        if (success) {
            owner.onFocusChanged(isRetry);
            owner.pool.saveUnlockState(owner.activity, itemId);
            synchronized (owner.lock) {
                owner.nativeInterface.JniOnEndPurchase(10);
            }
            return;
        }
        // Item not owned: buy it now, with a nested callback that mirrors the outer one, so a
        // purchase ends with 10 on success, 12 on cancel and 11 after an error dialog is
        // confirmed.
        owner.pool.purchaseItem(owner.activity, itemId, true, new PurchaseBase.PurchaseCallback() {

            @Override
            public void onSuccess() {
                owner.onFocusChanged(isRetry);
                owner.pool.saveUnlockState(owner.activity, itemId);
                synchronized (owner.lock) {
                    owner.nativeInterface.JniOnEndPurchase(10);
                }
            }

            @Override
            public void onCancelled() {
                owner.onFocusChanged(isRetry);
                synchronized (owner.lock) {
                    owner.nativeInterface.JniOnEndPurchase(12);
                }
            }

            @Override
            public void onError(int code, final String message) {
                owner.onFocusChanged(isRetry);
                DialogFragment dialog = ConfirmDialogFragment.newInstance(
                    ClientConfig.ERROR_TITLE, message, "OK");
                final FragmentManager fragmentManager = owner.activity.getFragmentManager();
                AppUtils.pendingCallback = new ConfirmDialogFragment.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        synchronized (owner.lock) {
                            owner.nativeInterface.JniOnEndPurchase(11);
                        }
                    }

                    @Override
                    public void onNegative() {}
                };
                dialog.show(fragmentManager, "purchase_item");
            }
        });
    }

    @Override
    public void onCancelled() {
        // Cancelling the query ends the flow at once with 12, without any dialog.
        owner.onFocusChanged(isRetry);
        synchronized (owner.lock) {
            owner.nativeInterface.JniOnEndPurchase(12);
        }
    }
}
