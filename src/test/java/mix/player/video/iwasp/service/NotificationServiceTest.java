/*
 * Starts NotificationService from the player's intent before every test, then reaches it as a user
 * would. The posted notification is found by id and its RemoteViews inflated to click buttons, and
 * the service intent each click records is handed back to onStartCommand. Looper time is advanced
 * to move the MediaPlayer's position and to reach the end of the track.
 */
package mix.player.video.iwasp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.activity.MainActivity;
import standin.SampleVideos;

/** Audio-only playback: the player's start, the notification's buttons, the end of the track. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File video = new File("stubs/media/Camera/VID_20240102_181500.mp4");
    private ServiceController<NotificationService> controller;
    private NotificationService service;
    private int startId = 1;

    @Before
    public void startFromPlayer() throws Exception {
        SampleVideos.register(video);
        // As the player's audio-only button starts it.
        Intent start = new Intent(app, NotificationService.class)
                .putExtra("path", video.getAbsolutePath()).putExtra("position", 2000);
        // The intent carries a 2000 ms position, which the timing checks below build on.
        controller = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, startId);
        service = controller.get();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        // Read again on each call, so it reflects the latest notification posted under
        // NOTIFICATION_ID; it is null if none is posted.
        return shadowOf(manager()).getNotification(NotificationService.NOTIFICATION_ID);
    }

    /** The notification's layout as the status bar would show it. */
    private View shown() {
        // apply inflates a new view each time, so a check sees the current layout, not one from an
        // earlier call.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the notification and hands its intent to the service. */
    private void tap(int id) {
        // Clicking fires the button's PendingIntent, which Robolectric only records as a started
        // service. Nothing delivers it, so the test takes it and calls onStartCommand itself.
        shown().findViewById(id).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
    }

    private int playPauseIcon() {
        ImageView button = shown().findViewById(R.id.audio_play_pause);
        // The icon is compared by the drawable resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioOnlyShowsNotificationAndPlaysFromPosition() {
        Notification notification = notification();
        // The notification is ongoing and uses the audio_notification layout, with the file name
        // as its title.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("103", notification.getChannelId());
        assertEquals(R.layout.audio_notification, notification.contentView.getLayoutId());
        TextView title = shown().findViewById(R.id.audio_title);
        assertEquals(video.getName(), title.getText().toString());
        assertEquals(R.drawable.ic_pause, playPauseIcon());
        assertTrue(service.mediaPlayer.isPlaying());
        // One second of looper time moves the position from 2000 to 3000, showing that playback
        // began where asked and advances with the clock.
        ShadowLooper.idleMainLooper(1000);
        assertEquals(3000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void playPauseFromNotification() {
        // Each tap toggles paused, the player's state and the icon together.
        tap(R.id.audio_play_pause);
        assertTrue(service.paused);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, playPauseIcon());

        tap(R.id.audio_play_pause);
        assertFalse(service.paused);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, playPauseIcon());
    }

    @Test
    public void endOfTrackShowsPlayAndPlayRestarts() {
        // Idling for the whole duration from 2000 is sure to pass the end. Completion leaves
        // completed and paused set and the play icon shown, and the next play starts again at 0.
        ShadowLooper.idleMainLooper(service.mediaPlayer.getDuration());
        assertTrue(service.completed);
        assertTrue(service.paused);
        assertEquals(R.drawable.ic_play, playPauseIcon());

        tap(R.id.audio_play_pause);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(0, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void tapReturnsToPlayerAtPosition() throws Exception {
        // 1500 ms after the start at 2000, the position is 3500. The contentIntent's service
        // intent is handed on like a tap, and the service opens MainActivity with that position as
        // "duration" and stops itself.
        ShadowLooper.idleMainLooper(1500);
        notification().contentIntent.send();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), opened.getStringExtra("AudioPath"));
        assertEquals(3500, opened.getIntExtra("duration", -1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // onDestroy, run by the controller, leaves mediaPlayer null.
        controller.destroy();
        assertNull(service.mediaPlayer);
    }

    @Test
    public void closeStopsAndRemovesNotification() {
        // Close stops the service; once it is destroyed, no notification is left and mediaPlayer
        // is null.
        tap(R.id.audio_close);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, shadowOf(manager()).size());
        assertNull(service.mediaPlayer);
    }
}
