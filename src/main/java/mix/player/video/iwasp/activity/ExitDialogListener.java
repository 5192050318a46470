package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
  final MultiSelectCallback callback;

  ExitDialogListener(MultiSelectCallback multiSelectCallback) {
    this.callback = multiSelectCallback;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    // Set before finish(), because finishing runs the action mode's destroy callback.
    callback.grid.refreshPending = true;
    callback.grid.actionMode.finish();
  }
}
