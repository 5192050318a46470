/*
 * Shows the device's videos as a grid with one cell per folder, inside the drawer layout inherited
 * from NavDrawerActivity. onCreate inflates the grid into drawerLayout and starts a FolderLoader
 * when storage permissions are already held; otherwise it requests them with code 1, and
 * onRequestPermissionsResult starts the loader on a grant or explains the need on a denial.
 * FolderLoader clears the shared folders list on the UI thread, fills and sorts it in the
 * background, then installs a new FolderAdapter over that same list. onActivityResult handles code
 * 200 by checking permissions again, reloading, and possibly starting the floating notification
 * service once, guarded by the isFirstRun preference.
 */
package mix.player.video.iwasp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.service.OsmFloatNotification;
import mix.player.video.iwasp.util.MapKeyComparator;
import mix.player.video.iwasp.util.MediaUtils;

public class VideoFolders extends NavDrawerActivity{


    /**
     * One map per folder, filled by FolderLoader and handed by reference to each FolderAdapter, so
     * clearing it also empties what the current adapter reports.
     */
    final ArrayList<HashMap<String, String>> folders = new ArrayList<>();
    /**
     * onCreate loads only while this is false, and onActivityResult reloads only while it is true.
     */
    boolean folderOpened = false;
    /**
     * Position restored with setSelection after each load, provided at least one folder was found.
     */
    int scrollPosition = 0;
    /**
     * Scans the running services and matches on the fully qualified class name; with no
     * ActivityManager it reports false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    // Folder Loader Class to load the video folders in a background thread.
    // This class implements the AsyncTask class.

    class FolderLoader extends AsyncTask<String, Void, String>
    {
        /**
         * Holds the enclosing activity as a field; onPostExecute passes this loader itself to
         * AlbumItemClickListener.
         */
        final VideoFolders outer = VideoFolders.this;
        private ProgressDialog progressDialog;    // Progress Dialog

        private FolderLoader() {}

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the list is empty before the
            // background thread starts adding to it.
            folders.clear(); //clear the before data before adding refreshed data

            progressDialog = new ProgressDialog(VideoFolders.this);

            // This dialog box cannot be destroyed by clicking anywhere in the screen
            progressDialog.setCancelable(false);
            progressDialog.show();

