/*
 * Loads a native library once per class and exposes a native method whose result AdsManager uses
 * as the ad service base URL.
 */
package mix.player.video.iwasp.MitUtils;

import android.content.Context;

public class LoadMakSekure
{
	Context context;
    static {
        System.loadLibrary("MakSekure");
    }
	public LoadMakSekure(Context context)
	{
		this.context = context;
	}
	
	public native String MitAdsService();
	
}
