/*
 * Destroys and forgets the owner's web panel; the null check makes repeated calls harmless, and
 * clearing the field lets WebPanelOpener create a new one.
 */
package app.ui;

// Destroy the panel if one is shown.
public class WebPanelCloser implements Runnable {
    public final KineticActivityBridge owner;

    public WebPanelCloser(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.webPanel != null) {
            owner.webPanel.destroy();
            owner.webPanel = null;
        }
    }
}
