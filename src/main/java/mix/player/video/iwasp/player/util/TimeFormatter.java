/*
 * Static helpers. One resolves a drawable from a theme attribute id, and the other turns
 * milliseconds into mm:ss, or into hh:mm:ss from one hour up, with an optional leading minus.
 */
package mix.player.video.iwasp.player.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats time into hh:mm:ss format
 */
public class TimeFormatter {
    public static Drawable getDrawable(Context context, int id) {
        return resolveDrawable(context, id, null);
    }

    private static Drawable resolveDrawable(Context context, int id, Drawable def) {
        // id is looked up as a theme attribute. The one-entry TypedArray is recycled on both
        // paths, and any failure returns null.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(new int[]{id});
        Drawable d = null;
        try {
            d = arr.getDrawable(0);
            if (d == null && def != null) d = def;
            arr.recycle();
        } catch (Throwable ignored) {
            arr.recycle();
        }
        return d;
    }
    /**
     * Formats time into hh:mm:ss format
     *
     * @param millis Time to be formatted
     * @param negative Whether to prefix the result with a minus sign
     * @return Formatted time
     */
    public static String formatTime(long millis, boolean negative) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        // Hours appear only from 3600000 ms up.
        String format = hours > 0 ? "%02d:%02d:%02d" : "%02d:%02d";

        if (hours > 0) {
            // Takes whole minutes out of total seconds and whole hours out of total minutes, e.g.
            // 3725000 ms gives 1 h, 62 min and 3725 s, which becomes 01:02:05.
            seconds -= TimeUnit.MINUTES.toSeconds(minutes);
            minutes -= TimeUnit.HOURS.toMinutes(hours);
            if (negative) format = "-" + format;

            return String.format(Locale.getDefault(), format, hours, minutes, seconds);
        } else {
            // e.g. 90000 ms gives 1 min and 90 s, which becomes 01:30.
            seconds -= TimeUnit.MINUTES.toSeconds(minutes);
            if (negative) {
                format = "-" + format;
            }
            return String.format(Locale.getDefault(), format, minutes, seconds);
        }
    }
}
