/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package mix.player.video.iwasp.player;

interface PlayerMarker {
}
