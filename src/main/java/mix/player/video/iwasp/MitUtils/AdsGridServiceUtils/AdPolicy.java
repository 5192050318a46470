package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Says whether ads and the pages behind them may load; reads the network through the AppController
 * application.
 */
public class AdPolicy {

    /**
     * False before AppController has started or when no network is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        AppController app = AppController.getInstance();
        if (app == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Allowed while the network is up.
     */
    public static boolean isAllowed() {
        return isNetworkAvailable();
    }
}
