// Stand-in for Google Mobile Ads' AdListener (not served here): the callbacks the app's listeners override, keeping
// the app's names a(), c() and e(), with onAdLoaded() and onAdFailedToLoad(int).
package com.google.android.gms.ads;

/** Callbacks of an AdView; each does nothing unless overridden. */
public abstract class AdListener {

    public void a() {
    }

    public void c() {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    public void e() {
    }

    /** No ad was loaded; errorCode is one of AdRequest's codes. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
