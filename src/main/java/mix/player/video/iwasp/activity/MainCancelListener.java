package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {
    final MainActivity outerActivity;

    MainCancelListener(MainActivity mainActivity) {
      this.outerActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
      dialog.cancel();
    }
  }
