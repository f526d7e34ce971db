/*
 * Shows message as a long toast from the owner activity's application context; showToast posts it
 * to the UI thread.
 */
package app.ui;

import android.widget.Toast;

public class ToastTask implements Runnable {
	public final KineticActivityBridge owner;

	public final String message;

	public ToastTask(KineticActivityBridge owner, String message) {
		this.owner = owner;
		this.message = message;	}

	@Override
	public void run() {
		Toast.makeText(owner.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
