/*
 * Hides the floating player's controls; FloatingVideoView posts it 2 s after each touch.
 */
package mix.player.video.iwasp.service;

/**
 * Marks the controls hidden and hides them.
 */
class AutoHideControlsRunnable implements Runnable
{
    final FloatingVideoView videoView;

    AutoHideControlsRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        // hideControls leaves controlsVisible to its caller, so the flag is set here to match.
        videoView.controlsVisible = false;
        videoView.hideControls();
    }
}
