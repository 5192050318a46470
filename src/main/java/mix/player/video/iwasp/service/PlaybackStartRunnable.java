/*
 * Starts floating playback: it seeks to the saved position, starts the player, shows the total
 * duration and the controls, and begins the once-a-second progress updates. It then arms the 2 s
 * auto-hide, installs the completion listener and requests audio focus.
 */
package mix.player.video.iwasp.service;

import android.content.Context;
import android.media.AudioManager;

import mix.player.video.iwasp.player.util.TimeFormatter;

class PlaybackStartRunnable implements Runnable
{
    final FloatingVideoView videoView;

    PlaybackStartRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        // Seeking before start resumes from playbackPosition; for example, 30 000 ms begins half a
        // minute in and 0 begins at the start.
        videoView.mediaPlayer.seekTo(videoView.playbackPosition);
        videoView.mediaPlayer.start();
        videoView.durationText.setText(TimeFormatter.formatTime(videoView.mediaPlayer.getDuration(), false) + "  /  ");
        videoView.showControls();
        videoView.progressHandler.post(videoView.progressRunnable);
        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);
        videoView.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

        videoView.audioManager = (AudioManager)videoView.getSystemService(Context.AUDIO_SERVICE);

        if (videoView.audioManager != null)
            videoView.audioManager.requestAudioFocus(videoView, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
