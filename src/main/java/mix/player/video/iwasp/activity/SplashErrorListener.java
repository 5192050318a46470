package mix.player.video.iwasp.activity;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SplashErrorListener implements Response.ErrorListener {
    final Splashscreen splashscreen;

    SplashErrorListener(Splashscreen splashscreen) {
        this.splashscreen = splashscreen;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged, so a failed request never shows the update dialog.
        Log.e("Error Grid Ads", "==>" + error.getMessage());
    }

}
