// Stand-in for the device's media scanner, for Robolectric, whose scanner never answers: a shadow of
// MediaScannerConnection that answers each scanned file, later on the main looper, with its URI in the stand-in
// media store, as a device does. Used by the start command and the tests through @Config(shadows = ...).
package standin;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static android.os.Looper.getMainLooper;

@Implements(MediaScannerConnection.class)
public class DeviceScanner {
    @Implementation
    protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
        for (String path : paths)
            new Handler(getMainLooper()).post(() -> listener.onScanCompleted(path, MediaStoreProvider.uriFor(path)));
    }
}
