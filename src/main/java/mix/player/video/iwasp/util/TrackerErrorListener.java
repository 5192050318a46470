/*
 * Volley error callback for tracker requests that ignores the error, leaving tracker.response
 * unchanged.
 */
package mix.player.video.iwasp.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TrackerErrorListener implements Response.ErrorListener {
    final Tracker tracker;

    TrackerErrorListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
