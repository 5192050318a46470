/*
 * Applies the app's enter or exit animation pair to an activity; overridePendingTransition only
 * takes effect when called right after startActivity or finish.
 */
package mix.player.video.iwasp.util;

import android.app.Activity;

import mix.player.video.iwasp.R;

public final class ActivityTransitions
{
    public static void exitTransition(Activity activity)
    {
        activity.overridePendingTransition(R.anim.exit_animation_start,R.anim.exit_animation_end);
    }

    public static void enterTransition(Activity activity)
    {
        activity.overridePendingTransition(R.anim.enter_animation_start,R.anim.enter_animation_end);
    }
}
