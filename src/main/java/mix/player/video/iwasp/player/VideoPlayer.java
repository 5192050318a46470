/*
 * Plays one video through MediaPlayer onto a TextureView inside a RelativeLayout, and stacks a
 * loading spinner, a night overlay, a touch overlay, playback controls, a toolbar and captions on
 * top of it. onFinishInflate creates the player and every child view. prepareSource then starts
 * asynchronous preparation once a surface, a source Uri and an unprepared player all exist, and
 * onPrepared enables the controls and may autoplay. updateVideoLayout fits the picture into the
 * view through the shared transformMatrix, which the inner touch listener later pans and
 * pinch-zooms. One-finger swipes on the overlay seek, or change brightness or volume, and events
 * go out through a VideoPlayerListener.
 */
package mix.player.video.iwasp.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.font.StyleIds;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;

import java.util.Map;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.player.util.NoOpVideoPlayerListener;
import mix.player.video.iwasp.player.util.TimeFormatter;
import mix.player.video.iwasp.player.subtitle.CaptionsView;

public class VideoPlayer extends RelativeLayout
        implements PlayerMarker,
        TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Kept so the Toast calls, the settings lookup and the scale detector have a Context;
     * readAttributes sets it again.
     */
    private Context context;
    /**
     * Created in onFinishInflate and set to null by release and onDetachedFromWindow; start makes
     * a new one if it is null, and the other timer calls skip their work while it is null.
     */
    Handler handler;
    private TextureView textureView;
    private Surface surface;
    /**
     * Holds the overlay icon and text that show aspect, seek, brightness, volume and zoom feedback
     * in the middle of the picture.
     */
    LinearLayout action_layout;
    private LinearLayout switchLayout;

    /*
     * View cache
     */
    View controlsContainer;
    /**
     * The same view as toolbar, because findViewById on a view returns that view when its own id
     * matches.
     */
    View toolbarContainer;
    /**
     * Fades in while the controls fade out and fades out when they return, but only if
     * bottomProgressVisible is set.
     */
    ProgressBar bottomProgressBar;
    private View touchOverlay;
    private View containerView;
    private View progressContainer;
    private View portraitControls;
    private View nightView;
    private SpinKitView loadingView;
    private ImageView action_image;
    private AudioManager audioManager;

    /*
     * Surface-related
     */
    private int aspectMode = 0, viewWidth, viewHeight;
    /**
     * surfaceAvailable is one of the conditions prepareSource checks. aspectChanged asks the next
     * layout pass to flash the ratio label. alignRight chooses which side the landscape button
     * groups sit on.
     */
    private boolean surfaceAvailable, aspectChanged = false, alignRight = true;
    private ImageButton rotateButton, aspectButton, floatButton, screenRotateButton, landscapeFloatButton, landscapeAspectButton;
    private ImageButton alignSwitchButton;
    private LinearLayout landscapeControls, screenRotLayout;
    private ImageButton landscapeAudioButton, audioOnlyButton, repeatButton, nightModeButton, screenRepeatButton, screenNightButton;
    /**
     * isLandscapeView is set by each refit and picks the landscape or portrait controls.
     * alignPositionLeft records whether the last tap landed on the left half.
     */
    private boolean seeking = false, showSkipButtons = false, isLandscapeView = false, alignPositionLeft = false, nightMode = false;
    /**
     * These keep a skip button hidden across showBasicControls calls until the opposite skip
     * button is clicked.
     */
    private boolean nextHidden = false, prevHidden = false;
    private ScaleGestureDetector scaleDetector;
    /**
     * While set, one-finger moves pan the picture instead of starting swipes, and a completed
     * video does not bring the controls back.
     */
    private boolean panMode = false;
    private ImageView playPauseButton, nextButton, prevButton;
    private Toolbar toolbar;

    /*
     * Options
     */

    private int loadingStyle = 5;
    /**
     * Only a value above 0 is used: onPrepared seeks there after autoplay starts and then resets
     * it to -1.
     */
    private int initialPosition = -1;
    /**
     * Milliseconds that scheduleHideControls waits before hideControlsTask runs.
     */
    private int hideDelay = 2000;
    /**
     * Defaults used when the view is built without XML attributes; readAttributes overwrites them
     * from the layout.
     */
    private boolean hideOnPlay = false, looping = false, autoPlay = true, bottomProgressVisible = false, controlsLocked = false, toolbarVisible = true;
    /**
     * Flipped each time the duration label is clicked.
     */
    boolean showTotalDuration = true;

    /*
     * Internals
     */
    boolean prepared;
    private Uri sourceUri;
    private Map<String, String> headers;
    /**
     * Created in onFinishInflate and set to null by release, after which the public playback
     * methods do nothing or return -1.
     */
    MediaPlayer mediaPlayer;
    /**
     * start posts this runnable, while pause, stopPlayback, completion and detach remove it.
     */
    private final Runnable progressUpdater = new ProgressUpdater(this);
    private Runnable hideOverlayTask = new HideOverlayTask(this);
    private Runnable hideControlsTask = new DelayedControlsTask(this);
    private VideoPlayerListener callback;
    /**
     * Set only through setProgressCallback and kept for the package's other classes.
     */
    ProgressListener progressCallback;
    private CaptionsView captionsView;

    /**
     * When true, updateVideoLayout keeps the user's pan and zoom and only repeats the last pan
     * step, instead of refitting the picture.
     */
    private boolean customTransform = false;
    /**
     * Zoom is a multiplier on the fitted size. PinchZoomListener keeps it between minZoom and
     * maxZoom, and every refit resets it to 1.
     */
    private float zoom = 1.0F;
    private float maxZoom = 5.0F;
    private float minZoom = 1.0F;
    /**
     * scaledWidth and scaledHeight are the fitted picture size at zoom 1. scaledViewWidth and
     * scaledViewHeight are that size times the current zoom, recomputed on each panning move.
     */
    private float scaledWidth, scaledHeight, scaledViewWidth, scaledViewHeight;
    /**
     * Margins that centre the fitted picture in the view; for example, a 607 px tall picture in a
     * 1920 px tall view gives offsetY 656.
     */
    private int offsetX = 0, offsetY = 0;
    private Window window;
    /**
     * Brightness runs on 16 steps: a level L sets the window brightness to L / 16, and swipes keep
     * L between 1 and 16.
     */
    private int maxBrightness = 16, startBrightness = 0, brightnessLevel;
    /**
     * Measured in the music stream's own steps; prepareSource fills maxVolume and startVolume from
     * AudioManager.
     */
    private int maxVolume, startVolume, volumeLevel;
    private int subtitleSize, subtitleColor;
    /**
     * Compared on ACTION_UP to tell a tap of under 150 ms from a longer press.
     */
    private long touchDownTime = 0L;
    /**
     * Mirrors the rotation-lock icons. The lock button, a pan release and a refit outside pan mode
     * change it, and each change is reported through onRotationLockChanged.
     */
    private boolean rotationLocked = false;

    /**
     * gestureDirection is 1 for right, 2 for left, 3 for down and 4 for up. gestureStep counts the
     * moves of the current gesture, and each feedback type uses it to delay or throttle its work.
     */
    private int gestureDirection = 0, gestureStep;
    /**
     * 0 while the swipe is undecided, 1 once it is horizontal and 2 once it is vertical.
     */
    private int gestureType;
    private float touchDownX;
    /**
     * Stays at -1 while no swipe seek is pending. onGestureEnd seeks to it only when it is 0 or
     * more.
     */
    private float seekTarget = -1.0F;
    /**
     * Set for a horizontal swipe, so that onGestureEnd neither saves a brightness nor a volume
     * baseline.
     */
    private boolean seekSwipe = false;
    private boolean wasPlayingBeforeSeek;
    private float brightnessChange;
    private TextView titleText;
    /**
     * Always a non-negative distance in pixels along the swipe's axis; gestureDirection carries
     * the sign.
     */
    private float gestureDistance = 0.0F;
    private float seekDelta = -1.0F;
    private float volumeChange;
    private float touchDownY;
    /**
     * touchPoint is the finger position that the next pan delta is measured from; it moves forward
     * after each pan step.
     */
    private PointF touchPoint = new PointF(), lastTouch = new PointF();
    private String title;
    /**
     * Scratch array for Matrix.getValues, allocated by each new VideoTouchListener.
     */
    private float[] matrixValues;
    /**
     * Where the swipe direction was decided. After that, distances are measured from here and not
     * from touch-down.
     */
    private float gestureStartX;
    /**
     * Playback position in milliseconds when a horizontal swipe began; seekTarget is this value
     * plus seekDelta.
     */
    private float startPosition;
    private float gestureStartY;
    private boolean gesturesEnabled = false;
    /**
     * The largest leftward and upward shifts allowed for the zoomed picture, taken in onScale as
     * the zoomed size minus the view size.
     */
    private float maxPanX;
    private float maxPanY;
    /**
     * The last pan step. onScale and a custom-transform refit post it to transformMatrix again.
     */
    private float translateX = 0.0F;
    private float translateY = 0.0F;
    /**
     * Computed by each refit and passed to onViewTransform; nothing else in this class reads them.
     */
    private float pivotX;
    private float pivotY;
    private Matrix transformMatrix = new Matrix();
    /**
     * 0 with no finger down, 1 after the first finger, and 2 after a second finger or the start of
     * a pinch, which turns moves into pan-only handling.
     */
    private int touchState = 0;
    TextView durationText, positionText, overlayText;
    SeekBar seekBar;

    /**
     * Each constructor only records the context and reads options. Child views and the MediaPlayer
     * appear only in onFinishInflate, so a player built in code stays empty until that method
     * runs.
     */
    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
        readAttributes(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(context, attrs);
    }

    /*
     * Private methods
     */

    private void hideToolbar() {
        // Fades out only a visible toolbar. Alpha goes back to 1 first so that a half-finished
        // fade-in restarts from fully opaque, and HideToolbarOnEndListener runs when the fade
        // ends.
        if (toolbarContainer.getVisibility() == View.VISIBLE) {
            toolbarContainer.animate().cancel();
            toolbarContainer.setAlpha(1.0f);
            toolbarContainer.setVisibility(View.VISIBLE);
            toolbarContainer.animate().alpha(0.0f).setInterpolator(new DecelerateInterpolator())
                    .setListener(new HideToolbarOnEndListener(this)).start();
        }
    }

    /**
     * Runs from onFinishInflate, onSurfaceTextureAvailable and setSource. The guard lets only a
     * call that finds the surface, the source and an unprepared player actually start, so the
     * order of those three events does not matter.
     */
    private void prepareSource() {
        if (!surfaceAvailable || sourceUri == null || mediaPlayer == null || prepared)
            return;

        try {
            hideControls();
            // The listener hears about preparation before setDataSource, so its handler sees the
            // player in its idle state.
            callback.onPlayerPreparing(this);
            // The surface must be attached before preparation so decoded frames have somewhere to
            // go; onSurfaceTextureAvailable attaches a new one if the texture is recreated later.
            mediaPlayer.setSurface(surface);

            // A Uri with no scheme makes getScheme return null, so this comparison throws and the
            // failure is handed to reportError like any setDataSource failure.
            if (sourceUri.getScheme().equals("http") || sourceUri.getScheme().equals("https")) {
                mediaPlayer.setDataSource(getContext(), sourceUri, headers);
            } else {
                mediaPlayer.setDataSource(getContext(), sourceUri, headers);
            }

            // Returns at once; onPrepared carries on, or onError if preparation fails.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
        // These values are read even when preparation failed, and they scale the volume swipe.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.startVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Fits the video into the view by scaling the texture through transformMatrix, then reports
     * the new transform. Example: a 1920x1080 video in a 1080x1920 view in mode 0 gives a ratio of
     * 0.5625, so the picture is 1080x607 and is shifted down by 656. In a 1920x1080 view the same
     * video fills it exactly.
     */
    private void updateVideoLayout(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {

        // A pan or zoom is in force. The last pan step is posted again and the size is left alone,
        // so a size change or an aspect click does not undo the user's framing.
        if (this.customTransform) {
            this.transformMatrix.postTranslate(this.translateX, this.translateY);
            this.textureView.setTransform(this.transformMatrix);
            return;
        }

        double aspectRatio;
        String aspectText;
        switch (this.aspectMode) {
            // Any value outside 1 to 4 falls back to mode 0 and is written back, which keeps the
            // aspect button's cycle in range.
            default:
                // default
                aspectRatio = (double) videoHeight / (double) videoWidth;
                this.aspectMode = 0;
                aspectText = "Default";
                break;
            case 1:
                // 16:9
                aspectRatio = videoHeight > videoWidth ? 16d / 9d : 9d / 16d;
                aspectText = " 16 : 9 ";
                break;
            case 2:
                // 18:9
                aspectRatio = videoHeight > videoWidth ? 18d / 9d : 9d / 18d;
                aspectText = " 18 : 9 ";
                break;
            case 3:
                // 19:9
                aspectRatio = videoHeight > videoWidth ? 19d / 9d : 9d / 19d;
                aspectText = " 19 : 9 ";
                break;
            case 4:
                // 5:3
                aspectRatio = videoHeight > videoWidth ? 5d / 3d : 3d / 5d;
                aspectText = " 5 : 3 ";
                break;
        }

        /*
         * Briefly show the selected aspect ratio if it was just changed
         */
        if (aspectChanged) {
            overlayText.setText(aspectText);
            action_layout.setVisibility(View.VISIBLE);
            overlayText.setVisibility(View.VISIBLE);
            hideIndicators();
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 2000);
            aspectChanged = false;
        }
        // A normal refit ends the rotation lock that a pan release sets, and resets both lock
        // icons and the listener.
        if (this.rotationLocked && !panMode) {
            this.callback.onRotationLockChanged(this, false);
            this.rotationLocked = false;
            this.screenRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
            this.rotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
        }
        // The picture is first fitted to the view's width. If that height fits it is kept,
        // otherwise the picture is fitted to the view's height and its width comes from the ratio.
        int width = (int) (viewWidth * aspectRatio);
        int height;
        if (viewHeight > width) {
            width = viewWidth;
            height = (int) (viewWidth * aspectRatio);
        } else {
            width = (int) (viewHeight / aspectRatio);
            height = viewHeight;
        }
        this.isLandscapeView = viewWidth > viewHeight;
        this.offsetX = (viewWidth - width) / 2;
        this.offsetY = (viewHeight - height) / 2;
        this.scaledWidth = width;
        this.scaledHeight = height;
        // The matrix is rebuilt from scratch just below, so any earlier zoom and pan are dropped
        // and zoom must start at 1 again.
        this.zoom = 1.0F;
        // Reads the current transform only as a starting object; setScale replaces all its values
        // next.
        this.textureView.getTransform(this.transformMatrix);
        // A TextureView stretches the video over the whole view, so the scale is the fitted size
        // divided by the view size on each axis.
        this.transformMatrix.setScale((float) width / (float) viewWidth, (float) height / (float) viewHeight);
        this.transformMatrix.postTranslate(this.offsetX, this.offsetY);
        this.textureView.setTransform(this.transformMatrix);
        this.callback.onZoomChanged(this, false);
        double picY;
        // The pivot uses the shorter view side: the full side for a landscape video and 0.6 of it
        // otherwise. For example, a 1080 px wide portrait view with ratio 0.5625 gives a pivot of
        // (1080, 607.5).
        if (videoWidth > videoHeight) {
            if (viewWidth <= viewHeight) {
                this.pivotX = viewWidth;
                picY = viewWidth * aspectRatio;
            } else {
                this.pivotX = viewHeight;
                picY = viewHeight * aspectRatio;
            }
        } else if (viewWidth <= viewHeight) {
            this.pivotX = viewWidth * 0.6f;
            picY = viewWidth * aspectRatio * 0.6f;
        } else {
            this.pivotX = viewHeight * 0.6f;
            picY = viewHeight * aspectRatio * 0.6f;
        }
        this.pivotY = (float) picY;
        this.callback.onViewTransform(this, this.pivotX, this.pivotY, viewWidth, viewHeight, videoWidth);
    }

    /**
     * Runs before any child view exists, so it only fills fields that onFinishInflate reads later.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setBackgroundColor(Color.BLACK);
        this.context = context;

        if (attrs != null) {
            // Attribute values override the field defaults. Blank source and title strings are
            // ignored.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleIds.VideoPlayer, 0, 0);
            try {
                String videoUri = a.getString(R.styleable.VideoPlayer_videoSource);
                if (videoUri != null) {
                    if (!videoUri.trim().isEmpty()) {
                        sourceUri = Uri.parse(videoUri);
                    }
                }

                String videoTitle = a.getString(R.styleable.VideoPlayer_videoTitle);
                if (videoTitle != null) {
                    if (!videoTitle.trim().isEmpty()) {
                        title = videoTitle;
                    }
                }
                // With XML attributes but no loadingStyle the style is 0 (RotatingPlane). Without
                // attributes the field keeps 5, which selects ChasingDots.
                loadingStyle = a.getInt(R.styleable.VideoPlayer_loadingStyle, 0);
                hideDelay = a.getInteger(R.styleable.VideoPlayer_hideDelay, hideDelay);
                hideOnPlay = a.getBoolean(R.styleable.VideoPlayer_hideOnPlay, false);
                autoPlay = a.getBoolean(R.styleable.VideoPlayer_autoPlay, true);
                looping = a.getBoolean(R.styleable.VideoPlayer_loop, false);
                showTotalDuration = a.getBoolean(R.styleable.VideoPlayer_showRemaining, true);
                bottomProgressVisible = a.getBoolean(R.styleable.VideoPlayer_bottomProgress, false);
                gesturesEnabled = a.getBoolean(R.styleable.VideoPlayer_gestures, false);
                toolbarVisible = a.getBoolean(R.styleable.VideoPlayer_toolbarVisible, true);
                controlsLocked = a.getBoolean(R.styleable.VideoPlayer_controlsLocked, false);

                subtitleSize = a.getDimensionPixelSize(R.styleable.VideoPlayer_subtitleSize,
                        getResources().getDimensionPixelSize(R.dimen.subtitle_size));
                subtitleColor = a.getColor(R.styleable.VideoPlayer_subtitleColor,
                        ContextCompat.getColor(context, R.color.subtitle_color));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        } else {
            // Subtitle size and colour come from app resources when the view is built in code.
            subtitleSize = getResources().getDimensionPixelSize(R.dimen.subtitle_size);
            subtitleColor = ContextCompat.getColor(context, R.color.subtitle_color);
        }

        // A listener is always present after construction, so the many unguarded callback calls
        // work until setCallback replaces it.
        callback = new NoOpVideoPlayerListener();
    }

    /**
     * Errors go to the listener; only after setCallback(null) do they come back as a
     * RuntimeException on the caller's thread.
     */
    private void reportError(Exception e) {
        if (callback == null) {
            throw new RuntimeException(e);
        }

        callback.onPlayerError(this, e);
    }

    private void setControlsEnabled(boolean enabled) {
        // Checks seekBar because onDetachedFromWindow sets it to null. The position label drops to
        // 40 % alpha while disabled.
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
            positionText.setEnabled(enabled);
            positionText.setAlpha(enabled ? 1f : 0.4f);
            touchOverlay.setEnabled(enabled);
        }
    }

    /*
     * Public methods
     */

    public void stopPlayback() {
        // Errors from stop are swallowed. prepared stays true, so prepareSource does nothing again
        // until reset or release clears it.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Throwable ignored) {
            }
            // The handler check stands for the detached state, when the timers are already gone
            // and the button is not updated.
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.removeCallbacks(progressUpdater);
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Places the landscape button column and the rotation column on opposite edges as alignRight
     * says, and gives each button the background drawable that matches its new side.
     */
    public void applyAlignment() {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParamsRot = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsRot.addRule(RelativeLayout.CENTER_VERTICAL);

        // With alignRight the landscape column (linear_layout) goes to the right edge and
        // screen_rot_layout to the left; the else branch mirrors both the positions and the
        // drawables.
        if (alignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParamsRot.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            landscapeAspectButton.setBackgroundResource(R.drawable.svg_rightup_background);
            landscapeAudioButton.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
            landscapeFloatButton.setBackgroundResource(R.drawable.svg_rightdown_background);

            screenRotateButton.setBackgroundResource(R.drawable.svg_leftup_background);
            screenRepeatButton.setBackgroundResource(R.drawable.svg_control_back);
            screenNightButton.setBackgroundResource(R.drawable.svg_leftdown_background);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParamsRot.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            landscapeAspectButton.setBackgroundResource(R.drawable.svg_leftup_background);
            landscapeAudioButton.setBackgroundResource(R.drawable.svg_control_back);
            landscapeFloatButton.setBackgroundResource(R.drawable.svg_leftdown_background);

            screenRotateButton.setBackgroundResource(R.drawable.svg_rightup_background);
            screenRepeatButton.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
            screenNightButton.setBackgroundResource(R.drawable.svg_rightdown_background);
        }

        landscapeControls.setLayoutParams(layoutParams);
        screenRotLayout.setLayoutParams(layoutParamsRot);
        // The switch button is placed relative to these two columns, so it has to be placed again
        // after they move.
        updateSwitchLayout();
    }

    /**
     * Locked controls ignore taps. Otherwise the hide timer is restarted before the controls show,
     * so they fade out hideDelay ms later.
     */
    public void toggleControls() {
        if (controlsLocked) return;

        if (isControlsVisible()) {
            hideControls();
        } else {
            scheduleHideControls();
            showControls();
        }
    }

    /**
     * Throws IllegalStateException before onPrepared or after release. Errors from the player
     * itself are swallowed.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer == null || !prepared) {
            throw new IllegalStateException("You cannot use setVolume(float, float) until the player is prepared.");
        }

        try {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (Exception e) {
            // What can you do, eh?
        }
    }

    /**
     * Seeks the video if a player exists.
     *
     * @param time The time to seek the video to in milliseconds
     */
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * Setting a window is what turns on swipe gestures. The first brightness swipe starts from the
     * system value: 128 of 255 becomes 128 * 16 / 255 = 8 of 16.
     */
    public void setWindow(Window window) {
        this.gesturesEnabled = true;
        this.window = window;
        // The first brightness swipe starts from the screen's brightness (0 to 255) on the 16 levels.
        this.startBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * maxBrightness / 255;
    }

    /**
     * Takes effect the next time showBasicControls runs.
     */
    public void setShowSkipButtons(boolean showSkipButtons) {
        this.showSkipButtons = showSkipButtons;
    }

    public void setPanMode(boolean panMode) {
        this.panMode = panMode;
        // Entering pan mode drops the custom transform and re-fits the video. Leaving it keeps
        // the current pan and zoom. A player must exist.
        this.customTransform = !panMode;
        if (panMode) {
            this.updateVideoLayout(this.viewWidth, this.viewHeight, this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
        }
    }

    /*
     * Getters
     */

    public int getCurrentPosition() {
        // Both getters return -1 once release has dropped the player, and otherwise the player's
        // values in milliseconds.
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? -1 : mediaPlayer.getDuration();
    }

    public int getHideControlsDuration() {
        return hideDelay;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Puts the alignment switch beside whichever side column sits next to the last tap. A tap on
     * the left half places it right of the left column, which is screen_rot_layout when alignRight
     * is set and linear_layout otherwise.
     */
    public void updateSwitchLayout() {
        RelativeLayout.LayoutParams layoutParamsSwitch = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsSwitch.addRule(RelativeLayout.CENTER_VERTICAL);
        if (alignPositionLeft) {
            // Zero anchors mean no rule for that verb.
            layoutParamsSwitch.addRule(RelativeLayout.LEFT_OF, 0);
            if (alignRight) {
                layoutParamsSwitch.addRule(RelativeLayout.RIGHT_OF, R.id.screen_rot_layout);
            } else {
                layoutParamsSwitch.addRule(RelativeLayout.RIGHT_OF, R.id.linear_layout);
            }
        } else {
            layoutParamsSwitch.addRule(RelativeLayout.RIGHT_OF, 0);
            if (alignRight) {
                layoutParamsSwitch.addRule(RelativeLayout.LEFT_OF, R.id.linear_layout);
            } else {
                layoutParamsSwitch.addRule(RelativeLayout.LEFT_OF, R.id.screen_rot_layout);
            }
        }
        switchLayout.setLayoutParams(layoutParamsSwitch);
    }

    /**
     * Hides every control and detaches the touch listener, so taps, swipes and pinches all stop
     * until unlockControls runs.
     */
    public void lockControls() {
        controlsLocked = true;
        controlsContainer.setVisibility(View.GONE);
        hideIndicators();
        toolbarContainer.setVisibility(View.GONE);
        touchOverlay.setOnTouchListener(null);
        touchOverlay.setClickable(false);
    }

    /**
     * Each call attaches a new VideoTouchListener, which also replaces matrixValues and the scale
     * detector.
     */
    public void unlockControls() {
        controlsLocked = false;
        touchOverlay.setClickable(true);
        touchOverlay.setOnTouchListener(new VideoTouchListener());
    }

    /**
     * Removes any pending hide before posting again, so repeated calls push the hide back and it
     * never runs twice. Nothing happens once the handler is gone.
     */
    public void scheduleHideControls() {
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideDelay);
        }
    }

    /**
     * Does nothing while locked, while the controls already count as hidden, after detach, or
     * while the seek bar is being dragged, so a drag keeps them up.
     */
    public void hideControls() {
        if (controlsLocked || !isControlsVisible() || seekBar == null || seeking)
            return;

        callback.onControlsToggled(this, false);

        // Disabled at once so a touch during the fade cannot move the seek bar.
        seekBar.setEnabled(false);
        hideAllOverlays();

        // The fade starts from a known state, fully opaque at rest, and slides the controls down
        // by their own height. HideViewOnEndListener runs when it ends.
        controlsContainer.animate().cancel();
        controlsContainer.setAlpha(1.0F);
        controlsContainer.setTranslationY(0.0F);
        controlsContainer.setVisibility(View.VISIBLE);
        controlsContainer.animate().alpha(0.0F).translationY(controlsContainer.getHeight())
                .setInterpolator(new DecelerateInterpolator()).setListener(new HideViewOnEndListener(this)).start();
        // The caption block slides down with the controls, and ResetTranslationListener runs when
        // that slide ends.
        View subtitleLayout = (View) captionsView.getParent();
        subtitleLayout.animate().cancel();
        subtitleLayout.animate().translationY(controlsContainer.getHeight())
                .setInterpolator(new DecelerateInterpolator()).setListener(new ResetTranslationListener(this, subtitleLayout)).start();
        // The thin bottom bar fades in as the main controls fade out.
        if (bottomProgressVisible) {
            bottomProgressBar.animate().cancel();
            bottomProgressBar.setAlpha(0.0F);
            bottomProgressBar.animate().alpha(1.0F).start();
        }

        hideToolbar();
    }

    /**
     * Hides the centre play, next and previous buttons; showBasicControls brings them back.
     */
    public void hideIndicators() {
        playPauseButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
        prevButton.setVisibility(GONE);
    }

    /**
     * Hides the centre buttons and both landscape and portrait button groups before the controls
     * fade out.
     */
    public void hideAllOverlays() {
        hideIndicators();
        landscapeControls.setVisibility(GONE);
        screenRotLayout.setVisibility(GONE);
        switchLayout.setVisibility(GONE);
        portraitControls.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mediaPlayer != null) {

        }
    }

    /**
     * The listener always hears the raw percentage. The bars show it on the seek bar's scale,
     * which is the duration in milliseconds; for example, 40 % of 200000 gives 80000. At 100 % the
     * buffered mark is cleared.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferChanged(percent);
        }

        if (seekBar != null) {
            if (percent == 100) {
                seekBar.setSecondaryProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
            } else {
                int progress = (int) ((percent / 100f) * seekBar.getMax());
                seekBar.setSecondaryProgress(progress);
                bottomProgressBar.setSecondaryProgress(progress);
            }
        }
    }

    /**
     * Portrait and landscape copies of each button share one id, so each branch below serves both
     * copies.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.duration) {
            scheduleHideControls();
            showTotalDuration = !showTotalDuration;
        } else if (v.getId() == R.id.position) {
            /*
             * Nothing to do for the position label
             */
        } else if (v.getId() == R.id.play_pause) {
            scheduleHideControls();
            // pause() and start() each set the final play/pause icon, so the icon chosen just
            // before them is replaced.
            if (mediaPlayer.isPlaying()) {
                callback.onPauseClicked(this, true);
                playPauseButton.setImageResource(R.drawable.ic_pause);
                pause();
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play);
                // With hideOnPlay set, the controls hide 2 s after play instead of after
                // hideDelay.
                if (hideOnPlay && !controlsLocked) {
                    handler.postDelayed(hideControlsTask, 2000);
                }
                start();
            }
        } else if (v.getId() == R.id.play_next) {
            // The listener may switch videos. The previous button comes back, any pan is dropped,
            // and the picture is refitted in the default aspect using the player's current video
            // size.
            scheduleHideControls();

            callback.onNextClicked(this);
            prevButton.setVisibility(View.VISIBLE);
            prevHidden = false;
            customTransform = false;
            aspectMode = 0;
            updateVideoLayout(viewWidth, viewHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.play_prev) {
            scheduleHideControls();

            callback.onPreviousClicked(this);
            nextButton.setVisibility(View.VISIBLE);
            nextHidden = false;
            customTransform = false;
            aspectMode = 0;
            updateVideoLayout(viewWidth, viewHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.repeat) {
            // Toggles looping for onCompletion and keeps the two repeat icons in step.
            scheduleHideControls();
            looping = !looping;
            screenRepeatButton.setImageResource(looping ? R.drawable.ic_repet_hover : R.drawable.ic_repet_normal);
            repeatButton.setImageResource(!looping ? R.drawable.ic_repet_normal : R.drawable.ic_repet_hover);
            Toast.makeText(context, looping ? "Repeat ON" : "Repeat OFF", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.aspect_ratio) {
            // Each click moves to the next aspect mode and wraps after mode 4, so the cycle is 0,
            // 1, 2, 3, 4, 0. Any pan is dropped and the ratio label flashes.
            scheduleHideControls();
            customTransform = false;
            aspectChanged = true;
            ++aspectMode;
            if (aspectMode == 5) {
                aspectMode = 0;
            }
            updateVideoLayout(viewWidth, viewHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.video_float) {
            callback.onFloatClicked(this, true);
        } else if (v.getId() == R.id.audio_only) {
            callback.onAudioOnlyClicked(this, true);
        } else if (v.getId() == R.id.screen_rotn) {
            // Toggles the rotation lock that the listener applies, keeps both lock icons in step,
            // and drops any custom transform.
            scheduleHideControls();
            customTransform = false;
            rotationLocked = !rotationLocked;
            if (rotationLocked) {
                screenRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                rotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                callback.onRotationLockChanged(this, true);
            } else {
                screenRotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
                rotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
                callback.onRotationLockChanged(this, false);
            }
            Toast.makeText(context, rotationLocked ? "AutoRotation OFF" : "AutoRotation ON", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.night_mode_toggler) {
            // Night mode shows or hides nightView from the surface layout and keeps both night
            // icons in step.
            scheduleHideControls();
            nightMode = !nightMode;
            if (nightMode) {
                screenNightButton.setImageResource(R.drawable.ic_nightmode_hover);
                nightModeButton.setImageResource(R.drawable.ic_nightmode_hover);
                nightView.setVisibility(VISIBLE);
            } else {
                screenNightButton.setImageResource(R.drawable.ic_nightmode_normal);
                nightModeButton.setImageResource(R.drawable.ic_nightmode_normal);
                nightView.setVisibility(GONE);
            }
            Toast.makeText(context, nightMode ? "Night Mode ON" : "Night Mode OFF", Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.align_switch) {
            // Moves the side columns to the other edges through applyAlignment.
            scheduleHideControls();
            alignRight = !alignRight;
            applyAlignment();
        }
    }

    /**
     * Stops the progress runnable and pins both bars at the end so the last update cannot leave
     * them short of full.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }

        int progress = seekBar.getMax();
        seekBar.setProgress(progress);
        bottomProgressBar.setProgress(progress);

        if (looping) {
            // start also re-posts the progress updater that was removed above.
            start();
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play);
            // A finished video brings back the controls, except in pan mode.
            if (!panMode) {
                showControls();
            }
        }

        if (callback != null) {
            callback.onPlaybackCompleted(this);
        }
    }

    /**
     * Frees the player and drops the view references. The player is created only in
     * onFinishInflate, so the view cannot play again after it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();

        seekBar = null;
        positionText = null;
        durationText = null;
        controlsContainer = null;
        touchOverlay = null;
        progressContainer = null;

        // release has already cleared the handler, so this branch only matters if release did not
        // run.
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    /**
     * Returning false lets MediaPlayer call onCompletion after the error as well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // This code returns false without telling the listener.
        if (what == -38) {
            return false;
        }


        String error = "Preparation/playback error (" + what + "): ";

        // Maps each known error code to a short label; the extra code is not included.
        switch (what) {
            default:
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error += "Unknown error";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error += "Server died";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                error += "I/O error";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                error += "Malformed";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                error += "Timed out";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error += "Not valid for progressive playback";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                error += "Unsupported";
                break;
        }

        reportError(new Exception(error));
        return false;
    }

    /**
     * Builds the view in drawing order: the surface, then the spinner and overlay text, then the
     * full-size touch overlay, then the controls, then the captions. Later views draw and take
     * touches above earlier ones, so the buttons sit over the gesture overlay.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setKeepScreenOn(true);
        handler = new Handler();
        // One player serves the whole life of the view; release drops it and no other code creates
        // a new one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View surfaceContainer = inflater.inflate(R.layout.include_surface, this, false);
        addView(surfaceContainer);
        textureView = surfaceContainer.findViewById(R.id.textureview);
        textureView.setSurfaceTextureListener(this);
        nightView = surfaceContainer.findViewById(R.id.night_view);

        progressContainer = inflater.inflate(R.layout.include_progress, this, false);
        loadingView = progressContainer.findViewById(R.id.spin_kit);
        bottomProgressBar = progressContainer.findViewById(R.id.progressBarBottom);
        TypedValue typedValue = new TypedValue();
        Context context = getContext();
        Resources.Theme theme = context.getTheme();
        // The spinner takes the theme's accent colour.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        loadingView.setColor(typedValue.data);

        // loadingView must exist before the style is applied, so this call comes after the lookup.
        setLoadingStyle(loadingStyle);

        overlayText = progressContainer.findViewById(R.id.position_textview);
        overlayText.setShadowLayer(3, 3, 3, Color.BLACK);
        action_image = progressContainer.findViewById(R.id.action_image);
        action_layout = progressContainer.findViewById(R.id.action_layout);

        addView(progressContainer);

        touchOverlay = new FrameLayout(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The touch overlay gets the theme's selectable background as a foreground only from
            // API 23, where View.setForeground exists.
            touchOverlay.setForeground(TimeFormatter.getDrawable(getContext(), R.attr.selectableItemBackground));
        }

        addView(touchOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        containerView = inflater.inflate(R.layout.container_view, this, false);
        RelativeLayout.LayoutParams controlsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        controlsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controlsParams.addRule(CENTER_HORIZONTAL);
        addView(containerView, controlsParams);

        controlsContainer = containerView.findViewById(R.id.seeek_controls);
        // These lookups find the portrait copies of the buttons inside the seek-control container.
        aspectButton = controlsContainer.findViewById(R.id.aspect_ratio);
        aspectButton.setOnClickListener(this);
        floatButton = controlsContainer.findViewById(R.id.video_float);
        floatButton.setOnClickListener(this);
        audioOnlyButton = controlsContainer.findViewById(R.id.audio_only);
        audioOnlyButton.setOnClickListener(this);
        rotateButton = controlsContainer.findViewById(R.id.screen_rotn);
        rotateButton.setOnClickListener(this);
        repeatButton = controlsContainer.findViewById(R.id.repeat);
        repeatButton.setOnClickListener(this);
        nightModeButton = controlsContainer.findViewById(R.id.night_mode_toggler);
        nightModeButton.setOnClickListener(this);
        portraitControls = controlsContainer.findViewById(R.id.include_portrait);

        toolbarContainer = containerView.findViewById(R.id.toolbar);
        // Same id as the container, so toolbar and toolbarContainer end up as one view.
        toolbar = toolbarContainer.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        titleText = toolbarContainer.findViewById(R.id.toolbar_title);
        titleText.setText(title);
        toolbarContainer.setVisibility(toolbarVisible ? VISIBLE : GONE);

        playPauseButton = containerView.findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        nextButton = containerView.findViewById(R.id.play_next);
        nextButton.setOnClickListener(this);
        prevButton = containerView.findViewById(R.id.play_prev);
        prevButton.setOnClickListener(this);

        landscapeControls = containerView.findViewById(R.id.linear_layout);
        // The landscape copies reuse the portrait ids and are found inside their own column, so
        // onClick treats both alike.
        landscapeAspectButton = landscapeControls.findViewById(R.id.aspect_ratio);
        landscapeAspectButton.setOnClickListener(this);
        landscapeFloatButton = landscapeControls.findViewById(R.id.video_float);
        landscapeFloatButton.setOnClickListener(this);
        landscapeAudioButton = landscapeControls.findViewById(R.id.audio_only);
        landscapeAudioButton.setOnClickListener(this);
        screenRotLayout = containerView.findViewById(R.id.screen_rot_layout);
        screenRotateButton = screenRotLayout.findViewById(R.id.screen_rotn);
        screenRotateButton.setOnClickListener(this);
        screenRepeatButton = screenRotLayout.findViewById(R.id.repeat);
        screenRepeatButton.setOnClickListener(this);
        screenNightButton = screenRotLayout.findViewById(R.id.night_mode_toggler);
        screenNightButton.setOnClickListener(this);
        switchLayout = containerView.findViewById(R.id.switch_layout);
        alignSwitchButton = switchLayout.findViewById(R.id.align_switch);
        alignSwitchButton.setOnClickListener(this);

        View subtitleLayoutIncluded = inflater.inflate(R.layout.include_subtitle, this, false);
        RelativeLayout.LayoutParams captionlayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The captions sit just above the include_relativelayout view, or at the bottom of the
        // parent if that view is missing.
        captionlayoutParams.addRule(RelativeLayout.ABOVE, R.id.include_relativelayout);
        captionlayoutParams.alignWithParent = true;
        captionsView = subtitleLayoutIncluded.findViewById(R.id.subs_box);
        // The captions view is given the player, presumably for timing.
        captionsView.setPlayer(mediaPlayer);
        captionsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
        captionsView.setTextColor(subtitleColor);
        addView(subtitleLayoutIncluded, captionlayoutParams);

        seekBar = controlsContainer.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(this);
        positionText = controlsContainer.findViewById(R.id.position);
        positionText.setText(TimeFormatter.formatTime(0, false));
        durationText = controlsContainer.findViewById(R.id.duration);
        durationText.setText(TimeFormatter.formatTime(0, true));
        durationText.setOnClickListener(this);

        // Attaches or removes the touch listener according to the XML lock option.
        if (this.controlsLocked) {
            lockControls();
        } else {
            unlockControls();
        }

        setBottomProgressBarVisibility(bottomProgressVisible);
        // The seek bar stays disabled until onPrepared, so it cannot seek an unprepared player.
        setControlsEnabled(false);

        // Usually returns early here, because the TextureView gets its surface later, in
        // onSurfaceTextureAvailable.
        prepareSource();
    }

    /**
     * Enables the controls, sets the duration and either autoplays or leaves the player paused at
     * the start. The seek bar's maximum is the duration in milliseconds, so its progress values
     * are positions.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.setOnVideoSizeChangedListener(this);

        loadingView.setVisibility(View.INVISIBLE);
        prepared = true;
        if (callback != null) {
            callback.onPlayerReady(this);
        }

        positionText.setText(TimeFormatter.formatTime(0, false));
        durationText.setText(TimeFormatter.formatTime(mp.getDuration(), false));
        seekBar.setProgress(0);
        seekBar.setMax(mp.getDuration());

        setControlsEnabled(true);

        if (autoPlay) {
            // With hideOnPlay the controls are put up by showControls and then hidden 500 ms
            // later.
            if (!controlsLocked && hideOnPlay) {
                handler.postDelayed(hideControlsTask, 500);
            }

            start();
            showControls();
            // The stored start position is used once, after playback has begun.
            if (initialPosition > 0) {
                seekTo(initialPosition);
                initialPosition = -1;
            }
        } else {
            // Without autoplay the player is started and paused at once, leaving it paused at the
            // beginning.
            mediaPlayer.start();
            mediaPlayer.pause();
        }
    }

    /**
     * Only user drags seek, and each step seeks right away. Changes made by code, such as
     * completion or swipes, are ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;

        seekTo(progress);
        overlayText.setText(TimeFormatter.formatTime(progress, false));
    }

    /**
     * Pauses while the seek bar is dragged and remembers whether playback should resume. seeking
     * keeps hideControls from firing during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seeking = true;
        wasPlayingBeforeSeek = isPlaying();
        if (wasPlayingBeforeSeek) {
            mediaPlayer.pause();
        }
        hideIndicators();

        action_layout.setVisibility(View.VISIBLE);
        overlayText.setVisibility(VISIBLE);
    }

    /**
     * Playback resumes only if it was running. Otherwise the play button comes back, and the hide
     * timer restarts either way.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        if (wasPlayingBeforeSeek) {
            mediaPlayer.start();
        } else {
            showBasicControls();
        }

        action_layout.setVisibility(View.GONE);
        overlayText.setVisibility(GONE);
        scheduleHideControls();
    }

    /**
     * A new texture arrives first at layout and again after the old one was destroyed. A prepared
     * player just gets the new surface; otherwise this may be the last missing condition for
     * prepareSource.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        surfaceAvailable = true;
        this.surface = new Surface(surface);
        if (prepared) {
            mediaPlayer.setSurface(this.surface);
        } else {
            prepareSource();
        }
    }

    /**
     * The Surface wrapper is released here because this class made it in
     * onSurfaceTextureAvailable.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        surfaceAvailable = false;
        if (surface != null)
            surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    /**
     * Refits the picture to the new view size. A paused, prepared player is started and paused
     * again with its volume at 0 meanwhile, so no sound leaks out, and the play icon is restored.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        hideControls();
        if (!isPlaying() && prepared) {
            mediaPlayer.setVolume(0.0F, 0.0F);
            mediaPlayer.start();
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play);
            mediaPlayer.setVolume(1.0F, 1.0F);
        }

        updateVideoLayout(w, h, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {

    }

    /**
     * Uses the view size from the last surface callback and the video's new size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        updateVideoLayout(this.viewWidth, this.viewHeight, width, height);
    }
    /*
     * Getters
     */

    public boolean isControlsVisible() {
        // Alpha above 0.5 counts as visible, so a fade decides halfway through. A locked player or
        // a detached view always reports false.
        return !controlsLocked && controlsContainer != null && !(controlsContainer.getAlpha() <= 0.5f);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /*
     * Setters
     */

    public void hideNextButton() {
        // The flag keeps the button hidden when showBasicControls runs, until a click on the
        // opposite skip button clears it.
        nextButton.setVisibility(View.GONE);
        nextHidden = true;
    }

    public void hidePrevButton() {
        prevButton.setVisibility(View.GONE);
        prevHidden = true;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Needs the views from onFinishInflate. The flag also decides whether the bar cross-fades with
     * the controls.
     */
    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressVisible = visible;
        bottomProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Many methods call the listener with no null check, so passing null makes them throw, and
     * reportError throws a RuntimeException.
     */
    public void setCallback(VideoPlayerListener callback) {
        this.callback = callback;
    }

    public void setCaptionLoadListener(CaptionsView.CaptionsLoadListener captionsViewLoadListener) {
        captionsView.setCaptionsViewLoadListener(captionsViewLoadListener);
    }

    public void setHideControlsDuration(int hideControlsDuration) {
        this.hideDelay = hideControlsDuration;
    }

    /**
     * Read when play is tapped and in onPrepared, so it affects only later plays.
     */
    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideOnPlay = hideControlsOnPlay;
    }

    /**
     * Only a positive position is used, and only when autoPlay is on.
     */
    public void setInitialPosition(int position) {
        this.initialPosition = position;
    }

    /**
     * Maps 0 to 10 to the SpinKit styles in this order; any other value gets ThreeBounce, as 6
     * does. It needs loadingView, so it works only after onFinishInflate.
     */
    public void setLoadingStyle(int loadingStyle) {
        Sprite drawable = null;
        switch (loadingStyle) {
            case 0:
                drawable = new RotatingPlane();
                break;
            case 1:
                drawable = new DoubleBounce();
                break;
            case 2:
                drawable = new Wave();
                break;
            case 3:
                drawable = new WanderingCubes();
                break;
            case 4:
                drawable = new Pulse();
                break;
            case 5:
                drawable = new ChasingDots();
                break;
            case 6:
                drawable = new ThreeBounce();
                break;
            case 7:
                drawable = new Circle();
                break;
            case 8:
                drawable = new CubeGrid();
                break;
            case 9:
                drawable = new FadingCircle();
                break;
            case 10:
                drawable = new FoldingCube();
                break;
            default:
                drawable = new ThreeBounce();
                break;
        }

        loadingView.setIndeterminateDrawable(drawable);
    }

    public void setLoop(boolean loop) {
        this.looping = loop;
    }

    public void setProgressCallback(ProgressListener progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Starts preparation at once when everything else is ready. Once a source has been prepared, a
     * new one is loaded only after reset.
     */
    public void setSource(Uri source) {
        this.sourceUri = source;
        if (mediaPlayer != null) {
            prepareSource();
        }
    }

    /**
     * Sets only the toolbar text; the title field from XML is not changed.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Does nothing unless the video is playing. Stopping the hide timer keeps the controls on
     * screen while paused, and stopping the progress runnable freezes the bars.
     */
    public void pause() {
        if (mediaPlayer != null && isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_play);
            mediaPlayer.pause();
            callback.onPlaybackPaused(this);

            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.removeCallbacks(progressUpdater);
            }
        }
    }

    /**
     * Drops the player for good: afterwards the getters return -1, and start, seekTo and
     * prepareSource do nothing. A failing release still clears the reference.
     */
    public void release() {
        prepared = false;

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Throwable ignored) {
                mediaPlayer = null;
            }
        }

        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    /**
     * Returns the player to its idle state and clears prepared, which is what lets setSource
     * prepare a new source.
     */
    public void reset() {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.reset();
            prepared = false;
        }
    }

    /**
     * The listener hears about every call, even ones that return early because the controls are
     * locked, already visible or detached.
     */
    public void showControls() {
        callback.onControlsToggled(this, true);

        if (controlsLocked || isControlsVisible() || seekBar == null) return;

        seekBar.setEnabled(true);
        showLayoutForOrientation();

        // Fades in from fully transparent and slides back from any leftover translation of a hide.
        controlsContainer.animate().cancel();
        controlsContainer.setAlpha(0.0F);
        controlsContainer.setVisibility(VISIBLE);
        controlsContainer.animate().alpha(1).translationY(0).setListener(null)
                .setInterpolator(new DecelerateInterpolator()).start();

        View subtitleLayout = (View) captionsView.getParent();
        subtitleLayout.animate().cancel();
        // The caption block starts lowered by the controls' height and slides up with them.
        subtitleLayout.setTranslationY(controlsContainer.getHeight());
        subtitleLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator()).start();

        // The thin bottom bar fades out while the full controls are shown.
        if (bottomProgressVisible) {
            bottomProgressBar.animate().cancel();
            bottomProgressBar.setAlpha(1);
            bottomProgressBar.animate().alpha(0).start();
        }

        // The toolbar fades in only when it is enabled, and it gets its background each time.
        if (toolbarVisible) {
            toolbarContainer.setBackgroundResource(R.drawable.topbar_background);
            toolbarContainer.animate().cancel();
            toolbarContainer.setAlpha(0.0f);
            toolbarContainer.setVisibility(VISIBLE);
            toolbarContainer.animate().alpha(1).setListener(null)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * The play button always appears; the skip buttons appear only when enabled and not hidden.
     */
    public void showBasicControls() {
        playPauseButton.setVisibility(VISIBLE);

        if (showSkipButtons) {
            if (!nextHidden) nextButton.setVisibility(VISIBLE);
            if (!prevHidden) prevButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Chooses between the side columns with the switch and the portrait row, based on the
     * orientation recorded by the last refit.
     */
    public void showLayoutForOrientation() {
        showBasicControls();

        if (isLandscapeView) {
            landscapeControls.setVisibility(VISIBLE);
            screenRotLayout.setVisibility(VISIBLE);
            switchLayout.setVisibility(VISIBLE);
            portraitControls.setVisibility(GONE);
        } else {
            portraitControls.setVisibility(VISIBLE);
            landscapeControls.setVisibility(GONE);
            screenRotLayout.setVisibility(GONE);
            switchLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the icon, plays, and posts the progress runnable at once. A missing handler is
     * recreated, so this works after the handler was dropped. Nothing happens once the player has
     * been released.
     */
    public void start() {
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            mediaPlayer.start();
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(progressUpdater);
            callback.onPlaybackStarted(this);
        }
    }


    /**
     * Turns one-finger movement into taps, seek swipes and brightness or volume swipes. Two
     * fingers or pan mode give panning, and pinches go through PinchZoomListener. All of it works
     * through the outer player's fields.
     */
    private class VideoTouchListener implements View.OnTouchListener {

        /**
         * Each listener gets its own scale detector and matrix buffer, so attaching a new listener
         * drops any pinch in progress.
         */
        public VideoTouchListener() {
            matrixValues = new float[9];
            scaleDetector = new ScaleGestureDetector(VideoPlayer.this.context, new PinchZoomListener());
        }

        public void hideOverlays() {
            action_layout.setVisibility(View.GONE);
            overlayText.setVisibility(View.GONE);
        }

        /**
         * The level reached becomes the start of the next swipe: brightness for the left half with
         * a window set, and volume otherwise. A pending swipe seek is committed and playback
         * resumes if it was running.
         */
        public void onGestureEnd() {
            if (VideoPlayer.this.touchDownX < (VideoPlayer.this.viewWidth / 2) && VideoPlayer.this.window != null && !VideoPlayer.this.seekSwipe) {

                WindowManager.LayoutParams layoutParams = VideoPlayer.this.window.getAttributes();
                VideoPlayer.this.startBrightness = (int) (layoutParams.screenBrightness * 16.0F);
                VideoPlayer.this.startBrightness = VideoPlayer.this.brightnessLevel;
            } else if (VideoPlayer.this.seekSwipe) {

            } else {
                VideoPlayer.this.startVolume = VideoPlayer.this.volumeLevel;
            }

            if (VideoPlayer.this.seekTarget >= 0.0F && VideoPlayer.this.gesturesEnabled) {
                VideoPlayer.this.seekTo((int) VideoPlayer.this.seekTarget);
                if (VideoPlayer.this.wasPlayingBeforeSeek) {
                    VideoPlayer.this.mediaPlayer.start();
                }
            }

            // A gesture that leaves the video paused brings the controls back.
            if (!VideoPlayer.this.isPlaying()) {
                VideoPlayer.this.showControls();
            }

            VideoPlayer.this.action_layout.setVisibility(View.GONE);
            VideoPlayer.this.overlayText.setVisibility(View.GONE);
            VideoPlayer.this.action_image.setVisibility(View.GONE);
        }

        public void onGestureStart() {
            // A horizontal swipe pauses playback and records the start position that seekDelta is
            // added to. seekSwipe stays set for the rest of the seek.
            if (VideoPlayer.this.gesturesEnabled) {
                // gestureStep restarts for every new direction decision.
                VideoPlayer.this.gestureStep = 0;
                if (VideoPlayer.this.gestureDirection != 2 && VideoPlayer.this.gestureDirection != 1) {
                    VideoPlayer.this.seekSwipe = false;
                } else {
                    VideoPlayer.this.seekSwipe = true;
                    VideoPlayer.this.wasPlayingBeforeSeek = VideoPlayer.this.isPlaying();
                    VideoPlayer.this.mediaPlayer.pause();
                    VideoPlayer.this.startPosition = VideoPlayer.this.mediaPlayer.getCurrentPosition();
                    VideoPlayer.this.action_layout.setVisibility(View.VISIBLE);
                    VideoPlayer.this.overlayText.setVisibility(View.VISIBLE);
                }

            }
        }


        /**
         * Called on each move once the direction is known; the swipe axis decides seeking versus
         * brightness or volume.
         */
        public void onGestureMove() {
            if (VideoPlayer.this.gesturesEnabled) {
                String changeText;

                if (VideoPlayer.this.gestureDirection != 2 && VideoPlayer.this.gestureDirection != 1) {

                    VideoPlayer.this.seekTarget = -1.0F;
                    // Vertical swipe: left half changes brightness, otherwise volume
                    if (!(VideoPlayer.this.touchDownX >= (VideoPlayer.this.viewWidth / 2)) && VideoPlayer.this.window != null) {
                        if (VideoPlayer.this.touchDownX < (VideoPlayer.this.viewWidth / 2)) {
                            // Half the view height swipes the full range. On a 1920 px high view,
                            // 480 px up adds 16 * 480 / 960 = 8 levels, and a downward swipe
                            // (direction 3) subtracts.
                            VideoPlayer.this.brightnessChange = VideoPlayer.this.maxBrightness * VideoPlayer.this.gestureDistance / (VideoPlayer.this.viewHeight / 2.0F);
                            if (VideoPlayer.this.gestureDirection == 3) {
                                VideoPlayer.this.brightnessChange = -VideoPlayer.this.brightnessChange;
                            }

                            // Kept between 1 and 16 and shown as 0 to 15.
                            VideoPlayer.this.brightnessLevel = VideoPlayer.this.startBrightness + (int) VideoPlayer.this.brightnessChange;
                            if (VideoPlayer.this.brightnessLevel < 1) {
                                VideoPlayer.this.brightnessLevel = 1;
                            } else if (VideoPlayer.this.brightnessLevel > VideoPlayer.this.maxBrightness) {
                                VideoPlayer.this.brightnessLevel = VideoPlayer.this.maxBrightness;
                            }

                            changeText = String.format(VideoPlayer.this.getResources().getString(R.string.brightness), VideoPlayer.this.brightnessLevel - 1);

                            // The first move only computes. From the second, the level is applied
                            // on every move, and the overlay is made visible once, on exactly the
                            // second.
                            gestureStep++;
                            if (gestureStep >= 2) {
                                VideoPlayer.this.overlayText.setText(changeText);
                                // Levels 1 to 7 show the dim icon and 8 to 16 the bright one.
                                if (VideoPlayer.this.brightnessLevel <= 7)
                                    VideoPlayer.this.action_image.setBackgroundResource(R.drawable.brightness_less);
                                else
                                    VideoPlayer.this.action_image.setBackgroundResource(R.drawable.brightness_high);
                                if (gestureStep == 2) {
                                    action_layout.setVisibility(View.VISIBLE);
                                    overlayText.setVisibility(View.VISIBLE);
                                    action_image.setVisibility(View.VISIBLE);
                                }

                                WindowManager.LayoutParams layoutParams = VideoPlayer.this.window.getAttributes();
                                layoutParams.screenBrightness = VideoPlayer.this.brightnessLevel / 16.0F;
                                VideoPlayer.this.window.setAttributes(layoutParams);
                            }


                        }
                    } else {
                        // Half the view height swipes the whole stream range; with 15 steps on a
                        // 1920 px view, 960 px up adds 15.
                        VideoPlayer.this.volumeChange = VideoPlayer.this.maxVolume * VideoPlayer.this.gestureDistance / (VideoPlayer.this.viewHeight / 2.0F);
                        if (VideoPlayer.this.gestureDirection == 3) {
                            VideoPlayer.this.volumeChange = -VideoPlayer.this.volumeChange;
                        }

                        // Kept between 0 and maxVolume, and written to the music stream without a
                        // system volume panel.
                        VideoPlayer.this.volumeLevel = VideoPlayer.this.startVolume + (int) VideoPlayer.this.volumeChange;
                        if (VideoPlayer.this.volumeLevel < 0) {
                            VideoPlayer.this.volumeLevel = 0;
                        } else if (VideoPlayer.this.volumeLevel > VideoPlayer.this.maxVolume) {
                            VideoPlayer.this.volumeLevel = VideoPlayer.this.maxVolume;
                        }


                        changeText = String.format(VideoPlayer.this.getResources().getString(R.string.volume), VideoPlayer.this.volumeLevel);

                        gestureStep++;
                        if (gestureStep >= 2) {
                            VideoPlayer.this.overlayText.setText(changeText);
                            // Level 0 shows the mute icon, 1 to 7 the low icon, and higher levels
                            // the full one.
                            if (VideoPlayer.this.volumeLevel == 0)
                                VideoPlayer.this.action_image.setBackgroundResource(R.drawable.mute);
                            else if (VideoPlayer.this.volumeLevel <= 7)
                                VideoPlayer.this.action_image.setBackgroundResource(R.drawable.less_volume);
                            else
                                VideoPlayer.this.action_image.setBackgroundResource(R.drawable.volume);
                            if (gestureStep == 2) {
                                action_layout.setVisibility(View.VISIBLE);
                                overlayText.setVisibility(View.VISIBLE);
                                action_image.setVisibility(View.VISIBLE);
                            }
                            VideoPlayer.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VideoPlayer.this.volumeLevel, 0);
                        }
                    }
                } else {
                    // Horizontal swipe seeks; the upper half seeks faster than the lower half
                    if (VideoPlayer.this.mediaPlayer.getDuration() <= 6000) {
                        // A clip of 6 s or less maps the view's full width to its whole length.
                        // Longer videos map the full width to 120 s when the swipe starts in the
                        // upper half and to 60 s in the lower half; for example, 540 px on a 1080
                        // px view in the upper half moves 60000 ms.
                        VideoPlayer.this.seekDelta = VideoPlayer.this.mediaPlayer.getDuration() * VideoPlayer.this.gestureDistance / VideoPlayer.this.viewWidth;
                    } else if (VideoPlayer.this.touchDownY <= (VideoPlayer.this.viewHeight / 2)) {
                        VideoPlayer.this.seekDelta = 120000.0F * VideoPlayer.this.gestureDistance / VideoPlayer.this.viewWidth;
                    } else if (VideoPlayer.this.touchDownY > (VideoPlayer.this.viewHeight / 2)) {
                        VideoPlayer.this.seekDelta = 60000.0F * VideoPlayer.this.gestureDistance / VideoPlayer.this.viewWidth;
                    }

                    if (VideoPlayer.this.gestureDirection == 2) {
                        VideoPlayer.this.seekDelta *= -1.0F;
                    }

                    // The target stays within 0 and the duration, and seekDelta is taken again
                    // from the kept target, so the label shows the jump that will really happen.
                    VideoPlayer.this.seekTarget = VideoPlayer.this.startPosition + VideoPlayer.this.seekDelta;
                    if (VideoPlayer.this.seekTarget < 0.0F) {
                        VideoPlayer.this.seekTarget = 0.0F;
                    } else if (VideoPlayer.this.seekTarget > VideoPlayer.this.mediaPlayer.getDuration()) {
                        VideoPlayer.this.seekTarget = VideoPlayer.this.mediaPlayer.getDuration();
                    }

                    VideoPlayer.this.seekDelta = VideoPlayer.this.seekTarget - VideoPlayer.this.startPosition;
                    VideoPlayer.this.overlayText.setText(TimeFormatter.formatTime((long) VideoPlayer.this.seekTarget, false) + " [" + (VideoPlayer.this.gestureDirection == 2 ? "-" : "+") + TimeFormatter.formatTime((long) Math.abs(VideoPlayer.this.seekDelta), false) + "]");
                    // The player actually seeks on every fifteenth move, which limits seek calls;
                    // the seek bar follows every move, and onGestureEnd makes the final seek.
                    gestureStep++;
                    if (VideoPlayer.this.gestureStep >= 15) {
                        VideoPlayer.this.seekTo((int) VideoPlayer.this.seekTarget);
                        VideoPlayer.this.gestureStep = 0;
                    }
                    VideoPlayer.this.seekBar.setProgress((int) VideoPlayer.this.seekTarget);
                }

            }
        }


        /**
         * A tap shows or hides the controls and remembers which half was tapped, so the alignment
         * switch appears on that side.
         */
        public void onSingleTap() {
            VideoPlayer.this.toggleControls();
            VideoPlayer.this.alignPositionLeft = !(VideoPlayer.this.touchDownX >= (VideoPlayer.this.viewWidth / 2));
            VideoPlayer.this.updateSwitchLayout();
        }

        /**
         * A second finger cancels the swipe in progress and hides the controls.
         */
        public void resetGesture() {
            if (VideoPlayer.this.isControlsVisible()) VideoPlayer.this.hideControls();
            VideoPlayer.this.gestureStep = 0;
        }

        /**
         * The scale detector sees every event first, so a pinch can change touchState before the
         * switch runs. The translation is read from the matrix before this event's own pan step is
         * applied.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            VideoPlayer.this.scaleDetector.onTouchEvent(event);
            VideoPlayer.this.transformMatrix.getValues(VideoPlayer.this.matrixValues);
            float transX = VideoPlayer.this.matrixValues[Matrix.MTRANS_X];
            float transY = VideoPlayer.this.matrixValues[Matrix.MTRANS_Y];
            PointF current = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                // Records where and when the finger went down and starts a new undecided gesture.
                case MotionEvent.ACTION_DOWN:
                    VideoPlayer.this.touchDownTime = System.currentTimeMillis();
                    VideoPlayer.this.touchDownX = event.getX();
                    VideoPlayer.this.touchDownY = event.getY();
                    VideoPlayer.this.gestureType = 0;
                    VideoPlayer.this.touchPoint.set(VideoPlayer.this.touchDownX, VideoPlayer.this.touchDownY);
                    VideoPlayer.this.lastTouch.set(VideoPlayer.this.touchPoint);
                    VideoPlayer.this.touchState = 1;

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    VideoPlayer.this.touchPoint.set(event.getX(), event.getY());
                    VideoPlayer.this.lastTouch.set(VideoPlayer.this.touchPoint);
                    this.resetGesture();
                    VideoPlayer.this.touchState = 2;

                    break;
                // While touchState is 2 or panMode is set, moves pan the picture and do not
                // drive swipe gestures.
                case MotionEvent.ACTION_MOVE:
                    if (VideoPlayer.this.touchState != 2 && !VideoPlayer.this.panMode) {
                        float distanceX;
                        float distanceY;

                        if (VideoPlayer.this.gestureType == 0) {
                            distanceX = event.getX() - VideoPlayer.this.touchDownX;
                            distanceY = event.getY() - VideoPlayer.this.touchDownY;
                        } else {
                            distanceX = event.getX() - VideoPlayer.this.gestureStartX;
                            distanceY = event.getY() - VideoPlayer.this.gestureStartY;
                        }

                        // A move of more than 100 px decides the gesture, horizontal first, so a
                        // diagonal past both limits counts as a seek. Controls hide and the start
                        // point is reset to where the decision was made.
                        if (VideoPlayer.this.gestureType == 0 && Math.abs(distanceX) > 100.0F) {
                            VideoPlayer.this.hideControls();
                            VideoPlayer.this.gestureType = 1;
                            VideoPlayer.this.gestureStartX = event.getX();
                            VideoPlayer.this.gestureStartY = event.getY();
                            if (distanceX > 0.0F) {
                                VideoPlayer.this.gestureDirection = 1;
                            } else {
                                VideoPlayer.this.gestureDirection = 2;
                            }

                            this.onGestureStart();
                        } else if (VideoPlayer.this.gestureType == 0 && Math.abs(distanceY) > 100.0F) {
                            VideoPlayer.this.hideControls();
                            VideoPlayer.this.gestureType = 2;
                            VideoPlayer.this.gestureStartX = event.getX();
                            VideoPlayer.this.gestureStartY = event.getY();
                            if (distanceY > 0.0F) {
                                VideoPlayer.this.gestureDirection = 3;
                            } else {
                                VideoPlayer.this.gestureDirection = 4;
                            }

                            this.onGestureStart();
                        }

                        // Every gesture type except vertical, including an undecided one, measures
                        // along the x axis. The direction is worked out again on each move, so a
                        // seek swipe can reverse past its start.
                        if (VideoPlayer.this.gestureType == 1 || VideoPlayer.this.gestureType != 2) {
                            if (distanceX > 0.0F) {
                                VideoPlayer.this.gestureDirection = 1;
                                VideoPlayer.this.gestureDistance = distanceX;
                            } else {
                                VideoPlayer.this.gestureDirection = 2;
                                VideoPlayer.this.gestureDistance = -distanceX;
                            }
                        } else if (distanceY > 0.0F) {
                            VideoPlayer.this.gestureDirection = 3;
                            VideoPlayer.this.gestureDistance = distanceY;
                        } else {
                            VideoPlayer.this.gestureDirection = 4;
                            VideoPlayer.this.gestureDistance = -distanceY;
                        }

                        // Moves run a gesture only once its direction is decided.
                        if (VideoPlayer.this.gestureType != 0)
                            this.onGestureMove();

                    } else {
                        // Entering the pan branch sets panMode. From then on, later one-finger
                        // moves also pan, because the check above fails, until
                        // setPanMode(false) clears it.
                        VideoPlayer.this.panMode = true;
                        // The zoomed size is recomputed on every pan move, and onScale reads these
                        // values for its limits.
                        VideoPlayer.this.scaledViewWidth = Math.round(VideoPlayer.this.scaledWidth * VideoPlayer.this.zoom);
                        VideoPlayer.this.scaledViewHeight = Math.round(VideoPlayer.this.scaledHeight * VideoPlayer.this.zoom);
                        float targetX;
                        float targetY;
                        // With two fingers down, the pinch moves the picture and this block only
                        // refreshes sizes.
                        if (VideoPlayer.this.touchState != 2) {
                            targetX = current.x - VideoPlayer.this.touchPoint.x;
                            targetY = current.y - VideoPlayer.this.touchPoint.y;
                            Integer clampX = null;
                            boolean clampY = false;
                            float shifted;
                            // Only pan along axes where the zoomed video is larger than the view
                            if (VideoPlayer.this.scaledViewWidth >= VideoPlayer.this.getWidth() || VideoPlayer.this.scaledViewHeight >= VideoPlayer.this.getHeight()) {
                                if (VideoPlayer.this.scaledViewWidth < VideoPlayer.this.getWidth()) {
                                    targetX = 0.0F;
                                } else if (VideoPlayer.this.scaledViewHeight < VideoPlayer.this.getHeight()) {
                                    clampX = 1;
                                    targetY = 0.0F;
                                } else {
                                    clampX = 1;
                                }
                                clampY = true;
                            }

                            // The translation is kept between -maxPan and 0. With maxPanX 500 and
                            // the picture at -450, a 100 px drag left would reach -550, so the
                            // step shrinks to -50 and stops at -500.
                            if (clampY) {
                                shifted = transY + targetY;
                                if (shifted > 0.0F) {
                                    targetY = -transY;
                                } else if (shifted < -VideoPlayer.this.maxPanY) {
                                    targetY = -(VideoPlayer.this.maxPanY + transY);
                                }
                            }
                            if (clampX != null) {
                                shifted = transX + targetX;
                                if (shifted > 0.0F) {
                                    targetX = -transX;
                                } else if (shifted < -VideoPlayer.this.maxPanX) {
                                    targetX = -(VideoPlayer.this.maxPanX + transX);
                                }
                            }
                            // Saved so that a refit in custom-transform mode can repeat the last
                            // step.
                            VideoPlayer.this.translateX = targetX;
                            VideoPlayer.this.translateY = targetY;
                            VideoPlayer.this.transformMatrix.postTranslate(targetX, targetY);
                            // The next delta is measured from here, so each move applies only its
                            // own motion.
                            VideoPlayer.this.touchPoint.set(current.x, current.y);

                        }

                    }
                    break;
                // Lifting one of two fingers hides the zoom percentage overlay.
                case MotionEvent.ACTION_POINTER_UP:
                    this.hideOverlays();
                    break;
                case MotionEvent.ACTION_UP:
                    VideoPlayer.this.touchState = 0;
                    // A tap is an ACTION_UP within 150 ms of touch-down with no swipe decided.
                    // Once panning has set panMode, a release with no swipe instead locks
                    // rotation; a longer touch with neither does nothing.
                    if (VideoPlayer.this.gestureType == 0 && !VideoPlayer.this.panMode && System.currentTimeMillis() - VideoPlayer.this.touchDownTime < 150L) {
                        this.onSingleTap();
                    } else if ((VideoPlayer.this.gestureType != 0 || !VideoPlayer.this.panMode) && VideoPlayer.this.gestureType > 0) {
                        // A decided swipe is finished on release.
                        this.onGestureEnd();
                    } else if (VideoPlayer.this.panMode) {
                        // A release after panning, with no swipe decided, counts as a zoom. It
                        // locks rotation and sets both lock icons, so the framing survives until a
                        // refit outside pan mode unlocks it.
                        VideoPlayer.this.callback.onZoomChanged(VideoPlayer.this, true);
                        VideoPlayer.this.rotationLocked = true;
                        VideoPlayer.this.callback.onRotationLockChanged(VideoPlayer.this, true);
                        VideoPlayer.this.screenRotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                        VideoPlayer.this.rotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                    }
                    break;
            }

            // Every event pushes the matrix to the texture, which also shows any scaling onScale
            // made during this event.
            VideoPlayer.this.textureView.setTransform(VideoPlayer.this.transformMatrix);
            VideoPlayer.this.textureView.invalidate();
            return true;
        }

        /**
         * Scales the picture by pinch and then pulls its edges back inside the view after zooming
         * out.
         */
        private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom stays within 1 to 5, and the factor is cut so the matrix reaches the limit
                // exactly: at zoom 4.5, a 1.2 pinch gives 5.4, which becomes 5 with a factor of 5
                // / 4.5.
                float scaleFactor = detector.getScaleFactor();
                float previousZoom = VideoPlayer.this.zoom;
                VideoPlayer.this.zoom = VideoPlayer.this.zoom * scaleFactor;
                if (VideoPlayer.this.zoom > VideoPlayer.this.maxZoom) {
                    VideoPlayer.this.zoom = VideoPlayer.this.maxZoom;
                    scaleFactor = VideoPlayer.this.maxZoom / previousZoom;
                } else if (VideoPlayer.this.zoom < VideoPlayer.this.minZoom) {
                    VideoPlayer.this.zoom = VideoPlayer.this.minZoom;
                    scaleFactor = VideoPlayer.this.minZoom / previousZoom;
                }

                // Shows the zoom as a share of the range: zoom 3 gives (3 - 1) * 100 / 4 = 50 %.
                VideoPlayer.this.overlayText.setText(Math.round((VideoPlayer.this.zoom - 1.0F) * 100.0F / (VideoPlayer.this.maxZoom - 1.0F)) + " %");
                gestureStep ++;
                if (gestureStep == 1) {
                    VideoPlayer.this.action_layout.setVisibility(View.VISIBLE);
                    VideoPlayer.this.overlayText.setVisibility(View.VISIBLE);
                }
                // Uses the zoomed sizes from the last pan move, since the detector runs before
                // this event's move handling.
                VideoPlayer.this.maxPanX = VideoPlayer.this.scaledViewWidth - VideoPlayer.this.getWidth();
                VideoPlayer.this.maxPanY = VideoPlayer.this.scaledViewHeight - VideoPlayer.this.getHeight();

                // When the zoomed picture is bigger than the view on both axes, it scales about
                // the fingers' focus; otherwise about the view's centre.
                if (!(VideoPlayer.this.scaledWidth * VideoPlayer.this.zoom <= VideoPlayer.this.getWidth()) && !(VideoPlayer.this.scaledHeight * VideoPlayer.this.zoom <= VideoPlayer.this.getHeight())) {
                    VideoPlayer.this.transformMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    boolean isZoomedOut = scaleFactor < 1.0F;
                    // Zooming in returns here, so no correcting step is posted.
                    if (!isZoomedOut) return true;
                    VideoPlayer.this.transformMatrix.getValues(VideoPlayer.this.matrixValues);
                    float posX = VideoPlayer.this.matrixValues[Matrix.MTRANS_X];
                    float posY = VideoPlayer.this.matrixValues[Matrix.MTRANS_Y];
                    // After zooming out, an edge past its limit gets a correcting step on its own
                    // axis; a vertical correction replaces a horizontal one. If no edge is past
                    // its limit, the last pan step is posted again unchanged.
                    if (posX < -VideoPlayer.this.maxPanX) {
                        VideoPlayer.this.translateX = -(VideoPlayer.this.maxPanX + posX);
                        VideoPlayer.this.translateY = 0.0F;
                    } else if (posX > 0.0F) {
                        VideoPlayer.this.translateX = -posX;
                        VideoPlayer.this.translateY = 0.0F;
                    }

                    if (posY < -VideoPlayer.this.maxPanY) {
                        VideoPlayer.this.translateX = 0.0F;
                        VideoPlayer.this.translateY = -(VideoPlayer.this.maxPanY + posY);
                    } else if (posY > 0.0F) {
                        VideoPlayer.this.translateX = 0.0F;
                        VideoPlayer.this.translateY = -posY;
                    }
                } else {
                    VideoPlayer.this.transformMatrix.postScale(scaleFactor, scaleFactor, VideoPlayer.this.getWidth() / 2, VideoPlayer.this.getHeight() / 2);
                    boolean isZoomedOut = scaleFactor < 1.0F;
                    if (!isZoomedOut) return true;
                    VideoPlayer.this.transformMatrix.getValues(VideoPlayer.this.matrixValues);
                    float posX = VideoPlayer.this.matrixValues[Matrix.MTRANS_X];
                    float posY = VideoPlayer.this.matrixValues[Matrix.MTRANS_Y];
                    // While the zoomed width still covers the view, only the horizontal edges are
                    // corrected; otherwise only the vertical ones.
                    if ((float) Math.round(VideoPlayer.this.scaledWidth * VideoPlayer.this.zoom) >= (float) VideoPlayer.this.getWidth()) {
                        if (posX < -VideoPlayer.this.maxPanX) {
                            VideoPlayer.this.translateX = -(VideoPlayer.this.maxPanX + posX);
                            VideoPlayer.this.translateY = 0.0F;
                        } else if (posX > 0.0F) {
                            VideoPlayer.this.translateX = -posX;
                            VideoPlayer.this.translateY = 0.0F;
                        }
                    } else if (posY < -VideoPlayer.this.maxPanY) {
                        VideoPlayer.this.translateX = 0.0F;
                        VideoPlayer.this.translateY = -(VideoPlayer.this.maxPanY + posY);
                    } else if (posY > 0.0F) {
                        VideoPlayer.this.translateX = 0.0F;
                        VideoPlayer.this.translateY = -posY;
                    }
                }

                VideoPlayer.this.transformMatrix.postTranslate(VideoPlayer.this.translateX, VideoPlayer.this.translateY);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (VideoPlayer.this.isControlsVisible()) {
                    VideoPlayer.this.hideControls();
                }
                VideoPlayer.this.touchState = 2;
                return true;
            }
        }
    }
}
