/*
 * Exercises FloatingVideoView, which plays a video in an overlay window, under Robolectric. Each
 * test builds the service with a path and a position and fires surfaceCreated by hand so that
 * playback starts. It then drives the service's buttons and touch listener and checks the window,
 * the MediaPlayer and the views the service exposes. Helpers read the added windows, the layout
 * params and the last intent sent to DummyNotification; the last test drives that service's start
 * and stop actions directly. Main-looper time is advanced with idle and idleFor to reach the timed
 * steps the tests check, such as the 1 s indicators and the 2 s control hide.
 */
package mix.player.video.iwasp.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.activity.MainActivity;
import mix.player.video.iwasp.player.util.TimeFormatter;
import standin.SampleVideos;

@RunWith(RobolectricTestRunner.class)
public class FloatingVideoViewTest {
    /**
     * The path is relative to the test run's working directory. Its absolute path is what the
     * start intent carries and what open-app must hand back to MainActivity.
     */
    private static final File VIDEO = new File("stubs/media/Camera/VID_20240102_181500.mp4");
    /**
     * Holds the controller of the latest start, so a test can destroy that instance; a second
     * start replaces it.
     */
    private ServiceController<FloatingVideoView> controller;

    @Before
    public void setUp() throws Exception {
        // Makes Settings.canDrawOverlays report true in every test, before any service is created.
        ShadowSettings.setCanDrawOverlays(true);
        // Runs before any start, and durationMs of the same file is what the duration text is
        // later checked against.
        SampleVideos.register(VIDEO);
    }

    /** Starts it as the player's float button does; it prepares on its window's surface. */
    private FloatingVideoView start(int position) {
        // Position is in ms; for example, 1500 in the first test is the point that playback is
        // checked to resume from.
        Intent intent = new Intent().putExtra("path", VIDEO.getAbsolutePath()).putExtra("position", position);
        // create runs onCreate, then startCommand delivers the intent with flags 0 and start id 1.
        controller = Robolectric.buildService(FloatingVideoView.class, intent).create().startCommand(0, 1);
        FloatingVideoView service = controller.get();
        // The fake holder of the shadow SurfaceView does not announce a surface by itself, so each
        // registered callback receives surfaceCreated by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) service.floatView.findViewById(R.id.floating_surface)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks cannot upset
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        // Runs what the start and the surface callback posted to the main looper before the
        // service is returned.
        shadowOf(getMainLooper()).idle();
        return service;
    }

