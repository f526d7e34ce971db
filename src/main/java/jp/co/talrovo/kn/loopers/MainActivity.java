package jp.co.talrovo.kn.loopers;

import android.os.Bundle;

import app.billing.bridge.BillingCallbackHandler;
import app.download.service.DownloadController;
import app.ui.ClientConfig;
import app.ui.HostActivity;
import app.ui.dialog.ConfirmHolder;
import app.ui.dialog.MarketClient;

/**
 * The launcher: gives the LaunchController its activity helper, market step, start-up resource
 * download and billing handler, then lets HostActivity run the steps.
 */
public class MainActivity extends HostActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ClientConfig.notificationIcon = R.drawable.icon;
		ClientConfig.launchClassName = getClass().getName();
		state.activityHelper = new ConfirmHolder();
		state.market = new MarketClient();
		// BASE_URL is read at this call, so a test must set it before the activity is created.
		state.downloader = new DownloadController(this, getClass().getName(), ClientConfig.downloadTitle,
				ClientConfig.BASE_URL, "___DL.json", 1, null, true, R.drawable.__vamarketlib__dl_notification);
		state.billingHandler = new BillingCallbackHandler("google_play");
		// Runs last because the launch steps it starts use the state and ClientConfig values set
		// above.
		super.onCreate(savedInstanceState);
	}
}
