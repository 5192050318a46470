package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import com.android.volley.Response;

/**
 * Forwards a successful display-ads response body to AdsManager.parseAds.
 */
class AdsResponseListener implements Response.Listener<String> {
    final AdsManager adsManager;

    AdsResponseListener(AdsManager manager) {
        this.adsManager = manager;
    }

    @Override
    public void onResponse(String response) {
        adsManager.parseAds(response);//Parse the response to get adds from server
    }
}
