package app.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** The dialogs the engine opens in step 4 and what their buttons send back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.RealDialogs.class)
public class EngineDialogsTest {
	/**
	 * Ends in a surrogate pair, which tells the edit box (drops it) apart from the edit message
	 * (keeps it).
	 */
	private static final String TYPED = "typed\uD83D\uDE00";
	private MainActivity a;
	private KineticJavaInterface j;
	private List<String> calls;

	@Before
	public void start() {
		a = TestApp.startGame().get();
		j = TestApp.java(a);
		calls = TestApp.engine(a).calls;
		// Clears the start-up calls so only the dialogs' answers are compared.
		calls.clear();
	}

	private static AlertDialog shown() {
		// Dialogs are opened through posted work, so the looper is drained before the latest
		// dialog is fetched.
		TestApp.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		TestApp.idle();
	}

	@Test
	public void alertDialogShowsTheMessageUnderTheErrorTitle() {
		j.show_alert_dialog("connection lost");
		AlertDialog d = shown();
		assertEquals("connection lost", shadowOf(d).getMessage().toString());
		assertEquals(ClientConfig.ERROR_TITLE, shadowOf(d).getTitle().toString());
		click(d, BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// The alert only closes and sends nothing back to the engine.
		assertTrue(calls.isEmpty());
	}

	/** OK sends the edited text, Cancel the starting text; the box drops surrogate pairs, the message keeps them. */
	@Test
	public void editBoxAndEditMsgSendTheEditedOrTheStartingText() {
		// n = 0 and 1 open the edit box, 2 and 3 the edit message. Even n press OK, odd n Cancel.
		for (int n = 0; n < 4; n++) {
			if (n < 2) {
				j.open_edit_box("Title", "start", "init", "OK", "Cancel", "Init");
			} else {
				j.open_edit_msg("Title", "start", "init", "OK", "Cancel", "Init");
			}
			AlertDialog d = shown();
			EditText e = (EditText) shadowOf(d).getView();
			assertEquals("start", e.getText().toString());
			e.setText(TYPED);
			click(d, n % 2 == 0 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
		// Cancel reports the starting text even though the field was changed before the click.
		assertEquals(Arrays.asList("JniOnOkOnEditBox(typed)", "JniOnCancelOnEditBox(start)",
				"JniOnOkOnEditMsg(" + TYPED + ")", "JniOnCancelOnEditMsg(start)"), calls);
	}

	@Test
	public void inputNameShowsTheDefaultNameAndSendsAtMost16Characters() {
		j.start_input_name("Taro");
		AlertDialog d = shown();
		// The name field is kept on the bridge rather than read back from the dialog.
		EditText e = TestApp.bridge(a).dialogInput;
		assertEquals("Taro", e.getText().toString());
		// 18 letters go in, and only the first 16 are sent.
		e.setText("ABCDEFGHIJKLMNOPQR");
		click(d, BUTTON_POSITIVE);
		// The second dialog starts from its own default name, not from the text typed the first
		// time.
		j.start_input_name("Hanako");
		click(shown(), BUTTON_POSITIVE);
		assertEquals(Arrays.asList("JniOnEndInputName(2, ABCDEFGHIJKLMNOP)", "JniOnEndInputName(2, Hanako)"), calls);
	}
}
