/*
 * Volley error callback for the display-ads request. It only logs the message and leaves the
 * manager's ad lists untouched, so no onAdsReady call follows a failure.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AdsErrorListener implements Response.ErrorListener {
    final AdsManager adsManager;

    AdsErrorListener(AdsManager manager) {
        this.adsManager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("Error Grid Ads", "==>"
                + error.getMessage());
    }
}
