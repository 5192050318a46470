package mix.player.video.iwasp.util;

import c.a.a.s;
import c.a.a.x;

class TrackerErrorListener implements s.a_2 {
    final Tracker tracker;

    TrackerErrorListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void a(x error) {
    }
}
