// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
// nothing is served.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
