/*
 * Makes the floating window bob by reposting itself on the service's handler, each run changing
 * the shared layout params and applying them to the root view.
 */
package mix.player.video.iwasp.service;

import android.view.WindowManager;

class WindowPulseRunnable implements Runnable {
    final OsmFloatViewService service;
    final WindowManager.LayoutParams params;

    WindowPulseRunnable(OsmFloatViewService service, WindowManager.LayoutParams params) {
        this.service = service;
        this.params = params;
    }

    // Alternates the window's y position every 50 ms until the pulse count is exceeded
    public void run() {
        int MAX_PULSES = 12;
        if (service.pulseIndex <= MAX_PULSES) {
            // Odd indices give y 170 and even ones 160, so starting from index 1 there are 12
            // updates: 170, 160, and so on, ending on 160.
            if(service.pulseIndex % 2 == 0){
                params.y = 160;
            }else{
                params.y = 170;
            }
            
            service.windowManager.updateViewLayout(service.rootView, params);
            service.pulseIndex++;
            service.handler.postDelayed(this, 50);
        }else{
            // Reset to 1 so the next pulse again runs indices 1 to 12.
            service.pulseIndex = 1;
            service.handler.removeCallbacks(service.positionRunnable);
        }
    }
}
