/*
 * Hides the long-press view and its close button on click, turns off long-press mode, and pushes
 * the auto-hide runnable back to a full 60 s.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class HidePanelListener implements View.OnClickListener {
    final OsmFloatViewService service;

    HidePanelListener(OsmFloatViewService service){
        this.service = service;
    }

    public void onClick(View view) {
        service.handler.removeCallbacks(service.autoHideRunnable);
        service.handler.postDelayed(service.autoHideRunnable, 60000);
        service.longPressView.setVisibility(View.GONE);
        service.closeButton.setVisibility(View.GONE);
        service.longPressActive = false;
    }
}
