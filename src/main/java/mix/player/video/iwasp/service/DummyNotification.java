/*
 * Service that keeps the app in foreground mode only while both a main side and a float side have
 * asked for it, using two flags set from start intents. When the second side turns on, the service
 * builds an ongoing notification with a custom layout and calls startForeground. When either side
 * turns off while the other is still on, the notification is removed. The service does not allow
 * binding and is not recreated by the system after it is killed.
 */
package mix.player.video.iwasp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import mix.player.video.iwasp.R;

public class DummyNotification extends Service {

    private Notification notification;
    private boolean floatForeground = false;
    private boolean mainForeground = false;

    private void startForegroundMode() {
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.dummy_notification_bar);

        Notification.Builder builder;
        // Android O and later require a notification channel; older versions use the builder
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(
                    "102",
                    "Video Player State",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Needed to keep video player alive");
            // Clearing the sound keeps this channel's notifications silent.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);

            if (manager != null) manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, channel.getId());
        } else {
            builder = new Notification.Builder(this);
        }

        notification = builder.build();
        notification.contentView = notificationLayout;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.audio_icon;
        // startForeground needs a non-zero id, and 102 is reused here.
        startForeground(102, notification);
    }

    private void stopForegroundMode() {
        // Removes the notification; the service stays while one side still holds its start.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each action records its own side's state and changes foreground mode only when the other
        // side is already active. The service ends once neither side holds its start.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "action.mainstartforeground":
                    mainForeground = true;
                    // Foreground starts only when the second side arrives, e.g. main and then
                    // float: the float action is the one that triggers it.
                    if (floatForeground)
                        startForegroundMode();
                    break;
                case "action.mainstopforeground":
                    mainForeground = false;
                    if (floatForeground)
                        stopForegroundMode();
                    break;
                case "action.floatstartforeground":
                    floatForeground = true;
                    if (mainForeground)
                        startForegroundMode();
                    break;
                case "action.floatstopforeground":
                    floatForeground = false;
                    if (mainForeground)
                        stopForegroundMode();
                    break;

            }
        }
        // e.g. a main stop while float is already off leaves both flags false. stopSelf with
        // startId only stops the service if no newer start request has arrived.
        if (!mainForeground && !floatForeground)
            stopSelf(startId);
        // If the service is killed, both flags are lost, and it is not recreated until a new
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
