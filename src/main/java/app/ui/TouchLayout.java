package app.ui;

import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Layout that passes touches to the native side only when skippable and always consumes them.
 */
public class TouchLayout extends LinearLayout {
    public KineticActivityBridge owner = null;
    public long createdAt = 0L;
    public boolean skippable = false;

    /**
     * resize is accepted but not stored.
     */
    public TouchLayout(KineticActivityBridge owner, boolean resize, boolean skippable) {
        super(owner.activity);
        this.owner = owner;
        this.createdAt = System.currentTimeMillis();
        this.skippable = skippable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touches are forwarded only once 3 seconds have passed since creation
        if (this.owner != null && this.skippable && System.currentTimeMillis() - (this.createdAt + 3000L) > 0L) {
            // Any forwarded touch also stops video playback first.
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
