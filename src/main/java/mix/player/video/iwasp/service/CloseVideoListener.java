/*
 * Stops the FloatingVideoView service when the view this listener is attached to is clicked.
 */
package mix.player.video.iwasp.service;

import android.view.View;

class CloseVideoListener implements View.OnClickListener {
    final FloatingVideoView videoView;

    CloseVideoListener(FloatingVideoView videoView){
        this.videoView = videoView;
    }

    @Override
    public void onClick(View view) {
        videoView.stopSelf();
    }
}
