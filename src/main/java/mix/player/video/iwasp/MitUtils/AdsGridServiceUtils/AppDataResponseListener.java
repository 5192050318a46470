/*
 * Success callback for the download notification request that stores the raw response string in
 * the manager's downloadedData field.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import com.android.volley.Response;

class AppDataResponseListener implements Response.Listener<String> {
    final AdsManager adsManager;

    AppDataResponseListener(AdsManager manager) {
        this.adsManager = manager;
    }

    @Override
    public void onResponse(String response) {
        adsManager.downloadedData = response;
    }
}
