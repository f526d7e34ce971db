package app.ui;

/** No operation message handler */
//  Do nothing.
public class NoOpRunnable implements Runnable {
    /**
     * Accepts an owner only so it matches the other runnables' constructor shape.
     */
    public NoOpRunnable(KineticActivityBridge owner) {}
    @Override
    public void run() {}
}
