package mix.player.video.iwasp.activity;

import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import mix.player.video.iwasp.util.AppInitializer;

/**
 * Shows the update dialog when the server reply has "flag" set to true, subject to the reminder
 * wait.
 */
class SplashResponseListener implements Response.Listener<String> {
    final Splashscreen splashscreen;

    SplashResponseListener(Splashscreen splashscreen) {
        this.splashscreen = splashscreen;
    }

    @Override
    public void onResponse(String response) {
        Log.e("TAG", "onResponse: " + response);
        JSONObject serverResponse;
        try {
            serverResponse = new JSONObject(response);
            // A missing or non-boolean "flag" throws JSONException. This is caught below, and no
            // dialog is shown.
            splashscreen.ready = serverResponse.getBoolean("flag");
            splashscreen.flagged = AppInitializer.getInstance().getBoolean("is_remind_me_later");
            // Defaults to 0 when no date is stored. In that case 0 plus 7 days is always in the
            // past, so the dialog shows.
            Long launchTime = AppInitializer.getInstance().getLong("date_first_launch", 0);
            Log.e("TAG", "onCreate: " + splashscreen.ready);
            if(splashscreen.ready){
                if(splashscreen.flagged) {
                    // If already flagged
                    if((System.currentTimeMillis()) < (launchTime + (7 * DateUtils.DAY_IN_MILLIS))) {
                        // If it is not time for reminder return back
                        return;
                    }
                }
                Splashscreen.showUpdateDialog(splashscreen.activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
