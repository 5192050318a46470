package mix.player.video.iwasp.player;

/**
 * Callbacks a VideoPlayer sends to its host. Implement every method, or extend
 * NoOpVideoPlayerListener and override only the ones needed.
 */
public interface VideoPlayerListener {

    /**
     * Called when playback reaches the end of the video
     */
    void onPlaybackCompleted(VideoPlayer player);

    /**
     * Reports buffering progress as a percentage. Unlike the other callbacks, it carries no player
     * reference.
     */
    void onBufferChanged(int percent);
    
    /**
     * Called after player view has been transformed
     * @param player VideoPlayer
     * @param pivotX View pivotX
     * @param pivotY View pivotY
     * @param viewWidth View width
     * @param viewHeight View height
     * @param videoWidth Video width
     */
    void onViewTransform(VideoPlayer player, float pivotX, float pivotY, float viewWidth, float viewHeight, float videoWidth);

    /**
     * Reports a playback failure together with the exception raised.
     */
    void onPlayerError(VideoPlayer player, Exception exception);

    /**
     * Called when the play/pause button pauses playback, before the player pauses.
     * @param player VideoPlayer
     * @param playing Player was playing
     */
    void onPauseClicked(VideoPlayer player, boolean playing);

    /**
     * Called when player starts playing
     * @param player VideoPlayer
     */
    void onPlaybackStarted(VideoPlayer player);

    /**
     * Called when a pan of the zoomed picture ends (true) or the video is fitted again (false)
     * @param player VideoPlayer
     * @param zoomed Zoomed state
     */
    void onZoomChanged(VideoPlayer player, boolean zoomed);

    /**
     * Called when player is paused
     * @param player VideoPlayer
     */
    void onPlaybackPaused(VideoPlayer player);

    /**
     * Called when the audio-only button is clicked.
     * @param player VideoPlayer
     * @param audioOnly Audio-only state
     */
    void onAudioOnlyClicked(VideoPlayer player, boolean audioOnly);

    /**
     * Called when player is prepared to do playback.
     */
    void onPlayerReady(VideoPlayer player);

    /**
     * Called when rotation is locked or unlocked.
     * @param player VideoPlayer
     * @param locked Rotation lock state
     */
    void onRotationLockChanged(VideoPlayer player, boolean locked);

    /**
     * Called when the previous button is clicked.
     * @param player VideoPlayer
     */
    void onPreviousClicked(VideoPlayer player);

    /**
     * Called when the controls visibility changes
     * @param player VideoPlayer
     * @param visible Visible state
     */
    void onControlsToggled(VideoPlayer player, boolean visible);

    /**
     * Called when the float button is clicked.
     * @param player VideoPlayer
     * @param floating Floating state
     */
    void onFloatClicked(VideoPlayer player, boolean floating);

    /**
     * Called when player starts preparing its source.
     * @param player VideoPlayer
     */
    void onPlayerPreparing(VideoPlayer player);
    /**
     * Called when the next button is clicked.
     * @param player VideoPlayer
     */
    void onNextClicked(VideoPlayer player);

}
