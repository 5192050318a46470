/*
 * Collapses the expanded gallery when the outside view is tapped, doing exactly what the grid's
 * back button does. Both listeners reset the same shared fields, so the service ends in the same
 * state whichever view was tapped.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class CloseGridOnOutsideClickListener implements View.OnClickListener {
    final OsmFloatViewService service;

    CloseGridOnOutsideClickListener(OsmFloatViewService service){
        this.service = service;
    }

    public void onClick(View view) {
        service.handler.removeCallbacks(service.autoHideRunnable);
        service.handler.postDelayed(service.autoHideRunnable, 60000);
        service.expandedContainer.setVisibility(View.GONE);
        service.outsideView.setVisibility(View.GONE);
        service.collapseView.setVisibility(View.VISIBLE);
        service.panelExpanded = false;
        service.galleryGrid.setSelection(0);
    }
}
