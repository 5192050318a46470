package mix.player.video.iwasp.activity;

import android.view.View;
import android.widget.Toast;

class ZoomConfirmClickListener implements View.OnClickListener {
    final MainActivity outerActivity;

    ZoomConfirmClickListener(MainActivity mainActivity) {
    this.outerActivity = mainActivity;
  }

    @Override
    public void onClick(View v) {
        // Ends zoom mode: hides the controls, ends the pan mode on the player (the zoom stays),
        // then confirms with a short toast.
        outerActivity.zoomLayout.setVisibility(View.GONE);
        outerActivity.playerView.setPanMode(false);
        Toast.makeText(outerActivity, "Zooming finished", Toast.LENGTH_SHORT).show();
    }
  }
