/*
 * Form-encoded POST asking the ad service for display ads. It sends the app's package name and the
 * network country, both taken from its AdsManager.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class DisplayAdsRequest extends StringRequest {
    final AdsManager manager;

    DisplayAdsRequest(AdsManager manager, int method, String displayAdsUrl
            , Response.Listener<String> listener, Response.ErrorListener adsErrorListener) {
        super(method,
                displayAdsUrl, listener,
                adsErrorListener);
        this.manager = manager;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", manager.activity.getPackageName());
        params.put("country", manager.countryIso);
        return params;
    }
}
