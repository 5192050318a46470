package mix.player.video.iwasp.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

public class UriPathUtils {

    @SuppressLint("NewApi")
    public static String getDataColumn(Context context, Uri uri) {
        final String column = "_data";
        final String[] projection = {
                column
        };

        Cursor cursor = new CursorLoader(context, uri, projection, null,
                null, null).loadInBackground();
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                // With no row, null is returned.
                if (cursor.moveToFirst())
                    return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    public static String getPath(Context context,
                                 Uri fileUri) {
        String realpath = queryPath(context,fileUri);
        Log.e("======","========"+realpath);
        return realpath;
    }

    // Reads the data column for the URI, falling back to the URI's own path when the query fails
    private static String queryPath(Context context,Uri fileUri) {
        String realPath = null;
        ContentResolver cr = context.getContentResolver();
        // A null projection returns every column, but only DATA is read below.
        Cursor cursor = cr.query(fileUri, null, null, null, null);
        if (null == cursor) {
            // With no cursor, the URI's own path is returned, e.g. /sdcard/a.mp4 for a file URI.
            realPath = fileUri.getPath();
        } else {
            try {
                // With no row or no DATA column (getColumnIndex gives -1), it falls back the same way.
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                realPath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : fileUri.getPath();
            } finally {
                cursor.close();
            }
        }
        return realPath;
    }

}
