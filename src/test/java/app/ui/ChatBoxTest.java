package app.ui;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** The chat box the engine lays over the game: create, every setter, read back, delete. */
@RunWith(RobolectricTestRunner.class)
public class ChatBoxTest {
	/**
	 * Joins the four values into one string so a failure shows the whole box at once. x and y come
	 * from the margins, width and height from the max size.
	 */
	private static void assertBox(EditText e, int x, int y, int w, int h) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) e.getLayoutParams();
		assertEquals(x + "," + y + "," + w + "," + h,
				lp.leftMargin + "," + lp.topMargin + "," + e.getMaxWidth() + "," + e.getMaxHeight());
	}

	@Test
	public void chatBoxIsCreatedSetReadAndDeleted() {
		MainActivity a = TestApp.startGame().get();
		KineticActivityBridge b = TestApp.bridge(a);
		KineticJavaInterface j = TestApp.java(a);
		// Before any create, setting a value has no effect, and reads return 0 and an empty
		// string.
		j.chatbox_set_value("ignored");
		assertEquals(0, j.chatbox_check_exist());
		assertEquals("", j.chatbox_get_value());

		j.chatbox_create("old", 1, 1, 1, 1, 1);
		EditText old = b.inputField;
		// A second create replaces the first box and detaches the old EditText from the root.
		j.chatbox_create("hi", 10, 20, 300, 40, 0);
		EditText e = b.inputField;
		assertNull(old.getParent());
		assertSame(b.rootLayout, e.getParent());
		assertEquals(1, j.chatbox_check_exist());
		assertEquals("hi", j.chatbox_get_value());
		// A new box stays hidden until chatbox_set_disp(1).
		assertEquals(View.INVISIBLE, e.getVisibility());
		assertBox(e, 10, 20, 300, -1); // single line: the height gives way to one line of text

		j.chatbox_set_disp(1);
		assertEquals(View.VISIBLE, e.getVisibility());
		j.chatbox_set_background_color(255, 1, 2, 3);
		assertEquals(Color.argb(255, 1, 2, 3), ((ColorDrawable) e.getBackground()).getColor());
		j.chatbox_set_moji_color(128, 4, 5, 6);
		assertEquals(Color.argb(128, 4, 5, 6), e.getCurrentTextColor());
		j.chatbox_set_moji_size(30);
		// Half a pixel of tolerance allows for rounding of the stored text size.
		assertEquals(30f, e.getTextSize(), 0.5f);
		j.chatbox_set_pos(11, 21);
		assertBox(e, 11, 21, 300, -1);
		j.chatbox_set_x(12);
		j.chatbox_set_y(22);
		assertBox(e, 12, 22, 300, -1);
		// An explicit rect, size or height sets the max height, unlike create in single-line mode,
		// which leaves -1.
		j.chatbox_set_rect(13, 23, 310, 50);
		assertBox(e, 13, 23, 310, 50);
		j.chatbox_set_size(320, 60);
		assertBox(e, 13, 23, 320, 60);
		j.chatbox_set_width(330);
		j.chatbox_set_height(70);
		assertBox(e, 13, 23, 330, 70);
		// The emoji is a surrogate pair. The box drops it, so "a", pair, "b" reads back as "ab".
		j.chatbox_set_value("a\uD83D\uDE00b");
		assertEquals("ab", j.chatbox_get_value());

		j.chatbox_delete();
		// The reference kept here outlives the delete, so it can check that the view was detached.
		assertNull(e.getParent());
		assertEquals(0, j.chatbox_check_exist());
	}
}
