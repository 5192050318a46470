/*
 * Click handler for the back button of TrendingAppActivity; it closes that activity by calling
 * finish.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TrendingAppActivity activity;

    BackClickListener(TrendingAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
