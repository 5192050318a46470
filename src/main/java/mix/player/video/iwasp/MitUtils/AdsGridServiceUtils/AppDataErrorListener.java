/*
 * Error callback for the one-time download notification request. It keeps the manager reference
 * but does nothing with the error, so downloadedData keeps its earlier value.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AppDataErrorListener implements Response.ErrorListener {
    final AdsManager adsManager;

    AppDataErrorListener(AdsManager manager) {
        this.adsManager = manager;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // errors of the download notification are ignored
    }
}
