package mix.player.video.iwasp.activity;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;

import java.io.File;

class ScanDialogListener implements DialogInterface.OnClickListener {
  final MultiSelectCallback callback;

  ScanDialogListener(MultiSelectCallback multiSelectCallback) {
    this.callback = multiSelectCallback;
  }

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // Each selected item is a HashMap with a "path" entry. Files that no longer exist are
      // skipped.
      for (int i = 0; i < callback.grid.selectedItems.size(); i++) {
        File file = new File(String.valueOf(callback.grid.selectedItems.get(i).get("path")));
        if (file.exists())
          MediaScannerConnection.scanFile(
              callback.grid.getApplicationContext(), new String[]{file.getPath()}, null,
              new MediaScanListener(this));
      }
      // Scans finish asynchronously, so the deletions can land after the action mode has already
      // ended.
      callback.grid.refreshPending = false;
      dialog.dismiss();
      callback.grid.actionMode.finish();
    }
  }
