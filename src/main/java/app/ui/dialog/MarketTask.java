/*
 * When run, clears the controller's market field through its target, then advances the controller
 * one step.
 */
package app.ui.dialog;

import app.ui.LaunchController;
import app.ui.StateHolder;

public class MarketTask implements Runnable {

	public final MarketService.Target target;

	public MarketTask(MarketClient client, MarketService.Target target) {
        this.target = target;
	}

	@Override
	public void run() {
        // target must be a StateHolder, or this cast throws ClassCastException.
        StateHolder stateHolder = (StateHolder)target;
        LaunchController launchActivity = stateHolder.controller;
        launchActivity.market = null;
        launchActivity.advanceStep();
	}
}
