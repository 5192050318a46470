package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
  final MultiSelectCallback holder;

  ExitDialogListener(MultiSelectCallback multiSelectCallback) {
    this.holder = multiSelectCallback;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
    // Set before finish(), because finishing runs the action mode's destroy callback.
    holder.grid.refreshPending = true;
    holder.grid.actionMode.finish();
  }
}
