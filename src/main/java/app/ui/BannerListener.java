package app.ui;

/** Panel event listener */
public class BannerListener implements WebPanel.PanelListener {
    /**
     * No panel events are overridden; the listener only holds the owner.
     */
    public final KineticActivityBridge owner;

    public BannerListener(KineticActivityBridge owner) {
        this.owner = owner;
    }
}
