/*
 * Volley string request that posts, as a form body, the given package name and this app's package
 * name; Volley calls getParams and getBodyContentType when it builds the body.
 */
package mix.player.video.iwasp.util;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class TrackerRequest extends StringRequest {
    final Tracker tracker;
    final String packageName;

    /**
     * method should be POST or PUT for Volley to send the parameters as a body; with GET they are
     * not used.
     */
    TrackerRequest(Tracker tracker, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String packageName) {
        super(method, url, listener, errorListener);
        this.tracker = tracker;
        this.packageName = packageName;
    }

    @Override
    public String getBodyContentType() {
        // Form-encoded, matching the key/value pairs built in getParams().
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("from_package_name", packageName);
        // The target package is fixed, so only the source package changes from one request to the
        // next.
        params.put("to_package_name", "mix.player.video.iwasp");
        return params;
    }
}
