package mix.player.video.iwasp.player;

/**
 * Callbacks a VideoPlayer sends to its host. Implement every method, or extend
 * NoOpVideoPlayerListener and override only the ones needed.
 */
public interface VideoPlayerListener {

    /**
     * Called when player starts playing
     */
    void onPlayerStart(VideoPlayer player);

    /**
     * Reports buffering progress as a percentage. Unlike the other callbacks, it carries no player
     * reference.
     */
    void onBufferChanged(int percent);
    
    /**
     * Called after player view has been transformed
     * @param player VideoPlayer
     * @param scale View scale
     * @param pivotX View pivotX
     * @param pivotY View pivotY
     * @param translationX View translationX
     * @param translationY View translationY
     */
    void onViewTransform(VideoPlayer player, float scale, float pivotX, float pivotY, float translationX, float translationY);

    /**
     * Reports a playback failure together with the exception raised.
     */
    void onPlayerError(VideoPlayer player, Exception exception);

    /**
     * Called when player is prepared to do playback.
     * @param player VideoPlayer
     * @param prepared Player is ready for playback
     */
    void onPlayerPrepared(VideoPlayer player, boolean prepared);

    /**
     * Called when player is paused
     * @param player VideoPlayer
     */
    void onPlayerPause(VideoPlayer player);

    /**
     * Called when the controls visibility changes
     * @param player VideoPlayer
     * @param b Visible state
     */
    void onControlsVisibilityChanged(VideoPlayer player, boolean b);

    /**
     * Called when player is resumed (from pause)
     * @param player VideoPlayer
     */
    void onPlayerResume(VideoPlayer player);

    /**
     * Called when mute state changes.
     * @param player VideoPlayer
     * @param muted Mute state
     */
    void onMuteChanged(VideoPlayer player, boolean muted);

    /**
     * Called when playback completes.
     */
    void onPlayerComplete(VideoPlayer player);

    /**
     * Called when player is loading or done loading.
     * @param player VideoPlayer
     * @param loading Loading state
     */
    void onLoadingChanged(VideoPlayer player, boolean loading);

    /**
     * Called after player is released.
     * @param player VideoPlayer
     */
    void onPlayerRelease(VideoPlayer player);

    /**
     * Called when player speed changes
     * @param player VideoPlayer
     */
    void onSpeedChanged(VideoPlayer player, boolean visible);

    /**
     * Called when player fullscreen state changed
     * @param player VideoPlayer
     * @param state  Fullscreen (full screen or windowed) state
     */
    void onFullscreenChanged(VideoPlayer player, boolean state);

    /**
     * Called when player is stopped.
     * @param player VideoPlayer
     */
    void onPlayerStop(VideoPlayer player);
    /**
     * Called when player is destroyed.
     * @param player VideoPlayer
     */
    void onPlayerDestroy(VideoPlayer player);

}
