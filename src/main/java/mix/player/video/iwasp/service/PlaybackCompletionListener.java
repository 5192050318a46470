/*
 * At the end of a video that is not looping, switches the play button to its play drawable, marks
 * the controls visible and shows them.
 */
package mix.player.video.iwasp.service;

import android.media.MediaPlayer;

import mix.player.video.iwasp.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaybackStartRunnable starter;

    PlaybackCompletionListener(PlaybackStartRunnable starter) {
        this.starter = starter;
    }

    public void onCompletion(MediaPlayer mp) {
        // With looping on, the button and the controls keep their current state.
        if (!starter.videoView.mediaPlayer.isLooping()) {
            starter.videoView.playButton.setBackgroundResource(R.drawable.svg_float_play);
            starter.videoView.controlsVisible = true;
            starter.videoView.showControls();
        }
    }
}
