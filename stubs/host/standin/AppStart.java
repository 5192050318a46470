package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import mix.player.video.iwasp.activity.Splashscreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app in Robolectric from its launcher activity, as a
 * phone would, against the stand-in media store, media scanner and ad server. Prints what each
 * screen shows and saves a PNG of it under target/screens/. Settings: -Dvideos=folder of videos
 * (default stubs/media), -Dlatest.version=the ad server's latest version code (default 1, no
 * update).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi", shadows = DeviceScanner.class)
public class AppStart {
    private static final File SCREENS = new File("target/screens");
    private int shot;
    private Dialog shown;

    @Test
    public void start() throws Exception {
        File videos = new File(System.getProperty("videos", "stubs/media"));
        AdServer server = new AdServer(Integer.parseInt(System.getProperty("latest.version", "1")));
        System.setProperty("maksekure.base.url", server.start());
        try {
            MediaStoreProvider.fill(videos);
            SampleVideos.registerAll(videos);
            run();
            System.out.println("== the stand-in ad server served: " + server.requests());
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        // Native graphics sets up its JNI lookups on the first thread that uses a pixel buffer;
        // done here on the main thread, Glide's decoding threads do not race to do it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<Splashscreen> splash =
                Robolectric.buildActivity(Splashscreen.class, launcher).setup();
        settle(1000);
        show(splash.get());
        // SplashDelayThread asks for the storage permissions after 2.5 s.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(splash.get()).getLastRequestedPermission() == null
                && System.currentTimeMillis() < end) {
            settle(200);
        }
        String[] asked = shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions;
        System.out.println("== permission prompt: " + String.join(", ", asked) + " -> Allow");
        shadowOf(splash.get().getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        splash.get().onRequestPermissionsResult(100, asked, granted);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("== splash finished: " + splash.get().isFinishing());
        Activity folders = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle(3000);
        show(folders);
    }

    /** Lets the main looper and the app's background work (loaders, Volley) run for a while. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getSimpleName()
                + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "   ");
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shown) {
            shown = dialog;
            System.out.println("== dialog on " + activity.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "   ");
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private void save(View root, String name) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
