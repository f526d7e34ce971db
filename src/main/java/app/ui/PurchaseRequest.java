/*
 * Asks the owner's pool whether the item is already held and hands the answer to a
 * PurchaseCallback marked as not a retry, which starts a purchase when needed.
 */
package app.ui;

public class PurchaseRequest implements Runnable {
    public final KineticActivityBridge owner;
    public final String itemId;

    public PurchaseRequest(KineticActivityBridge owner, String itemId) {
        this.owner = owner;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        owner.pool.checkItemInHand(owner.activity, itemId, true, 
            new PurchaseCallback(owner, false, itemId));
    }
}
