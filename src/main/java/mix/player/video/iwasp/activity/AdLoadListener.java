/*
 * Receives ad load callbacks for the videos grid and only logs whether an ad loaded or failed; the
 * other overridden callbacks do nothing.
 */
package mix.player.video.iwasp.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener
{
    final VideosGridView grid;

    @Override
    public void a()
    {
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // The error code is not included in the logged message.
        Log.e("TAG", "onAdFailedToLoad: fail");
    }

    @Override
    public void c()
    {
    }

    @Override
    public void onAdLoaded()
    {
        Log.e("TAG", "onAdLoaded: loaded");
    }

    @Override
    public void e()
    {
    }

    AdLoadListener(VideosGridView grid)
    {
        super();
        this.grid = grid;
    }
}
