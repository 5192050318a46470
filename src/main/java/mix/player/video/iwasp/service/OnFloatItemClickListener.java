/*
 * Click handler for one grid item in the floating panel. It hides the expanded panel, the outside
 * view and the root view, cancels auto-hide, and marks the service as hidden and collapsed. It
 * then opens MainActivity with that item's path in the FloatVidPath extra.
 */
package mix.player.video.iwasp.service;

import android.content.Intent;
import android.view.View;

import mix.player.video.iwasp.activity.MainActivity;

class OnFloatItemClickListener implements View.OnClickListener {
    final OsmFloatViewService.GridAdapter adapter;
    final int index;

    OnFloatItemClickListener(OsmFloatViewService.GridAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        adapter.service.expandedContainer.setVisibility(View.GONE);
        adapter.service.outsideView.setVisibility(View.GONE);
        adapter.service.rootView.setVisibility(View.GONE);
        adapter.service.handler.removeCallbacks(adapter.service.autoHideRunnable);
        adapter.service.hidden = true;
        adapter.service.panelExpanded = false;
        Intent intent = new Intent(adapter.service, MainActivity.class);
        // index must be a valid position in mediaList; that entry's path value is what gets passed
        // on.
        intent.putExtra("FloatVidPath", adapter.service.mediaList.get(index).get("path"));
        // NEW_TASK is required to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        adapter.service.startActivity(intent);
    }
}
