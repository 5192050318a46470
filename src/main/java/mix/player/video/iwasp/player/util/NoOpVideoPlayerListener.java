package mix.player.video.iwasp.player.util;

import mix.player.video.iwasp.player.VideoPlayer;
import mix.player.video.iwasp.player.VideoPlayerListener;

/**
 * No-Op implementation of VideoPlayerListener
 */
public class NoOpVideoPlayerListener implements VideoPlayerListener {
    /**
     * Every callback here is empty, so a subclass overrides only the events it needs.
     */
    @Override
    public void onPlayerStart(VideoPlayer player) {
        /*Nothing Here!*/
    }

    /**
     * This callback receives no player, so a listener shared by several players cannot tell which
     * one is buffering.
     */
    @Override
    public void onBufferChanged(int percent) {
        /*Nothing Here!*/
    }

    @Override
    public void onControlsVisibilityChanged(VideoPlayer player, boolean b) {
        /*Nothing Here!*/
    }

    @Override
    public void onViewTransform(VideoPlayer player, float scale, float pivotX, float pivotY, float translationX, float translationY) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerError(VideoPlayer player, Exception exception) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerPrepared(VideoPlayer player, boolean prepared) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerPause(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerResume(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onMuteChanged(VideoPlayer player, boolean muted) {
        /*Nothing Here!*/
    }

    @Override
    public void onSpeedChanged(VideoPlayer player, boolean visible) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerStop(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onLoadingChanged(VideoPlayer player, boolean loading) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerRelease(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerComplete(VideoPlayer player)    {
        /*Nothing Here!*/
    }

    @Override
    public void onFullscreenChanged(VideoPlayer player, boolean state)  {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerDestroy(VideoPlayer player) {
        /*Nothing Here!*/
    }
}
