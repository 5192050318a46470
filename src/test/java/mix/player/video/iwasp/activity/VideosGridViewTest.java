/*
 * Opens VideosGridView the way a user does: it fills the provider from a temporary tree, builds
 * the folders screen, taps the named folder and builds the grid from the intent that tap started.
 * Sample copies are registered with SampleVideos, and sized blank files get durations through
 * ShadowMediaMetadataRetriever. Modification times are whole minutes after one base time, so
 * newest-first order follows those minutes. AsyncTasks run inline, and each read idles the main
 * looper first. Selection is driven by long clicks and taps on thumbnails and by the action-mode
 * menu, with deletion and sharing checked on disk, in the provider and in the started intents.
 */
package mix.player.video.iwasp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mix.player.video.iwasp.R;
import standin.DeviceScanner;
import standin.MediaStoreProvider;
import standin.SampleVideos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A folder's videos in a grid, opened from the folders screen; selecting, sharing, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = DeviceScanner.class)
public class VideosGridViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The files are kept so tests can check their paths and whether they still exist after a
     * delete.
     */
    private File clips, newest, middle, old, big;
    private VideosGridView grid;
    private GridView cells;

    @Before
    public void setUp() throws Exception {
        // Every AsyncTask now runs on the calling thread, so loading and deleting finish within a
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clips = new File(tmp.getRoot(), "storage/emulated/0/Clips");
        // Minutes 2, 9 and 5 give the order newest, middle, old.
        old = video("Camera/VID_20240101_090000.mp4", clips, "old.mp4", 2);      // 3 s
        newest = video("Camera/VID_20240102_181500.mp4", clips, "newest.mp4", 9); // 5 s
        middle = video("WhatsApp Video/VID-20240104-WA0002.mp4", clips, "middle.mp4", 5); // 4 s
        // 20481 bytes is one byte over 20480, so it is shown; 3725000 ms is 3600 + 120 + 5 s,
        // displayed as 01:02:05.
        big = sized(20481, "big.mp4", 1, "3725000");
        // Exactly 20480 bytes, so it is left out of the grid and its duration never appears.
        sized(20480, "small.mp4", 8, "1000");
        // Lives under sdcard1/Away, outside Clips and outside emulated storage.
        video("WhatsApp Video/VID-20240103-WA0001.mp4", new File(tmp.getRoot(), "sdcard1/Away"), "away.mp4", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File video(String sample, File folder, String name, int minute) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.copy(new File("stubs/media", sample).toPath(), file.toPath());
        // The base time plus whole minutes: minute 9 gives 1700000000000 + 540000 = 1700000540000
        // ms.
        file.setLastModified(1700000000000L + minute * 60000L);
        SampleVideos.register(file);
        return file;
    }

    /** A file of that size, of that duration to the decoder (none when ms is null). */
    private File sized(int bytes, String name, int minute, String ms) throws Exception {
        File file = new File(clips, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives a file of exactly that many bytes with no real video content.
            out.setLength(bytes);
        }
        file.setLastModified(1700000000000L + minute * 60000L);
        // With ms null, no duration is registered, so the grid shows 00:00.
        if (ms != null)
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        return file;
    }

    /** Taps the folder on the folders screen and opens the grid it starts. */
    private void open(String folder) {
        MediaStoreProvider.fill(tmp.getRoot());
        VideoFolders folders = Robolectric.buildActivity(VideoFolders.class).setup().get();
        idle();
        GridView list = folders.findViewById(R.id.galleryFolderGridView);
        // folder must match some album_name; only that row gets clicked.
        for (int i = 0; i < folders.folders.size(); i++)
            if (folder.equals(folders.folders.get(i).get("album_name")))
                list.performItemClick(list.getChildAt(i), i, i);
        // The intent is taken unchanged, so the grid sees the same extras VideoFolders put there.
        Intent intent = shadowOf(folders).getNextStartedActivityForResult().intent;
        grid = Robolectric.buildActivity(VideosGridView.class, intent).setup().get();
        idle();
        cells = grid.findViewById(R.id.galleryGridView);
    }

    /** Each cell on screen: "name duration". */
    private List<String> shown() {
        idle();
        List<String> texts = new ArrayList<>();
        // Only cells that have been laid out count, so this lists what the fixed 360x640 dp screen
        // shows.
        for (int i = 0; i < cells.getChildCount(); i++)
            texts.add(text(cells.getChildAt(i), R.id.gallery_title) + " " + text(cells.getChildAt(i), R.id.video_duration_txt));
        return texts;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    private boolean visible(int position, int id) {
        return cells.getChildAt(position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View thumb(int position) {
        // The first child of the cell's first child is the view that handles the clicks.
        return ((ViewGroup) ((ViewGroup) cells.getChildAt(position)).getChildAt(0)).getChildAt(0);
    }

    private void press(int position, int... taps) {
        // The long click starts selection on that cell, and each later tap toggles one more cell.
        thumb(position).performLongClick();
        for (int tap : taps)
            thumb(tap).performClick();
        idle();
    }

    private AlertDialog askDelete() {
        // Runs the delete action on the action-mode menu, which brings up the confirmation dialog.
        grid.menu.performIdentifierAction(R.id.action_delete, 0);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void showsTheFoldersVideosAndOpensTheTappedOne() {
        open("Clips");
        assertEquals("Clips", grid.<androidx.appcompat.widget.Toolbar>findViewById(R.id.my_toolbar).getTitle());
        // Ordered by minute 9, 5, 2, 1; small.mp4 is too small and away.mp4 is in another folder.
        assertEquals(Arrays.asList("newest.mp4 00:05", "middle.mp4 00:04", "old.mp4 00:03", "big.mp4 01:02:05"), shown());
        // A row view handed back for another video shows that video.
        View recycled = cells.getAdapter().getView(3, cells.getChildAt(0), cells);
        assertEquals("big.mp4 01:02:05", text(recycled, R.id.gallery_title) + " " + text(recycled, R.id.video_duration_txt));

        thumb(1).performClick();
        Intent play = shadowOf(grid).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(middle.getPath(), play.getStringExtra("path"));
        // Position 1 is middle.mp4, the second cell, and the whole list goes along with it as
        // pathList.
        assertEquals(1, play.getIntExtra("position", -1));
        assertEquals(grid.videos, play.getSerializableExtra("pathList"));

        // The first pass leaves with the back button, the second reopens the grid and uses the
        // toolbar's home item; both must finish with RESULT_OK and the exit animation.
        for (boolean back : new boolean[]{true, false}) {
            if (!back)
                open("Clips");
            if (back)
                grid.onBackPressed();
            else
                shadowOf(grid).clickMenuItem(android.R.id.home);
            assertTrue(grid.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
            assertEquals(R.anim.exit_animation_start, shadowOf(grid).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void leavesOutFilesUpTo20480BytesKeepsUnreadableSizesAndDurationsNewestFirst() throws Exception {
        sized(30000, "nodur.mp4", 6, null);
        // Reading this file's metadata throws, so its duration falls back to 00:00, like
        // nodur.mp4.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(sized(30000, "broken.mp4", 4, null).getPath()), new RuntimeException("setDataSource failed"));
        File odd = video("Camera/VID_20240101_090000.mp4", clips, "odd.mp4", 7);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATA, odd.getPath());
        // A SIZE value that can't be read as a number; odd.mp4 is still listed, just once.
        values.put(MediaStore.Video.VideoColumns.SIZE, "unknown");
        MediaStoreProvider.fill(tmp.getRoot()).insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        open("Clips");
        // Sorted by minute 9, 7, 6, 5, 4, 2, 1 no matter whether a duration could be read.
        assertEquals(Arrays.asList("newest.mp4 00:05", "odd.mp4 00:03", "nodur.mp4 00:00", "middle.mp4 00:04", "broken.mp4 00:00", "old.mp4 00:03", "big.mp4 01:02:05"), shown());
    }

    @Test
    public void longPressStartsTheSelectionAndAnEmptySelectionEndsIt() {
        open("Clips");
        press(0);
        // A long press vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) grid.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(grid.menu.findItem(R.id.action_share).isVisible());
        assertTrue(grid.menu.findItem(R.id.action_delete).isVisible());
        assertTrue(visible(0, R.id.selected_view));
        assertFalse(visible(1, R.id.selected_view));
        // During selection the play icon is hidden on the cells that aren't selected.
        assertFalse(visible(1, R.id.video_icon));

        // Tapping the only selected cell again empties the selection, and that ends the action
        // mode.
        thumb(0).performClick();
        idle();
        assertNull(grid.actionMode);
        assertFalse(visible(0, R.id.selected_view));
        assertTrue(visible(0, R.id.video_icon));
    }

    @Test
    public void titlesCountOneItemOrSeveral() {
        open("Clips");
        press(0);
        // The title text has two spaces between the count and the word.
        assertEquals("1  item", grid.actionMode.getTitle().toString());
        AlertDialog ask = askDelete();
        assertEquals("Do you want to delete this item?", text(ask.getWindow().getDecorView(), android.R.id.message).toString());
        // Cancelled so that the next askDelete returns a new dialog with the updated count.
        ask.cancel();
        thumb(2).performClick();
        assertEquals("2  items", grid.actionMode.getTitle().toString());
        assertEquals("Do you want to delete these 2 items?", text(askDelete().getWindow().getDecorView(), android.R.id.message).toString());
    }

    @Test
    public void sharesTheSelectedFilesInOneChooser() {
        open("Clips");
        // Selects cells 0 and 2, which are newest.mp4 and old.mp4.
        press(0, 2);
        grid.menu.performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        List<String> names = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each Uri comes from the app's own provider authority, and its display name is read
            // back through a query.
            assertEquals("mix.player.video.iwasp.provider", uri.getAuthority());
            try (Cursor c = grid.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                c.moveToFirst();
                names.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("newest.mp4", "old.mp4"), names);
        assertNull(grid.actionMode);
        // Sharing also ends the action mode and clears the selection.
        assertTrue(grid.selectedItems.isEmpty());
    }

    @Test
    public void noKeepsTheFiles() {
        open("Clips");
        press(0, 1);
        click(askDelete(), AlertDialog.BUTTON_NEGATIVE);
        // Two seconds of looper time lets any delayed work run before the files and rows are
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(grid.actionMode);
        assertTrue(newest.exists() && middle.exists());
        assertNotNull(MediaStoreProvider.uriFor(newest.getPath()));
        // All four cells remain.
        assertEquals(4, shown().size());
    }

    @Test
    public void yesDeletesTheFilesCountingUp() {
        open("Clips");
        press(0, 2);
        click(askDelete(), AlertDialog.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting...", shadowOf(progress).getMessage().toString());
        assertEquals(2, progress.getMax());
        // Right after the click one file is already done; each further 500 ms step adds one more,
        // and the next closes the dialog.
        assertEquals(1, progress.getProgress());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, progress.getProgress());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(progress.isShowing());
        // Deleted both on disk and from the provider.
        assertFalse(newest.exists() || old.exists() || MediaStoreProvider.uriFor(newest.getPath()) != null);
        assertEquals(Arrays.asList("middle.mp4 00:04", "big.mp4 01:02:05"), shown());
    }

    @Test
    public void hidesDeleteForAVideoOutsideEmulatedStorage() {
        // Away lies under sdcard1 and not under storage/emulated, so the delete action stays
        // hidden while share remains.
        open("Away");
        press(0);
        assertTrue(grid.menu.findItem(R.id.action_share).isVisible());
        assertFalse(grid.menu.findItem(R.id.action_delete).isVisible());
    }
}
