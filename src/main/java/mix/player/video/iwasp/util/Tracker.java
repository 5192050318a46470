package mix.player.video.iwasp.util;

/**
 * Keeps the last reply of a TrackerRequest; TrackerStringListener writes it.
 */
public class Tracker {
    String response;
}
