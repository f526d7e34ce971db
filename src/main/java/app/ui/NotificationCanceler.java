/*
 * When run, cancels all notifications through the bridge, reading the bridge's context at run
 * time.
 */
package app.ui;

public class NotificationCanceler implements Runnable {
    public final KineticActivityBridge game;

    public NotificationCanceler(KineticActivityBridge studio) {
        this.game = studio;
    }

    @Override
    public void run() {
        this.game.cancelAllNotifications(this.game.context);
    }
}
