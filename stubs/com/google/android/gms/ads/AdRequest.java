// Stand-in for Google Mobile Ads SDK (not served by any registry): no ad is ever filled.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad by this stand-in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
