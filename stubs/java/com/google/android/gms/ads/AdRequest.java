// Stand-in for Google Mobile Ads' AdRequest (not served here): an empty request, built as the app builds it.
package com.google.android.gms.ads;

/** A request for one banner; it carries nothing. */
public final class AdRequest {

    /** Answer code of a load that found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds the empty request. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
