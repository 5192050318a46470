package mix.player.video.iwasp.activity;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class FolderPermissionListener implements DialogInterface.OnClickListener {
  final VideoFolders folders;

  FolderPermissionListener(VideoFolders videoFolders) {
    this.folders = videoFolders;
  }

  public void onClick(DialogInterface dialog, int buttonId) {
    dialog.cancel();
    // Request code 1 and read access only. The outcome arrives in VideoFolders'
    // onRequestPermissionsResult.
    ActivityCompat.requestPermissions(folders,
        new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
        }, 1
    );
  }
}
