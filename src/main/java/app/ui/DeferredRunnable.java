/*
 * Stores a bridge, a box id and a flag; running it only checks the bridge, throwing
 * NullPointerException if it is null.
 */
package app.ui;

import java.util.Objects;

public class DeferredRunnable implements Runnable {
    public final KineticActivityBridge game;
    public final String js_box_id;
    public final boolean allowPlus;

    @Override
    public void run() {
        Objects.requireNonNull(this.game);
    }

    public DeferredRunnable(KineticActivityBridge studio, String str, boolean allowPlus) {
        this.game = studio;
        this.js_box_id = str;
        this.allowPlus = allowPlus;
    }
}
