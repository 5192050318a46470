/*
 * Animator listener that sets the player's toolbar container to GONE once the animation ends,
 * doing nothing if the container is null.
 */
package mix.player.video.iwasp.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideToolbarOnEndListener extends AnimatorListenerAdapter {
    final VideoPlayer player;

    HideToolbarOnEndListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (player.toolbarContainer != null) player.toolbarContainer.setVisibility(View.GONE);
    }
}
