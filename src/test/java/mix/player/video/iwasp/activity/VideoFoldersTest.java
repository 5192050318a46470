/*
 * Builds VideoFolders over a temporary tree of copies of one sample video, loaded into
 * MediaStoreProvider, with a local AdServer serving the ad reply passed to open. Tests read the
 * folder grid through each row's FolderViewHolder and wait for the progress dialog to close
 * through loaded. The drawer is driven by opening it, invoking a menu item and stepping its slide
 * with computeScroll until it has shut, then reading the started intent. serve and await come from
 * the static AdsManagerTest import. tearDown stops the shared Volley queue and the server
 * unconditionally, so every test must go through open.
 */
package mix.player.video.iwasp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import app.font.AppAttribution;
import app.font.FontSpan;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AppController;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import mix.player.video.iwasp.R;
import standin.AdServer;
import standin.MediaStoreProvider;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static androidx.core.view.GravityCompat.START;
import static mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AdsManagerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The folders screen and its drawer, on folders of copies of a sample video. */
@RunWith(RobolectricTestRunner.class)
public class VideoFoldersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AdServer server;
    private VideoFolders folders;

    @After
    public void tearDown() {
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** A copy of a sample video at folder/name, modified at the given second. */
    private File video(String name, long seconds) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // mkdirs creates nested parents too, such as trip/Holiday for trip/Holiday/c.mp4.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/media/Camera/VID_20240101_090000.mp4").toPath(), file.toPath());
        // setLastModified takes milliseconds, so 1599998400 s becomes 1599998400000 ms.
        file.setLastModified(seconds * 1000);
        return file;
    }

    private void open(String ads) throws Exception {
        server = serve(ads);
        // The provider is filled before the activity is built, so its first query already sees the
        // files.
        MediaStoreProvider.fill(tmp.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        folders = Robolectric.buildActivity(VideoFolders.class).setup().get();
        loaded();
    }

    private void loaded() throws Exception {
        // Done once no dialog exists or the latest one has been dismissed.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private String rows() {
        GridView grid = folders.findViewById(R.id.galleryFolderGridView);
        String rows = "";
        // The adapter is checked in the loop condition, so a grid with no adapter yet gives an
        // empty string.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            var row = (VideoFolders.FolderAdapter.FolderViewHolder) grid.getAdapter().getView(i, null, grid).getTag();
            // Each row becomes "title, countView text; ", and the tests compare the countView text
            // as a date.
            rows += row.titleView.getText() + ", " + row.countView.getText() + "; ";
        }
        return rows;
    }

    /** Runs the drawer's slide frame by frame until it is open or shut. */
    private void slide(boolean open) throws Exception {
        await(() -> {
            // computeScroll advances the drawer's slide by one frame; without it the animation
            // would never progress under the paused looper.
            folders.drawerLayout.computeScroll();
            // Requiring open and visible to agree rules out a drawer caught in mid-slide.
            return folders.drawerLayout.isDrawerOpen(START) == open && folders.drawerLayout.isDrawerVisible(START) == open;
        });
        assertEquals(open, folders.drawerLayout.isDrawerOpen(START));
    }

    /** Taps a drawer item; returns the screen it opened once the drawer has shut. */
    private Intent tap(int item) throws Exception {
        // Opening without animation puts the drawer fully open at once; only the close triggered
        // by the item has to be stepped.
        folders.drawerLayout.openDrawer(START, false);
        folders.navigationView.getMenu().performIdentifierAction(item, 0);
        slide(false);
        // Null when the item started nothing.
        return shadowOf(folders).getNextStartedActivity();
    }

    @Test
    public void showsFoldersOpensOneAndReloadsOnReturn() throws Exception {
        video("Work/x.mp4", 1699963200L);
        File holiday = video("Holiday/a.mp4", 1599998400L);
        open(null);
        // Rows are newest first: Work at 1699963200 s comes before Holiday at 1599998400 s.
        assertEquals("Work, 14 Nov 2023; Holiday, 13 Sep 2020; ", rows());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The first log under "TAG" is the ad failure produced by serve(null).
        assertEquals("onAdFailedToLoad: fail", ShadowLog.getLogsForTag("TAG").get(0).msg);

        // Position 1 is Holiday, because rows are sorted newest first.
        shadowOf((GridView) folders.findViewById(R.id.galleryFolderGridView)).performItemClick(1);
        var opened = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(".activity.VideosGridView", opened.intent.getComponent().getShortClassName());
        assertEquals("Holiday", opened.intent.getStringExtra("name"));
        assertEquals(200, opened.requestCode);
        // Removing Holiday's row before the result is delivered shows that RESULT_OK makes the
        // screen query again.
        folders.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{holiday.getPath()});
        shadowOf(folders).receiveResult(opened.intent, VideoFolders.RESULT_OK, null);
        loaded();
        assertEquals("Work, 14 Nov 2023; ", rows());
    }

    @Test
    public void groupsVideosByFolderNameNewestFirst() throws Exception {
        // Holiday and trip/Holiday share a folder name and end up as one row, while Old and Work
        // each get their own.
        for (String name : new String[]{"Holiday/a.mp4", "Holiday/b.mp4", "trip/Holiday/c.mp4"})
            video(name, 1599998400L);
        video("Old/y.mp4", 1500033600L);
        video("Work/x.mp4", 1699963200L);
        // An image file creates no row, so Photos is missing from the result.
        new File(tmp.newFolder("Photos"), "p.jpg").createNewFile();
        open(null);
        assertEquals("Work, 14 Nov 2023; Holiday, 13 Sep 2020; Old, 14 Jul 2017; ", rows());
    }

    @Test
    public void drawerOpensFromTheToolbarAndEachItemActs() throws Exception {
        open(null);
        // Waits until the default ad reply has filled three top ads, which the drawer's ad items
        // depend on.
        await(() -> folders.adsGridHelper.topAds.size() == 3);
        for (int i = 0; i < folders.toolbar.getChildCount(); i++)
            if (folders.toolbar.getChildAt(i) instanceof ImageButton) folders.toolbar.getChildAt(i).performClick();
        slide(true);
        for (int i = 0; i < 6; i++) {
            Spanned t = (Spanned) folders.navigationView.getMenu().getItem(i).getTitle();
            assertEquals(1, t.getSpans(0, t.length(), FontSpan.class).length);
            ForegroundColorSpan[] red = t.getSpans(0, t.length(), ForegroundColorSpan.class);
            // For a marked item, the red span's text from its start to the end of the title,
            // followed by the hex of its ARGB colour.
            String marked = red.length == 0 ? "" : t.subSequence(t.getSpanStart(red[0]), t.length()) + Integer.toHexString(red[0].getForegroundColor());
            // Only items 1 and 2 end in a red "(Ads)" suffix; every item carries exactly one
            // FontSpan.
            assertEquals(i == 1 || i == 2 ? "(Ads)ffee0000" : "", marked);
        }
        assertNull(tap(R.id.nav_gallery));
        Intent share = tap(R.id.nav_share);
        assertEquals("Share App", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(AppAttribution.ATTRIBUTION, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(folders.getString(R.string.privacy_url), tap(R.id.nav_privacy).getDataString());
        assertEquals("market://details?id=mix.player.video.iwasp", tap(R.id.nav_retus).getDataString());
        assertEquals(".MitUtils.AdsGridServiceUtils.TrendingAppActivity", tap(R.id.nav_Trending).getComponent().getShortClassName());
        // The hot-apps item opens the store page of the served ad's package, with this app passed
        // as the referrer.
        assertEquals("market://details?id=org.standin.skynotes&&referrer=mix.player.video.iwasp", tap(R.id.nav_hot_apps).getDataString());
    }

    @Test
    public void hotAppWithoutAdsToasts() throws Exception {
        // A reply whose only place has id 7 and one ad, written with single quotes.
        open("{'places':[{'id':'7','ads':[{'name':'b','package_name':'b','icon':'i'}]}]}");
        await(() -> folders.adsGridHelper.bottomAds.size() == 1);
        assertNull(tap(R.id.nav_hot_apps));
        // bottomAds holds one ad, yet the hot-apps item starts nothing and shows this toast
        // instead.
        assertEquals("Hot App not available now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlinePrivacyOpensNothingAndNoAdsAreAsked() throws Exception {
        // A null active network makes the device look offline to the app.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(null);
        assertNull(tap(R.id.nav_privacy));
        TrendingAppActivity trending = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, trending.findViewById(R.id.no_internet_layout).getVisibility());
        // The sleep and idle give any late ad request or callback time to show up before the
        // counts are checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShadowLog.getLogsForTag("TAG").size());
        // Offline, not a single request reached the server.
        assertEquals(0, server.requests().size());
    }
}
