/*
 * Reacts to content changes by looking up the newest video. When that video's path differs from
 * the last one announced, it records the path, shows a notification for it and reschedules the
 * refresh runnable 30 s out.
 */
package mix.player.video.iwasp.service;

import android.database.ContentObserver;
import android.os.Handler;

class MediaStoreObserver extends ContentObserver {

    final OsmFloatNotification notification;

    MediaStoreObserver(OsmFloatNotification notification, Handler handler) {
        super(handler);
        this.notification = notification;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        OsmFloatNotification.VideoInfo newVideoInfo = notification.findLatestVideo(notification.getApplicationContext());

        // Comparing paths means a change that brings no new video does not repeat the
        // notification; lastVideoPath must be non-null here, or equals cannot be called on it.
        if (newVideoInfo != null && !notification.lastVideoPath.equals(newVideoInfo.file.getPath())) {
            notification.lastVideoPath = newVideoInfo.file.getPath();
            notification.showNotification(newVideoInfo);

            notification.handler.removeCallbacks(notification.refreshRunnable);
            notification.handler.postDelayed(notification.refreshRunnable, 30000L);
        }
    }
}
