/*
 * Tests the service that watches the media store for new videos and the floating bubble it starts.
 * Before each test, three sample files are copied into a temp folder with set modification ages
 * and loaded into the store, and the watcher service is created. A test inserts a video and idles
 * the looper so the watcher reacts. It then takes the service intent the watcher started and hands
 * it to an OsmFloatViewService controller. Touches, clicks and looper time then drive the bubble,
 * its grid and its 60 s stop.
 */
package mix.player.video.iwasp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.activity.MainActivity;
import standin.MediaStoreProvider;

/** The new-video watcher and its bubble, on the stand-in media store. */
@RunWith(RobolectricTestRunner.class)
public class OsmFloatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once, so every file's age is measured from the same instant.
     */
    private long now;
    private ServiceController<OsmFloatViewService> bubble;
    private OsmFloatNotification watcher;

    @Before
    public void setUp() throws Exception {
        now = System.currentTimeMillis();
        // The three copies get ages of 5 minutes, 3 hours and 9 days through their modification
        // times.
        copy("WhatsApp Video/VID-20240103-WA0001.mp4", "WhatsApp Video/wa1.mp4", 5 * 60);
        copy("WhatsApp Video/VID-20240104-WA0002.mp4", "WhatsApp Video/wa2.mp4", 3 * 3600);
        copy("Camera/VID_20240101_090000.mp4", "Camera/old.mp4", 9 * 86400);
        // Runs after the copies exist; the grid test finds the two WhatsApp files among its cells.
        MediaStoreProvider.fill(tmp.getRoot());
        // Overlays are allowed by default; noBubbleWhileOverlaysAreRefused turns them off again.
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTask work runs inline on the calling thread, so background work started during a
        // looper idle finishes within that idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Created but never sent a start command; the first test checks that it is already in the
        // foreground.
        watcher = Robolectric.buildService(OsmFloatNotification.class).create().get();
    }

    private File copy(String sample, String to, long ageSeconds) throws Exception {
        File file = new File(tmp.getRoot(), to);
        file.getParentFile().mkdirs();
        // Files.copy refuses an existing target, so each name can be used only once per test.
        Files.copy(new File("stubs/media", sample).toPath(), file.toPath());
        // The age is set back from now in milliseconds; for example, 30 s gives now - 30000.
        file.setLastModified(now - ageSeconds * 1000);
        return file;
    }

    /** Adds a camera video to the store and returns what the watcher started. */
    private Intent newVideo(String name, long ageSeconds) throws Exception {
        ContentValues values = new ContentValues();
        // The row carries only the DATA path of a fresh copy of the camera sample.
        values.put(MediaStore.Video.Media.DATA, copy("Camera/VID_20240102_181500.mp4", "Camera/" + name, ageSeconds).getPath());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Idling lets the watcher handle the change; the next started service is null when the
        // watcher started none.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    private String path(String name) {
        return new File(tmp.getRoot(), "Camera/" + name).getPath();
    }

    private OsmFloatViewService showTwoVideos() throws Exception {
        // The first new video, 30 s old, starts the bubble with start id 1.
        bubble = Robolectric.buildService(OsmFloatViewService.class, newVideo("new1.mp4", 30)).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OsmFloatViewService.class);
        // With the bubble listed as running, the second insert yields the add action and its path
        // instead of the start action.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Intent added = newVideo("new2.mp4", 2 * 86400);
        assertEquals("action.osmnewvideoaded2", added.getAction());
        assertEquals(path("new2.mp4"), added.getStringExtra("VideoPath"));
        // The same controller receives the add intent with start id 2, so one instance sees both
        // videos.
        return bubble.withIntent(added).startCommand(0, 2).get();
    }

    private void touch(View view, int action) {
        // Dispatched through the view, with current uptime as down time and event time, so delays
        // such as the long press are measured on the looper clock.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Taps the bubble and binds every cell of the grid it opens. */
    private List<View> expand(OsmFloatViewService service) {
        // A down and an up make a tap that opens the grid. getView with no convert view then binds
        // every position in adapter order.
        touch(service.collapseView, MotionEvent.ACTION_DOWN);
        touch(service.collapseView, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < service.galleryGrid.getAdapter().getCount(); i++)
            cells.add(service.galleryGrid.getAdapter().getView(i, null, service.galleryGrid));
        return cells;
    }

    @Test
    public void newVideoShowsTheBubbleWithItsPath() throws Exception {
        // The watcher runs in the foreground with an ongoing notification.
        assertTrue((shadowOf(watcher).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A change that brings no newer video is ignored.
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        Intent start = newVideo("new1.mp4", 30);
        // A new video while no bubble is listed as running gives the start action with the video's
        // path.
        assertEquals("action.osmfloatstart2", start.getAction());
        assertEquals(path("new1.mp4"), start.getStringExtra("VideoPath"));
        OsmFloatViewService service = Robolectric.buildService(OsmFloatViewService.class, start).create().startCommand(0, 1).get();
        // The bubble's view is in a window and the collapsed bubble shows; after one second of
        // looper time, pulseIndex reads 1.
        assertTrue(service.rootView.isAttachedToWindow());
        assertEquals(View.VISIBLE, service.collapseView.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, service.pulseIndex);
    }

    @Test
    public void noBubbleWhileOverlaysAreRefused() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays refused, the watcher starts nothing.
        assertNull(newVideo("new1.mp4", 30));
    }

    @Test
    public void secondVideoRaisesTheCount() throws Exception {
        OsmFloatViewService service = showTwoVideos();
        // After the add action, the count reads 2 and is shown.
        assertEquals("2", service.newVideoCountText.getText().toString());
        assertEquals(View.VISIBLE, service.newVideoCountText.getVisibility());
    }

    @Test
    public void expandingShowsNewestFirstWithTimeAgo() throws Exception {
        // Cells are newest first: new1 at 30 s, then wa1 at 5 minutes, wa2 at 3 hours and new2,
        // which was copied 2 days old.
        List<View> cells = expand(showTwoVideos());
        List<String> texts = new ArrayList<>();
        for (View cell : cells)
            texts.add(((TextView) cell.findViewById(R.id.mints_ago)).getText().toString());
        // The clock runs on while the test does: 30 s can read 31 s.
        assertTrue(texts.get(0), texts.get(0).matches("3[01] sec's ago"));
        assertEquals(List.of("5 mints ago", "3 hours ago", "2 days ago"), texts.subList(1, 4));
        // mediaList matches the cells: index 0 is new1 and index 3 is new2.
        assertEquals(path("new1.mp4"), bubble.get().mediaList.get(0).get("path"));
        assertEquals(path("new2.mp4"), bubble.get().mediaList.get(3).get("path"));

        // The back arrow collapses the grid to the bubble.
        bubble.get().rootView.findViewById(R.id.grid_close_btn).performClick();
        assertEquals(View.GONE, bubble.get().expandedContainer.getVisibility());
        assertEquals(View.VISIBLE, bubble.get().collapseView.getVisibility());
    }

    @Test
    public void tapOnVideoOpensThePlayer() throws Exception {
        // Cell 1 is wa1, the 5-minute file. Tapping its view_place opens MainActivity with that
        // path as "FloatVidPath" and hides the whole bubble.
        expand(showTwoVideos()).get(1).findViewById(R.id.view_place).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(tmp.getRoot(), "WhatsApp Video/wa1.mp4").getPath(), player.getStringExtra("FloatVidPath"));
        assertEquals(View.GONE, bubble.get().rootView.getVisibility());

        // Closing the player shows the bubble again.
        Robolectric.buildActivity(MainActivity.class, player).create().destroy();
        // Destroying that MainActivity records a service start with the visible action, which the
        // test hands to the bubble with start id 3.
        Intent visible = shadowOf(app).getNextStartedService();
        assertEquals("action.osmfloatvissible", visible.getAction());
        bubble.withIntent(visible).startCommand(0, 3);
        assertEquals(View.VISIBLE, bubble.get().rootView.getVisibility());
    }

    @Test
    public void longPressThenHideStopsTheBubble() throws Exception {
        OsmFloatViewService service = showTwoVideos();
        touch(service.collapseView, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Holding for 300 ms shows the long-press panel and vibrates for 100 ms.
        assertEquals(View.VISIBLE, service.longPressView.getVisibility());
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        touch(service.collapseView, MotionEvent.ACTION_UP);

        // The close button only hides the panel.
        service.closeButton.performClick();
        assertEquals(View.GONE, service.longPressView.getVisibility());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // A second long press followed by hide makes the service stop itself.
        touch(service.collapseView, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        service.rootView.findViewById(R.id.hide).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSecondStartKeepsTheOneBubble() throws Exception {
        Intent start = newVideo("new1.mp4", 30);
        bubble = Robolectric.buildService(OsmFloatViewService.class, start).create().startCommand(0, 1);
        View first = bubble.get().rootView;
        // The same start intent twice on one controller leaves the same root view object, so no
        // second bubble is added; destroy then detaches it.
        bubble.withIntent(start).startCommand(0, 2);
        assertSame(first, bubble.get().rootView);
        bubble.destroy();
        assertFalse(first.isAttachedToWindow());
    }

    @Test
    public void visibleKeepsOneStopAndShowsABubbleThatWasNotShown() throws Exception {
        OsmFloatViewService service = showTwoVideos();
        Intent visible = new Intent(app, OsmFloatViewService.class).setAction("action.osmfloatvissible");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Visible arrives 30 s in, and the stop comes 60 s after it, not 60 s after the start: the
        // service is still running at 61 s in total and stopped at 90.
        bubble.withIntent(visible).startCommand(0, 3);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A new instance, as after the bubble stopped, handed "visible" or a new video.
        assertTrue(Robolectric.buildService(OsmFloatViewService.class, visible).create().startCommand(0, 1).get().rootView.isAttachedToWindow());
        Intent added = new Intent(visible).setAction("action.osmnewvideoaded2").putExtra("VideoPath", path("new1.mp4"));
        OsmFloatViewService fresh = Robolectric.buildService(OsmFloatViewService.class, added).create().startCommand(0, 1).get();
        // The add action on a fresh instance already shows a count of 2, though that instance
        // never showed the first video.
        assertEquals("2", fresh.newVideoCountText.getText().toString());
    }

    @Test
    public void untouchedFor60sStopsTheBubble() throws Exception {
        OsmFloatViewService service = showTwoVideos();
        // Stops 60 s after the last start command: still running at 59 s, stopped at 60.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(shadowOf(service).isStoppedBySelf());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
