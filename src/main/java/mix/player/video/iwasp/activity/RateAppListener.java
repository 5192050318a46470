package mix.player.video.iwasp.activity;

import android.app.Activity;
import android.content.DialogInterface;

import mix.player.video.iwasp.util.AppInitializer;
import mix.player.video.iwasp.MitUtils.AppRateUtils;

final class RateAppListener implements DialogInterface.OnClickListener {
    final Activity activity;

    RateAppListener(Activity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // With the flag false, SplashResponseListener stops applying the 7-day wait before showing
      // the dialog again.
      AppInitializer.getInstance().putBoolean("is_remind_me_later", false);
      AppRateUtils.rateApp(activity, activity.getPackageName());
      dialog.dismiss();
    }
  }
