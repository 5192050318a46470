/*
 * Animator listener that sets the player's controls container to GONE once the animation ends,
 * doing nothing if the container is null.
 */
package mix.player.video.iwasp.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewOnEndListener extends AnimatorListenerAdapter {
    final VideoPlayer player;

    HideViewOnEndListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (player.controlsContainer != null) player.controlsContainer.setVisibility(View.GONE);
    }
}
