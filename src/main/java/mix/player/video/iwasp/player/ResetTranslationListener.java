/*
 * Animator listener that puts the given view's Y translation back to 0 when the animation ends, so
 * later layout starts from an unshifted position.
 */
package mix.player.video.iwasp.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ResetTranslationListener extends AnimatorListenerAdapter {
    final VideoPlayer player;
    final View view;

    ResetTranslationListener(VideoPlayer player, View view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setTranslationY(0);
    }
}
