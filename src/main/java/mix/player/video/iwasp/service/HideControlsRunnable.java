package mix.player.video.iwasp.service;

/**
 * Clears both seek indicators, forward and rewind, whichever is showing.
 */
class HideControlsRunnable implements Runnable
{
    final FloatingVideoView videoView;

    HideControlsRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        videoView.forwardIndicator.setVisibility(8);
        videoView.rewindIndicator.setVisibility(8);
    }
}
