package com.elrato.textscanner.ads;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Base activity that loads an ad once its layout is set and polls connectivity to retry the load.
 */
public abstract class MyBaseActivityWithAds extends AppCompatActivity {

    protected boolean adsEnabled = true;
    protected Handler handler = new Handler();
    boolean wasOnline = false;

    // Re-checks connectivity every 4 seconds and loads the ad once the device comes online
    Runnable adChecker = new Runnable() {
        @Override
        public void run() {
            // An ad loads on each change from offline to online.
            if (!wasOnline && NetworkChecker.isOnline(getApplicationContext())) {
                AdManager.loadAd(MyBaseActivityWithAds.this);
            }

            wasOnline = NetworkChecker.isOnline(getApplicationContext());
            // Reschedules itself, and the loop only stops when the handler's callbacks are
            // removed: on leaving by Back, or when the activity is destroyed.
            handler.postDelayed(adChecker, 4000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // adsEnabled is read here, so a subclass must change it before calling setContentView.
        if (adsEnabled) {
            AdManager.loadAd(this);

            if (NetworkChecker.isOnline(getApplicationContext()))
                wasOnline = true;
            handler.post(adChecker);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(adChecker);
        super.onDestroy();
    }

    private boolean exitPending = false;

    @Override
    public void onBackPressed() {
        // Leaving cancels the adChecker loop and every other callback queued on this handler; a
        // first press on the main activity, which stays, keeps them.
        // Only the main activity needs a second back press within 2000 ms to exit.
        if (this instanceof MyBaseMainActivity) {
            if (exitPending) {
                handler.removeCallbacksAndMessages(null);
                AdManager.release();
                super.onBackPressed();
            } else {
                exitPending = true;
                Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
                // A separate Handler keeps this reset timer from being cancelled by the leaving
                // press's removeCallbacksAndMessages.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        }
    }
}
