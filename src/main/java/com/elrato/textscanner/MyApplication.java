/*
 * Multidex-enabled application class that starts the Audience Network ads SDK once, as the process
 * is created.
 */
package com.elrato.textscanner;

import android.support.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(getApplicationContext());
    }
}
