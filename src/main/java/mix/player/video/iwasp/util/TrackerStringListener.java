/*
 * Volley success callback that stores the raw response string in the shared tracker's response
 * field.
 */
package mix.player.video.iwasp.util;

import com.android.volley.Response;

class TrackerStringListener implements Response.Listener<String>{
    final Tracker tracker;

    TrackerStringListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResponse(String response) {
        tracker.response = response;
    }

}
