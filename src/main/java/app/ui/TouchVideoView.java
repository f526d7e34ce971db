package app.ui;

import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view with the same touch rules as TouchLayout: a 3-second grace period, skippable only,
 * and touches always consumed.
 */
public class TouchVideoView extends VideoView {
    public KineticActivityBridge owner = null;
    public long createdAt = 0L;
    public boolean skippable = false;

    public TouchVideoView(KineticActivityBridge owner, boolean resize, boolean skippable) {
        super(owner.activity);
        this.owner = owner;
        this.createdAt = System.currentTimeMillis();
        this.skippable = skippable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touches are forwarded only once 3 seconds have passed since creation
        if (this.owner != null && this.skippable && System.currentTimeMillis() - (this.createdAt + 3000L) > 0L) {
            this.owner.stopVideoPlayback();
            synchronized (this.owner.lock) {
                try {
                    this.owner.nativeInterface.JniOnTouchEvent(ev);
                } catch (Exception ex) {
                    this.owner.showToast(ex.toString());
                }
            }
        }
        return true;
    }
}
