package app.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** Start-up to step 4, the activity lifecycle, touches and frames, as the engine sees them. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private ActivityController<MainActivity> c;
	private MainActivity a;
	private List<String> calls;

	private void start() {
		c = TestApp.startGame();
		a = c.get();
		calls = TestApp.engine(a).calls;
	}

	@Test
	public void freshStartReachesStep4WithBlackRootAndGlOverlay() {
		start();
		assertEquals(4, a.state.step);
		// Start-up order as the engine sees it. A fresh start passes 1 to JniOnCreate.
		assertEquals(Arrays.asList("JniOnInit(" + ClientConfig.INIT_MODE + ")", "JniOnCreate(1)", "JniOnStart()",
				"JniOnResume()"), calls);
		KineticActivityBridge b = TestApp.bridge(a);
		assertSame(b.rootLayout, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		// Opaque black.
		assertEquals(0xFF000000, ((ColorDrawable) b.rootLayout.getBackground()).getColor());
		assertSame(b.rootLayout, b.overlayView.getParent());
	}

	@Test
	public void startWithSavedStateCreatesWith0() {
		// A non-null saved state makes create report 0 instead of 1.
		c = Robolectric.buildActivity(MainActivity.class).create(new Bundle());
		c.get().state.downloader = null;
		c.start().resume();
		TestApp.idle();
		assertEquals("JniOnCreate(0)", TestApp.engine(c.get()).calls.get(1));
	}

	@Test
	public void lifecycleInStep4ReachesTheEngine() {
		start();
		calls.clear();
		// restart runs onRestart and onStart, but only JniOnStart reaches the engine.
		c.pause().resume().pause().stop().restart();
		a.onBackPressed();
		// The engine is told about the menu, but false means none is shown.
		assertFalse(a.onCreateOptionsMenu(null));
		a.onLowMemory();
		a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kn://open?id=3")));
		// An intent without data sends nothing.
		a.onNewIntent(new Intent());
		// A denial (-1) and an empty result each report a failure. A grant (0) adds no entry to
		// the log.
		a.onRequestPermissionsResult(1000, new String[] {"p"}, new int[] {-1});
		a.onRequestPermissionsResult(1000, new String[] {"p"}, new int[] {0});
		a.onRequestPermissionsResult(1000, new String[0], new int[0]);
		c.stop().destroy();
		assertEquals(Arrays.asList("JniOnPause()", "JniOnResume()", "JniOnPause()", "JniOnStop()", "JniOnStart()",
				"JniOnBackPressed()", "JniOnCreateOptionsMenu()", "JniOnLowMemory()", "JniOnNewIntentUri(kn://open?id=3)",
				"JniLocationOnFail()", "JniLocationOnFail()", "JniOnStop()", "JniOnDestroy()"), calls);
		// Destroy drops the host.
		assertNull(a.state.host);
	}

	@Test
	public void newIntentWaitsForTheEngineLock() throws InterruptedException {
		start();
		calls.clear();
		// onNewIntent on another thread has to wait for the bridge lock held below.
		Thread t = new Thread(() -> a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kn://open"))));
		synchronized (TestApp.bridge(a).lock) {
			t.start();
			// 300 ms with the lock held, during which nothing may reach the engine.
			t.join(300);
			assertTrue(calls.isEmpty());
		}
		t.join(5000);
		assertEquals(Arrays.asList("JniOnNewIntentUri(kn://open)"), calls);
	}

	@Test
	public void backBeforeStep4DoesNothing() {
		// Only created and started, so the step stays 0. Back is ignored, and the activity does
		// not finish.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).create().start().get();
		m.onBackPressed();
		assertEquals(0, m.state.step);
		assertFalse(m.isFinishing());
	}

	@Test
	public void batteryBroadcastFeedsStateAndLevel() {
		start();
		KineticJavaInterface j = TestApp.java(a);
		a.sendBroadcast(battery(2, 77));
		TestApp.idle();
		assertEquals(2, j.get_battery_state());
		assertEquals(77, j.get_battery_level());
		// While paused, battery broadcasts no longer update the level.
		c.pause();
		a.sendBroadcast(battery(3, 10));
		TestApp.idle();
		assertEquals(77, j.get_battery_level());
	}

	private static Intent battery(int status, int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level);
	}

	@Test
	public void touchesAndFramesReachTheEngineOnlyWhileResumed() {
		start();
		calls.clear();
		GameView v = TestApp.bridge(a).overlayView;
		// The touch is consumed and passed on with action 0 (ACTION_DOWN).
		assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		FrameRenderer r = v.renderer;
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 640, 360);
		r.onDrawFrame(null);
		// After pause, surface and frame callbacks are dropped, and only JniOnPause is logged.
		c.pause();
		r.onSurfaceCreated(null, null);
		r.onSurfaceChanged(null, 1, 1);
		r.onDrawFrame(null);
		assertEquals(Arrays.asList("JniOnTouchEvent(0)", "JniOnSurfaceCreated()", "JniOnSurfaceChanged(640, 360)",
				"JniOnDrawFrame()", "JniOnPause()"), calls);
	}

	@Test
	public void renderSleepTimeSpacesTheFrames() {
		start();
		FrameRenderer r = TestApp.bridge(a).overlayView.renderer;
		TestApp.java(a).set_render_sleep_time_mills(400);
		// 400 ms asked and 350 ms checked leave 50 ms of slack for timer coarseness.
		assertTrue(frameMillis(r) >= 350);
		TestApp.java(a).init_render_sleep_time_mills();
		assertTrue(frameMillis(r) < 300);
	}

	/** Time of a frame drawn right after another one. */
	private static long frameMillis(FrameRenderer r) {
		// The first draw gives the renderer a previous frame to space the next one from.
		r.onDrawFrame(null);
		long t = System.nanoTime();
		r.onDrawFrame(null);
		return (System.nanoTime() - t) / 1000000;
	}
}
