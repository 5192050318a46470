package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class MainPermissionListener implements DialogInterface.OnClickListener {
    final MainActivity outerActivity;

    MainPermissionListener(MainActivity mainActivity) {
        this.outerActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        // The outcome arrives in the activity's onRequestPermissionsResult with request code 10.
        ActivityCompat.requestPermissions(outerActivity, MainActivity.permissions, 10);
    }
}
