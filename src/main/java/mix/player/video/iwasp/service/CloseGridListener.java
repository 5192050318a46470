/*
 * Collapses the expanded gallery when the grid's back button is tapped. It reschedules the
 * auto-hide runnable, hides the grid and the outside view, shows the collapsed view again and
 * resets the grid selection to the first item.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class CloseGridListener implements View.OnClickListener {
    final OsmFloatViewService service;

    CloseGridListener(OsmFloatViewService service){
        this.service = service;
    }

    public void onClick(View view) {
        // Removing the pending callback first keeps only one auto-hide queued, so each tap
        // restarts the full 60 000 ms wait.
        service.handler.removeCallbacks(service.autoHideRunnable);
        service.handler.postDelayed(service.autoHideRunnable, 60000);
        service.expandedContainer.setVisibility(View.GONE);
        service.outsideView.setVisibility(View.GONE);
        service.collapseView.setVisibility(View.VISIBLE);
        service.panelExpanded = false;
        service.galleryGrid.setSelection(0);
    }
}
