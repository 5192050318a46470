package mix.player.video.iwasp.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's preferences, opened once by AppController. Every getter and setter needs init to
 * have run first.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private SharedPreferences prefs;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        // The same file AdsManager keeps its install flag in, named after the package.
        prefs = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * False when the key was never stored.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }
}
