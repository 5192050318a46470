/*
 * Posted by the media observer 30 s after a notification; its body assigns lastVideoPath to
 * itself, so running it changes no state.
 */
package mix.player.video.iwasp.service;

class NotificationRefreshRunnable implements Runnable {

    final OsmFloatNotification notification;

    NotificationRefreshRunnable(OsmFloatNotification notification){
        this.notification = notification;
    }

    @Override
    public void run() {
        notification.lastVideoPath = notification.lastVideoPath;
    }
}
