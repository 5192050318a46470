package mix.player.video.iwasp.activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PackageVersionRequest extends StringRequest {
    final Splashscreen splashscreen;

    PackageVersionRequest(Splashscreen splashscreen, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.splashscreen = splashscreen;
    }

    @Override
    public String getBodyContentType() {
        // Tells the server the body is form-encoded UTF-8.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Sends this app's package name. The version code is fixed at 2 here, not read from the
        // build.
        params.put("package_name", splashscreen.activity.getPackageName());
        params.put("version_code", String.valueOf(2));
        return params;
    }
}
