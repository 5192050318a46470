/*
 * Fetches promoted-app lists from a remote service and sorts them into a top list and a bottom
 * list for display. The constructor reads the network country, gets the service base URL from the
 * native loader, takes the activity as listener if it implements AdsListener, and starts loading
 * when a network is reported. loadAds sends a one-time download notification on first run, then a
 * POST for display ads. AdsResponseListener hands that response to parseAds, which appends entries
 * and calls onAdsReady once per matching place.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.android.volley.Request.Method;

import java.util.ArrayList;

import mix.player.video.iwasp.MitUtils.LoadMakSekure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {

    /**
     * Filled from the place with id "3"; created empty in the constructor and only ever appended
     * to.
     */
    public ArrayList<AdItem> topAds;
    /**
     * Filled from the place with id "7"; this is the list TrendingAppActivity shows in its grid.
     */
    public ArrayList<AdItem> bottomAds;

    /**
     * Sent as the country parameter of the display-ads request.
     */
    String countryIso;
    /**
     * Raw body of the download notification response, written by AppDataResponseListener.
     */
    String downloadedData = "";
    Activity activity;
    /**
     * Preference key recording that the one-time download notification has been queued.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Base of both service URLs; endpoint names are appended to it directly, with no separator
     * added.
     */
    private String baseUrl = "";
    public AdsListener listener;
    private LoadMakSekure loader;

    public AdsManager(Activity context) {
        this.activity = context;
        TelephonyManager manager = (TelephonyManager) this.activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.countryIso = manager.getNetworkCountryIso();
        loader = new LoadMakSekure(this.activity);
        baseUrl = loader.MitAdsService();
        topAds = new ArrayList<AdItem>();
        bottomAds = new ArrayList<AdItem>();
        setListener(this.listener);
        // An activity that implements AdsListener receives onAdsReady; this is set before loading
        // starts, because the parsed response calls the listener.
        if (activity instanceof AdsListener)
            this.listener = (AdsListener) activity;

        // When AdPolicy.isNetworkAvailable returns false, nothing is requested, so the lists stay
        // empty and onAdsReady never fires.
        if (AdPolicy.isNetworkAvailable())
            loadAds();
    }


    /**
     * Callback for when a parsed response has added ads; one response can trigger it once for each
     * matching place.
     */
    public interface AdsListener {
        void onAdsReady();
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a JSON object with a "places" array whose entries have an "id" and an "ads" array of
     * objects holding name, package_name and icon. For example, places [{id "3", ads [a, b]}, {id
     * "7", ads [c]}] adds a and b to topAds, adds c to bottomAds and calls onAdsReady twice. A
     * missing key or malformed JSON throws, which stops parsing at that point and keeps the items
     * already added.
     */
    void parseAds(String response) {
        try {

            JSONObject finalResult = new JSONObject(response);
            JSONArray places = finalResult.getJSONArray("places");

            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String placeId = place.getString("id");
                // Ids are compared ignoring case; places with any other id are skipped.
                if (placeId.equalsIgnoreCase("3")) {
                    JSONArray ads = place.getJSONArray("ads");
                    for (int j = 0; j < ads.length(); j++) {
                        JSONObject adItem = ads.getJSONObject(j);
                        String name = adItem.getString("name");
                        String app_package = adItem.getString("package_name");
                        String icon = adItem.getString("icon");

                        AdItem item = new AdItem();
                        item.setName(name);
                        item.setPackageName(app_package);
                        item.setIcon(icon);
                        topAds.add(item);
                    }

                    notifyTopAdsReady();
                }
                if (placeId.equalsIgnoreCase("7")) {
                    JSONArray ads = place.getJSONArray("ads");
                    for (int j = 0; j < ads.length(); j++) {
                        JSONObject adItem = ads.getJSONObject(j);
                        String name = adItem.getString("name");
                        String app_package = adItem.getString("package_name");
                        String icon = adItem.getString("icon");

                        AdItem item = new AdItem();
                        item.setName(name);
                        item.setPackageName(app_package);
                        item.setIcon(icon);
                        bottomAds.add(item);
                    }

                    notifyBottomAdsReady();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the install flag was already stored, and stores it when it was not. It
     * therefore returns false only until the flag is first written to the app's private
     * preferences.
     */
    private boolean wasInstallMarked() {
        SharedPreferences pref = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        boolean wasForInstall = pref.getBoolean(installPrefKey, false);
        if (!wasForInstall)
            pref.edit().putBoolean(installPrefKey, true).apply();
        return wasForInstall;
    }

    private void loadDisplayAds() {
        try {
            String displayAdsUrl = baseUrl + "display_ads";
            // Volley delivers both callbacks on the main thread; a successful response reaches
            // parseAds through AdsResponseListener.
            DisplayAdsRequest jsonReq = new DisplayAdsRequest(this, Method.POST,
                    displayAdsUrl, new AdsResponseListener(this), new AdsErrorListener(this));
            AppController.getInstance().addToRequestQueue(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyTopAdsReady() {

        if (topAds != null)
            listener.onAdsReady();
    }

    private void notifyBottomAdsReady() {
        if (bottomAds != null)
            listener.onAdsReady();
    }

    private void loadDownloadApp() {//Call this API one time to notify download
        try {
            String downloadAppUrl = baseUrl + "download_app";
            DownloadAppRequest jsonReq = new DownloadAppRequest(this, Method.POST, downloadAppUrl
                    , new AppDataResponseListener(this), new AppDataErrorListener(this));
            AppController.getInstance().addToRequestQueue(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The install flag is checked and written first, and any download notification is queued
     * before the display-ads request.
     */
    public void loadAds() {
        boolean wasForInstall = wasInstallMarked();
        if (!wasForInstall)
            loadDownloadApp();
        loadDisplayAds();
    }
}
