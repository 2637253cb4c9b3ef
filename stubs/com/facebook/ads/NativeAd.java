// Stand-in for the Audience Network SDK, which is not rebuilt here: there is no ad network, so a
// native ad request never fills.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
