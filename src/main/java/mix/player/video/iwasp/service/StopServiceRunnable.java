/*
 * Wraps stopSelf in a Runnable so stopping the service can be posted to a handler.
 */
package mix.player.video.iwasp.service;

class StopServiceRunnable implements Runnable {
    final OsmFloatViewService service;

    StopServiceRunnable(OsmFloatViewService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
