package mix.player.video.iwasp.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class SplashPermissionListener implements DialogInterface.OnClickListener {
  final Splashscreen splashscreen;

  SplashPermissionListener(Splashscreen splashscreen) {
    this.splashscreen = splashscreen;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    // Asks again for read access only. It uses code 100, the same code as the splash thread's
    // request.
    ActivityCompat.requestPermissions(splashscreen,
        new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
        }, 100
    );
  }
}
