// Stand-in for the device's media decoder, for Robolectric: reads an MP4's duration from the file itself (its
// moov/mvhd box) and tells Robolectric's MediaPlayer and MediaMetadataRetriever shadows that duration, so that the
// player and the grid see each sample video's real length.
package standin;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registers MP4 files with Robolectric's shadows under the keys the app opens them by: the plain
 * path, "file://" + path and Uri.fromFile(file). The shadows forget them after each test, so
 * register again in each test.
 */
public final class SampleVideos {

    private SampleVideos() {
    }

    /**
     * Registers every MP4 (also .m4v, .mov, .3gp) under folder and its subfolders.
     *
     * @return each registered file's absolute path and duration in milliseconds, in path order
     */
    public static Map<String, Long> registerAll(File folder) throws IOException {
        Map<String, Long> durations = new LinkedHashMap<>();
        File[] files = folder.listFiles();
        if (files == null)
            throw new IOException("not a folder: " + folder);
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory())
                durations.putAll(registerAll(file));
            else if (isMp4(file))
                durations.put(file.getAbsolutePath(), register(file));
        }
        return durations;
    }

    /**
     * Registers one file and, when given, other keys it is opened by (e.g. a content URI).
     *
     * @return its duration in milliseconds, as the file gives it
     */
    public static long register(File file, String... alsoAs) throws IOException {
        long ms = durationMs(file);
        String path = file.getAbsolutePath();
        String[] keys = {path, "file://" + path, Uri.fromFile(file).toString()};
        for (String key : keys)
            tell(key, ms);
        for (String key : alsoAs)
            tell(key, ms);
        return ms;
    }

    /** Reads the duration of an MP4 from its movie header (mvhd, version 0 or 1). */
    public static long durationMs(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long[] moov = findBox(in, 0, in.length(), "moov");
            if (moov == null)
                throw new IOException("no moov box: " + file);
            long[] mvhd = findBox(in, moov[0], moov[1], "mvhd");
            if (mvhd == null)
                throw new IOException("no mvhd box: " + file);
            in.seek(mvhd[0]);
            int version = in.readUnsignedByte();
            in.skipBytes(3);
            long timescale;
            long duration;
            if (version == 1) {
                in.skipBytes(16);
                timescale = in.readInt() & 0xFFFFFFFFL;
                duration = in.readLong();
            } else {
                in.skipBytes(8);
                timescale = in.readInt() & 0xFFFFFFFFL;
                duration = in.readInt() & 0xFFFFFFFFL;
            }
            if (timescale == 0)
                throw new IOException("mvhd timescale 0: " + file);
            return duration / timescale * 1000 + duration % timescale * 1000 / timescale;
        }
    }

    static boolean isMp4(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".mp4") || name.endsWith(".m4v") || name.endsWith(".mov")
                || name.endsWith(".3gp");
    }

    private static void tell(String key, long ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(key),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
    }

    /** Finds a box of the given type among the boxes in [start, end): {content start, content end}. */
    private static long[] findBox(RandomAccessFile in, long start, long end, String type)
            throws IOException {
        byte[] name = new byte[4];
        long at = start;
        while (at + 8 <= end) {
            in.seek(at);
            long size = in.readInt() & 0xFFFFFFFFL;
            in.readFully(name);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < header || at + size > end)
                throw new IOException("bad box size at " + at);
            if (type.equals(new String(name, StandardCharsets.ISO_8859_1)))
                return new long[]{at + header, at + size};
            at += size;
        }
        return null;
    }
}
