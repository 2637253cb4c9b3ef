// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: there is no ad network, so
// nothing is served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
