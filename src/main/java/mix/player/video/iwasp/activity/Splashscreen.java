/*
 * Splash activity that initializes mobile ads, sets up an ads manager, asks a remote endpoint for
 * the current version code, and plays logo animations before a delay thread takes over. The
 * version request URL is built from a base URL supplied by a loader object, and replies go to
 * separate listener classes. A static helper shows an update dialog. The storage permission result
 * with request code 100 either opens the folders screen or asks again with a rationale dialog.
 */
package mix.player.video.iwasp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.MobileAds;

import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AdsManager;
import mix.player.video.iwasp.MitUtils.AdsGridServiceUtils.AppController;
import mix.player.video.iwasp.MitUtils.LoadMakSekure;
import mix.player.video.iwasp.R;

public class Splashscreen extends Activity implements AdsManager.AdsListener{
    private TextView logoView;
    private LoadMakSekure sekureLoader;
    /**
     * Empty until onCreate fills it, so checkVersion must run after that assignment.
     */
    private String baseUrl="";

    AdsManager adsManager;
    boolean ready;
    /**
     * Static, so each call to showUpdateDialog replaces the previously referenced dialog.
     */
    private static AlertDialog updateDialog;

    public static void showUpdateDialog(Activity activity)
    {
        updateDialog = new AlertDialog.Builder(activity,R.style.MyAlertDialogStyle)
                .setTitle("New update available!").setMessage("New Update Availble to download. \nPlease Update This app to enjoy latest features.We have removed some minor bugs for you. \nThanks you.").
                        setPositiveButton("Update", new RateAppListener(activity)).setNegativeButton("Remind Me Later", new FirstLaunchDateListener()).
                        create();

        updateDialog.setCancelable(true);
        updateDialog.show();

    }

    private void startAnimations() {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        RelativeLayout layout=  findViewById(R.id.lin_lay);
        layout.clearAnimation();
        layout.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();


        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        logoView.clearAnimation();
        logoView.startAnimation(anim);
        // The delay thread starts only after the animations begin, so it runs alongside them.
        new SplashDelayThread(this).start();

    }
    Activity activity;
    Boolean flagged;
    static long launchTime;



    public void checkVersion()
    {
        // Failures while building or queuing the request are only printed, and the splash flow
        // goes on.
        try{


            String url=baseUrl+"check_version_code";
            PackageVersionRequest packageVersionRequest=new PackageVersionRequest(this,1,url,new SplashResponseListener(this),new SplashErrorListener(this));
            // The request is queued on the shared application queue, so its reply arrives later
            // through the listeners.
            AppController.getInstance().addToRequestQueue(packageVersionRequest);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onAdsReady() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit RGBA window format once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The ads SDK is initialized with the app id string resource before the ads manager is
        // created.
        MobileAds.initialize(this, getString(R.string.APP_ID));
        activity = this;
        adsManager=new AdsManager(activity );
        sekureLoader=new LoadMakSekure(activity);
        // The base URL must be set before checkVersion, which appends the endpoint name to it.
        baseUrl=sekureLoader.MitAdsService();
        checkVersion();

        // When the launch only brought an existing task to the front, the splash closes without
        // animating; by then the version check above has already been queued.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }


        logoView=findViewById(R.id.imageView);
        startAnimations();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled; other codes get just the superclass behavior.
        if (requestCode == 100) {

            Intent i;
            // An empty grantResults array, as when the request is interrupted, counts as not
            // granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                i = new Intent(this, VideoFolders.class);
            } else {
                //Permission not granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // When a rationale should be shown, a non-cancelable dialog asks again and the
                    // method returns without leaving, so the Grant listener decides what follows.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);

                    //Setting message manually and performing action on button click
                    builder.setTitle("Storage permission")
                            .setMessage("This permission is needed to play videos")
                            .setPositiveButton("Grant", new SplashPermissionListener(this));
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The button is fetched after show(), because the dialog's buttons are only
                    // reliably available once it has been shown.
                    pbutton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    return;
                }
                // Without a rationale, for example after the user chose not to be asked again, a
                // toast is shown and the folders screen still opens.
                Toast.makeText(getBaseContext(), "Permission not granted. Kindly grant permission from settings.", Toast.LENGTH_SHORT).show();
                i = new Intent(this, VideoFolders.class);
            }
            startActivity(i);
            // Finishing removes the splash from the back stack, so pressing back does not return
            // to it.
            finish();
        }
    }




}
