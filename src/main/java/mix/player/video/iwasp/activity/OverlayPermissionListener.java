package mix.player.video.iwasp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OverlayPermissionListener implements DialogInterface.OnClickListener {
    final MainActivity outerActivity;

    OverlayPermissionListener(MainActivity mainActivity) {
      this.outerActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
      // The package: URI opens the overlay setting for this app only. The clicked button id, which,
      // is passed as the request code.
      outerActivity.startActivityForResult(
              new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
              Uri.parse("package:" + outerActivity.getPackageName()))
              , which);
    }
  }