    /**
     * Returns the views currently added through the application's WindowManager, as the shadow
     * records them; used to see the float view appear and go.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The newest started-service intent must target DummyNotification, and its action is returned.
     * If no service was started at all, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastDummyAction() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        Intent last = started.get(started.size() - 1);
        assertEquals(DummyNotification.class.getName(), last.getComponent().getClassName());
        return last.getAction();
    }

    private static WindowManager.LayoutParams params(FloatingVideoView service) {
        // Cast to WindowManager.LayoutParams, which carry the window type and the x, y position
        // that a drag changes.
        return (WindowManager.LayoutParams) service.floatView.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        // Calls the view's OnTouchListener directly instead of dispatching, so only that listener
        // sees the event; down time and event time are 0 for every event.
        shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void playsOnInTheWindowFromTheSamePosition() throws Exception {
        FloatingVideoView service = start(1500);
        assertTrue(windows().contains(service.floatView));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(service).type);
        assertTrue(service.mediaPlayer.isPlaying());
        int at = service.mediaPlayer.getCurrentPosition();
        // The 1600 bound leaves 100 ms for the looper time that ran after start; a reading below
        // 1500 would mean the position was lost.
        assertTrue("at " + at, at >= 1500 && at < 1600);
        // The duration text holds the formatted length followed by the "  /  " separator; the
        // current time has its own view.
        assertEquals(TimeFormatter.formatTime(SampleVideos.durationMs(VIDEO), false) + "  /  ",
                service.durationText.getText().toString());
        // Starting sends action.floatstartforeground to DummyNotification.
        assertEquals("action.floatstartforeground", lastDummyAction());
    }

    @Test
    public void playAndPauseSwapTheirArt() {
        FloatingVideoView service = start(0);
        // The service starts out playing, so the first click pauses and the second resumes. Each
        // time, the button background switches between svg_float_play and floating_pause, compared
        // by resource id.
        service.playButton.performClick();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.svg_float_play, shadowOf(service.playButton.getBackground()).getCreatedFromResId());
        service.playButton.performClick();
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.floating_pause, shadowOf(service.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void losingAudioFocusPauses() {
        FloatingVideoView service = start(0);
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // The focus request's listener is the service itself, so a loss delivered straight to it
        // must pause the player.
        assertSame(service, listener);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mediaPlayer.isPlaying());
    }

    @Test
    public void forwardAndRewind10sShowTheirIndicatorFor1s() {
        FloatingVideoView service = start(3000);
        ShadowMediaPlayer player = shadowOf(service.mediaPlayer);
        int at = service.mediaPlayer.getCurrentPosition();
        service.forwardButton.performClick();
        // Starting at 3000, forward asks for a seek to at + 10000, for example 13000 when the
        // position still reads 3000. The pending seek is checked before the looper completes it.
        assertEquals(at + 10000, player.getPendingSeek());
        assertEquals(View.VISIBLE, service.forwardIndicator.getVisibility());
        // The indicator is visible right after the click and gone once one second of looper time
        // has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, service.forwardIndicator.getVisibility());

        // Read again, since the forward seek and the second of idling have moved the position.
        at = service.mediaPlayer.getCurrentPosition();
        service.rewindButton.performClick();
        assertEquals(at - 10000, player.getPendingSeek());
        assertEquals(View.VISIBLE, service.rewindIndicator.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, service.rewindIndicator.getVisibility());
    }

    @Test
    public void repeatTurnsOnAndOffWithItsToasts() {
        FloatingVideoView service = start(0);
        // Each click flips MediaPlayer looping and shows a toast; ShadowToast returns the text of
        // the newest toast.
        service.repeatButton.performClick();
        assertTrue(service.mediaPlayer.isLooping());
        assertEquals("Repeat ON", ShadowToast.getTextOfLatestToast());
        service.repeatButton.performClick();
        assertFalse(service.mediaPlayer.isLooping());
        assertEquals("Repeat OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomStepsFrom06To1AndTheScaleIsKept() {
        FloatingVideoView service = start(0);
        // Zoom-in is hidden at the start, and four zoom-out clicks reach the 0.6 floor. There the
        // container width is the base width times 0.6, rounded.
        assertEquals(View.GONE, service.zoomInButton.getVisibility());
        for (int i = 0; i < 4; i++)
            service.zoomOutButton.performClick();
        assertEquals(0.6F, service.scaleFactor, 0F);
        assertEquals(Math.round(service.baseWidth * 0.6F), service.videoContainer.getLayoutParams().width);
        // At the floor, zoom-out itself, both time texts and the forward, rewind and repeat
        // buttons are all hidden.
        for (View gone : new View[]{service.zoomOutButton, service.durationText, service.currentTimeText,
                service.forwardButton, service.rewindButton, service.repeatButton})
            assertEquals(View.GONE, gone.getVisibility());

        // One step up brings back zoom-out and the duration text.
        service.zoomInButton.performClick();
        assertEquals(View.VISIBLE, service.zoomOutButton.getVisibility());
        assertEquals(View.VISIBLE, service.durationText.getVisibility());
        // The scale after that step outlives the destroyed instance. A new start reads it back,
        // sizes the container height by it, and shows the current time while forward stays hidden.
        float kept = service.scaleFactor;
        controller.destroy();

        FloatingVideoView next = start(0);
        assertEquals(kept, next.scaleFactor, 0F);
        assertEquals(Math.round(next.baseHeight * kept), next.videoContainer.getLayoutParams().height);
        assertEquals(View.VISIBLE, next.currentTimeText.getVisibility());
        assertEquals(View.GONE, next.forwardButton.getVisibility());
    }

    @Test
    public void aDragMovesTheWindow() {
        FloatingVideoView service = start(0);
        // Two seconds of idling first, so the controls are hidden before the drag begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        int x = params(service).x;
        int y = params(service).y;
        // A down at (100, 100) and a move to (150, 180) shift the window by the same (50, 80) from
        // where it was.
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_MOVE, 150, 180);
        assertEquals(x + 50, params(service).x);
        assertEquals(y + 80, params(service).y);
        // Released after a drag either way, it is no tap: the controls stay hidden.
        touch(service.videoContainer, MotionEvent.ACTION_UP, 150, 180);
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 150, 180);
        touch(service.videoContainer, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, service.floatView.findViewById(R.id.floating_controls).getVisibility());
    }

    @Test
    public void aTapShowsTheControlsWhichHide2sAfterIt() {
        FloatingVideoView service = start(0);
        View controls = service.floatView.findViewById(R.id.floating_controls);
        // After the first two seconds the controls are hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, controls.getVisibility());
        // A tap is a down and an up at the same point. It shows the controls, which are still
        // visible 1900 ms later and gone at 2000.
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, controls.getVisibility());
        // Two taps in a row toggle: the first shows the controls and the second hides them at
        // once.
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_UP, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, controls.getVisibility());
        // Two idle seconds let whatever the earlier taps posted run out before the last tap, which
        // shows the controls again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(service.videoContainer, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.videoContainer, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void closeStopsItAndTheEndReleasesAll() {
        FloatingVideoView service = start(0);
        MediaPlayer player = service.mediaPlayer;
        View window = service.floatView;
        // Close only makes the service stop itself. The controller's destroy then runs onDestroy,
        // after which the player is in END, the window is removed and DummyNotification has the
        // stop action.
        window.findViewById(R.id.floating_close).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(windows().contains(window));
        assertEquals("action.floatstopforeground", lastDummyAction());
    }

    @Test
    public void openAppBringsTheMainPlayerBack() {
        FloatingVideoView service = start(2000);
        // Started at 2000; the position read just before the click is what the MainActivity intent
        // must carry as "duration", with the path as "AudioPath".
        int at = service.mediaPlayer.getCurrentPosition();
        service.floatView.findViewById(R.id.floating_open_app).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(VIDEO.getAbsolutePath(), open.getStringExtra("AudioPath"));
        assertEquals(at, open.getIntExtra("duration", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dummyNotificationIsForegroundWhileBothSaidStart() {
        // DummyNotification is driven directly with action strings built as "action." + float or
        // main + start or stop + "foreground".
        DummyNotification dummy = Robolectric.buildService(DummyNotification.class).create().get();
        ShadowService shadow = shadowOf(dummy);
        // Each name flips its own flag, which picks start or stop. Trace: float on (one side only,
        // not foreground), main on (both, foreground), float off (no), float on (yes), main off
        // (no), float off (both off, so the service stops itself, and only at this step).
        String[] order = {"float", "main", "float", "float", "main", "float"};
        boolean[] foreground = {false, true, false, true, false, false};
        boolean floatOn = false;
        boolean mainOn = false;
        for (int i = 0; i < order.length; i++) {
            // The assignment inside the conditional flips that flag and yields its new value.
            boolean on = order[i].equals("float") ? (floatOn = !floatOn) : (mainOn = !mainOn);
            dummy.onStartCommand(new Intent("action." + order[i] + (on ? "start" : "stop") + "foreground"), 0, i + 1);
            // Foreground here means a notification was passed to startForeground and has not since
            // been withdrawn.
            assertEquals("step " + i, foreground[i], shadow.getLastForegroundNotification() != null && !shadow.isForegroundStopped());
            assertEquals("step " + i, i == order.length - 1, shadow.isStoppedBySelf());
        }
    }
}
