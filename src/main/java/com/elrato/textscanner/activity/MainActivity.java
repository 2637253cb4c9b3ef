/*
 * Home screen: opens scanning directly or, after an interstitial ad, the saved-texts list, and
 * offers info, rate and share actions from the bottom bar. On first run, when the settings table
 * is empty, it inserts one default settings row. Each onCreate schedules a daily inexact alarm
 * that delivers a broadcast to RepeatNotification. While in the foreground it watches connectivity
 * and shows a no-internet dialog when no network is active, with the receiver registered in
 * onResume and removed in onPause.
 */
package com.elrato.textscanner.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrato.textscanner.R;
import com.elrato.textscanner.RepeatNotification;
import com.elrato.textscanner.ads.AdCallback;
import com.elrato.textscanner.ads.AdManager;
import com.elrato.textscanner.ads.MyBaseMainActivity;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.database.DatabaseHelper;
import com.elrato.textscanner.model.SettingRecord;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends MyBaseMainActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    LinearLayout scanButton, saveTextButton;
    BottomNavigationView bottomNav;
    Dialog infoDialog,internetDialog;
    TextView privacyPolicyView, emailView, authorView, okView, internetOkView;
    DatabaseHelper databaseHelper;
    SettingDao settingStore;

    /**
     * Built with the same request code and intent each time, so an alarm set with it replaces any
     * earlier alarm for the same intent instead of adding another.
     */
    PendingIntent repeatIntent;

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A fresh dialog is built for each broadcast, once the one built before is closed, so
            // at most one warning shows and coming online closes it.
            if (internetDialog != null) {
                internetDialog.cancel();
            }
            internetDialog = new Dialog(MainActivity.this);
            internetDialog.setContentView(R.layout.dialog_internet);
            // A null active network means no connection at all; any network reported as active
            // counts as online here.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null){
                internetDialog.show();
                internetOkView = internetDialog.findViewById(R.id.txtOK);
                internetOkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        internetDialog.cancel();
                    }
                });
            }else {
                internetDialog.cancel();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scanButton = findViewById(R.id.lnScanning);
        saveTextButton = findViewById(R.id.lnSaveText);
        bottomNav = findViewById(R.id.bottom_navigation);

        saveTextButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        bottomNav.setOnNavigationItemSelectedListener(this);

        databaseHelper = new DatabaseHelper(this);
        databaseHelper.getReadableDatabase();
        settingStore = new SettingDao(this);
        // Seeds a single defaults row when none exists; every value is stored as a string, the
        // flags as "true" or "false".
        if (settingStore.count() == 0){
            SettingRecord settingRecord = new SettingRecord();
            settingRecord.setLanguage("auto");
            settingRecord.setVibrate("false");
            settingRecord.setVolume("0");
            settingRecord.setAuto("false");
            settingStore.insert(settingRecord);
        } else {
            Log.d("MainActivity","");
        }
        //notification
        repeatIntent = PendingIntent.getBroadcast(this,0,new Intent(this,RepeatNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Runs on each onCreate, so the alarm is set again every time this screen is created, with
        // its start time recomputed from the clock.
        scheduleRepeat();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lnScanning:
                // Any exception from starting the scanner is logged and dropped, leaving the user
                // on this screen.
                try {
                    startActivity(new Intent(this, ScanningActivity.class));
                }catch (Exception e){
                    Log.d("AA", "AA");
                }
                break;
            case R.id.lnSaveText:
                // The list opens from the ad callback, so it starts only when the ad manager calls
                // onAdEvent.
                AdManager.showInterstitial(new AdCallback() {
                    @Override
                    public void onAdEvent(Object view, int adType) {
                        startActivity(new Intent(MainActivity.this, SaveTextActivity.class));
                    }
                });

                break;
            // OK button of the info dialog, whose views route their clicks to this handler.
            case R.id.txtOK:
                infoDialog.cancel();
                break;

            case R.id.txtEmail:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Recipient and subject come from string resources; the chooser lets the user pick
                // a mail app.
                emailIntent.setType("text/email");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.EmailFeedback)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_app));
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_feesback)));
                break;
            case R.id.txtAuthor:
                String url = getResources().getString(R.string.link_home);
                Intent homeIntent = new Intent(Intent.ACTION_VIEW);
                homeIntent.setData(Uri.parse(url));
                startActivity(homeIntent);
                break;
            case R.id.txtPrivacyPolicy:
                String privacyPolicyUrl = getResources().getString(R.string.link_privacy_policy);
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
                privacyPolicyIntent.setData(Uri.parse(privacyPolicyUrl));
                startActivity(privacyPolicyIntent);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.nav_info:
                infoDialog = new Dialog(this);
                infoDialog.setContentView(R.layout.dialog_info);
                privacyPolicyView = infoDialog.findViewById(R.id.txtPrivacyPolicy);
                emailView = infoDialog.findViewById(R.id.txtEmail);
                okView = infoDialog.findViewById(R.id.txtOK);
                authorView = infoDialog.findViewById(R.id.txtAuthor);
                okView.setOnClickListener(this);
                authorView.setOnClickListener(this);
                privacyPolicyView.setOnClickListener(this);
                emailView.setOnClickListener(this);
                infoDialog.show();
                break;
            case R.id.nav_rate:
                // Tries the store app's market URI first and falls back to the store's web page
                // when no activity can handle it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store as a separate task that is not kept in history, so it
                // does not sit on this app's back stack.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.nav_share1:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Only the package name goes in the shared text body.
                share.putExtra(Intent.EXTRA_TEXT, getPackageName());
                startActivity(Intent.createChooser(share, getResources().getString(R.string.choose)));
                break;
        }
        // false keeps the tapped item from being shown as selected, since each entry triggers an
        // action rather than switching pages.
        return false;
    }
    // Notification
    private void scheduleRepeat() {
        // Inexact repeating with RTC_WAKEUP lets the system batch delivery, so the notification
        // can arrive somewhat after the set time, and it wakes the device if asleep.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Today at 16:35 local time, with seconds and milliseconds taken from now; called at
        // 18:00, that time has passed, so the first alarm is tomorrow at 16:35.
        Calendar calendarAlarm = Calendar.getInstance();
        calendarAlarm.set(Calendar.HOUR_OF_DAY, 16);
        calendarAlarm.set(Calendar.MINUTE, 35);

        // Move to tomorrow if today's time has already passed
        if (calendarAlarm.getTime().compareTo(new Date()) < 0)
            calendarAlarm.add(Calendar.DAY_OF_MONTH, 1);

        //set alarm manager as every day repeat
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, repeatIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and the no-internet check runs on every resume.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver added in onResume, conditioned on bottomNav having been found in
        // onCreate.
        if (bottomNav != null){
            unregisterReceiver(networkReceiver);
        }
    }
}
