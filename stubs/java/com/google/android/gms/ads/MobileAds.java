// Stand-in for Google Mobile Ads' MobileAds (not served here): written from the app's one call, it starts nothing.
package com.google.android.gms.ads;

import android.content.Context;

/** Start of the ad service; the stand-in has no service to start. */
public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: the stand-in ad service needs no application id. */
    public static void initialize(Context context, String applicationId) {
    }
}
