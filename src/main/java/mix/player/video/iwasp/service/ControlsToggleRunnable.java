package mix.player.video.iwasp.service;

/**
 * Flips controlsVisible and then always calls hideControls.
 */
class ControlsToggleRunnable implements Runnable
{
    final FloatingVideoView videoView;

    ControlsToggleRunnable(FloatingVideoView paramFloatingVideoView)
    {
        this.videoView = paramFloatingVideoView;
    }

    public void run()
    {
        videoView.controlsVisible = (!videoView.controlsVisible);
        videoView.hideControls();
    }
}
