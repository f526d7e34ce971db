package jp.co.talrovo.kn.loopers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.download.service.DownloadService;
import app.ui.KineticActivityBridge;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kineticlib.KineticNativeInterface;

/** Starts MainActivity as a device would and reaches the parts the engine sees. */
public final class TestApp {
	private TestApp() {
	}

	/**
	 * Robolectric's showDialog calls only onCreateDialog(int) and prepares a dialog once; this runs
	 * Activity's own showDialog/removeDialog, as a device does (onCreateDialog/onPrepareDialog with the Bundle).
	 */
	@Implements(Activity.class)
	public static class RealDialogs extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// @Direct runs Activity's own code past this shadow, whereas calling real.showDialog
			// would come back here.
			return reflector(Dialogs.class, real).showDialog(id, args);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(Dialogs.class, real).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface Dialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}

	/** MainActivity without its start-up download step, run on to step 4 (the engine running). */
	public static ActivityController<MainActivity> startGame() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// This is cleared after create and before start, so the later lifecycle steps find no
		// downloader to run.
		controller.get().state.downloader = null;
		controller.start().resume();
		// This runs the work the lifecycle queued on the main thread, so it is done before the
		// controller is returned.
		idle();
		return controller;
	}

	/** Lets bindService reach a DownloadService, as the device does. */
	public static DownloadService bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Later bindService calls for this component get the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		return service;
	}

	public static void idle() {
		// This runs every task queued on the main looper; tests call it before checking anything a
		// bridge call posts.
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
