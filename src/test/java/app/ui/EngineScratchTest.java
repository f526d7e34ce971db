package app.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

@RunWith(RobolectricTestRunner.class)
public class EngineScratchTest {
	@Test
	public void t() {
		MainActivity a = TestApp.startGame().get();
		System.out.println("DBG step=" + a.state.step + " " + ShadowDialog.getShownDialogs());
		TestApp.java(a).show_alert_dialog("x");
		TestApp.idle();
		System.out.println("DBG " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getShownDialogs());
		android.app.Dialog d = a.onCreateDialog(1, null);
		System.out.println("DBG created " + d);
	}
}
