/*
 * Click handler for the privacy text that passes the activity's stored self-reference to
 * AppRateUtils.openPrivacyPolicy.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.view.View;

import mix.player.video.iwasp.MitUtils.AppRateUtils;

class PrivacyClickListener implements View.OnClickListener {
    final TrendingAppActivity activity;

    PrivacyClickListener(TrendingAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppRateUtils.openPrivacyPolicy(this.activity.activity);
    }
}
