/*
 * Lists the videos of one folder, named by the "name" extra, in a grid that shows a thumbnail,
 * title and duration for each video, and supports selecting several videos to delete. onCreate
 * starts VideoLoader, which clears the shared videos list, queries MediaStore for rows in that
 * folder, keeps files larger than 20480 bytes, sorts them and installs a new VideoAdapter. The
 * adapter constructor points displayedItems at videos and resets selectedItems. toggleSelection,
 * showDeleteProgress and deleteSelected are package-level methods that change the selection; the
 * callback, listener and ticker objects built here receive this activity or the adapter.
 */
package mix.player.video.iwasp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mix.player.video.iwasp.R;
import mix.player.video.iwasp.util.ActivityTransitions;
import mix.player.video.iwasp.util.MapKeyComparator;
import mix.player.video.iwasp.util.MediaUtils;
import mix.player.video.iwasp.util.PreferenceHelper;
import mix.player.video.iwasp.util.UriPathUtils;

public class VideosGridView extends AppCompatActivity
{

	private String folderName = "";
	private Activity activity;
	private GridView gridView;
	/**
	 * Set to the videos list by the adapter constructor, toggleSelection and deleteSelected, so
	 * after loading it is the same list as videos.
	 */
	ArrayList<HashMap<String, String>> displayedItems;
	/**
	 * Replaced with a new empty list by each new VideoAdapter and by deleteSelected; items are
	 * compared by map equality.
	 */
	ArrayList<HashMap<String, String>> selectedItems;

	final ArrayList<HashMap<String, String>> videos = new ArrayList<>();

	/**
	 * Chooses one of three cell states in getView: selected overlay, plain cell with no icon, or
	 * normal cell with the video icon.
	 */
	boolean selectionMode =false;
	VideoAdapter adapter;
	ActionMode actionMode;
	Menu menu;
	private MenuItem deleteItem;
	final ActionMode.Callback actionCallback = new MultiSelectCallback(this);
	/**
	 * Created on the thread that constructs the activity, so posted tasks such as the
	 * ProgressTicker run on the main thread.
	 */
	final Handler handler = new Handler();
	private Runnable deleteTask;
	boolean refreshPending= true;

	private PreferenceHelper helper;
	AdView adView;

