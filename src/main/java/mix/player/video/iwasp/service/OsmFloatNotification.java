package mix.player.video.iwasp.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.io.File;

/**
 * Watches the media store while it runs, behind an ongoing notification, and hands each new video
 * to the OsmFloatViewService bubble.
 */
public class OsmFloatNotification extends Service {

    /**
     * Path of the newest video seen so far, empty when the store had none. Never null.
     */
    String lastVideoPath = "";
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refreshRunnable = new NotificationRefreshRunnable(this);
    private MediaStoreObserver observer;

    /**
     * One video of the media store.
     */
    static class VideoInfo {
        final File file;

        VideoInfo(File file) {
            this.file = file;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VideoInfo latest = findLatestVideo(this);
        lastVideoPath = latest == null ? "" : latest.file.getPath();
        observer = new MediaStoreObserver(this, handler);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);

        // Low importance: the notification only keeps the watcher alive, silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("109", "New video alerts", NotificationManager.IMPORTANCE_LOW));
        startForeground(109, new NotificationCompat.Builder(this, "109")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Watching for new videos")
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The most recently added video of the store (the later row of one second), or null when
     * there is none or the store cannot be read (no storage permission).
     */
    VideoInfo findLatestVideo(Context context) {
        String order = MediaStore.Video.Media.DATE_ADDED + " DESC, " + MediaStore.Video.Media._ID + " DESC";
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, order)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return new VideoInfo(new File(cursor.getString(0)));
        } catch (SecurityException e) {
            // no storage permission: nothing to watch for
        }
        return null;
    }

    /**
     * Starts the bubble with the video, or adds it to the bubble that is already showing. Nothing
     * is shown while overlays are not allowed.
     */
    void showNotification(VideoInfo videoInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            return;
        startService(new Intent(this, OsmFloatViewService.class)
                .setAction(isBubbleShowing() ? "action.osmnewvideoaded2" : "action.osmfloatstart2")
                .putExtra("VideoPath", videoInfo.file.getPath()));
    }

    private boolean isBubbleShowing() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null)
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                if (OsmFloatViewService.class.getName().equals(service.service.getClassName()))
                    return true;
        return false;
    }
}
