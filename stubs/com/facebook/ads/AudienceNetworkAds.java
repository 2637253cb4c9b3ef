// Stand-in for the Audience Network SDK, which is not rebuilt here: there is no ad network, so
// nothing is served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
