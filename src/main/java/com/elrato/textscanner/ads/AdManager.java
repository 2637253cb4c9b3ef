package com.elrato.textscanner.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.elrato.textscanner.R;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the app's ads: a banner in each screen's adContainer, one interstitial shown
 * between screens, and an Audience Network native ad.
 */
public class AdManager {
    public static final int AD_INTERSTITIAL = 1;

    private static InterstitialAd interstitialAd;
    private static NativeAd nativeAd;
    private static AdCallback pendingCallback;

    public static String getAppId(Context context) {
        return context.getString(R.string.admob_app_id);
    }

    public static void init(Context appContext) {
        interstitialAd = new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(appContext.getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdCallback callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) {
                    callback.onAdEvent(interstitialAd, AD_INTERSTITIAL);
                }
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public static void loadInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void loadNative(Activity activity) {
        nativeAd = new NativeAd(activity, activity.getString(R.string.facebook_native_id));
        nativeAd.loadAd();
    }

    /**
     * Puts a new banner into the activity's adContainer and requests it. A screen without that
     * container gets no banner.
     */
    public static void loadAd(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.adContainer);
        if (container == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when one has loaded and calls back once it is closed; otherwise calls
     * back at once with no ad.
     */
    public static void showInterstitial(AdCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            pendingCallback = callback;
            interstitialAd.show();
        } else {
            callback.onAdEvent(null, AD_INTERSTITIAL);
        }
    }

    public static void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        interstitialAd = null;
        pendingCallback = null;
    }
}
