/*
 * Drives MainActivity under Robolectric with three sample videos and a shadow MediaPlayer caught
 * through the create listener, so each test reads the current player's state and source. open
 * builds the activity from a grid or view intent, then hands the TextureView a SurfaceTexture
 * itself, which is what starts playback. Tests then click controls, feed hand-built touches to the
 * player's touch overlay, and advance the main looper clock to reach the end of a video. Service
 * starts are read back from the shadow application, and dialogs, toasts and permission requests
 * from their shadows.
 */
package mix.player.video.iwasp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.service.DummyNotification;
import mix.player.video.iwasp.service.FloatingVideoView;
import mix.player.video.iwasp.service.NotificationService;
import standin.MediaStoreProvider;
import standin.SampleVideos;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Entries shaped like the grid's, with only a path each; the activity gets the list as
     * pathList and moves through it by index.
     */
    private final ArrayList<HashMap<String, String>> list = new ArrayList<>();
    private ShadowMediaPlayer player;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    private int w, h;
    private long time;

    @Before
    public void setUp() throws Exception {
        // Three sample videos of 3 s, 5 s and 2 s.
        for (String path : SampleVideos.registerAll(new File("stubs/media")).keySet()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("path", path);
            // Only the first three registered paths are kept, so the last index is 2.
            if (list.size() < 3) list.add(item);
        }
        // Each MediaPlayer the activity creates replaces player, so after next, previous or retry
        // the field points at the newest one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        // Granted up front so playback starts at once; withoutPermissionAsksThenPlays takes them
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
    }

    private Intent grid(int index) {
        // The extras a grid tap sends: the path, its index in list and the whole list that next
        // and previous walk.
        return new Intent().putExtra("path", list.get(index).get("path")).putExtra("position", index).putExtra("pathList", list);
    }

    /** Opens the player and hands it its surface, as the display would. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        TextureView texture = activity.findViewById(R.id.textureview);
        // setup has measured the layout, so w and h are the real texture size that swipes and
        // pinches scale by.
        w = texture.getWidth();
        h = texture.getHeight();
        // The surface callback is called by hand, as the display would; idle(0) then runs what the
        // activity posts.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), w, h);
        idle(0);
    }

    private void idle(long ms) {
        // Advances the looper's clock, so idle(3100) passes the end of the 3 s video.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString().trim();
    }

    private void click(int id) {
        view(id).performClick();
        idle(0);
    }

    private Uri source(int index) {
        return Uri.fromFile(new File(list.get(index).get("path")));
    }

    /** A touch on the player's touch overlay; xy holds one x, y pair per finger. */
    private void touch(int action, float... xy) {
        // One pointer per x, y pair with ids 0..n-1, e.g. touch(ACTION_MOVE, 40, 60, 280, 420)
        // puts finger 0 at (40, 60) and finger 1 at (280, 420).
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Each event is 20 ms after the last, so event times grow like a real gesture.
        time += 20;
        // Touches go to child 2 of playerView, the touch overlay; reordering its children would
        // send them elsewhere.
        activity.playerView.getChildAt(2).dispatchTouchEvent(
                MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A one-finger swipe from (x, y) by (dx, dy), past the 100 px that decide its direction. */
    private void swipe(float x, float y, float dx, float dy) {
        touch(ACTION_DOWN, x, y);
        // The first move goes 110 px along the swipe's sign to fix its direction, and the second
        // adds dx, dy from there; the expected seek, volume and brightness changes are worked out
        // from dx, dy alone.
        float sx = Math.signum(dx) * 110, sy = Math.signum(dy) * 110;
        touch(ACTION_MOVE, x + sx, y + sy);
        touch(ACTION_MOVE, x + sx + dx, y + sy + dy);
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the looper. */
    private void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle(0);
    }

    private Intent lastStarted(Class<?> service) {
        Intent i, last = null;
        // Drains every queued service start and keeps the last for the class, so a later call sees
        // only starts made after this one.
        while ((i = shadowOf(activity.getApplication()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName())) last = i;
        return last;
    }

    @Test
    public void playsVideoFromGrid() {
        open(grid(0));
        assertEquals(STARTED, player.getState());
        assertEquals(source(0), player.getSourceUri());
        // The title is the path's file name; duration and the seek bar's maximum come from the 3 s
        // video, in ms.
        assertEquals("VID_20240101_090000.mp4", text(R.id.toolbar_title));
        assertEquals("00:03", text(R.id.duration));
        assertEquals(3000, ((SeekBar) view(R.id.seeker)).getMax());
    }

    @Test
    public void playAndPause() {
        open(grid(0));
        click(R.id.play_pause);
        assertEquals(PAUSED, player.getState());
        // Pausing has DummyNotification drop foreground; playing again starts it.
        assertEquals("action.mainstopforeground", lastStarted(DummyNotification.class).getAction());
        click(R.id.play_pause);
        assertEquals(STARTED, player.getState());
        assertEquals("action.mainstartforeground", lastStarted(DummyNotification.class).getAction());
    }

    @Test
    public void nextAndPreviousThroughList() {
        open(grid(0));
        // Previous is hidden at index 0 and next at the last index, 2; each shows again once the
        // index leaves that end.
        assertEquals(GONE, view(R.id.play_prev).getVisibility());
        click(R.id.play_next);
        assertEquals(source(1), player.getSourceUri());
        click(R.id.play_next);
        assertEquals(source(2), player.getSourceUri());
        assertEquals("VID-20240103-WA0001.mp4", text(R.id.toolbar_title));
        assertEquals(GONE, view(R.id.play_next).getVisibility());
        click(R.id.play_prev);
        click(R.id.play_prev);
        assertEquals(source(0), player.getSourceUri());
        assertEquals(GONE, view(R.id.play_prev).getVisibility());
        assertEquals(VISIBLE, view(R.id.play_next).getVisibility());
    }

    @Test
    public void closingThePlayerEndsItsHoldOnTheNotification() {
        open(grid(0));
        activity.onBackPressed();
        // Backing out and destroying the activity must still leave stop-foreground as the last
        // DummyNotification start.
        controller.pause().stop().destroy();
        assertEquals("action.mainstopforeground", lastStarted(DummyNotification.class).getAction());
    }

    @Test
    public void endOfOnePlaysNext() {
        open(grid(0));
        // 3100 ms passes the 3 s of video 0, so completion moves to index 1 and starts it.
        idle(3100);
        assertEquals(source(1), player.getSourceUri());
        assertEquals(STARTED, player.getState());
        // As after the next button: previous shows again.
        assertEquals(VISIBLE, view(R.id.play_prev).getVisibility());
        assertEquals(VISIBLE, view(R.id.play_next).getVisibility());
    }

    @Test
    public void aspectButtonCycles() {
        open(grid(0));
        // Each click moves to the next ratio and shows its name in position_textview; the fifth
        // returns to Default.
        for (String aspect : new String[]{"16 : 9", "18 : 9", "19 : 9", "5 : 3", "Default"}) {
            click(R.id.aspect_ratio);
            assertEquals(aspect, text(R.id.position_textview));
            assertEquals(VISIBLE, view(R.id.position_textview).getVisibility());
        }
    }

    @Test
    public void repeatNightModeAndRotationLock() {
        open(grid(0));
        click(R.id.repeat);
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        // With repeat on, the end of the 3 s video restarts index 0 instead of moving on.
        idle(3100);
        // It plays the same video again rather than the next.
        assertEquals(source(0), player.getSourceUri());
        assertEquals(STARTED, player.getState());
        click(R.id.night_mode_toggler);
        assertEquals("Night Mode ON", ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, view(R.id.night_view).getVisibility());
        click(R.id.screen_rotn);
        assertEquals("AutoRotation OFF", ShadowToast.getTextOfLatestToast());
        // Locking fixes the orientation; unlocking hands it back to the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        click(R.id.screen_rotn);
        assertEquals("AutoRotation ON", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void swipesSeekSetVolumeAndBrightness() {
        // 128 of 255 maps to level 8 of 16, the start for the brightness swipe below.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        open(grid(0));
        // A quarter of the width seeks a quarter of a video under 6 s: 750 ms, committed on release.
        int start = activity.playerView.getCurrentPosition();
        // Starts in the left half at a quarter of the height; while moving, the seek bar previews
        // the target and the player pauses at the old position.
        swipe(w / 8f, h / 4f, w / 4f, 0);
        assertEquals(PAUSED, player.getState());
        assertEquals(start, activity.playerView.getCurrentPosition());
        assertEquals(start + 750, ((SeekBar) view(R.id.seeker)).getProgress());
        // Release seeks to the previewed position and resumes.
        touch(ACTION_UP, w / 8f, h / 4f);
        idle(0);
        assertEquals(start + 750, activity.playerView.getCurrentPosition());
        assertEquals(STARTED, player.getState());

        // An eighth of the height: 3 of 15 volume steps on the right (twice), 4 of 16 levels on the
        // left, up from the screen's 128 of 255 (level 8).
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Read first so the check holds whatever the starting volume is, provided 6 steps fit
        // below the top of the 15.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        for (int i = 0; i < 2; i++) {
            swipe(w * 0.75f, h * 0.75f, 0, -h / 8f);
            touch(ACTION_UP, w * 0.75f, h * 0.5f);
        }
        assertEquals(volume + 6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(w * 0.25f, h * 0.75f, 0, -h / 8f);
        touch(ACTION_UP, w * 0.25f, h * 0.5f);
        // Level 8 raised by 4 is 12 of 16, so the window brightness becomes 12 / 16 = 0.75.
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void aTouchHeldStillNeitherSeeksNorLocksRotation() throws Exception {
        open(grid(0));
        // One second in, so the position is past 0 and a backward seek would show.
        idle(1000);
        int at = activity.playerView.getCurrentPosition(), orientation = activity.getRequestedOrientation();
        // 15 moves under the 100 px that decide a swipe, then a release after 150 ms.
        touch(ACTION_DOWN, w / 2f, h / 2f);
        for (int i = 0; i < 15; i++)
            touch(ACTION_MOVE, w / 2f + 20 * (i % 2), h / 2f);
        idle(0);
        Thread.sleep(200); // the player times a touch on the wall clock
        touch(ACTION_UP, w / 2f, h / 2f);
        // Playback runs on during the touch, hence at least at; a hidden zoom layout and unchanged
        // orientation show the touch was neither a zoom nor a rotation toggle.
        assertTrue(activity.playerView.getCurrentPosition() >= at);
        assertEquals(GONE, activity.zoomLayout.getVisibility());
        assertEquals(orientation, activity.getRequestedOrientation());
    }

    @Test
    public void pinchPanAndReleaseShowZoomLayout() {
        open(grid(0));
        // Pointer index 1 shifted into the action marks the second finger's down and up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(ACTION_DOWN, 60, 100);
        // The fingers spread from about 344 px apart to about 522 px, an outward pinch, and the
        // zoom percentage shows while it runs.
        touch(ACTION_POINTER_DOWN | second, 60, 100, 260, 380);
        touch(ACTION_MOVE, 40, 60, 280, 420);
        touch(ACTION_MOVE, 20, 20, 300, 460);
        assertTrue(text(R.id.position_textview).endsWith(" %"));
        touch(ACTION_POINTER_UP | second, 20, 20, 300, 460);
        touch(ACTION_UP, 20, 20);
        // One finger now pans the zoomed picture.
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 80, 100);
        touch(ACTION_UP, 80, 100);
        assertEquals(VISIBLE, activity.zoomLayout.getVisibility());
        TextureView texture = (TextureView) view(R.id.textureview);
        // Captured before zoom_button so the check below proves ending zoom keeps the pan and
        // scale.
        String panned = texture.getTransform(null).toShortString();
        click(R.id.zoom_button);
        assertEquals(GONE, activity.zoomLayout.getVisibility());
        assertEquals("Zooming finished", ShadowToast.getTextOfLatestToast());
        // The picture stays where it was left, and a swipe seeks again.
        assertEquals(panned, texture.getTransform(null).toShortString());
        // With zoom ended, the same swipe as the seek test pauses the player again.
        swipe(w / 8f, h / 4f, w / 4f, 0);
        assertEquals(PAUSED, player.getState());
    }

    @Test
    public void errorShowsDialogAndRetryPreparesAgain() {
        open(grid(0));
        // An error from the shadow player opens the dialog.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Retry prepares the same video again; it does not skip to the next.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STARTED, player.getState());
        assertEquals(source(0), player.getSourceUri());
    }

    @Test
    public void viewIntentOfFilePlaysIt() {
        // A file URI plays straight from its path, without the list.
        open(new Intent(Intent.ACTION_VIEW, source(1)));
        assertEquals(source(1), player.getSourceUri());
        assertEquals(STARTED, player.getState());
        // A content URI that the media store has no row for falls back to the URI's own path.
        MediaStoreProvider.fill(new File("stubs/media"));
        // The provider now has the sample rows but none with id 999, so the title shows the URI's
        // last segment.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/999")));
        assertEquals("999", text(R.id.toolbar_title));
    }

    @Test
    public void floatAndAudioOnlyStartTheirServices() {
        // Overlays are denied first so the float button asks; the grant is given before the second
        // click.
        ShadowSettings.setCanDrawOverlays(false);
        open(grid(1));
        // Without the overlay grant, the dialog's OK opens the overlay setting.
        click(R.id.video_float);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // One second of playback, so the position handed to the float service is past 0.
        idle(1000);
        int at = activity.playerView.getCurrentPosition();
        click(R.id.video_float);
        Intent floating = lastStarted(FloatingVideoView.class);
        assertEquals(list.get(1).get("path"), floating.getStringExtra("path"));
        // The floating view gets the path and current position to resume there, and the activity
        // finishes.
        assertEquals(at, floating.getIntExtra("position", -1));
        assertTrue(activity.isFinishing());

        // A fresh activity for audio only; open replaces activity and controller.
        open(grid(1));
        click(R.id.audio_only);
        assertEquals(list.get(1).get("path"), lastStarted(NotificationService.class).getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionAsksThenPlays() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MainActivity.permissions);
        open(grid(0));
        // With permissions denied the activity asks through a dialog first; its OK requests them
        // with code 10.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both results 0, PERMISSION_GRANTED, so the activity goes on to prepare and play.
        activity.onRequestPermissionsResult(10, MainActivity.permissions, new int[]{0, 0});
        idle(0);
        assertEquals(STARTED, player.getState());
    }
}
