/*
 * Runnable that, when run, calls hideControls on the player it was built with.
 */
package mix.player.video.iwasp.player;

class DelayedControlsTask implements Runnable {
    final VideoPlayer player;

    DelayedControlsTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.hideControls();
    }
}
