package mix.player.video.iwasp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Media store helpers shared by the folder list, the video grid and the floating bubble.
 */
public class MediaUtils {

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Path of the most recently modified video in the named folder (bucket), or null when it has
     * none.
     */
    public static String lookupThumbnail(Context context, String album) {
        String[] projection = {MediaStore.Video.VideoColumns.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{album},
                MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * One list entry. "timestamp" is kept as given (seconds, the sort key of MapKeyComparator);
     * "date" is the same moment as a readable day, e.g. "05 Mar 2024", and empty when the
     * timestamp does not parse.
     */
    public static HashMap<String, String> createItem(String album, String path, String timestamp, String thumbnail, String size) {
        HashMap<String, String> item = new HashMap<>();
        item.put("album_name", album);
        item.put("path", path);
        item.put("timestamp", timestamp);
        item.put("thumbnail", thumbnail);
        item.put("size", size);
        String date = "";
        try {
            date = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(Long.parseLong(timestamp) * 1000L));
        } catch (Exception ignored) {
        }
        item.put("date", date);
        return item;
    }
}
