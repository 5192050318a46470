package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

import mix.player.video.iwasp.util.AppInitializer;

final class FirstLaunchDateListener implements DialogInterface.OnClickListener {
    FirstLaunchDateListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A launchTime of 0 means no date is recorded yet. Only then is the 7-day reminder clock
        // started; later clicks keep the first date.
        if (Splashscreen.launchTime == 0) {
            Splashscreen.launchTime = System.currentTimeMillis();
            AppInitializer.getInstance().putLong("date_first_launch", Splashscreen.launchTime);
            AppInitializer.getInstance().putBoolean("is_remind_me_later", true);
        }
        dialog.dismiss();
    }
}
