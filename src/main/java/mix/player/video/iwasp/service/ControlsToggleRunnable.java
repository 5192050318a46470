package mix.player.video.iwasp.service;

/**
 * Marks the controls hidden and hides them.
 */
class ControlsToggleRunnable implements Runnable
{
    final FloatingVideoView videoView;

    ControlsToggleRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        videoView.controlsVisible = false;
        videoView.hideControls();
    }
}
