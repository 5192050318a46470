package mix.player.video.iwasp.activity;

import android.view.View;

class HideZoomViewRunnable implements Runnable {
    final MainActivity outerActivity;

    HideZoomViewRunnable(MainActivity mainActivity) {
        this.outerActivity = mainActivity;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so the zoom layout also stops taking up space.
        outerActivity.zoomLayout.setVisibility(View.GONE);
    }
}
