/*
 * Skips playback 10 s ahead on click and restarts the 2 s auto-hide of the controls. It also shows
 * the forward indicator, hides the rewind one, and clears the indicator 1 s later.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class ForwardListener implements View.OnClickListener {
    final FloatingVideoView videoView;

    ForwardListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {
        // Example: at 42 000 ms the seek target is 52 000 ms.
        videoView.mediaPlayer.seekTo(10000 + videoView.mediaPlayer.getCurrentPosition());
        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
        videoView.rewindIndicator.setVisibility(View.GONE);
        videoView.forwardIndicator.setVisibility(View.VISIBLE);
        // This is posted after removeCallbacksAndMessages, so the clearing above does not cancel
        // it.
        videoView.controlsHandler.postDelayed(videoView.hideSeekIndicatorsRunnable, 1000L);
    }
}
