/*
 * A GLSurfaceView that draws through a FrameRenderer bound to the owner and forwards each touch
 * event to native code under owner.lock.
 */
package app.ui;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {
    public KineticActivityBridge owner = null;
    public FrameRenderer renderer = null;

    public GameView(KineticActivityBridge owner) {
        super(owner.activity);
        this.owner = owner;
        renderer = new FrameRenderer(owner);
        setRenderer(renderer);
        // The render mode can only be set after setRenderer; WHEN_DIRTY draws a frame only when
        // the surface is created or requestRender is called, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (owner != null) {
            synchronized (owner.lock) {
                try {
                    owner.nativeInterface.JniOnTouchEvent(event);
                } catch (Exception e) {
                    owner.showToast(e.toString());
                }
            }
        }
        // Returns true even when owner is null, so this view consumes every touch event it
        // receives.
        return true;
    }
}
