/*
 * Implements all sixteen VideoPlayerListener callbacks with empty bodies. A caller can pass it
 * wherever a listener is required, or subclass it and override only the events it cares about
 * instead of implementing every method.
 */
package mix.player.video.iwasp.player.util;

import mix.player.video.iwasp.player.VideoPlayer;
import mix.player.video.iwasp.player.VideoPlayerListener;

/**
 * No-Op implementation of VideoPlayerListener
 */
public class NoOpVideoPlayerListener implements VideoPlayerListener {
    @Override
    public void onPlaybackCompleted(VideoPlayer player) {
        /*Nothing Here!*/
    }

    /**
     * This is the only callback that gets no player, only the buffered percent.
     */
    @Override
    public void onBufferChanged(int percent) {
        /*Nothing Here!*/
    }

    @Override
    public void onZoomChanged(VideoPlayer player, boolean zoomed) {
        /*Nothing Here!*/
    }

    @Override
    public void onViewTransform(VideoPlayer player, float pivotX, float pivotY, float viewWidth, float viewHeight, float videoWidth) {
        /*Nothing Here!*/
    }

    /**
     * Errors are dropped here, so a subclass that needs to report them must override this method.
     */
    @Override
    public void onPlayerError(VideoPlayer player, Exception exception) {
        /*Nothing Here!*/
    }

    /**
     * Per the interface, this fires before the player pauses, so an override still sees the state
     * from before the pause.
     */
    @Override
    public void onPauseClicked(VideoPlayer player, boolean playing) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlaybackStarted(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlaybackPaused(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onAudioOnlyClicked(VideoPlayer player, boolean audioOnly) {
        /*Nothing Here!*/
    }

    @Override
    public void onControlsToggled(VideoPlayer player, boolean visible) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerPreparing(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onRotationLockChanged(VideoPlayer player, boolean locked) {
        /*Nothing Here!*/
    }

    @Override
    public void onPreviousClicked(VideoPlayer player) {
        /*Nothing Here!*/
    }

    @Override
    public void onPlayerReady(VideoPlayer player)    {
        /*Nothing Here!*/
    }

    @Override
    public void onFloatClicked(VideoPlayer player, boolean floating)  {
        /*Nothing Here!*/
    }

    @Override
    public void onNextClicked(VideoPlayer player) {
        /*Nothing Here!*/
    }
}
