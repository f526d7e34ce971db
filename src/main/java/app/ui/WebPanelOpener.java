/*
 * Creates the owner's web panel inside its root layout, passing the app and ad unit ids through
 * along with a listener bound to the owner.
 */
package app.ui;

import android.widget.FrameLayout;

/** Opens the web view panel. */
public class WebPanelOpener implements Runnable {
    public final KineticActivityBridge owner;
    public final String appId;
    public final String adUnitId;

    public WebPanelOpener(KineticActivityBridge owner, String appId, String adUnitId) {
        this.owner = owner;
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void run() {
        FrameLayout rootLayout = owner.rootLayout;
        // Nothing is created without a root layout or when a panel already exists, yet
        // webViewOpening is cleared in every case.
        if (rootLayout != null && owner.webPanel == null)
            owner.webPanel =
                new WebPanel(owner.activity, rootLayout, appId, adUnitId,
                    new WebPanelListener(owner));
        owner.webViewOpening = false;
    }
}
