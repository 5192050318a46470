/*
 * Self-rescheduling Runnable that reads the MediaPlayer's position and duration, writes them as
 * text and to the seek bar and bottom progress bar, reports them to the progress callback, and
 * then reposts itself every 100 ms.
 */
package mix.player.video.iwasp.player;

import mix.player.video.iwasp.player.util.TimeFormatter;

class ProgressUpdater implements Runnable {
    final VideoPlayer player;

    ProgressUpdater(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Returns without reposting, so the loop ends until something posts it again.
        if (player.handler == null || !player.prepared || player.seekBar == null || player.mediaPlayer == null) {
            return;
        }
        long pos = player.mediaPlayer.getCurrentPosition();
        long dur = player.mediaPlayer.getDuration();
        // The clamp keeps the remaining time from going negative.
        if (pos > dur) pos = dur;
        player.positionText.setText(TimeFormatter.formatTime(pos, false));
        if (player.showTotalDuration) {
            player.durationText.setText(TimeFormatter.formatTime(dur, false));
        } else {
            // Otherwise shows the remaining time with a minus prefix, e.g. 90000 ms left gives
            // -01:30.
            player.durationText.setText(TimeFormatter.formatTime((dur - pos), true));
        }

        int p = (int) pos;
        int d = (int) dur;
        player.seekBar.setProgress(p);
        player.seekBar.setMax(d);
        player.bottomProgressBar.setProgress(p);
        player.bottomProgressBar.setMax(d);

        if (player.progressCallback != null) player.progressCallback.onProgress(p, d);

        if (player.handler != null) player.handler.postDelayed(this, 100L);
    }
}
