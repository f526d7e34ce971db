/*
 * A panel listener that only keeps a reference to the owner and overrides no methods itself.
 */
package app.ui;

/** Panel event listener */
public class WebPanelListener implements WebPanel.PanelListener {
    public final KineticActivityBridge owner;

    public WebPanelListener(KineticActivityBridge owner) {
        this.owner = owner;
    }
}
