package mix.player.video.iwasp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.player.VideoPlayer;
import mix.player.video.iwasp.player.VideoPlayerListener;
import mix.player.video.iwasp.service.DummyNotification;
import mix.player.video.iwasp.service.FloatingVideoView;
import mix.player.video.iwasp.service.NotificationService;
import mix.player.video.iwasp.service.OsmFloatViewService;
import mix.player.video.iwasp.util.MediaUtils;
import mix.player.video.iwasp.util.UriPathUtils;

/**
 * The player screen. It hosts the VideoPlayer and is its listener: the player's buttons,
 * gestures and playback events arrive here as its callbacks.
 */
public class MainActivity extends AppCompatActivity implements VideoPlayerListener {

    /**
     * The storage permissions, asked with request code 10 by MainPermissionListener.
     */
    public static String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    VideoPlayer playerView;
    View zoomLayout;
    private final Runnable hideZoomTask = new HideZoomViewRunnable(this);
    private String path;
    private int position;
    private ArrayList<HashMap<String, String>> pathList;
    /**
     * Set by an error until the next play: MediaPlayer follows an unhandled error with onCompletion,
     * which must not skip to the next video.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playerView = findViewById(R.id.player_view);
        zoomLayout = findViewById(R.id.zoom_layout);
        findViewById(R.id.zoom_button).setOnClickListener(new ZoomConfirmClickListener(this));
        playerView.setCallback(this);
        // The window turns the swipe gestures on; brightness swipes change its attributes.
        playerView.setWindow(getWindow());
        playerView.getToolbar().setNavigationOnClickListener(new BackPressClickListener(this));

        // Source order: the grid's "path", the bubble's "FloatVidPath", then "AudioPath" from the
        // floating player or the background audio (with "duration" as the start position), then
        // the data of a VIEW intent.
        Intent intent = getIntent();
        if (intent.getStringExtra("path") != null) {
            path = intent.getStringExtra("path");
            position = intent.getIntExtra("position", 0);
            pathList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("pathList");
        } else if (intent.getStringExtra("FloatVidPath") != null) {
            path = intent.getStringExtra("FloatVidPath");
        } else if (intent.getStringExtra("AudioPath") != null) {
            path = intent.getStringExtra("AudioPath");
            Object start = intent.getExtras().get("duration");
            if (start instanceof Number) {
                playerView.setInitialPosition(((Number) start).intValue());
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri uri = intent.getData();
            path = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? UriPathUtils.getDataColumn(this, uri) : UriPathUtils.getPath(this, uri);
            if (path == null) {
                path = uri.getPath();
            }
        }

        if (MediaUtils.hasPermissions(this, permissions)) {
            play();
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle("Storage permission")
                .setMessage("This permission is needed to play videos")
                .setPositiveButton("Grant", new MainPermissionListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 10) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            play();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog();
        } else {
            // Nothing can be played without the permission, so the screen closes.
            Toast.makeText(getBaseContext(), "Permission not granted. Kindly grant permission from settings.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Hands the current path to the player with the file's name as title. The skip buttons show
     * only for a list of more than one; next is hidden at the last item and previous at the first.
     */
    private void play() {
        if (path == null) {
            onPlayerError(playerView, new Exception("Nothing to play"));
            return;
        }
        failed = false;
        playerView.setTitle(new File(path).getName());
        playerView.setShowSkipButtons(pathList != null && pathList.size() > 1);
        if (pathList == null || position >= pathList.size() - 1) playerView.hideNextButton();
        if (position <= 0) playerView.hidePrevButton();
        playerView.setSource(Uri.fromFile(new File(path)));
    }

    private void playAt(int index) {
        position = index;
        path = pathList.get(index).get("path");
        playerView.reset();
        play();
    }

    /**
     * Prepares the same source again (the error dialog's Retry).
     */
    void retry() {
        playerView.reset();
        play();
    }

    @Override
    public void onBackPressed() {
        // While a zoomed picture is being panned, back first ends the pan mode.
        if (zoomLayout.getVisibility() == View.VISIBLE) {
            zoomLayout.setVisibility(View.GONE);
            zoomLayout.post(new ZoomFinishRunnable(this));
            return;
        }
        super.onBackPressed();
    }