            // getWindow() may be null; the transparent background leaves only the progressbar
            // layout visible.
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Called after show(), once the dialog has built its own content, so the custom layout
            // replaces the default progress view.
            progressDialog.setContentView(R.layout.progressbar); // Loads a progress bar
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED};
                // The brackets close the WHERE clause so that one row is returned per folder
                String selectionCriteria = MediaStore.Video.VideoColumns.DATA + " IS NOT NULL) GROUP BY (" + MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME;
                // Because of the GROUP BY in the selection, videos spread over two folders yield
                // two rows, and the database chooses which video's DATA and DATE_MODIFIED stand
                // for each folder.
                Cursor cursor = getContentResolver().query(uri, projection, selectionCriteria, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    try {
                        String fileData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                        String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                        String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                        // The thumbnail lookup runs once per folder row; createItem gets a null
                        // size because folders have none.
                        String lastAddedMedia = MediaUtils.lookupThumbnail(getApplicationContext(), albumName);
                        HashMap<String, String> itemsList = MediaUtils.createItem(albumName, fileData, date, lastAddedMedia, null);
                        // Adds the details of the media fetched from the database and adds to an ArrayList.
                        folders.add(itemsList);
                    } catch (Throwable ignored) {
                        // skip rows that cannot be read
                    }
                }
                // A failure in the query or the sort lands in the outer catch, so the task still
                // returns and onPostExecute still runs with whatever was added.
                if (cursor != null)
                    cursor.close();
                // Orders by the "timestamp" key with the "dsc" argument before the list reaches
                // the UI thread.
                Collections.sort(folders, new MapKeyComparator("timestamp", "dsc"));
            } catch (Throwable ignored) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A new adapter is built on every load, and each one wraps the same folders list.
            folderGrid.setAdapter(new FolderAdapter(VideoFolders.this, folders));
            if (folders.size() >= 1)
                folderGrid.setSelection(scrollPosition);
            folderGrid.setOnItemClickListener(new AlbumItemClickListener(this));
            // The dialog is dismissed only after the adapter and click listener are in place.
            progressDialog.dismiss();
        }
    }

    //=====================================================================================================================================================


    //Custom Adapter Class for displaying video folders

    class FolderAdapter extends BaseAdapter
    {
        private final Activity activity;
        /**
         * Keeps the caller's list reference, so changes made to the activity's folders list show
         * through getCount and getView.
         */
        private final ArrayList<HashMap<String, String>> folders;

        FolderAdapter(Activity activity, ArrayList<HashMap<String, String>> folders)
        {
            this.activity = activity;
            this.folders = folders;
        }

        public int getCount()
        {
            return	folders.size();
        }

        public Object getItem(int position)
        {
            // Returns the position rather than the folder map; callers needing the data must index
            // the list themselves.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        // Pattern you can use to improve performance of ListViews and GridViews
        class FolderViewHolder {
            RelativeLayout container;
            ImageView thumbnail;
            TextView countView ;
            TextView titleView ;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder; // custom view holder to display the thumbnail, title, number of items
            View vi = convertView;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag is reused, which avoids repeated findViewById calls.
            if (convertView == null)
            {
                holder = new FolderViewHolder();
                vi = LayoutInflater.from(activity).inflate(R.layout.video_folders_row , parent, false);
                holder.container = vi.findViewById(R.id.view_place);
                holder.thumbnail = vi.findViewById(R.id.galleryImage);
                holder.countView = vi.findViewById(R.id.gallery_count);
                holder.titleView = vi.findViewById(R.id.gallery_title);
                vi.setTag(holder);
            } else
            {
                holder = (FolderViewHolder) vi.getTag();
            }

            // IDs are reset on every bind, so a recycled view's children carry the position they
            // currently show.
            holder.thumbnail.setId(position);
            holder.countView.setId(position);
            holder.titleView.setId(position);

            HashMap<String, String> mediaFile;
            mediaFile = folders.get(position);

            // Setting all values in the grid row
            holder.titleView.setText(mediaFile.get("album_name"));
            // countView displays the item's "date" entry.
            holder.countView.setText(mediaFile.get("date"));
            String path = mediaFile.get("path");

            // Glide loads the folder thumbnail from the file at "path" and shows the nophotos
            // drawable until it is ready.
            Glide.with(activity)
                    .load(new File(path))
                    .placeholder(R.drawable.nophotos)
                    .into(holder.thumbnail);
            return vi;
        }




    }

    private GridView folderGrid;
    /**
     * Default shared preferences; they hold the isFirstRun flag read in onCreate and cleared in
     * onActivityResult.
     */
    private SharedPreferences prefs;
    /**
     * Read once in onCreate; clearing the preference later does not change this in-memory value.
     */
    private boolean isFirstRun;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 is handled; every other result goes straight to super.
        if (requestCode == 200) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!MediaUtils.hasPermissions(this, permissions))
                ActivityCompat.requestPermissions(this, permissions, 1);
            else if (folderOpened) {
                folderLoader = new FolderLoader();
                folderLoader.execute();
                // The service starts only on a first run when it is not already running and
                // overlays are possible, which means canDrawOverlays must be true on API 23 and
                // above, while older versions always pass.
                if (isFirstRun && !isServiceRunning(OsmFloatNotification.class) && ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getApplicationContext())) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                    startService(new Intent(this, OsmFloatNotification.class));
                    // Persisting false keeps later launches from starting the service through this
                    // path.
                    prefs.edit().putBoolean("isFirstRun", false).apply();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    AdView adView;
    private FolderLoader folderLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainLay;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added at index 0 of drawerLayout, so the grid is the
        // first child and is drawn beneath the navigation drawer.
        mainLay = inflater.inflate(R.layout.video_folders_grid,null,false);

        drawerLayout.addView(mainLay, 0);
        // Marks Videos as the current drawer item, matching the nav_gallery case that only closes
        // the drawer.
        navigationView.setCheckedItem(R.id.nav_gallery);
        folderGrid = mainLay.findViewById(R.id.galleryFolderGridView);
        prefs=PreferenceManager.getDefaultSharedPreferences(this);
        isFirstRun=prefs.getBoolean("isFirstRun", true);
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both read and write storage must already be held; if either is missing, permissions are
        // requested and the load is left to onRequestPermissionsResult.
        if (!MediaUtils.hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 1);
        else if (!folderOpened) {
            folderLoader = new FolderLoader();
            folderLoader.execute();
        }
        adView = findViewById(R.id.adView);

        // An ad is requested only when a network is
        // connected or connecting. The listener is attached either way.
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new FolderAdListener(this));

    }


    /**
     * getActiveNetworkInfo returns null when no network is active, which yields false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, used by onCreate and onActivityResult, is handled.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    folderLoader = new FolderLoader();
                    // A grant starts a fresh loader without checking folderOpened.
                    folderLoader.execute();

                } else {

                    // permission denied: explain why it is needed or point to the settings
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                        builder.setTitle("Storage permission");
                        builder.setMessage("This permission is needed to play videos");
                        // The Grant button's action is left to FolderPermissionListener, and the
                        // dialog cannot be cancelled, so the button is the only way to close it.
                        builder.setPositiveButton("Grant", new FolderPermissionListener(this));
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // getButton is called after show(), because the button exists only once
                        // the dialog has been created.
                        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        buttonPositive.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);

                    }else{
                        Toast.makeText(getBaseContext(), "Permission not granted. Kindly grant permission from settings."
                                , Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
