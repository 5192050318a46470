/*
 * Stops the overlay service when the hide button is tapped; the service's onDestroy then clears
 * its handler and removes the overlay window.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class CloseOverlayListener implements View.OnClickListener{
    final OsmFloatViewService service;

    CloseOverlayListener(OsmFloatViewService service){
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        service.stopSelf();
    }
}
