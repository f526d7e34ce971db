package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kn.loopers.MainActivity;
import jp.co.talrovo.kn.loopers.TestApp;

/** Movies over the game and the web view panel, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class MovieWebViewTest {
	private ActivityController<MainActivity> c;
	private KineticActivityBridge b;
	private KineticJavaInterface j;
	private List<String> calls;

	@Before
	public void start() {
		c = TestApp.startGame();
		b = TestApp.bridge(c.get());
		j = TestApp.java(c.get());
		calls = TestApp.engine(c.get()).calls;
	}

	@After
	public void stopTimer() {
		if (b.scheduler != null)
			b.scheduler.shutdownNow();
	}

	private ShadowVideoView play(int audioCheck) {
		// Background colour in ARGB and volume 128 on a 0 to 255 scale. audioCheck decides whether
		// a touch after 3 s ends the movie.
		j.play_movie("/sdcard/op.mp4", 0xFF102030, 128, 0, audioCheck);
		TestApp.idle();
		return shadowOf(b.playerView);
	}

	private void assertOverlayBack() {
		assertNull(b.playerView);
		assertNull(b.movieLayout);
		assertNull(b.scheduler);
		assertSame(b.rootLayout, b.overlayView.getParent());
		assertEquals(0, j.check_movie_is_alive());
	}

	private static boolean touch(android.view.View v) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void movieReplacesTheOverlayPlaysAtTheVolumeAndEndsBackInTheGame() throws Exception {
		ShadowVideoView v = play(1);
		// The movie takes the overlay's place in the root layout.
		assertNull(b.overlayView);
		assertSame(b.rootLayout, b.movieLayout.getParent());
		assertEquals(0xFF102030, ((ColorDrawable) b.movieLayout.getBackground()).getColor());
		assertSame(b.movieLayout, b.playerView.getParent());
		assertEquals("/sdcard/op.mp4", v.getVideoPath());
		assertEquals(1, j.check_movie_is_alive());
		// A play request while a movie is running is ignored.
		j.play_movie("/sdcard/other.mp4", 0, 1, 0, 1);
		assertEquals("/sdcard/op.mp4", shadowOf(b.playerView).getVideoPath());
		MediaPlayer mp = new MediaPlayer();
		v.getOnPreparedListener().onPrepared(mp);
		// Volume 128 of 255 becomes 128/255 ≈ 0.502 on the player's 0 to 1 scale.
		assertEquals(128 / 255F, shadowOf(mp).getRightVolume(), 1e-6);
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		// Waits up to 2 s for the sound-only frame call, which arrives off the main thread.
		for (int i = 0; i < 100 && !calls.contains("JniOnDrawFrameSoundOnly()"); i++)
			Thread.sleep(20);
		assertTrue(calls.contains("JniOnDrawFrameSoundOnly()"));
		// Completion puts the overlay back.
		v.getOnCompletionListener().onCompletion(mp);
		assertOverlayBack();
	}

	@Test
	public void stopMovieAndATouchAfter3SecondsRestoreTheGame() {
		ShadowVideoView v = play(1);
		j.stop_movie();
		TestApp.idle();
		assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
		assertOverlayBack();
		// Stopping again with no movie leaves the overlay in place.
		j.stop_movie();
		TestApp.idle();
		assertSame(b.rootLayout, b.overlayView.getParent());

		play(0);
		// Moving createdAt back 3001 ms makes the movie older than the 3 s limit without waiting.
		b.playerView.createdAt -= 3001;
		// With audioCheck 0, even a late touch is consumed and the movie keeps playing.
		assertTrue(touch(b.playerView));
		assertNotNull(b.playerView);
		j.stop_movie();
		play(1);
		// Touches in the first 3 s, on the player or its layout, are consumed without ending the
		// movie or reaching the engine.
		assertTrue(touch(b.playerView));
		assertTrue(touch(b.movieLayout));
		assertNotNull(b.playerView);
		assertFalse(calls.contains("JniOnTouchEvent(0)"));
		b.playerView.createdAt -= 3001;
		assertTrue(touch(b.playerView));
		// After 3 s, a touch ends the movie and is also passed to the engine.
		assertTrue(calls.contains("JniOnTouchEvent(0)"));
		assertOverlayBack();
	}

	@Test
	public void pauseRemovesAPlayingMovieAndPausedHostIgnoresMovies() throws Exception {
		ShadowVideoView v = play(1);
		MediaPlayer.OnPreparedListener prepared = v.getOnPreparedListener();
		MediaPlayer.OnCompletionListener completed = v.getOnCompletionListener();
		// Pausing stops and removes the movie even while it plays.
		c.pause();
		assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
		assertNull(b.movieLayout);
		assertNull(b.scheduler);
		assertEquals(0, j.check_movie_is_alive());
		calls.clear();
		MediaPlayer mp = new MediaPlayer();
		// Listeners captured before the pause fire late here. They must not restart playback or
		// bring the overlay back.
		prepared.onPrepared(mp);
		completed.onCompletion(mp);
		assertEquals(ShadowVideoView.STOP, v.getCurrentVideoState());
		assertNull(b.overlayView);
		// While paused, play_movie does nothing.
		j.play_movie("/sdcard/op.mp4", 0, 1, 0, 1);
		TestApp.idle();
		assertNull(b.playerView);
		// 250 ms leaves time for any stray scheduled frame call to show up.
		Thread.sleep(250);
		assertEquals(Collections.emptyList(), calls);
		// Resuming brings back the overlay, not the movie.
		c.resume();
		assertEquals(0, j.check_movie_is_alive());
		assertSame(b.rootLayout, b.overlayView.getParent());
	}

	@Test
	public void webViewOpensOnceLoadsTheUrlAndHandsNativeLinksToTheEngine() {
		j.open_web_view("http://127.0.0.1/news", "登录");
		TestApp.idle();
		WebPanel p = b.webPanel;
		assertSame(b.rootLayout, p.rootLayout.getParent());
		ShadowWebView w = shadowOf(p.webView);
		assertEquals("http://127.0.0.1/news", w.getLastLoadedUrl());
		assertEquals("登录", p.loginButton.getText().toString());
		// A second open keeps the first panel and its URL. The root holds only the overlay and the
		// panel.
		j.open_web_view("http://127.0.0.1/other", "x");
		TestApp.idle();
		assertSame(p, b.webPanel);
		assertEquals(2, b.rootLayout.getChildCount());
		assertEquals(1, j.check_web_view());

		calls.clear();
		WebViewClient client = w.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(p.webView, "native://buy?id=2"));
		assertFalse(client.shouldOverrideUrlLoading(p.webView, "http://127.0.0.1/page2"));
		assertEquals(Collections.singletonList("JniWebViewOnUrlLoading(native://buy?id=2)"), calls);

		// A finished page shows no loading overlay. The update button reloads and shows it again.
		client.onPageFinished(p.webView, "http://127.0.0.1/news");
		assertNull(p.overlayLayout);
		p.updateButton.performClick();
		assertSame(p.rootLayout, p.overlayLayout.getParent());
		assertEquals(1, w.getReloadInvocations());

		j.close_web_view();
		TestApp.idle();
		assertNull(b.webPanel);
		// Closing also clears the panel's own root.
		assertNull(p.rootLayout);
		assertEquals(0, j.check_web_view());
		assertEquals(1, b.rootLayout.getChildCount());
	}

	@Test
	public void loginWithoutAConnectionClosesThePanelAndCopiesNothing() {
		j.open_web_view("http://127.0.0.1/login", "login");
		// The panel counts as open as soon as it is asked for, before the posted work runs.
		assertEquals(1, j.check_web_view());
		TestApp.idle();
		// With no earlier connection there are no cookies to copy, and the panel still closes.
		b.webPanel.loginButton.performClick();
		assertNull(b.webPanel);
		assertEquals(0, j.check_web_view());
		assertTrue(b.cookieStore.getCookies().isEmpty());
	}
}
