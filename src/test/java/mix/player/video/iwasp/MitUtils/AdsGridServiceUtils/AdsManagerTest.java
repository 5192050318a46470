/*
 * Runs TrendingAppActivity under Robolectric against a local AdServer whose display_ads reply
 * comes from a file, and checks how AdsManager sorts places into topAds and bottomAds, reports the
 * install once, and how the grid, privacy link and back button behave. serve points the app at the
 * server through a system property. open starts that server only on a test's first call, so a
 * second activity in the same test reaches the same server. await drives the main looper until a
 * condition holds, and tearDown stops the app's request queue and the server after each test.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mix.player.video.iwasp.R;
import standin.AdServer;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cross-promotion loading and the trending apps screen, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Request paths exactly as the server lists them: country is empty and the package is the
     * app's own, so any change to either URL fails the request checks.
     */
    private static final String DISPLAY = "display_ads?country=&package_name=mix.player.video.iwasp";
    private static final String DOWNLOAD = "download_app?package_name=mix.player.video.iwasp";
    private AdServer server;

    /** Starts the ad server on a display_ads answer (' for "), or on its own for null. */
    public static AdServer serve(String ads) throws Exception {
        // With null the server's own data file answers; the tests that pass null expect it to give
        // three top and four bottom ads.
        File data = new File(AdServer.DATA_FILE);
        if (ads != null) {
            // A custom answer goes to a temp file deleted at JVM exit; the quote swap lets tests
            // write JSON as {'id':'3'}, which becomes {"id":"3"}.
            data = File.createTempFile("ads", ".json");
            data.deleteOnExit();
            Files.write(data.toPath(), ads.replace('\'', '"').getBytes());
        }
        // start returns the base URL, set as a property before any activity is built so its
        // requests reach this server.
        AdServer server = new AdServer(1, data);
        System.setProperty("maksekure.base.url", server.start());
        return server;
    }

    /** Runs the main looper and its clock until done, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms cap the wait near 10 s; each round advances the looper clock and
        // sleeps real time, because Volley replies come from other threads before being posted to
        // the main looper. A timeout just returns and the next assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++, Thread.sleep(50))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @After
    public void tearDown() {
        // The queue is AppController's, not the activity's, so it outlives the activity and is
        // stopped here; every test calls open, so server is set.
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    private TrendingAppActivity open(String ads) throws Exception {
        // Later calls in the same test ignore ads and reuse the first server, which lets
        // sendsDownloadAppOnceOnly count both activities' requests together.
        if (server == null) server = serve(ads);
        return Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
    }

    private static String names(List<AdItem> ads) {
        String names = "";
        for (AdItem ad : ads) names += ad.getPackageName() + " ";
        return names;
    }

    /**
     * One place holding a single ad named after its package, e.g. place("3", "top") gives
     * {'id':'3','ads':[{'name':'top','package_name':'top','icon':'i'}]}.
     */
    private static String place(String id, String ad) {
        return "{'id':'" + id + "','ads':[{'name':'" + ad + "','package_name':'" + ad + "','icon':'i'}]}";
    }

    @Test
    public void trendingScreenShowsTheBottomAds() throws Exception {
        TrendingAppActivity screen = open(null);
        GridView grid = screen.findViewById(R.id.ads_gridview);
        // Four children means the bottom ads arrived and were laid out.
        await(() -> grid.getChildCount() == 4);
        assertEquals(GONE, screen.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals("Quiet Radio", ((TextView) grid.getChildAt(3).findViewById(R.id.txt_grid_appname)).getText().toString());
        NetworkImageView icon = grid.getChildAt(0).findViewById(R.id.appicon);
        // The icon loads separately through NetworkImageView, so it gets its own wait.
        await(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        shadowOf(grid).performItemClick(2);
        assertEquals("market://details?id=org.standin.tinypaint&&referrer=mix.player.video.iwasp", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.privacy).performClick();
        assertEquals(screen.getString(R.string.privacy_url), shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.btn_Adsback).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadsPlacesThreeAndSevenAndReportsTheInstall() throws Exception {
        AdsManager ads = open(null).adsManager;
        // Place 3 fills topAds and place 7 fills bottomAds.
        await(() -> ads.topAds.size() == 3 && ads.bottomAds.size() == 4);
        assertEquals("org.standin.skynotes org.standin.pockettuner org.standin.starmaze ", names(ads.topAds));
        assertEquals("org.standin.quietradio", ads.bottomAds.get(3).getPackageName());
        // The install report leaves install_pref set in the package-named preferences.
        assertTrue(ads.activity.getSharedPreferences(ads.activity.getPackageName(), 0).getBoolean("install_pref", false));
        // Sorted so the check does not depend on which request reached the server first.
        assertEquals(List.of(DISPLAY, DOWNLOAD), server.requests().stream().sorted().toList());
    }

    @Test
    public void sendsDownloadAppOnceOnly() throws Exception {
        AdsManager first = open(null).adsManager;
        await(() -> first.bottomAds.size() == 4);
        AdsManager again = open(null).adsManager;
        await(() -> again.bottomAds.size() == 4);
        // Gives a stray second download_app request time to arrive before counting.
        Thread.sleep(300);
        assertEquals(1, frequency(server.requests(), DOWNLOAD));
        assertEquals(2, frequency(server.requests(), DISPLAY));
    }

    @Test
    public void skipsUnknownPlaceIds() throws Exception {
        // Ids 5 and 70 are neither 3 nor 7, so only three lands in topAds and bottomAds stays
        // empty.
        AdsManager ads = open("{'places':[" + place("5", "five") + "," + place("3", "three") + "," + place("70", "seventy") + "]}").adsManager;
        await(() -> ads.topAds.size() > 0);
        assertEquals("three ", names(ads.topAds));
        assertEquals("", names(ads.bottomAds));
    }

    @Test
    public void brokenReplyKeepsWhatWasParsed() throws Exception {
        // The added ad has no package_name, so parsing stops inside place 7 after bottom is read:
        // late is never reached, yet top and bottom are kept.
        String broken = place("7", "bottom").replace("]}", ",{'name':'no package'}]}");
        AdsManager ads = open("{'places':[" + place("3", "top") + "," + broken + "," + place("3", "late") + "]}").adsManager;
        await(() -> ads.topAds.size() > 0);
        assertEquals("top ", names(ads.topAds));
        assertEquals("bottom ", names(ads.bottomAds));
    }
}
