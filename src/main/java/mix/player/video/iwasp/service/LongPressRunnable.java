/*
 * Switches the floating view into its long-press state when posted, changing the service's shared
 * views and fields directly.
 */
package mix.player.video.iwasp.service;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class LongPressRunnable implements Runnable {
    final OsmFloatViewService service;

    LongPressRunnable(OsmFloatViewService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handler.removeCallbacks(service.autoHideRunnable);
        service.longPressView.setVisibility(View.VISIBLE);
        service.closeButton.setVisibility(View.VISIBLE);
        service.newVideoCountText.setVisibility(View.GONE);
        // The count is reset along with hiding its text, so the stored count and the hidden label
        // agree.
        service.newVideoCount = 0;

        // Vibrate briefly
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null where no vibrator service exists, and the vibration is
        // then skipped.
        if (vibrator != null) vibrator.vibrate(100);

        service.longPressActive = true;
    }
}
