package mix.player.video.iwasp.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mix.player.video.iwasp.R;

/**
 * Floating player: plays one video in a small window over other apps, on from the position the
 * player screen had reached, with controls of its own. Started with the extras "path" (the video
 * file) and "position" (ms). It tells DummyNotification when it starts and when it ends.
 */
public class FloatingVideoView extends Service implements AudioManager.OnAudioFocusChangeListener {

    MediaPlayer mediaPlayer;
    String mediaPath;
    /** Where playback starts, in ms. OpenAppListener stores the position it hands back here. */
    int playbackPosition;

    View floatView;
    View videoContainer;
    WindowManager windowManager;
    /** Keeps the window scale under "ScaleFact" for the next start. */
    SharedPreferences preferences;
    /** Video size = base size × scaleFactor, from 0.6 to 1.0. */
    float scaleFactor;
    int baseWidth;
    int baseHeight;
    /**
     * Whether the controls show. They show when playback starts; a tap (DragTouchListener) flips
     * this after it has shown or hidden them.
     */
    boolean controlsVisible = true;

    final Handler controlsHandler = new Handler(Looper.getMainLooper());
    final Handler progressHandler = new Handler(Looper.getMainLooper());
    /** Hides the controls, posted 2 s after each touch. */
    final AutoHideControlsRunnable autoHideControlsRunnable = new AutoHideControlsRunnable(this);
    /** Clears the seek indicators, posted 1 s after each seek. */
    final HideSeekIndicatorsRunnable hideSeekIndicatorsRunnable = new HideSeekIndicatorsRunnable(this);
    final ProgressUpdateRunnable progressRunnable = new ProgressUpdateRunnable(this);

