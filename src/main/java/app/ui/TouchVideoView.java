package app.ui;

import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view with the same touch rules as TouchLayout: a 3-second grace period, overlay mode only,
 * and touches always consumed.
 */
public class TouchVideoView extends VideoView {
    public KineticActivityBridge studio = null;
    public long createdAt = 0L;
    public boolean overlay = false;

    public TouchVideoView(KineticActivityBridge game, boolean adMode, boolean overlay) {
        super(game.activity);
        this.studio = game;
        this.createdAt = System.currentTimeMillis();
        this.overlay = overlay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touches are forwarded only once 3 seconds have passed since creation
        if (this.studio != null && this.overlay && System.currentTimeMillis() - (this.createdAt + 3000L) > 0L) {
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
