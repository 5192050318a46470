/*
 * Runnable that hides the player's action layout and overlay text, then shows the basic controls
 * if the player is not playing.
 */
package mix.player.video.iwasp.player;

import android.view.View;

class HideOverlayTask implements Runnable {
    final VideoPlayer player;

    HideOverlayTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.action_layout.setVisibility(View.GONE);
        player.overlayText.setVisibility(View.GONE);
        // Any exception from the playing check or from showing the controls is swallowed, so the
        // overlay stays hidden either way.
        try {
            if (!player.isPlaying()) {
                player.showBasicControls();
            }
        } catch (Exception ignored) {
        }
    }
}
