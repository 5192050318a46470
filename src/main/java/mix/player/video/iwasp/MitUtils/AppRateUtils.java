package mix.player.video.iwasp.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import mix.player.video.iwasp.R;

/**
 * Opens the privacy page and store pages in whatever app handles them.
 */
public class AppRateUtils {

    public static void openPrivacyPolicy(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This app's own store page.
     */
    public static void rateUs(Activity activity) {
        rateApp(activity, activity.getPackageName());
    }

    /**
     * Tries the store app first; when no app takes market: links, the store's web page opens
     * instead.
     */
    public static void rateApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
