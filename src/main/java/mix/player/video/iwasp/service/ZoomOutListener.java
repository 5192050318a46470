/*
 * Shrinks the floating video by 0.1, down to a floor of 0.6. It stores the scale under
 * "ScaleFact", hides the seek and repeat buttons, sizes the container from the base dimensions,
 * and lays out the window again. At the floor it also hides the zoom-out button and the time
 * labels.
 */
package mix.player.video.iwasp.service;

import android.view.View;
import android.view.WindowManager;

class ZoomOutListener implements View.OnClickListener
{
    final FloatingVideoView videoView;
    final WindowManager.LayoutParams layoutParams;

    ZoomOutListener(FloatingVideoView videoView, WindowManager.LayoutParams layoutParams)
    {
        this.videoView = videoView;
        this.layoutParams = layoutParams;
    }

    public void onClick(View view)
    {
        videoView.scaleFactor -= 0.1F;
        // From about 0.7, one click lands at or below 0.6 and is pinned to exactly 0.6F; the
        // equality test below depends on that assignment.
        if (videoView.scaleFactor <= 0.6F) {
            videoView.zoomOutButton.setVisibility(View.GONE);
            videoView.scaleFactor = 0.6F;
        } else {
            videoView.zoomInButton.setVisibility(View.VISIBLE);
        }

        // The exact float comparison holds only after the pin above, so a scale just above 0.6
        // keeps the time labels.
        if (videoView.scaleFactor == 0.6F) {
            videoView.durationText.setVisibility(View.GONE);
            videoView.currentTimeText.setVisibility(View.GONE);
        }

        videoView.preferences.edit().putFloat("ScaleFact", videoView.scaleFactor).apply();
        // These buttons hide on every zoom-out, and only a zoom-in that reaches 1.0 shows them
        // again.
        videoView.rewindButton.setVisibility(View.GONE);
        videoView.forwardButton.setVisibility(View.GONE);
        videoView.repeatButton.setVisibility(View.GONE);


        // Example: a base height of 300 at the 0.6 floor gives 180.
        videoView.videoContainer.getLayoutParams().width = Math.round(videoView.baseWidth * videoView.scaleFactor);
        videoView.videoContainer.getLayoutParams().height = Math.round(videoView.baseHeight * videoView.scaleFactor);
        videoView.windowManager.updateViewLayout(videoView.floatView, layoutParams);

        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
    }
}
