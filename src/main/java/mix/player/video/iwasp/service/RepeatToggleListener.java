/*
 * Toggles looping on the floating player, shows a toast with the new state, swaps the repeat icon
 * and restarts the 2 s auto-hide of the controls.
 */
package mix.player.video.iwasp.service;

import android.view.View;
import android.widget.Toast;

import mix.player.video.iwasp.R;

class RepeatToggleListener implements View.OnClickListener{
    final FloatingVideoView videoView;

    RepeatToggleListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {

        videoView.controlsHandler.removeCallbacksAndMessages(null);
        videoView.controlsHandler.postDelayed(videoView.autoHideControlsRunnable, 2000L);

        // The branch tests the flag before changing it, so the toast and icon describe the new
        // state: a looping player becomes non-looping and shows "Repeat OFF".
        if (videoView.mediaPlayer.isLooping()) {
            Toast.makeText(videoView, "Repeat OFF",  Toast.LENGTH_LONG).show();
            videoView.mediaPlayer.setLooping(false);
            videoView.repeatButton.setImageResource(R.drawable.ic_repetsmall_hover);
        } else {
            Toast.makeText(videoView, "Repeat ON",  Toast.LENGTH_LONG).show();
            videoView.mediaPlayer.setLooping(true);
            // The normal icon marks looping on, and the hover icon marks it off.
            videoView.repeatButton.setImageResource(R.drawable.ic_repetsmall_normal);
        }

    }
}
