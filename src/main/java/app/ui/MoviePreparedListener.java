/*
 * Starts playback through owner.playerView once the player is prepared, but only while the owner
 * is resumed.
 */
package app.ui;

import android.media.MediaPlayer;

/** Starts the movie once the player is prepared. */
public class MoviePreparedListener implements MediaPlayer.OnPreparedListener {
    public final KineticActivityBridge owner;

    public MoviePreparedListener(KineticActivityBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (owner.resumed) {
            // movieVolume on a 0 to 255 scale becomes MediaPlayer's 0.0 to 1.0 gain for both
            // channels, e.g. 255 gives 1.0 and 128 about 0.5.
            mp.setVolume(owner.movieVolume / 255F, owner.movieVolume / 255F);
            owner.playerView.start();
        }
    }
}
