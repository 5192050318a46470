/*
 * Form-encoded POST for the one-time download notification, carrying only the package name.
 * AdsManager queues it only while the install flag has not yet been stored.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class DownloadAppRequest extends StringRequest {
    final AdsManager manager;

    DownloadAppRequest(AdsManager manager, int method, String downloadAppUrl
            , Response.Listener<String> listener, Response.ErrorListener appDataErrorListener) {
        super(method, downloadAppUrl, listener, appDataErrorListener);
        this.manager = manager;
    }

    @Override
    public String getBodyContentType() {
        // Matches the form encoding Volley applies to getParams, whose default charset is UTF-8.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", manager.activity.getPackageName());
        return params;
    }
}
