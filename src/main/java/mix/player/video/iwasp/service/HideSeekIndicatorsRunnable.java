/*
 * Hides both seek indicators; the forward and rewind listeners post it 1 s after they show one of
 * them.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class HideSeekIndicatorsRunnable implements Runnable
{
    final FloatingVideoView videoView;

    HideSeekIndicatorsRunnable(FloatingVideoView videoView)
    {
        this.videoView = videoView;
    }

    public void run()
    {
        videoView.forwardIndicator.setVisibility(View.GONE);
        videoView.rewindIndicator.setVisibility(View.GONE);
    }
}
