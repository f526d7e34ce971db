/*
 * Receives the outcome of an item-in-hand check: cancel, error and success each first call the
 * bridge's onFocusChanged with the stored flag, then report to native code under the bridge's
 * lock.
 */
package app.ui;

public class MarketCheckCallback implements PurchaseBase.QueryCallback {
    public final KineticActivityBridge game;
    public final boolean checked;

    public MarketCheckCallback(KineticActivityBridge studio, boolean checked) {
        this.game = studio;
        this.checked = checked;
    }

    @Override
    public void onCancelled() {
        this.game.onFocusChanged(this.checked);
        synchronized (this.game.lock) {
            this.game.nativeInterface.JniMarketFuncOnCancelOnCheckItemInHand();
        }
    }

    @Override
    public void onError(int code, String desc) {
        game.onFocusChanged(this.checked);
        synchronized (this.game.lock) {
            this.game.nativeInterface.JniMarketFuncOnErrorOnCheckItemInHand(desc);
        }
    }

    @Override
    public void onResult(boolean ownedPurchase) {
        this.game.onFocusChanged(this.checked);
        synchronized (this.game.lock) {
            // Ownership reaches native code as 1 when owned and 0 otherwise.
            this.game.nativeInterface.JniMarketFuncOnSuccessOnCheckItemInHand(ownedPurchase ? 1 : 0);
        }
    }
}
