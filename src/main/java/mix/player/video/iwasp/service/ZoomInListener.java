/*
 * Grows the floating video by one 0.1 step, up to full size. It stores the new scale under
 * "ScaleFact", sizes the container from the base dimensions, and lays out the window again. At
 * full size it swaps the zoom-in button for the seek and repeat buttons.
 */
package mix.player.video.iwasp.service;

import android.view.View;
import android.view.WindowManager;

class ZoomInListener implements View.OnClickListener {
    final FloatingVideoView videoView;
    final WindowManager.LayoutParams layoutParams;

    ZoomInListener(FloatingVideoView videoView, WindowManager.LayoutParams layoutParams) {
        this.videoView = videoView;
        this.layoutParams = layoutParams;
    }

    public void onClick(View view) {
        // Float steps are not exact, so from 0.6 the clicks give roughly 0.7, 0.8 and 0.9 before
        // reaching or passing 1.0, where the scale is pinned.
        videoView.scaleFactor += 0.1F;

        // The seek and repeat buttons, which every zoom-out hides, come back only here, at full
        // size.
        if (videoView.scaleFactor >= 1.0F) {
            videoView.zoomInButton.setVisibility(View.GONE);
            videoView.forwardButton.setVisibility(View.VISIBLE);
            videoView.rewindButton.setVisibility(View.VISIBLE);
            videoView.repeatButton.setVisibility(View.VISIBLE);
            videoView.scaleFactor = 1.0F;
        }else{
            videoView.zoomOutButton.setVisibility(View.VISIBLE);
        }

        // The time labels come back once the scale reaches 0.7; zoom-out hides them at 0.6.
        if (videoView.scaleFactor >= 0.7F) {
            videoView.durationText.setVisibility(View.VISIBLE);
            videoView.currentTimeText.setVisibility(View.VISIBLE);
        }

        videoView.preferences.edit().putFloat("ScaleFact", videoView.scaleFactor).apply();
        // Example: a base width of 400 at scale 0.8 gives 320.
        videoView.videoContainer.getLayoutParams().width = Math.round(videoView.baseWidth * videoView.scaleFactor);
        videoView.videoContainer.getLayoutParams().height = Math.round(videoView.baseHeight * videoView.scaleFactor);
        // The window is laid out again with the same params, so it picks up the container's new
        // size.
        videoView.windowManager.updateViewLayout(videoView.floatView, layoutParams);

        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
    }
}
