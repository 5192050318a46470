package mix.player.video.iwasp.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
  final ScanDialogListener scanListener;

  MediaScanListener(ScanDialogListener scanDialogListener) {
    this.scanListener = scanDialogListener;
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    // Runs once the scan finishes, deleting the content entry at the URI the scan returned.
    scanListener.callback.grid.getApplicationContext().getContentResolver()
        .delete(uri, null, null);
  }
}
