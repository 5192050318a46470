/*
 * Volley image cache backed by an LRU map from URL to bitmap, with its size limit counted in
 * kilobytes.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public static int defaultCacheSize() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // One eighth of the heap limit in kilobytes: a 256 MB limit gives 262144 / 8 = 32768 KB.
        return maxMemory / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {

        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Kilobytes per bitmap, the same unit as the limit: 100 rows of 400 bytes count as 40000 /
        // 1024 = 39.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }
}
