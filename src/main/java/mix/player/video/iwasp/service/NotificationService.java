package mix.player.video.iwasp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.activity.MainActivity;

/**
 * Plays the sound of a video in the background, started by the player's audio-only button with
 * "path" and "position". An ongoing notification shows the file's name with play/pause and close;
 * its buttons and a tap on it come back here as intent actions.
 */
public class NotificationService extends Service {

    static final String ACTION_PLAY_PAUSE = "action.audioplaypause";
    static final String ACTION_CLOSE = "action.audioclose";
    static final String ACTION_OPEN = "action.audioopen";
    static final int NOTIFICATION_ID = 103;

    MediaPlayer mediaPlayer;
    /**
     * Set at the natural end of the track, so the next play starts from the beginning.
     */
    boolean completed = false;
    boolean paused = false;
    private String audioPath;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            if (intent != null && intent.getStringExtra("path") != null)
                startAudio(intent.getStringExtra("path"), intent.getIntExtra("position", 0));
            else
                stopSelf();
        } else if (mediaPlayer == null) {
            // A late button press after the player is gone only ends the service.
            stopSelf();
        } else {
            switch (action) {
                case ACTION_PLAY_PAUSE:
                    togglePlayback();
                    break;
                case ACTION_CLOSE:
                    stopSelf();
                    break;
                case ACTION_OPEN:
                    openPlayer();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays path from position (ms), replacing any track already playing, and shows the
     * notification. A file the player cannot open ends the service with a toast.
     */
    private void startAudio(String path, int position) {
        releasePlayer();
        audioPath = path;
        completed = false;
        paused = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new NotificationCompletionListener(this));
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        } catch (Exception e) {
            Toast.makeText(this, "Can't play this file", Toast.LENGTH_SHORT).show();
            releasePlayer();
            stopSelf();
            return;
        }
        updateNotification();
    }

    private void togglePlayback() {
        if (paused) {
            // After the end of the track, play starts over from the beginning.
            if (completed) {
                mediaPlayer.seekTo(0);
                completed = false;
            }
            mediaPlayer.start();
            paused = false;
        } else {
            mediaPlayer.pause();
            paused = true;
        }
        updateNotification();
    }

    /**
     * Hands the file and the current position to MainActivity, then ends the background sound.
     */
    private void openPlayer() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("AudioPath", audioPath);
        intent.putExtra("duration", mediaPlayer.getCurrentPosition());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        stopSelf();
    }

    /**
     * Redraws the ongoing notification: the file's name, and play or pause by the paused state.
     */
    void updateNotification() {
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.audio_notification);
        notificationLayout.setTextViewText(R.id.audio_title, new File(audioPath).getName());
        notificationLayout.setImageViewResource(R.id.audio_play_pause, paused ? R.drawable.ic_play : R.drawable.ic_pause);
        notificationLayout.setOnClickPendingIntent(R.id.audio_play_pause, actionIntent(ACTION_PLAY_PAUSE));
        notificationLayout.setOnClickPendingIntent(R.id.audio_close, actionIntent(ACTION_CLOSE));

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Low importance keeps the ongoing notification silent.
            NotificationChannel channel = new NotificationChannel(
                    "103",
                    "Audio Player",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Plays the sound of a video in the background");
            if (manager != null) manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        } else {
            builder = new Notification.Builder(this);
        }

        Notification notification = builder.build();
        notification.contentView = notificationLayout;
        notification.contentIntent = actionIntent(ACTION_OPEN);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.audio_icon;
        startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, NotificationService.class).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getService(this, 0, intent, flags);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the notification together with the sound.
        stopForeground(true);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
