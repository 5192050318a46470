package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

class MainCancelButtonListener implements DialogInterface.OnClickListener {
  final MainActivity outerActivity;

  MainCancelButtonListener(MainActivity mainActivity) {
    this.outerActivity = mainActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
    dialog.cancel();
  }
}
