/*
 * Robolectric tests of the banner ads. Each screen with ads must hold an AdView as the first child
 * of its adContainer. The second test switches the shadow network on and off and lets the main
 * looper's clock run for several seconds at a time. Because loading a banner puts a new AdView
 * into the container, a new request shows up as a different view object. The test therefore
 * compares view identity: the view must stay the same while offline, change on coming online, then
 * stay put while online or after the screen is destroyed.
 */
package com.elrato.textscanner;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elrato.textscanner.activity.ContentDetailActivity;
import com.elrato.textscanner.activity.SaveTextActivity;
import com.elrato.textscanner.activity.ScanningActivity;
import com.elrato.textscanner.activity.SettingActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends ScannerTestBase {

    /**
     * The assertion message is the screen's class name, so a failure names the screen without a
     * banner.
     */
    static View banner(Activity screen) {
        View banner = ((FrameLayout) screen.findViewById(R.id.adContainer)).getChildAt(0);
        assertTrue(screen.getClass().getSimpleName(), banner instanceof AdView);
        return banner;
    }

    /**
     * Advances the paused main looper's clock, running any tasks posted for that span.
     */
    static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void eachScreenWithAdsRequestsBanner() {
        banner(launchHome());
        for (Class<? extends Activity> screen : Arrays.asList(ScanningActivity.class, SaveTextActivity.class,
                ContentDetailActivity.class, SettingActivity.class)) {
            banner(open(screen, null));
        }
    }

    @Test
    public void bannerIsRequestedAgainWhenDeviceComesOnline() {
        launchHome();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes NetworkChecker.isOnline return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<ScanningActivity> screen = Robolectric.buildActivity(ScanningActivity.class).setup();
        ScanningActivity scanning = screen.get();
        View offline = banner(scanning);
        waitSeconds(4);
        // Still the same view after four offline seconds, so no request was made.
        assertSame(offline, banner(scanning));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        waitSeconds(4);
        View online = banner(scanning);
        // A different view means a fresh banner was requested once the network returned.
        assertNotSame(offline, online);
        waitSeconds(8);
        assertSame("still online: no new request", online, banner(scanning));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitSeconds(4);
        // The network returns only after the screen is destroyed, so a destroyed screen must not
        // request again.
        screen.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        waitSeconds(4);
        assertSame("destroyed: no new request", online, banner(scanning));
    }
}
