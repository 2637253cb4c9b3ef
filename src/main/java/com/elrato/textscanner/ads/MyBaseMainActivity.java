/*
 * On creation, initializes MobileAds with AdManager's app id, then initializes AdManager and
 * preloads interstitial and native ads; on destroy, releases AdManager before the base class
 * cleanup.
 */
package com.elrato.textscanner.ads;

import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;

public abstract class MyBaseMainActivity extends MyBaseActivityWithAds {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, AdManager.getAppId(getApplicationContext()));
        AdManager.init(getApplicationContext());
        AdManager.loadInterstitial(this);
        AdManager.loadNative(this);
    }

    @Override
    protected void onDestroy() {
        AdManager.release();
        super.onDestroy();
    }
}
