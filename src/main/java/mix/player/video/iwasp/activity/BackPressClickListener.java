package mix.player.video.iwasp.activity;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {
    final MainActivity outerActivity;

    BackPressClickListener(MainActivity mainActivity) {
        this.outerActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // Goes through onBackPressed, so the button acts like the system back key.
        outerActivity.onBackPressed();
    }
}
