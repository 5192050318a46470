/*
 * When NotificationService's player reaches the end with looping off, marks the track completed
 * and paused and rebuilds the notification.
 */
package mix.player.video.iwasp.service;

import android.media.MediaPlayer;

class NotificationCompletionListener implements MediaPlayer.OnCompletionListener {
    final NotificationService service;

    NotificationCompletionListener(NotificationService service){
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With looping on, the flags and the notification are left unchanged.
        if (!service.mediaPlayer.isLooping()) {
            service.completed = true;
            service.paused = true;
            service.updateNotification();
        }
    }
}
