/*
 * Plain data holder for one promoted app: display name, store package name and icon address, each
 * defaulting to an empty string.
 */
package mix.player.video.iwasp.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdItem {

	public static ArrayList<AdItem> allItems = new ArrayList<AdItem>();

	String name = "";
	String packageName = "";
	/**
	 * The grid adapter passes this to NetworkImageView.setImageUrl, so it holds an image URL.
	 */
	String icon = "";

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
