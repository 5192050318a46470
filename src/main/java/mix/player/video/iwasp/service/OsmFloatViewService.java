/*
 * Runs a floating overlay that is either a collapsed view or an expanded grid of videos from one
 * named store bucket, each labelled with how long ago it was modified. onStartCommand maps five
 * action strings to showing the overlay, queuing a received path, raising the new-video counter,
 * or revealing the overlay again. showFloatView builds the window once and wires listeners that
 * work on this service's package-private fields. LoadVideosTask fills mediaList off the main
 * thread, and GridAdapter binds that list. positionRunnable and autoHideRunnable run on one
 * handler, which onDestroy clears before it removes the window.
 */
package mix.player.video.iwasp.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.util.MapKeyComparator;
import mix.player.video.iwasp.util.MediaUtils;

public class OsmFloatViewService extends Service
{
    /**
     * Set by the GridAdapter constructor; rows are read through this outer field, so every adapter
     * shows the list passed to the most recent constructor.
     */
    private ArrayList<HashMap<String, String>> videoList;
    View collapseView;
    View expandedContainer;

    ImageView closeButton;
    GridView galleryGrid;

    LoadVideosTask loadTask;
    WindowManager windowManager;

    /**
     * Created when the service is constructed, so it runs on the main thread; every runnable
     * posted here can touch views directly.
     */
    final Handler handler = new Handler();
    /**
     * Set false by the visible action; while it is true, incrementNewVideoCount leaves the timers
     * alone.
     */
    boolean hidden = false;

    int newVideoCount = 1;

    /**
     * Assigned by the GridAdapter constructor and used both to inflate rows and as the Glide
     * context.
     */
    private Service gridContext;
    private String videoPath;

    View longPressView;
    boolean longPressActive = false;
    TextView newVideoCountText;
    View outsideView;
    /**
     * False while collapsed; the two collapse listeners reset it, and timers are only re-armed on
     * a new video while it is false.
     */
    boolean panelExpanded = false;

    Runnable positionRunnable , longPressRunnable, autoHideRunnable;
    /**
     * One list is reused across loads: onPreExecute clears it on the main thread, doInBackground
     * refills it, and each new adapter receives this same instance.
     */
    final ArrayList<HashMap<String, String>> mediaList = new ArrayList<>();
    /**
     * Holds milliseconds; getView divides it by 1000 to compare it with timestamps stored in
     * seconds.
     */
    long currentTime;
    /**
     * True until the first action that carries a path; after that, each load puts newVideos in
     * front of the store rows before sorting.
     */
    private boolean initialLoad = true;
    /**
     * Newest first, because each path is inserted at index 0; the list is never cleared, so every
     * later load adds all of them again.
     */
    private ArrayList<HashMap<String, String>> newVideos= new ArrayList<>();
    int pulseIndex = 1;

