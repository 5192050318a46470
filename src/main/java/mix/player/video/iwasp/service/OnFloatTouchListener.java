/*
 * Touch handler for the floating view. A down starts a 300 ms long-press timer. A move drags the
 * window vertically, but only while a long press is active and the panel is closed. An up with no
 * long press opens the panel and loads the video list. The window's y and the finger's raw y are
 * saved on each down as the starting point of a drag.
 */
package mix.player.video.iwasp.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class OnFloatTouchListener implements View.OnTouchListener {
    final OsmFloatViewService service;
    final WindowManager.LayoutParams params;
    private float startRawY;
    private int startLayoutY;

    OnFloatTouchListener(OsmFloatViewService service, WindowManager.LayoutParams params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startLayoutY = params.y;
                startRawY = event.getRawY();
                if (!service.longPressActive) {
                    // Without a long press, longPressRunnable is scheduled for 300 ms later. An
                    // ACTION_UP that opens the panel cancels it.
                    service.handler.postDelayed(service.longPressRunnable, 300);
                }
                // Returning true claims the gesture, so the MOVE and UP events reach this
                // listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!service.panelExpanded && service.longPressActive) {
                    // The new y is the window's start y plus the finger's travel since the down,
                    // e.g. a start of 200 and a finger moving from 500 to 560 gives 260.
                    params.y = startLayoutY + (int) (event.getRawY() - startRawY);
                    service.windowManager.updateViewLayout(service.rootView, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Opening the panel resets the new-video count and cancels both pending long press
                // and auto-hide.
                if (!service.panelExpanded && !service.longPressActive) {
                    service.collapseView.setVisibility(View.GONE);
                    service.loadTask = service.new LoadVideosTask();
                    service.loadTask.execute();
                    service.outsideView.setVisibility(View.VISIBLE);
                    service.expandedContainer.setVisibility(View.VISIBLE);
                    service.newVideoCountText.setVisibility(View.GONE);
                    service.newVideoCount = 0;
                    service.panelExpanded = true;
                    service.currentTime = System.currentTimeMillis();
                    service.handler.removeCallbacks(service.longPressRunnable);
                    service.handler.removeCallbacks(service.autoHideRunnable);
                }
                return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }
}
