/*
 * Toggles playback of the floating video when the play button is clicked and restarts the 2 s
 * auto-hide of the controls.
 */
package mix.player.video.iwasp.service;

import android.view.View;

import mix.player.video.iwasp.R;

class PlayPauseListener implements View.OnClickListener {
    final FloatingVideoView videoView;

    PlayPauseListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {

        // Clicks from any other view id do nothing at all, not even the timer reset.
        if (view.getId() == R.id.play_btn) {

            if (videoView.mediaPlayer.isPlaying())
                videoView.pausePlayback();
            else
                videoView.resumePlayback();

            videoView.controlsHandler.removeCallbacksAndMessages(null);
            videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
        }
    }
}
