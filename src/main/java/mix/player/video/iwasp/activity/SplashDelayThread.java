package mix.player.video.iwasp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;

class SplashDelayThread extends Thread {
    final Splashscreen splashscreen;

    SplashDelayThread(Splashscreen splashscreen) {
      this.splashscreen = splashscreen;
    }

    public void run() {
      try {
        // Waits 2500 ms in 100 ms steps, which is 25 sleeps. An interrupt skips both branches
        // below.
        int waited = 0;
        // Splash screen duration
        while (waited < 2500) {
          sleep(100);
          waited += 100;
        }
        // From API 23 the permission result arrives with code 100, and moving on happens there,
        // not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          splashscreen.requestPermissions(
              new String[]{
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  Manifest.permission.READ_EXTERNAL_STORAGE
              },
              100);
        } else {
          // Below API 23 permissions are granted at install, so the app goes straight to the
          // folders.
          splashscreen.startActivity(new Intent(splashscreen, VideoFolders.class));
          splashscreen.finish();
        }
      } catch (InterruptedException e) {
        // do nothing
      }
    }
  }
