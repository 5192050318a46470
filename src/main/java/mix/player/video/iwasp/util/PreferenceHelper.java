package mix.player.video.iwasp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the "filename" preferences file.
        prefs = context.getSharedPreferences("filename", 0);
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }
}
