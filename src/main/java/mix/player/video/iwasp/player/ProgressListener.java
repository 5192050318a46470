/*
 * Callback that receives a position p and a duration d as ints.
 */
package mix.player.video.iwasp.player;

interface ProgressListener {
    void onProgress(int p, int d);
}
