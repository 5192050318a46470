/*
 * Moves the floating video window with the finger and treats a short touch as a tap that toggles
 * the playback controls. ACTION_DOWN records the window origin and the raw touch point.
 * ACTION_MOVE offsets the shared layout params by the finger's total travel and pushes them to the
 * window manager. ACTION_UP counts the gesture as a tap only when the total travel stays under 10
 * px.
 */
package mix.player.video.iwasp.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class DragTouchListener implements View.OnTouchListener{

    private int startX, startY;
    private float downRawX,downRawY;

    final FloatingVideoView videoView;
    final  WindowManager.LayoutParams layoutParams;

    DragTouchListener(FloatingVideoView videoView, WindowManager.LayoutParams layoutParams){
        this.videoView = videoView;
        this.layoutParams = layoutParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The origin saved here is the base for every MOVE, so the window follows the
                // total finger travel instead of adding up per-event deltas.
                startX = layoutParams.x;
                startY = layoutParams.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Returning true claims the gesture, so the following MOVE and UP events reach
                // this listener.
                return true;

            case MotionEvent.ACTION_UP:

                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Counted as a tap when both axes moved less than 10 px either way.
                if (Math.abs(dx) < 10 && Math.abs(dy) < 10){
                    if (videoView.controlsVisible)
                        videoView.hideControls();
                    else
                        videoView.showControls();

                    videoView.controlsHandler.removeCallbacksAndMessages(null);
                    videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
                    // The flag is flipped after the call, so it matches the branch just taken:
                    // when it was true, hideControls runs and the flag becomes false.
                    videoView.controlsVisible = !videoView.controlsVisible;
                }
                return true;

            case MotionEvent.ACTION_MOVE:

                // Example: with the window at x=50 and the finger now 30 px right of where it went
                // down, x becomes 80.
                layoutParams.x = startX + (int) (event.getRawX() - downRawX);
                layoutParams.y = startY + (int) (event.getRawY() - downRawY);

                videoView.hideControls();
                videoView.windowManager.updateViewLayout(videoView.floatView, layoutParams);
                return true;

        }
        // Other actions, such as ACTION_CANCEL, are not consumed.
        return false;
    }
}
