/*
 * Maps each navigation drawer selection of the host activity to an action. Privacy opens the
 * privacy URL only when AdPolicy.isAllowed() is true, Hot Apps opens the store page of the first
 * entry in the host's topAds list, Share sends the attribution text through a chooser, and the
 * remaining ids rate the app or open the trending screen. Recognised ids then close the host's
 * drawers. Unknown ids return early and leave the drawer open. The method returns true in every
 * case, so NavigationView shows the item as selected.
 */
package mix.player.video.iwasp.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import app.font.AppAttribution;
import mix.player.video.iwasp.MitUtils.AppRateUtils;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AdPolicy;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import mix.player.video.iwasp.R;

class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Supplies string resources, startActivity, the adsGridHelper ad list and the drawerLayout
     * that is closed after each recognised item.
     */
    final NavDrawerActivity host;

    NavigationItemListener(NavDrawerActivity host) {
        this.host = host;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.nav_privacy:
                if(AdPolicy.isAllowed()) {
                    String url = host.getString(R.string.privacy_url);
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    host.startActivity(i);
                }
                break;

            case R.id.nav_hot_apps:
                // Only the first top ad is used, and the size check keeps get(0) from throwing on
                // an empty list.
                if(host.adsGridHelper.topAds.size() > 0){
                    String packageName = host.adsGridHelper.topAds.get(0).getPackageName();
                    host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&&referrer=mix.player.video.iwasp")));
                }else{
                    Toast.makeText(host.getApplicationContext(), "Hot App not available now", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.nav_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppAttribution.ATTRIBUTION);
                // Any exception from starting the chooser is printed and swallowed, so the drawer
                // is still closed afterwards.
                try {
                    host.startActivity(Intent.createChooser(shareIntent, "Share App"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nav_retus:
                AppRateUtils.rateUs(host);
                break;

            case R.id.nav_Trending:
                host.startActivity(new Intent(host, TrendingAppActivity.class));
                break;

            // Videos is this screen already: it only closes the drawer.
            case R.id.nav_gallery:
                break;

            // Returns before closeDrawers, so an unrecognised id leaves the drawer open.
            default:
                return true;
        }

        host.drawerLayout.closeDrawers();
        return true;
    }
}
