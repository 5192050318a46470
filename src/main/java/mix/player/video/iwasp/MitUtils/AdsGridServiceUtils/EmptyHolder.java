/*
 * A class with no members and no behaviour of its own.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

class EmptyHolder {
}
