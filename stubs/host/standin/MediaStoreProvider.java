// Stand-in for the device's media store (MediaStore's provider, authority "media"), for Robolectric: an in-memory
// SQLite table filled from the real files of a folder. Video, images, audio and files URIs of any volume are served
// from one table, each kind restricted by its mime type. Query goes through SQLiteQueryBuilder (so a selection like
// "_data IS NOT NULL) GROUP BY (bucket_display_name" works as on a device); delete removes the row and the file;
// insert adds a row and notifies observers of the URI it was given.
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Register it with {@code Robolectric.setupContentProvider(MediaStoreProvider.class, "media")}, or
 * let {@link #fill(File)} do it. Columns: _id, _data, title, _display_name, bucket_display_name,
 * bucket_id, date_modified and date_added (seconds), _size, duration (ms), mime_type.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    private static final String TABLE = "files";

    private SQLiteDatabase db;

    /**
     * Adds every media file under folder (subfolders too; each folder is one bucket) to the media
     * store registered for "media", registering this provider first when none is.
     */
    public static MediaStoreProvider fill(File folder) {
        MediaStoreProvider provider = registered();
        if (provider == null)
            provider = Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
        provider.scan(folder);
        return provider;
    }

    /**
     * The item URI of the video at path (content://media/external/video/media/ID) in the
     * registered store, as a device's media scan answers it; null when it is not there.
     */
    public static Uri uriFor(String path) {
        MediaStoreProvider provider = registered();
        if (provider == null)
            return null;
        try (Cursor c = provider.db.query(TABLE, new String[]{"_id"}, "_data = ?",
                new String[]{path}, null, null, null)) {
            if (!c.moveToFirst())
                return null;
            return ContentUris.withAppendedId(
                    Uri.parse("content://" + AUTHORITY + "/external/video/media"), c.getLong(0));
        }
    }

    private static MediaStoreProvider registered() {
        ContentProvider provider =
                ShadowContentResolver.getProvider(Uri.parse("content://" + AUTHORITY));
        return provider instanceof MediaStoreProvider ? (MediaStoreProvider) provider : null;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT UNIQUE, title TEXT, _display_name TEXT, bucket_display_name TEXT,"
                + " bucket_id INTEGER, date_modified INTEGER, date_added INTEGER, _size INTEGER,"
                + " duration INTEGER, mime_type TEXT)");
        return true;
    }

    /** Adds the media files under folder that are not in the table yet; returns how many. */
    public int scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return 0;
        Arrays.sort(files);
        int added = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                added += scan(file);
            } else if (mimeOf(file) != null) {
                ContentValues values = describe(file, new ContentValues());
                values.put("date_added", file.lastModified() / 1000);
                if (db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1)
                    added++;
            }
        }
        return added;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        Bundle args = queryArgs != null ? queryArgs : Bundle.EMPTY;
        String sortOrder = args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        if (sortOrder == null && args.containsKey(ContentResolver.QUERY_ARG_SORT_COLUMNS))
            sortOrder = ContentResolver.createSqlSortClause(args);
        String limit = args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        if (limit == null && args.containsKey(ContentResolver.QUERY_ARG_LIMIT))
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + ","
                    + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        return select(uri, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sortOrder, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs,
                          String sortOrder, String limit) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        builder.appendWhere(restriction(uri));
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Kind kind = kindOf(uri);
        if (kind.id < 0)
            return "vnd.android.cursor.dir/" + (kind.mimePrefix.isEmpty() ? "file" : kind.mimePrefix);
        try (Cursor c = db.query(TABLE, new String[]{"mime_type"}, "_id = " + kind.id, null,
                null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Needs _data; the other columns are taken from the file when not given. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        kindOf(uri);
        String path = values == null ? null : values.getAsString("_data");
        if (path == null)
            throw new IllegalArgumentException("insert needs _data: " + uri);
        ContentValues row = describe(new File(path), new ContentValues());
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.putAll(values);
        long id = db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes the matching rows and their files, as a device does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{"_data"}, where, selectionArgs, null, null,
                null)) {
            while (c.moveToNext())
                paths.add(c.getString(0));
        }
        int count = db.delete(TABLE, where, selectionArgs);
        for (String path : paths) {
            if (path != null)
                new File(path).delete();
        }
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String where(Uri uri, String selection) {
        String restriction = restriction(uri);
        if (selection == null || selection.isEmpty())
            return restriction;
        return "(" + restriction + ") AND (" + selection + ")";
    }

    /** The rows a URI names: its kind's mime types, and its row when it ends in an id. */
    private static String restriction(Uri uri) {
        Kind kind = kindOf(uri);
        String where = kind.mimePrefix.isEmpty() ? "1"
                : "mime_type LIKE " + DatabaseUtils.sqlEscapeString(kind.mimePrefix + "/%");
        return kind.id < 0 ? where : where + " AND _id = " + kind.id;
    }

    /** content://media/VOLUME/{video|images|audio}/media[/ID] or content://media/VOLUME/file[/ID]. */
    private static Kind kindOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int base;
        String prefix;
        if (segments.size() >= 3 && segments.get(2).equals("media")
                && (segments.get(1).equals("video") || segments.get(1).equals("images")
                || segments.get(1).equals("audio"))) {
            base = 3;
            prefix = segments.get(1).equals("images") ? "image" : segments.get(1);
        } else if (segments.size() >= 2 && segments.get(1).equals("file")) {
            base = 2;
            prefix = "";
        } else {
            throw new IllegalArgumentException("not a media store URI: " + uri);
        }
        if (segments.size() == base)
            return new Kind(prefix, -1);
        if (segments.size() == base + 1 && segments.get(base).matches("\\d+"))
            return new Kind(prefix, Long.parseLong(segments.get(base)));
        throw new IllegalArgumentException("not a media store URI: " + uri);
    }

    /** The columns a file gives: names, bucket, size, modification date, duration, mime type. */
    private static ContentValues describe(File file, ContentValues values) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File folder = file.getAbsoluteFile().getParentFile();
        values.put("_data", file.getAbsolutePath());
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("_display_name", name);
        if (folder != null) {
            values.put("bucket_display_name", folder.getName());
            values.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
        }
        long modified = file.exists() ? file.lastModified() : System.currentTimeMillis();
        values.put("date_modified", modified / 1000);
        values.put("_size", file.length());
        values.put("mime_type", mimeOf(file));
        if (SampleVideos.isMp4(file) && file.exists()) {
            try {
                values.put("duration", SampleVideos.durationMs(file));
            } catch (IOException e) {
                values.putNull("duration");
            }
        }
        return values;
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mov":
                return "video/quicktime";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "avi":
                return "video/avi";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
                return "audio/mpeg";
            default:
                return null;
        }
    }

    private static final class Kind {
        final String mimePrefix;
        final long id;

        Kind(String mimePrefix, long id) {
            this.mimePrefix = mimePrefix;
            this.id = id;
        }
    }
}