    ImageView playButton;
    ImageView repeatButton;
    ImageView rewindButton;
    ImageView forwardButton;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    View rewindIndicator;
    View forwardIndicator;
    TextView durationText;
    TextView currentTimeText;
    AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Opens the window and prepares the video on its surface; a start while a video floats
     * replaces it. Without a path, or without leave to draw over other apps, nothing shows.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent == null ? null : intent.getStringExtra("path");
        if (path == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))) {
            if (floatView == null)
                stopSelf();
            return START_NOT_STICKY;
        }
        closePlayer();
        mediaPath = path;
        // "position" may come as an int or a long.
        Object position = intent.getExtras().get("position");
        playbackPosition = position instanceof Number ? ((Number) position).intValue() : 0;

        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(mediaPath);
        } catch (Exception e) {
            cannotPlay();
            return START_NOT_STICKY;
        }
        player.setOnPreparedListener(mp -> new PlaybackStartRunnable(this).run());
        player.setOnErrorListener((mp, what, extra) -> {
            cannotPlay();
            return true;
        });

        floatView = LayoutInflater.from(this).inflate(R.layout.floating_video_view, null);
        videoContainer = floatView.findViewById(R.id.floating_video_container);
        playButton = floatView.findViewById(R.id.play_btn);
        repeatButton = floatView.findViewById(R.id.floating_repeat);
        rewindButton = floatView.findViewById(R.id.floating_rewind);
        forwardButton = floatView.findViewById(R.id.floating_forward);
        zoomInButton = floatView.findViewById(R.id.floating_zoom_in);
        zoomOutButton = floatView.findViewById(R.id.floating_zoom_out);
        rewindIndicator = floatView.findViewById(R.id.floating_rewind_indicator);
        forwardIndicator = floatView.findViewById(R.id.floating_forward_indicator);
        durationText = floatView.findViewById(R.id.floating_duration);
        currentTimeText = floatView.findViewById(R.id.floating_current_time);

        // The base size is 4/5 of the screen's short side, at 16:9; the saved scale sizes the video.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        baseWidth = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
        baseHeight = baseWidth * 9 / 16;
        scaleFactor = preferences.getFloat("ScaleFact", 1.0F);
        videoContainer.getLayoutParams().width = Math.round(baseWidth * scaleFactor);
        videoContainer.getLayoutParams().height = Math.round(baseHeight * scaleFactor);
        // Buttons and time labels as the zoom listeners leave them at this scale.
        zoomInButton.setVisibility(scaleFactor >= 1.0F ? View.GONE : View.VISIBLE);
        zoomOutButton.setVisibility(scaleFactor <= 0.6F ? View.GONE : View.VISIBLE);
        int fullSize = scaleFactor >= 1.0F ? View.VISIBLE : View.GONE;
        rewindButton.setVisibility(fullSize);
        forwardButton.setVisibility(fullSize);
        repeatButton.setVisibility(fullSize);
        int timeLabels = scaleFactor <= 0.6F ? View.GONE : View.VISIBLE;
        durationText.setVisibility(timeLabels);
        currentTimeText.setVisibility(timeLabels);

        // TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE below. Not focusable, so keys stay with
        // the app behind; the screen stays on while the window shows. With TOP|LEFT a drag moves
        // the window the way the finger goes.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = 100;

        playButton.setOnClickListener(new PlayPauseListener(this));
        repeatButton.setOnClickListener(new RepeatToggleListener(this));
        rewindButton.setOnClickListener(new RewindListener(this));
        forwardButton.setOnClickListener(new ForwardListener(this));
        zoomInButton.setOnClickListener(new ZoomInListener(this, params));
        zoomOutButton.setOnClickListener(new ZoomOutListener(this, params));
        floatView.findViewById(R.id.floating_close).setOnClickListener(new CloseVideoListener(this));
        floatView.findViewById(R.id.floating_open_app).setOnClickListener(new OpenAppListener(this));
        videoContainer.setOnTouchListener(new DragTouchListener(this, params));

        ((SurfaceView) floatView.findViewById(R.id.floating_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            private boolean preparing;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The video draws on the window's surface; the player prepares the first time
                // there is one, and PlaybackStartRunnable runs once it is prepared.
                if (player != mediaPlayer)
                    return;
                player.setDisplay(holder);
                if (!preparing) {
                    preparing = true;
                    player.prepareAsync();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        windowManager.addView(floatView, params);

        sendForeground("action.floatstartforeground");
        return START_NOT_STICKY;
    }

    /** Shows the controls; controlsVisible is left to the caller. */
    void showControls() {
        floatView.findViewById(R.id.floating_controls).setVisibility(View.VISIBLE);
    }

    /** Hides the controls; controlsVisible is left to the caller. */
    void hideControls() {
        floatView.findViewById(R.id.floating_controls).setVisibility(View.GONE);
    }

    /** Pauses, shows the play art and stops the time ticks. */
    void pausePlayback() {
        mediaPlayer.pause();
        playButton.setBackgroundResource(R.drawable.svg_float_play);
        progressHandler.removeCallbacks(progressRunnable);
    }

    /** Plays on, shows the pause art and restarts the time ticks. */
    void resumePlayback() {
        mediaPlayer.start();
        playButton.setBackgroundResource(R.drawable.floating_pause);
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    /** Pauses when another app takes the sound, for good or for a while; a duck plays on. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                && mediaPlayer != null && mediaPlayer.isPlaying())
            pausePlayback();
    }

    @Override
    public void onDestroy() {
        closePlayer();
        sendForeground("action.floatstopforeground");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops the timers, gives up audio focus, releases the player and removes the window. */
    private void closePlayer() {
        controlsHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    private void cannotPlay() {
        Toast.makeText(this, R.string.floating_cannot_play, Toast.LENGTH_SHORT).show();
        stopSelf();
    }

    /** Tells DummyNotification this player's state ("action.floatstartforeground" or "...stop..."). */
    private void sendForeground(String action) {
        try {
            startService(new Intent(this, DummyNotification.class).setAction(action));
        } catch (IllegalStateException e) {
            // From API 26 an app in the background may not start a service; DummyNotification is
            // then not in the foreground either.
        }
    }
}
