/*
 * Holder that keeps a launch controller for use as a MarketService target.
 */
package app.ui;

import app.ui.dialog.MarketService;

public class StateHolder implements MarketService.Target {
    public final LaunchController controller;

    public StateHolder(LaunchController controller) {
        this.controller = controller;
    }
}
