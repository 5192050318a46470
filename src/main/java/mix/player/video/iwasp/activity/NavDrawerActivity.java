package mix.player.video.iwasp.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AdsManager;
import mix.player.video.iwasp.util.PreferenceHelper;
import app.font.FontSpan;

/**
 * Drawer screen that also receives navigation item clicks and ad-ready callbacks.
 */
public class NavDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdsManager.AdsListener {
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    Activity activity;
    PreferenceHelper preferenceHelper;
    AdsManager adsGridHelper;
    /**
     * The method to set font style and font family to the menu item
     */
    private void applyCharterFont(MenuItem mi) {
        // Loads the font on every call; createFromAsset throws if Charter.ttf is not in assets.
        Typeface font = Typeface.createFromAsset(getAssets(), "Charter.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        CharacterStyle span = new FontSpan("", font);
        // The span covers the whole title. INCLUSIVE_INCLUSIVE means text later inserted at either
        // end also gets the font.
        mNewTitle.setSpan(span, 0, mNewTitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);

    }

    /**
     * Applies the menu font to the drawer items and sets the ad-labelled titles
     */
    private void setupDrawerItems() {

        // Looked up by position, so reordering the menu changes which items get the font.
        applyCharterFont(navigationView.getMenu().getItem(0));
        applyCharterFont(navigationView.getMenu().getItem(1));


        applyCharterFont(navigationView.getMenu().findItem(R.id.nav_share));
        applyCharterFont(navigationView.getMenu().findItem(R.id.nav_privacy));
        applyCharterFont(navigationView.getMenu().findItem(R.id.nav_retus));
        SpannableString styledString =
                new SpannableString("Trending App" + "<font color='#EE0000'>(Ads)</font>");
        styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, styledString.length(), 0);
        // setTitle returns the item, so the font is applied over the HTML-rendered title with its
        // red "(Ads)" label.
        applyCharterFont(navigationView.getMenu().findItem(R.id.nav_Trending).setTitle(Html.fromHtml("Trending App"
                + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>")));

        SpannableString hotAppString =
                new SpannableString("Hot App" + "<font color='#EE0000'>(Ads)</font>");
        styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, hotAppString.length(), 0);
        applyCharterFont(navigationView.getMenu().findItem(R.id.nav_hot_apps).setTitle(Html.fromHtml("Hot App"
                + "&nbsp;&nbsp;" + "<font color='#EE0000'>(Ads)</font>")));


    }

    private void setupNavListener() {
        // A NavigationView keeps only one selection listener, so this replaces any listener set
        // before it.
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.nav_gallery) {
            drawerLayout.closeDrawers();
        }
        // Returning true marks the item as handled for every id, not just nav_gallery.
        return true;
    }

    @Override
    public void onAdsReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        preferenceHelper = new PreferenceHelper(this);
        preferenceHelper.onStop(this);
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, or those lookups find no views.
        setContentView(R.layout.nav_activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, 0, 0);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Set behavior of Navigation drawer
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Needs navigationView assigned first, since every menu lookup goes through it.
        setupDrawerItems();
        // Called after setNavigationItemSelectedListener(this) above, so this listener is the one
        // that stays in place.
        setupNavListener();
        activity = this;
        adsGridHelper = new AdsManager(activity);

    }


}