    View rootView;
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the handler first keeps pending runnables from running against a window that
        // has been removed.
        handler.removeCallbacksAndMessages(null);
        // rootView stays null if showFloatView never ran, so there is no window to remove.
        if(rootView != null)
            windowManager.removeView(rootView);
    }

    public IBinder onBind(Intent intent)
    {
        // The service only supports being started; returning null refuses binding.
        return null;
    }

    /**
     * Binds rows to grid cells that show a thumbnail and a relative age. The constructor writes
     * its arguments into the outer service's fields instead of fields of its own.
     */
    class GridAdapter extends BaseAdapter
    {
        final OsmFloatViewService service = OsmFloatViewService.this;
        GridAdapter(Service context ,ArrayList<HashMap<String, String>> videos)
        {
            gridContext = context;
            videoList = videos;
        }

        public int getCount()
        {
            return videoList.size();
        }

            public Object getItem(int position)
            {
                // Returns the boxed position, not the row's map.
                return Integer.valueOf(position);
            }

            public long getItemId(int position)
            {
                return position;
            }

            public View getView(final int position, View convertView, ViewGroup parent)
            {
                GridItemHolder holder = null;

                // A new cell is inflated only when no recycled view is supplied; the holder caches
                // the three child lookups on the view's tag.
                if (convertView == null)
                {
                    holder = new GridItemHolder();
                    convertView = LayoutInflater.from(gridContext).inflate(R.layout.osm_float_grid, parent, false);
                    holder.itemLayout = convertView.findViewById(R.id.view_place);
                    holder.thumbnail = convertView.findViewById(R.id.galleryImage);
                    holder.timeAgoText = convertView.findViewById(R.id.mints_ago);
                    convertView.setTag(holder);
                } else {
                    holder = (GridItemHolder)convertView.getTag();
                }

                holder.thumbnail.setId(position);


                try{
                    // Example: currentTime 1 000 000 000 ms gives 1 000 000 s, and a timestamp of
                    // 999 100 gives diff 900, which falls in the minute branch and shows 15.
                    // Integer division truncates, so 7199 s shows 1 hour.
                    long currentTimeSeconds = currentTime / 1000;
                    // If the timestamp is missing or not numeric, this throws; the empty catch
                    // then skips the text and thumbnail, so a recycled cell keeps what it showed
                    // before.
                    long videoTimestamp = Long.parseLong(videoList.get(position).get("timestamp"));
                    long diff = currentTimeSeconds - videoTimestamp;

                    if (diff > 60) {
                        if (diff <= 3600) {
                            holder.timeAgoText.setText((diff / 60) + " mints ago");
                        } else if (diff <= 86400) {
                            holder.timeAgoText.setText((diff / 3600) + " hours ago");
                        } else {
                            holder.timeAgoText.setText((diff / 86400) + " days ago");
                        }
                    } else {
                        holder.timeAgoText.setText(diff + " sec's ago");
                    }

                    // Paths containing "videoplayback" bypass Glide's disk and memory caches, so
                    // their thumbnail is decoded afresh on each bind; other files use Glide's
                    // default caching.
                    if (videoList.get(position).get("path").contains("videoplayback")) {
                        Glide.with(gridContext).load(new File(videoList.get(position).get("path"))).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.thumbnail);
                    } else {
                        Glide.with(gridContext).load(new File(videoList.get(position).get("path"))).into(holder.thumbnail);
                    }
                }
                catch (Exception e) {
                }
                // The click listener is set on every bind, so a recycled view opens its current video.
                holder.itemLayout.setOnClickListener(new OnFloatItemClickListener(this,position));

                return convertView;
            }

            class GridItemHolder {
                RelativeLayout itemLayout;
                ImageView thumbnail;
                TextView timeAgoText;

                GridItemHolder() {
                }
            }
        }

     /**
      * Loads store rows in the background. onPreExecute empties mediaList first, and onPostExecute
      * hands the filled list to a new adapter on the main thread.
      */
     class LoadVideosTask extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try{
                // Reads three columns and only the rows whose bucket display name equals the
                // literal; no sort order is requested, because the list is sorted after loading.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED , MediaStore.Video.Media.SIZE}, "bucket_display_name = \"WhatsApp Video\"", null, null);

                String path=null,time=null,size=null;
                // a row that fails is still added, then the scan goes on with the next row
                while (true) {
                    try {
                        while(cursor != null && cursor.moveToNext()){
                            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                            size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                            // Rows with any null column, or of 20480 bytes or less, are skipped: a
                            // 20 000-byte clip is left out and a 30 000-byte one is kept.
                            if(size!=null && path!=null && time!=null && Long.parseLong(size) > 20480)
                                mediaList.add(MediaUtils.createItem(null,path,time,null,size));
                        }
                    } catch (Exception e) {
                        // The values added are whatever the three variables hold at the failure:
                        // columns read before it come from this row, and later ones still hold the
                        // previous row's values or null.
                        mediaList.add(MediaUtils.createItem(null,path,time,null,size));
                        continue;
                    } catch (Throwable th) {
                        // A non-Exception throwable skips the row without adding anything;
                        // moveToNext then continues from the next row.
                        continue;
                    }
                    // Reached only when the inner loop ends normally, meaning the cursor is
                    // exhausted or null.
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
                if(!initialLoad)
                    mediaList.addAll(0,newVideos);
                Collections.sort(mediaList, new MapKeyComparator("timestamp", "dsc"));
            } catch (Throwable th){}
            return "";
        }

        protected void onPostExecute(String result)
        {
            // A new adapter is created on each load, and its constructor also resets the outer
            // gridContext and videoList fields.
            galleryGrid.setAdapter(new GridAdapter(OsmFloatViewService.this,mediaList));
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mediaList.clear();
        }
    }

        /**
         * The first call inflates the root view and adds it as a window; later calls keep that one.
         */
        public void showFloatView()
        {
            if (rootView != null)
                return;
            rootView = LayoutInflater.from(this).inflate(R.layout.layout_osm_float, null);

            // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O on, and
            // TYPE_PHONE is used on earlier releases. NOT_FOCUSABLE leaves key input to the window
            // beneath, and KEEP_SCREEN_ON keeps the display awake while the overlay is shown.
            WindowManager.LayoutParams layoutParams  = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            // With TOP|RIGHT gravity, y is measured down from the top, so the overlay starts 160
            // px below the top at the right edge.
            layoutParams.y = 160;

            windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

            // If no window manager is returned, the view is not added, but the lookups below still
            // run on the inflated view.
            if(windowManager!=null)
                windowManager.addView(rootView, layoutParams);

            collapseView = rootView.findViewById(R.id.collapse_view);
            expandedContainer = rootView.findViewById(R.id.expanded_container);
            outsideView = rootView.findViewById(R.id.outside_view);
            longPressView = rootView.findViewById(R.id.long_press_view);

            Button hideButton = rootView.findViewById(R.id.hide);
            closeButton = rootView.findViewById(R.id.close_btn);

            galleryGrid = rootView.findViewById(R.id.galleryGridView);
            ImageView backButton = rootView.findViewById(R.id.grid_close_btn);
            newVideoCountText = rootView.findViewById(R.id.new_video_count);

            hideButton.setOnClickListener(new CloseOverlayListener(this));
            closeButton.setOnClickListener(new HidePanelListener(this));
            backButton.setOnClickListener(new CloseGridListener(this));
            outsideView.setOnClickListener(new CloseGridOnOutsideClickListener(this));

            longPressRunnable = new LongPressRunnable(this);
            // positionRunnable and the touch listener below share this layoutParams object, so
            // both act on the same window; the runnable is posted to run immediately.
            positionRunnable = new WindowPulseRunnable(this, layoutParams);
            handler.postDelayed(positionRunnable, 0 );

            autoHideRunnable = new StopServiceRunnable(this);
            // The first auto-hide is armed 60 s after the overlay appears; every listener that
            // reschedules it removes the pending one first.
            handler.postDelayed(autoHideRunnable, 60000 );

            rootView.findViewById(R.id.collapse_view).setOnTouchListener(new OnFloatTouchListener(this,layoutParams));
        }

        public void incrementNewVideoCount() {
            // An instance that has not shown the overlay yet shows it first.
            showFloatView();
            // The count starts at 1 and is incremented before it is displayed, so the first call
            // shows 2.
            ++newVideoCount;
            newVideoCountText.setText(String.valueOf(newVideoCount));
            newVideoCountText.setVisibility(View.VISIBLE);

            // The timer is restarted only while the overlay shows with the panel collapsed, so a
            // hidden overlay does not have its stop delayed.
            if (!hidden && !panelExpanded) {
                handler.removeCallbacks(autoHideRunnable);
                handler.postDelayed(autoHideRunnable, 60000);
                handler.postDelayed(positionRunnable, 0);
            }
        }

        public int onStartCommand(Intent intent, int flags, int startId)
        {
            String action = intent.getAction();

            char c = 65535;
            // A switch on a String calls hashCode, so a null action throws; an unknown action
            // leaves c at 65535, matches no case and takes the default branch.
            switch (action) {
                case "action.osmfloatstart":
                    c = 0;
                    break;
                case "action.osmfloatstart2":
                    c = 1;
                    break;
                case "action.osmnewvideoaded":
                    c = 2;
                    break;
                case "action.osmnewvideoaded2":
                    c = 3;
                    break;
                case "action.osmfloatvissible":
                    c = 4;
                    break;
            }

            switch (c)
            {
                case 1:

                    // Clearing initialLoad makes every later load put newVideos in front of the
                    // store rows.
                    if (initialLoad)
                        initialLoad = false;

                    // These actions expect extras to be present; a missing "VideoPath" gives null,
                    // and then no item is queued.
                    videoPath = (String)intent.getExtras().get("VideoPath");
                    if(videoPath!=null){
                        // lastModified is in milliseconds and is stored as seconds to match the
                        // store rows. For example, 90500 ms becomes "90". A missing file reports
                        // 0.
                        // Inserted at index 0, so the latest arrival comes first.
                        newVideos.add(0,MediaUtils.createItem(null, videoPath, String.valueOf(new File(videoPath).lastModified() / 1000), null, null));
                    }

                    // This action records the path and shows the overlay without raising the
                    // counter.
                    showFloatView();
                    break;
                case 2:
                    // Raises the counter without recording any path.
                    incrementNewVideoCount();
                    break;

                case 3:

                    if (initialLoad)
                        initialLoad = false;

                    videoPath = (String)intent.getExtras().get("VideoPath");
                    if(videoPath!=null){
                        newVideos.add(0,MediaUtils.createItem(null, videoPath, String.valueOf(new File(videoPath).lastModified() / 1000), null, null));
                    }

                    // Queues the path and also raises the counter, combining the two previous
                    // actions.
                    incrementNewVideoCount();
                    break;

                case 4:
                    // Re-arms the 60 s stop and shows the overlay again, first showing it if this
                    // instance has none.
                    showFloatView();
                    handler.removeCallbacks(autoHideRunnable);
                    handler.postDelayed(autoHideRunnable,60000);
                    hidden = false;
                    collapseView.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                    break;

                case 0:
                default:
                    showFloatView();
                    break;
            }
            // With START_NOT_STICKY, a service killed with the process is not recreated until a
            // new start intent arrives.
            return START_NOT_STICKY;
        }

}
