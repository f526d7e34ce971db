package jp.co.talrovo.kn.loopers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.ui.KineticActivityBridge;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kineticlib.KineticNativeInterface;

/** Starts MainActivity as a device would and reaches the parts the engine sees. */
public final class TestApp {
	private TestApp() {
	}

	/** MainActivity without its start-up download step, run on to step 4 (the engine running). */
	public static ActivityController<MainActivity> startGame() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.get().state.downloader = null;
		controller.start().resume();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static KineticActivityBridge bridge(MainActivity activity) {
		return activity.state.host;
	}

	public static KineticNativeInterface engine(MainActivity activity) {
		return activity.state.host.nativeInterface;
	}

	/** The interface the engine calls the app through. */
	public static KineticJavaInterface java(MainActivity activity) {
		return engine(activity).javaInterface;
	}
}
