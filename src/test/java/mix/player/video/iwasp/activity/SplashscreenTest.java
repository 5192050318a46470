/*
 * Drives Splashscreen through the Robolectric lifecycle against a local AdServer, whose base URL
 * reaches the app through the maksekure.base.url system property. Each test launches the splash
 * with a launcher intent. It then pumps the main looper with idle and await until a permission
 * request, a version reply or a dialog shows up, because Volley delivers replies on that looper
 * and the splash delay runs on a SplashDelayThread. A finished-request listener counts
 * check_version_code replies, so a test can wait for a check that shows no dialog. tearDown stops
 * leftover splash threads, the queue and the server, and restores the property.
 */
package mix.player.video.iwasp.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AppController;
import mix.player.video.iwasp.R;
import mix.player.video.iwasp.util.AppInitializer;
import standin.AdServer;
import standin.MediaStoreProvider;

/** Splashscreen: the storage permission, and the update check against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {
    /**
     * launch writes the server's base URL under URL_KEY before each activity is built.
     */
    private static final String PKG = "mix.player.video.iwasp", URL_KEY = "maksekure.base.url";
    /**
     * Counts finished check_version_code requests whether they succeeded or failed, as the refused
     * connection in the last test shows.
     */
    private final AtomicInteger versionReplies = new AtomicInteger();
    private AdServer server;
    private String savedUrl;

    @Before
    public void setUp() {
        // Kept so tearDown can put back the URL that was set before this test.
        savedUrl = System.getProperty(URL_KEY, "");
        // A static field, so a value left by an earlier test would otherwise carry over into this
        // one.
        Splashscreen.launchTime = 0;
        // Adds 1 for a URL ending in check_version_code and 0 for anything else, so other traffic
        // on the shared queue is not counted.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> versionReplies.addAndGet(request.getUrl().endsWith("check_version_code") ? 1 : 0));
    }

    @After
    public void tearDown() throws InterruptedException {
        // Splash threads still waiting would ask for permissions in a later test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SplashDelayThread) {
                thread.interrupt();
                // join waits until each interrupted thread has ended, so none of them outlives the
                // test.
                thread.join();
            }
        }
        AppController.getInstance().getRequestQueue().stop();
        // server stays null for a test that never called serve.
        if (server != null)
            server.stop();
        System.setProperty(URL_KEY, savedUrl);
    }

    @Test
    public void launcherAsksForStorageAfterTheDelayThenOpensFolders() throws Exception {
        // serve(1) offers version 1, which is older than the app's version code 2 (see the query
        // checked later), so no update dialog is expected.
        Splashscreen splash = launch(serve(1));
        // Both animations have already started by the end of setup(): a fade on the layout and an
        // animation set on the image.
        assertTrue(shadowOf((View) splash.findViewById(R.id.lin_lay)).getAnimations().get(0) instanceof AlphaAnimation);
        assertTrue(shadowOf((View) splash.findViewById(R.id.imageView)).getAnimations().get(0) instanceof AnimationSet);
        // 100 rounds of idle plus a 20 ms sleep each is at least 2000 ms, and the permission must
        // still not have been asked after that.
        idle(100); // at least 2 s
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Waits up to 500 rounds for the prompt that the splash thread posts after its delay.
        PermissionsRequest asked = awaitPermissionRequest(splash);
        assertEquals(100, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(READ_EXTERNAL_STORAGE));

        shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, which is PERMISSION_GRANTED for every requested permission.
        splash.onRequestPermissionsResult(100, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // nextScreen skips the permission-prompt intents Robolectric records, so this is the real
        // next activity.
        Intent next = nextScreen(splash);
        assertEquals(VideoFolders.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The granted path shows no toast, unlike the denied path in the next test.
        assertNull(ShadowToast.getLatestToast());

        // The start: the folders screen lists the sample folders of the stand-in media store.
        MediaStoreProvider.fill(new File("stubs/media"));
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class, next).setup().get();
        GridView grid = folders.findViewById(R.id.galleryFolderGridView);
        // Loading is asynchronous, so this polls until the adapter holds exactly the two sample
        // folders under stubs/media.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, "folders");
        List<String> names = new ArrayList<>();
        // The order of the two rows is not fixed, so the titles are collected and compared with
        // containsAll.
        for (int i = 0; i < 2; i++)
            names.add(((VideoFolders.FolderAdapter.FolderViewHolder) grid.getAdapter().getView(i, null, grid).getTag()).titleView.getText().toString());
        assertTrue(names.containsAll(Arrays.asList("Camera", "WhatsApp Video")));
    }

    @Test
    public void deniedAsksAgainWithRationaleElseGoesOnWithToast() throws Exception {
        Splashscreen splash = launch(serve(1));
        PermissionsRequest first = awaitPermissionRequest(splash);
        // With the rationale flag true, a denial should bring up the explanation dialog instead of
        // moving on.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // Both results are denials, so neither permission counts as granted.
        splash.onRequestPermissionsResult(100, first.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals("Storage permission", shadowOf(rationale).getTitle().toString());
        // While the rationale dialog is up, nothing has been started apart from permission
        // prompts, and the splash stays open.
        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());

        // The positive button asks again, this time only for READ_EXTERNAL_STORAGE, still with
        // code 100.
        rationale.getButton(BUTTON_POSITIVE).performClick();
        idle(1);
        PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, again.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, again.requestedPermissions);

        // With the rationale flag now false, a second denial takes the toast path instead of
        // another dialog.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(100, again.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("Permission not granted. Kindly grant permission from settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(VideoFolders.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() throws Exception {
        // Set directly because this test builds the splash with its own intent instead of calling
        // launch.
        System.setProperty(URL_KEY, serve(1));
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT makes the splash finish during creation, before any
        // animation starts.
        assertTrue(splash.isFinishing());
        assertTrue(shadowOf((View) splash.findViewById(R.id.lin_lay)).getAnimations().isEmpty()); // nor the delay
    }

    @Test
    public void newerVersionShowsDialogAndUpdateOpensStorePage() throws Exception {
        // serve(3) offers version 3, newer than the app's 2, so the update dialog must appear.
        Splashscreen splash = launch(serve(3));
        // With previous null, any dialog at all satisfies the wait.
        AlertDialog dialog = awaitUpdateDialog(null);
        assertTrue(server.requests().contains("check_version_code?package_name=" + PKG + "&version_code=2"));

        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        // The default passed is true, so reading false proves the flag was actually written as
        // false.
        assertFalse(splash.getSharedPreferences(PKG, 0).getBoolean("is_remind_me_later", true));
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + PKG), store.getData());
    }

    @Test
    public void remindLaterHidesDialogForSevenDaysThenUpdateFallsBackToWeb() throws Exception {
        // One server backs all three launches, so each version check gets the same newer-version
        // reply.
        String base = serve(3);
        launch(base);
        AlertDialog first = awaitUpdateDialog(null);
        // Taken before the click, so the stored date must fall between this value and the time
        // just after.
        long before = System.currentTimeMillis();
        first.getButton(BUTTON_NEGATIVE).performClick();
        idle(1);
        assertFalse(first.isShowing());
        long date = AppInitializer.getInstance().getLong("date_first_launch", 0);
        assertTrue(date >= before && date <= System.currentTimeMillis());
        assertTrue(AppInitializer.getInstance().getBoolean("is_remind_me_later"));

        // Only the second version reply is awaited here; the latest dialog is still the first one,
        // so this launch showed none.
        launch(base); // within the 7 days
        awaitVersionReplies(2);
        assertEquals(first, ShadowDialog.getLatestDialog());

        // Moves the stored date back by 7 days plus 1000 ms, that is 604801000 ms earlier, just
        // past the seven-day window.
        AppInitializer.getInstance().putLong("date_first_launch", date - 7 * DateUtils.DAY_IN_MILLIS - 1000);
        Splashscreen third = launch(base); // the 7 days are over
        // Passing the first dialog makes the wait end only when a new dialog appears.
        AlertDialog again = awaitUpdateDialog(first);

        // No app takes market: links; a browser takes the store's web page.
        String web = "https://play.google.com/store/apps/details?id=" + PKG;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "com.example.browser";
        // Only the web intent gets a resolving activity; no activity is registered for a market:
        // intent.
        shadowOf(third.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the market intent fails and the app falls back to the web page.
        shadowOf(third.getApplication()).checkActivities(true);
        again.getButton(BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(AppInitializer.getInstance().getBoolean("is_remind_me_later"));
        assertEquals(Uri.parse(web), shadowOf(third).getNextStartedActivity().getData());
        // Exactly one activity was started: the web page, with no failed market intent left
        // behind.
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void noDialogWhenFlagFalseOrMissingOrRequestFails() throws Exception {
        // serve(2) offers the app's own version code 2, so the reply says no newer version exists.
        launch(serve(2)); // the app's own version is the latest
        awaitVersionReplies(1);

        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bare.createContext("/", exchange -> { // answers "{}"
            // The content length 2 is the byte count of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        bare.start();
        String bareUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        launch(bareUrl); // a reply without "flag"
        awaitVersionReplies(2);
        // stop(0) closes the server at once, so the next launch's request fails to connect and
        // still counts as a finished reply.
        bare.stop(0);
        launch(bareUrl); // nothing listens there any more
        awaitVersionReplies(3);
        // None of the three launches (same version, no flag, failed request) showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private String serve(int latestVersion) throws Exception {
        // Stored in the field so tearDown stops it; start() returns the base URL the app is given.
        server = new AdServer(latestVersion);
        return server.start();
    }

    private static Splashscreen launch(String baseUrl) {
        // Set before building, because the version check starts while the activity is being
        // created.
        System.setProperty(URL_KEY, baseUrl);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Splashscreen.class, launcher).setup().get();
    }

    /** The next activity started, past the permission prompts. */
    private static Intent nextScreen(Splashscreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        boolean prompt = next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction());
        // Recurses past each permission-prompt intent, returning the first other intent or null
        // once the queue is empty.
        return prompt ? nextScreen(splash) : next;
    }

    private static PermissionsRequest awaitPermissionRequest(Splashscreen splash) throws InterruptedException {
        await(() -> shadowOf(splash).getLastRequestedPermission() != null, "permission request");
        return shadowOf(splash).getLastRequestedPermission();
    }

    private void awaitVersionReplies(int count) throws InterruptedException {
        await(() -> versionReplies.get() >= count, "version reply");
    }

    private AlertDialog awaitUpdateDialog(Dialog previous) throws InterruptedException {
        // The comparison is by identity, so an equal but newer dialog also ends the wait.
        await(() -> ShadowDialog.getLatestDialog() != previous, "update dialog");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New update available!", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Runs the main looper (Volley delivers there) until done, for at most 10 s. */
    private static void await(BooleanSupplier done, String what) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // With about 20 ms a round, 500 rounds come to roughly 10 s; the assertion fails on
            // round 500.
            assertTrue("no " + what + " within 10 s", i < 500);
            idle(1);
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // idle runs only tasks already posted; the sleep after it lets background threads such
            // as Volley's network thread and the splash thread move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
