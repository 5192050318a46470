/*
 * Click handler for the ads grid that opens the store page of the clicked bottom ad through a
 * market URI.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final TrendingAppActivity activity;

    GridItemClickListener(TrendingAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The grid's adapter is built on bottomAds, so the clicked position indexes that same
        // list.
        final String pkg = this.activity.adsManager.bottomAds.get(position).getPackageName();
        // The URI carries the clicked package as id plus a fixed referrer string.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=" + pkg + "&&referrer=" + "mix.player.video.iwasp")));

    }
}
