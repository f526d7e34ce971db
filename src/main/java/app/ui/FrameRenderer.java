/*
 * Forwards GL surface creation, size changes and frame draws to the host's native interface, each
 * under host.lock and only while host.resumed is true. onDrawFrame also paces frames: it adds a
 * fixed delay to early frames, keeps host.frameSleepMillis between frames, and then asks the
 * overlay view to render.
 */
package app.ui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FrameRenderer implements GLSurfaceView.Renderer {
	public KineticActivityBridge host = null;
	public int frameCount = 0;
	public long lastFrameTime = 0;

	public FrameRenderer(KineticActivityBridge b) {
		host = b;
		frameCount = 0;
		lastFrameTime = 0;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = System.currentTimeMillis();

		// Slow down the first frames after start.
		++frameCount;
		// Frames 1 to 199 each sleep an extra 10 ms, and from frame 200 on this delay stops.
		if (frameCount < 200) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}

		// Keep the minimum interval between frames.
		if ((now - lastFrameTime) < host.frameSleepMillis) {
			// Waits out the rest of the interval, measured from the start of the previous call.
			// For example, a frameSleepMillis of 16 with 10 ms elapsed gives a 6 ms sleep. The
			// first call never waits, because lastFrameTime starts at 0.
			try {
				Thread.sleep(host.frameSleepMillis - (now - lastFrameTime));
			} catch (InterruptedException ex) {
			}
		}

		if (host != null) {
			synchronized (host.lock) {
				if (host.resumed) {
					try {
						host.nativeInterface.JniOnDrawFrame();
					} catch(Exception ex) {
						host.showToast(ex.toString());
					}
				}
			}
		}

		if (host.resumed) {
			if (host.overlayView != null) {
				host.overlayView.requestRender();
			}
		}

		lastFrameTime = now;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (host != null) {
			synchronized (host.lock) {
				if (host.resumed) {
					try {
						host.nativeInterface.JniOnSurfaceChanged(width, height);
					} catch(Exception ex) {
						host.showToast(ex.toString());
					}
				}
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig cfg) {
		if (host != null) {
			synchronized (host.lock) {
				if (host.resumed) {
					try {
						host.nativeInterface.JniOnSurfaceCreated();
					} catch(Exception ex) {
						host.showToast(ex.toString());
					}
				}
			}
		}
	}
}
