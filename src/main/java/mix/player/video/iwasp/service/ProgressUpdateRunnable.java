/*
 * Writes the player's current position into the time label and posts itself again every second, so
 * it keeps running until progressHandler's callbacks are removed.
 */
package mix.player.video.iwasp.service;

import mix.player.video.iwasp.player.util.TimeFormatter;

class ProgressUpdateRunnable implements Runnable
{
    final FloatingVideoView videoView;

    ProgressUpdateRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        videoView.currentTimeText.setText(TimeFormatter.formatTime(videoView.mediaPlayer.getCurrentPosition(), false));
        videoView.progressHandler.postDelayed(this, 1000L);
    }
}
