/*
 * Binds a list of AdItem entries to grid cells, each showing a network-loaded icon and a name.
 * getView reuses recycled cells through a ViewHolder kept in the view tag. Icons load through the
 * shared Volley ImageLoader from AppController, which caches bitmaps in memory.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import mix.player.video.iwasp.R;

public class AdsGridAdapter extends ArrayAdapter<AdItem> {
	Context context;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View v = convertView;
		if (v == null) {
			// The context must be an Activity, because the cast is how the adapter reaches a
			// layout inflater.
			LayoutInflater layoutInflater = ((Activity) this.context)
					.getLayoutInflater();
			v = layoutInflater.inflate(this.layoutRes, parent, false);
			holder = new ViewHolder();
			holder.icon = v.findViewById(R.id.appicon);
			holder.nameView = v.findViewById(R.id.txt_grid_appname);
			holder.nameView.setSelected(true);//For scrolling text
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		AdItem item = items.get(position);
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // The icon is set on every bind, reused cells included, so a recycled cell shows this
        // position's icon rather than the previous one.
        holder.icon.setImageUrl(item.getIcon(),
                imageLoader);
		holder.nameView.setText(item.getName());

		return v;
	}

	public AdsGridAdapter(Context context, int layoutRes,
			ArrayList<AdItem> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		// getView reads positions from this same list reference that is also passed to the
		// superclass.
		this.items = items;
	}

	private int layoutRes;
	ArrayList<AdItem> items = new ArrayList<AdItem>();

	private class ViewHolder {
		TextView nameView;
		NetworkImageView icon;
	}
}
