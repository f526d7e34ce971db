/*
 * When run, asks the bridge's pool to check the item in hand for js_box_id, passing true and a
 * MarketCheckCallback that carries allowPlus into every outcome.
 */
package app.ui;

public class CheckRunnable implements Runnable {
    public final KineticActivityBridge game;
    public final String js_box_id;
    public final boolean allowPlus;

    @Override
    public void run() {
        KineticActivityBridge game = this.game;
        game.pool.checkItemInHand(game.activity, this.js_box_id, true,
				new MarketCheckCallback(game, this.allowPlus));
    }

    public CheckRunnable(KineticActivityBridge studio, String str, boolean allowPlus) {
        this.game = studio;
        this.js_box_id = str;
        this.allowPlus = allowPlus;
    }
}
