package mix.player.video.iwasp.activity;

import android.content.DialogInterface;

class MainDismissRetryListener implements DialogInterface.OnClickListener {
    final MainActivity outerActivity;

    MainDismissRetryListener(MainActivity mainActivity) {
        this.outerActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Dismissed before retry() runs, so retry can show a fresh dialog without this one still
        // open.
        dialog.dismiss();
        outerActivity.retry();
    }
}
