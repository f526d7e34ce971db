package app.ui;

import android.widget.Toast;

/**
 * Shows a long toast with the application context; it is posted onto the UI thread by showToast.
 */
public class ToastTask implements Runnable {
	public final KineticActivityBridge owner;

	public final String message;

	public ToastTask(KineticActivityBridge owner, String text) {
		this.owner = owner;
		this.message = text;	}

	@Override
	public void run() {
		KineticActivityBridge owner = this.owner;
		String text = this.message;
		Toast.makeText(owner.activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}
}
