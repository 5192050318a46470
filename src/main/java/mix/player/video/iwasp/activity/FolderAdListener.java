package mix.player.video.iwasp.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class FolderAdListener extends AdListener {
    final VideoFolders folders;

    FolderAdListener(VideoFolders folders) {
        this.folders = folders;
    }

    @Override
    public void e() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failed load is only logged; this listener does not change the folder screen.
        Log.e("TAG", "onAdFailedToLoad: fail");
    }

    @Override
    public void a() {
    }

    @Override
    public void c() {
    }

    @Override
    public void onAdLoaded() {
        Log.e("TAG", "onAdLoaded: loaded");
    }

}