	/**
	 * Has no effect unless an action mode is active. For example, selecting the 3rd and then the
	 * 5th video sets the title to "2  items", and deselecting both finishes the action mode.
	 */
	final void toggleSelection(int position){
		if(actionMode != null){
			if(selectedItems.contains(videos.get(position))){
				selectedItems.remove(videos.get(position));
			}
			else{
				selectedItems.add(videos.get(position));
			}
			if(selectedItems.size() > 1)
				actionMode.setTitle(selectedItems.size() +"  items");
			else if(selectedItems.size() == 1)
				actionMode.setTitle(selectedItems.size() +"  item");
			else if(selectedItems.size() == 0)
				actionMode.finish();
			displayedItems = videos;
		}
	}
	private class VideoLoader extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Cleared on the UI thread before the background query starts adding rows.
			videos.clear(); //clear the before data before adding refreshed data
		}

		@Override
		protected String doInBackground(String... strings) {
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Video.VideoColumns.DATA,
					MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.SIZE};
			// The folder name is bound as a query argument, so only rows whose bucket name matches
			// it exactly are returned.
			Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
					+ " = ?", new String[]{String.valueOf(folderName)}, null);
			while (cursor!=null && cursor.moveToNext()) {
				String fileData = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
				String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
				// Rows missing any of the three columns are skipped.
				if(size != null && fileData != null && date != null) {
					try {
						// Keeps only files larger than 20480 bytes (20 KiB). For example, size
						// "15000" is dropped, while a size that fails to parse is kept by the
						// catch below.
						if (Long.parseLong(size) > 20480) {
							HashMap<String, String> itemsList = MediaUtils.createItem(null, fileData, date, null, size);
							videos.add(itemsList);
						}
					}catch(Exception e){
						HashMap<String, String> itemsList = MediaUtils.createItem(null, fileData, date, null, size);
						videos.add(itemsList);
					}
				}
			}
			if(cursor != null)
				cursor.close();
			// Sorted off the UI thread by the "timestamp" key with the "dsc" argument, before the
			// adapter sees the list.
			Collections.sort(videos, new MapKeyComparator("timestamp", "dsc"));
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Building the adapter repoints displayedItems at videos and replaces selectedItems
			// with a new empty list.
			adapter = new VideoAdapter(VideosGridView.this, videos, selectedItems);
			gridView.setAdapter(adapter);
		}
	}


	//=====================================================================================================================================================


	class VideoAdapter extends BaseAdapter {
		final VideosGridView grid = VideosGridView.this;
		/**
		 * Shared across getView calls, so when neither fallback yields a path the value from an
		 * earlier bind is used.
		 */
		private String videoPath;
		private Uri videoUri;

		VideoAdapter(Activity owner, ArrayList<HashMap<String, String>> items, ArrayList<HashMap<String, String>> selection)
		{
			activity = owner;
			displayedItems = items;
			selectedItems = new ArrayList<>();
		}

		public int getCount() {
			// The count comes from displayedItems, while title and duration in getView read
			// videos; both point to the same list after loading.
			return displayedItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class VideoViewHolder {
			ImageView thumbnail;
			RelativeLayout selectedOverlay;
			ImageView videoIcon;
			TextView titleView;
			TextView durationView;
		}

		public View getView(int position, View convertView, final ViewGroup parent) {
			VideoViewHolder holder;
			View vi = convertView;

			if (convertView == null) {
				holder = new VideoViewHolder();
				vi = LayoutInflater.from(activity).inflate(R.layout.videos_grid_row, parent, false);
				holder.selectedOverlay = vi.findViewById(R.id.selected_view);
				holder.thumbnail = vi.findViewById(R.id.galleryImage);
				holder.videoIcon = vi.findViewById(R.id.video_icon);
				holder.titleView = vi.findViewById(R.id.gallery_title);
				holder.durationView = vi.findViewById(R.id.video_duration_txt);
				holder.titleView.setSelected(true);
				vi.setTag(holder);
			} else {
				holder = (VideoViewHolder) vi.getTag();
			}
				// Title and duration are filled in on every bind, so a recycled view shows its own item.
				String itemPath = videos.get(position).get("path");
				// When an item has no "path", the path comes from the FloatVidPath extra, then
				// from a VIEW intent's data URI resolved through UriPathUtils, and finally from
				// that URI's raw path.
				Intent intent = getIntent();
				String floatPath = intent.getStringExtra("FloatVidPath");
				if (itemPath == null) {
					if (floatPath != null) {
						videoPath = floatPath;
					} else {
						if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
							videoUri = getIntent().getData();
							videoPath = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? UriPathUtils.getDataColumn (getApplicationContext(),videoUri): UriPathUtils.getPath(getApplicationContext(),videoUri);
						}
						if (videoPath == null) {
							videoPath = videoUri.getPath();
						}
					}
				}else{
					videoPath = itemPath;
				}
				// A retriever is opened and released for every bind, so scrolling reads the
				// metadata of each visible file again.
				MediaMetadataRetriever retriever =
						new MediaMetadataRetriever();
				String durationStr = null;
				try {
					retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
					durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (RuntimeException e) {
					// A file the decoder cannot open shows no duration, like one without it.
				}
				// The duration is in milliseconds. For example, "83000" becomes 83000 and is shown
				// as "01:23"; a missing value becomes 0 and is shown as "00:00".
				long duration = durationStr == null ? 0 : Long.parseLong(durationStr);
				Log.e("======","======"+duration);
				try { retriever.release(); } catch (IOException ignored) { } // release() declares IOException from API 29
				// The title is the last path segment, for example "clip.mp4" for
				// "/storage/movies/clip.mp4".
				holder.titleView.setText(Uri.parse(videoPath).getLastPathSegment());
				holder.durationView.setText(formatDuration(duration,true));

			holder.thumbnail.setId(position);
			if(selectionMode && selectedItems.contains(displayedItems.get(position))) {
				holder.videoIcon.setVisibility(View.GONE);
				holder.selectedOverlay.setVisibility(View.VISIBLE);
			}
			else if(selectionMode){
				holder.selectedOverlay.setVisibility(View.GONE);
				holder.videoIcon.setVisibility(View.GONE);
			}
			else{
				holder.selectedOverlay.setVisibility(View.GONE);
				holder.videoIcon.setVisibility(View.VISIBLE);
			}

			// The thumbnail path is read from displayedItems.
			itemPath = displayedItems.get(position).get("path");

			Glide.with(activity)
					.load(new File(itemPath))
					.placeholder(R.drawable.nophotos)
					.into(holder.thumbnail);

			// New listeners are attached on every bind, so a recycled view reacts for its current
			// position.
			holder.thumbnail.setOnLongClickListener(new ItemLongClickListener(this, position));
			holder.thumbnail.setOnClickListener(new ItemClickListener(this, position));
			return vi;
		}



	}

	final void hideDeleteAction() {
		// Needs menu to be set before it is called, since findItem is called on it directly.
		deleteItem = menu.findItem(R.id.action_delete);
		deleteItem.setVisible(false);
	}

	/**
	 * The dialog's maximum is the number of selected items. The ProgressTicker is posted with no
	 * delay, so it runs on the main thread after this method returns.
	 */
	final void showDeleteProgress() {

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMax(selectedItems.size());
		progressDialog.setMessage("Deleting...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.show();
		deleteTask = new ProgressTicker(this, progressDialog);
		handler.postDelayed(deleteTask,0);

	}

	final void showDeleteAction() {
		deleteItem = menu.findItem(R.id.action_delete);
		deleteItem.setVisible(true);
	}

	/**
	 * Removes the selected maps from videos by equality; for example, 3 selected out of 10 leaves
	 * 7. It then leaves selection mode, clears the selection and redraws the grid. Only the list
	 * is changed here.
	 */
	final void deleteSelected(){
		for(int i = 0; i < selectedItems.size(); i++){
			videos.remove(selectedItems.get(i));
			displayedItems = videos;
		}
		selectionMode = false;
		selectedItems = new ArrayList<>();
		adapter.notifyDataSetChanged();
		refreshPending= true;
	}
	/**
	 * Each unit is its total minus the larger units. For example, 3725000 ms gives 1 hour, 62 − 60
	 * = 2 minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05"; below an hour the format is
	 * "mm:ss".
	 */
	public String formatDuration(long millis, boolean shortForm) {
		String hms = "";
		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		if (hours > 0)
			hms = String.format(Locale.getDefault(),"%s%02d:%02d:%02d","",hours ,
					minutes - TimeUnit.HOURS.toMinutes(hours),seconds - TimeUnit.MINUTES.toSeconds(minutes));
		else
			hms = String.format(Locale.getDefault(),"%s%02d:%02d","",minutes,
					seconds - TimeUnit.MINUTES.toSeconds(minutes));
		return hms;
	}



	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing, so the caller receives RESULT_OK; the exit
		// transition is applied after finish().
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
		ActivityTransitions.exitTransition(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper is started before super.onCreate and setContentView, so it runs before the
		// layout is inflated.
		helper=new PreferenceHelper(this);
		helper.onStart(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_grid);
		// The same value is used as the screen title and as the query argument in VideoLoader.
		folderName = getIntent().getStringExtra("name");
		setTitle(folderName);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		gridView = findViewById(R.id.galleryGridView);
		// Loading starts before the ad request; the ad loads only when a network is available,
		// while the listener is always attached.
		new VideoLoader( ).execute();
		adView = findViewById(R.id.adView);
		if(isNetworkAvailable()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		adView.setAdListener(new AdLoadListener(this));
	}



	@Override
	protected void onDestroy()
	{
		// RESULT_OK is set here as well as in onBackPressed.
		setResult(RESULT_OK);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button goes through onBackPressed, so it gets the same result and
		// exit transition as the back key.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	protected void onResume() {
		super.onResume();

	}
}
