/*
 * Robolectric tests of the home screen. The first launch stores the default settings once and
 * schedules a daily reminder alarm; firing that alarm posts a notification that reopens home.
 * Resuming offline shows a warning dialog. The menu opens an About dialog, rates through the store
 * app or a web page, and shares the app. Pressing back twice within two seconds leaves the app.
 * checkAboutDialog is static, so it can check the same dialog for other screens as well.
 */
package com.elrato.textscanner;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.elrato.textscanner.activity.MainActivity;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.model.SettingRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ScannerTestBase {

    @Test
    public void firstStartStoresDefaultSettingsAndSetsDailyReminder() {
        MainActivity home = launchHome();
        // Both entry rows, scanning and saved texts, are visible on the home screen.
        assertTrue(home.findViewById(R.id.lnScanning).isShown());
        assertTrue(home.findViewById(R.id.lnSaveText).isShown());

        SettingDao settings = new SettingDao(app);
        SettingRecord stored = settings.getSetting();
        assertEquals("auto", stored.getLanguage());
        assertEquals("false", stored.getVibrate());
        assertEquals("0", stored.getVolume());
        assertEquals("false", stored.getAuto());
        // The volume change is made after the first launch, so a second launch that rewrote the
        // defaults would lose it.
        settings.updateVolume("2");
        launchHome();
        // The second launch sees the existing row and inserts no other.
        assertEquals(1, settings.count());
        assertEquals("2", settings.getSetting().getVolume());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Still one alarm after two launches, so scheduling again replaces it rather than adding
        // one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Trigger is the next 16:35: launching at 17:00 schedules the following day's 16:35, 23.5
        // hours ahead, which the last two checks bound between now and one day.
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(35, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensHome() throws Exception {
        launchHome();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent directly instead of waiting for the trigger time; idle
        // then runs what it started.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 999.
        Notification notification = shadowOf(notifications).getNotification(999);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification), notification.extras.getString(Notification.EXTRA_TEXT));
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void offlineResumeShowsWarningThatOkCloses() {
        // The sticky connectivity broadcast is sent while the default shadow network is online, so
        // resuming shows no warning.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launchHome();
        idle();
        assertNull("online: no warning", org.robolectric.shadows.ShadowDialog.getLatestDialog());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next launch must show the warning.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchHome();
        idle();
        Dialog warning = shownDialog();
        assertTrue(warning.isShowing());
        clickIn(warning, R.id.txtOK);
        assertFalse(warning.isShowing());
    }

    @Test
    public void infoOpensAboutDialogWithItsLinks() {
        MainActivity home = launchHome();
        click(home, R.id.nav_info);
        checkAboutDialog(home);
    }

    /**
     * The About dialog of the given screen: e-mail feedback, author page, privacy policy, OK.
     */
    static void checkAboutDialog(Activity screen) {
        Dialog about = shownDialog();
        assertTrue(about.isShowing());

        clickIn(about, R.id.txtEmail);
        // The feedback mail goes out through a chooser; chosen returns the intent it wraps.
        Intent email = chosen(screen);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{screen.getString(R.string.EmailFeedback)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(screen.getString(R.string.feedback_app), email.getStringExtra(Intent.EXTRA_SUBJECT));

        clickIn(about, R.id.txtAuthor);
        // The author and privacy links each start a view of the URI from the string resources.
        assertEquals(Uri.parse(screen.getString(R.string.link_home)), shadowOf(screen).getNextStartedActivity().getData());
        clickIn(about, R.id.txtPrivacyPolicy);
        assertEquals(Uri.parse(screen.getString(R.string.link_privacy_policy)),
                shadowOf(screen).getNextStartedActivity().getData());

        clickIn(about, R.id.txtOK);
        assertFalse(about.isShowing());
    }

    @Test
    public void rateOpensStoreOrElseWebPage() {
        // With activity checking on, starting an intent that no installed app handles fails, which
        // forces the fallback.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        // Only a browser is installed, so rating opens the web page.
        installAppFor(new Intent(Intent.ACTION_VIEW, web), "browser");
        MainActivity home = launchHome();

        click(home, R.id.nav_rate);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());

        Uri store = Uri.parse("market://details?id=" + app.getPackageName());
        // Once a store app is installed, rating opens the market URI instead.
        installAppFor(new Intent(Intent.ACTION_VIEW, store), "store");
        click(home, R.id.nav_rate);
        assertEquals(store, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsAppNameAndPackage() {
        MainActivity home = launchHome();
        click(home, R.id.nav_share1);
        Intent share = chosen(home);
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the package name.
        assertEquals("com.elrato.textscanner", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity home = launchHome();
        home.onBackPressed();
        // The first press only shows a toast and keeps the screen.
        assertEquals("Press again to exit", toast());
        assertFalse(home.isFinishing());

        // 2100 ms exceeds the two-second window, so the next press counts as a first press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse("the first press has expired", home.isFinishing());
        home.onBackPressed();
        // This press comes within two seconds of the previous one, so the screen finishes.
        assertTrue(home.isFinishing());
    }
}
