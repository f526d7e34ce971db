/*
 * Holds a LaunchController so that callbacks from the download listener can reach the startup
 * sequence.
 */
package app.ui;

import app.ui.dialog.ListenerHolder;

public class ControllerCallback implements ListenerHolder.Listener {
	public final LaunchController controller;
	public ControllerCallback(LaunchController launchController) {
		this.controller = launchController;
	}
}
