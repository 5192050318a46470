/*
 * Checks that VideoFolders, given a result for request code 200 with RESULT_OK, starts
 * OsmFloatNotification only when the overlay permission reads as granted. setUp builds the
 * activity with storage access and folderOpened already true. Each test sets the overlay flag and
 * delivers the result, then reads the next started service from the activity's shadow.
 */
package mix.player.video.iwasp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import mix.player.video.iwasp.service.OsmFloatNotification;

/** VideoFolders starts the new-video watcher on its first run, while overlays are allowed. */
@RunWith(RobolectricTestRunner.class)
public class OsmFloatStartTest {

    private VideoFolders folders;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before setup(), so the activity is created with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folders = Robolectric.buildActivity(VideoFolders.class).setup().get();
        // Set directly, so every onActivityResult call below runs with a folder marked as opened.
        folders.folderOpened = true;
    }

    @Test
    public void startsTheWatcherWhileOverlaysAreAllowed() {
        // The overlay flag has to be set before the result is delivered, since the check happens
        // inside onActivityResult.
        ShadowSettings.setCanDrawOverlays(true);
        folders.onActivityResult(200, Activity.RESULT_OK, null);
        assertEquals(OsmFloatNotification.class.getName(), shadowOf(folders).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noWatcherWhileOverlaysAreRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        folders.onActivityResult(200, Activity.RESULT_OK, null);
        // A null here means no service was started at all, not just a different one.
        assertNull(shadowOf(folders).getNextStartedService());
    }
}
