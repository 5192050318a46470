/*
 * Jumps 10 s back on click and restarts the 2 s auto-hide of the controls. It also shows the
 * rewind indicator, hides the forward one, and clears the indicator 1 s later.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class RewindListener implements View.OnClickListener {
    final FloatingVideoView videoView;

    RewindListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {
        // Example: at 4 000 ms the value passed to seekTo is -6 000 ms, exactly as computed.
        videoView.mediaPlayer.seekTo(videoView.mediaPlayer.getCurrentPosition() - 10000);
        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
        videoView.forwardIndicator.setVisibility(View.GONE);
        videoView.rewindIndicator.setVisibility(View.VISIBLE);
        // This is posted after the handler is cleared, so the clearing above does not cancel the
        // indicator hide.
        videoView.controlsHandler.postDelayed(videoView.hideSeekIndicatorsRunnable, 1000L);
    }
}