    private void startPlayerService(Class<?> service) {
        Intent intent = new Intent(this, service);
        intent.putExtra("path", path);
        intent.putExtra("position", playerView.getCurrentPosition());
        startService(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bubble hid itself to open this video; closing the player shows it again.
        if (getIntent().getStringExtra("FloatVidPath") != null) {
            startService(new Intent(this, OsmFloatViewService.class).setAction("action.osmfloatvissible"));
        }
        // Closing while playing (back, float, audio only) ends the main side's hold on DummyNotification.
        tellNotification("action.mainstopforeground");
    }

    private void tellNotification(String action) {
        startService(new Intent(this, DummyNotification.class).setAction(action));
    }

    /**
     * The end of a video (also called after a loop restarts it, when the player is playing again):
     * plays the next of the list, if any, as the next button does, so the skip buttons show alike.
     */
    @Override
    public void onPlaybackCompleted(VideoPlayer player) {
        if (!failed && !player.isPlaying() && pathList != null && position < pathList.size() - 1) {
            player.onClick(findViewById(R.id.play_next));
        }
    }

    @Override
    public void onBufferChanged(int percent) {
    }

    @Override
    public void onViewTransform(VideoPlayer player, float pivotX, float pivotY, float viewWidth, float viewHeight, float videoWidth) {
    }

    @Override
    public void onPlayerError(VideoPlayer player, Exception exception) {
        failed = true;
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle("Can't play this video")
                .setMessage(exception.getMessage())
                .setPositiveButton("Retry", new MainDismissRetryListener(this))
                .setNegativeButton("Cancel", new MainCancelListener(this))
                .show();
    }

    @Override
    public void onPauseClicked(VideoPlayer player, boolean playing) {
    }

    /**
     * Called from start: the main player is playing.
     */
    @Override
    public void onPlaybackStarted(VideoPlayer player) {
        tellNotification("action.mainstartforeground");
    }

    /**
     * A release that ends a pan of a zoomed picture shows the zoom layout for 3 s; a refit hides it.
     */
    @Override
    public void onZoomChanged(VideoPlayer player, boolean zoomed) {
        zoomLayout.removeCallbacks(hideZoomTask);
        if (zoomed) {
            zoomLayout.setVisibility(View.VISIBLE);
            zoomLayout.postDelayed(hideZoomTask, 3000);
        } else {
            zoomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called from pause: the main player stopped playing.
     */
    @Override
    public void onPlaybackPaused(VideoPlayer player) {
        tellNotification("action.mainstopforeground");
    }

    /**
     * The audio-only button.
     */
    @Override
    public void onAudioOnlyClicked(VideoPlayer player, boolean audioOnly) {
        startPlayerService(NotificationService.class);
    }

    @Override
    public void onPlayerReady(VideoPlayer player) {
    }

    /**
     * The rotation-lock button: keeps the current orientation, or gives it back to the sensor.
     */
    @Override
    public void onRotationLockChanged(VideoPlayer player, boolean locked) {
        setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * The previous button.
     */
    @Override
    public void onPreviousClicked(VideoPlayer player) {
        if (pathList != null && position > 0) {
            playAt(position - 1);
        }
    }

    /**
     * The controls show or hide: the system bars follow them.
     */
    @Override
    public void onControlsToggled(VideoPlayer player, boolean visible) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The float button. Where overlays need a grant (API 23 on) and lack it, a dialog offers the
     * setting instead.
     */
    @Override
    public void onFloatClicked(VideoPlayer player, boolean floating) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setTitle("Overlay permission")
                    .setMessage("Allow drawing over other apps to play in a floating window")
                    .setPositiveButton("OK", new OverlayPermissionListener(this))
                    .setNegativeButton("Cancel", new MainCancelButtonListener(this))
                    .show();
            return;
        }
        startPlayerService(FloatingVideoView.class);
    }

    @Override
    public void onPlayerPreparing(VideoPlayer player) {
    }

    /**
     * The next button.
     */
    @Override
    public void onNextClicked(VideoPlayer player) {
        if (pathList != null && position < pathList.size() - 1) {
            playAt(position + 1);
        }
    }
}
