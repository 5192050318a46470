/*
 * Application subclass that exposes itself as a process-wide singleton. It lazily creates one
 * Volley request queue and one image loader backed by BitmapLruCache. getInstance returns null
 * until onCreate has run, so AdsManager and AdsGridAdapter depend on the application having
 * started first.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import mix.player.video.iwasp.util.AppInitializer;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue
                    , new BitmapLruCache());
        }

        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the class name as its tag, so all of them can be cancelled together
        // through the queue by that tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the initializer runs, so code that the initializer triggers
        // can already reach getInstance.
        instance = this;
        AppInitializer.getInstance().init(instance);
    }

}
