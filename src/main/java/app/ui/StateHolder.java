package app.ui;

import app.ui.dialog.MarketService;

/**
 * Holder that only keeps the launch controller for MarketService.
 */
public class StateHolder implements MarketService.Target {
    public final LaunchController activity;

    public StateHolder(LaunchController activity) {
        this.activity = activity;
    }
}
