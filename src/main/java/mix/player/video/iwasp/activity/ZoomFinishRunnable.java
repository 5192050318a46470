package mix.player.video.iwasp.activity;

class ZoomFinishRunnable implements Runnable {
    final MainActivity outerActivity;

    ZoomFinishRunnable(MainActivity mainActivity) {
        this.outerActivity = mainActivity;
    }

    @Override
    public void run() {
        // playerView is read when the runnable runs, not when it is created.
        outerActivity.playerView.setPanMode(false);
    }
}
