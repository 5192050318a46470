/*
 * Holds a single public, mutable static string with an attribution text.
 */
package app.font;

public class AppAttribution {
    public static String ATTRIBUTION = "Created via - https://play.google.com/store/apps/details?id=mix.player.video.iwasp";
}
