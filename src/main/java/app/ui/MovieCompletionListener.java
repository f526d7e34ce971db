/*
 * When a movie ends while the owner is resumed, clears the views, marks that no movie is starting
 * and adds the overlay view; otherwise movieStarting keeps its value.
 */
package app.ui;

import android.media.MediaPlayer;

/** Handles the end of a movie. */
public class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
    public final KineticActivityBridge owner;

    public MovieCompletionListener(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (owner.resumed) {
            owner.clearViews();
            owner.movieStarting = false;
            owner.addOverlayView();
        }
    }
}
