/*
 * A TimerTask that, on each tick, has native code advance sound only, skipping ticks whenever the
 * owner is not resumed.
 */
package app.ui;

import java.util.TimerTask;

/** Frame timer event handler */
public class FrameTimerTask extends TimerTask {
    public final KineticActivityBridge owner;

    public FrameTimerTask(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner.lock) {
            if (owner.resumed) {
                // Exceptions are caught and shown as a toast, because one escaping a TimerTask
                // would end the Timer thread and stop all later ticks.
                try {
                    owner.nativeInterface.JniOnDrawFrameSoundOnly();
                } catch (Exception e) {
                    owner.showToast(e.toString());
                }
            }
        }
    }
}
