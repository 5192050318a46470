package mix.player.video.iwasp.util;

import c.a.a.s;

class TrackerStringListener implements s.b_2<String>{
    final Tracker tracker;

    TrackerStringListener(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void a(String response) {
        // Stores each delivered response string, replacing any previous one.
        tracker.response = response;
    }

}
