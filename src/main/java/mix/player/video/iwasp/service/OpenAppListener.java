/*
 * Hands the floating video back to the main activity. It saves the current position, starts
 * MainActivity with the media path and that position as extras, and then stops the floating
 * service.
 */
package mix.player.video.iwasp.service;

import android.content.Intent;
import android.view.View;

import mix.player.video.iwasp.activity.MainActivity;

class OpenAppListener implements View.OnClickListener {
    final FloatingVideoView videoView;

    OpenAppListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {

        // The position is read before stopSelf, while the player still reports it.
        videoView.playbackPosition = videoView.mediaPlayer.getCurrentPosition();

        Intent intent = new Intent(videoView, MainActivity.class);
        intent.putExtra("AudioPath", videoView.mediaPath);
        intent.putExtra("duration", videoView.playbackPosition);
        // NEW_TASK is needed to start an activity from a Service context, and CLEAR_TOP removes
        // any activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        videoView.startActivity(intent);
        videoView.stopSelf();
    }
}
