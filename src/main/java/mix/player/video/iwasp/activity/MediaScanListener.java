package mix.player.video.iwasp.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
  final ScanDialogListener scanHolder;

  MediaScanListener(ScanDialogListener scanDialogListener) {
    this.scanHolder = scanDialogListener;
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    // Runs once the scan finishes, deleting the content entry at the URI the scan returned.
    scanHolder.holder.grid.getApplicationContext().getContentResolver()
        .delete(uri, null, null);
  }
}
