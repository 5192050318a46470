/*
 * Screen that shows a grid of promoted apps. onCreate creates an AdsManager, which takes this
 * activity as its listener because it implements AdsListener, then wires up the back and privacy
 * controls. onAdsReady later fills the grid from the bottom ads and makes it and its heading
 * visible.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import mix.player.video.iwasp.MitUtils.UnderlineTextView;
import mix.player.video.iwasp.R;

public class TrendingAppActivity extends AppCompatActivity implements AdsManager.AdsListener {
    RelativeLayout adsTextLayout;

    AdsManager adsManager;
	AppCompatActivity activity;
	UnderlineTextView privacyText;


    private GridView adsGrid;

    @Override
	public void onAdsReady() {
		if (adsManager.bottomAds != null) {
            adsGrid.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
			AdsGridAdapter adapter = new AdsGridAdapter(activity,
					R.layout.ads_griditem, this.adsManager.bottomAds);
			adsGrid.setAdapter(adapter);
			adsGrid.setOnItemClickListener(new GridItemClickListener(this));
		}
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trendind_app);

		activity = this;
		// The manager is created before the views are found. onAdsReady needs adsGrid and
		// adsTextLayout, and both are assigned in this method before any network response can be
		// delivered.
		adsManager = new AdsManager(activity);
		ImageView backButton = findViewById(R.id.btn_Adsback);
		RelativeLayout internetLayout = findViewById(R.id.no_internet_layout);
        adsTextLayout = findViewById(R.id.layout_adstext);
		adsGrid = findViewById(R.id.ads_gridview);
		// The offline notice shows exactly when AdPolicy reports no network, which is also when
		// the manager requests nothing.
		int state = AdPolicy.isNetworkAvailable() ? View.GONE : View.VISIBLE;
		internetLayout.setVisibility(state);
		backButton.setOnClickListener(new BackClickListener(this));
		privacyText = findViewById(R.id.privacy);
		privacyText.setOnClickListener(new PrivacyClickListener(this));

	}

}
