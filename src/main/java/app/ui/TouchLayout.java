package app.ui;

import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Layout that passes touches to the native side only in overlay mode and always consumes them.
 */
public class TouchLayout extends LinearLayout {
    public KineticActivityBridge studio = null;
    public long el = 0L;
    public boolean overlay = false;

    /**
     * adMode is accepted but not stored.
     */
    public TouchLayout(KineticActivityBridge game, boolean adMode, boolean overlay) {
        super(game.activity);
        this.studio = game;
        this.el = System.currentTimeMillis();
        this.overlay = overlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touches are forwarded only once 3 seconds have passed since creation
        if (this.studio != null && this.overlay && System.currentTimeMillis() - (this.el + 3000L) > 0L) {
            // Any forwarded touch also stops video playback first.
            this.studio.stopVideoPlayback();
            synchronized (this.studio.lock) {
                try {
                    this.studio.nativeInterface.JniOnTouchEvent(ev);
                } catch (Exception ex) {
                    this.studio.showToast(ex.toString());
                }
            }
        }
        return true;
    }
}
