package mix.player.video.iwasp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        // Only this app can read the "filename" preferences file.
        prefs = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
    }

    public void onStart(Context context) {
    }

    public void onStop(Context context) {
    }
}
