/*
 * Checks the settings screen, reached from the scanning screen's settings icon, against the
 * SettingDao store. Each choice made in a dialog or switch is written as a code string, and the
 * screen shows the label that matches the code. Other tests write codes straight into the store
 * and reopen the screen to read the labels back, check that reset writes the defaults only after
 * OK, and follow the share, rate and about rows. openSettings assigns the settings field on every
 * call, so it must run before a test reads that field.
 */
package com.elrato.textscanner;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;

import com.elrato.textscanner.activity.ScanningActivity;
import com.elrato.textscanner.activity.SettingActivity;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.model.SettingRecord;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ScannerTestBase {
    /**
     * Null until openSettings has run.
     */
    SettingDao settings;

    /**
     * Home is launched first, then the scanning screen is opened directly with a null intent; the
     * settings screen is the one its icon starts.
     */
    SettingActivity openSettings() {
        launchHome();
        settings = new SettingDao(app);
        ScanningActivity scanning = open(ScanningActivity.class, null);
        click(scanning, R.id.imgSetting);
        return follow(scanning, SettingActivity.class);
    }

    static String shown(SettingActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Casts to CompoundButton, so it reads check boxes and radio buttons alike.
     */
    static boolean checked(Dialog dialog, int id) {
        return ((android.widget.CompoundButton) dialog.findViewById(id)).isChecked();
    }

    @Test
    public void eachChoiceIsStoredAndShownAgain() {
        SettingActivity screen = openSettings();
        // Fresh defaults show the automatic language label and the "no" volume label.
        assertEquals(app.getString(R.string.string_automatic), shown(screen, R.id.txtLanguage));
        assertEquals(app.getString(R.string.action_no), shown(screen, R.id.txtVolume));

        click(screen, R.id.lnLanguage);
        Dialog language = shownDialog();
        assertTrue(checked(language, R.id.chkAuto));
        // Ticking English unticks automatic, so the dialog keeps a single choice.
        clickIn(language, R.id.chkEnglish);
        assertFalse(checked(language, R.id.chkAuto));
        clickIn(language, R.id.txtOKLang);
        assertFalse(language.isShowing());
        assertEquals("english", settings.getSetting().getLanguage());
        assertEquals(app.getString(R.string.english_lang), shown(screen, R.id.txtLanguage));
        click(screen, R.id.lnLanguage);
        // Vietnamese is picked and then cancelled; reopening still ticks English, and OK then
        // keeps "english" stored.
        clickIn(shownDialog(), R.id.chkVietNam);
        clickIn(shownDialog(), R.id.txtCancelLang);
        click(screen, R.id.lnLanguage);
        assertTrue(checked(shownDialog(), R.id.chkEnglish));
        clickIn(shownDialog(), R.id.txtOKLang);
        assertEquals("OK alone keeps the stored choice, not a cancelled one", "english", settings.getSetting().getLanguage());

        click(screen, R.id.lnVolume);
        Dialog volume = shownDialog();
        assertTrue(checked(volume, R.id.rdNo));
        // A volume tap stores its code and closes the dialog at once; zoom is stored as "2".
        clickIn(volume, R.id.rdZoom);
        assertFalse(volume.isShowing());
        assertEquals("2", settings.getSetting().getVolume());
        assertEquals(app.getString(R.string.action_zoom), shown(screen, R.id.txtVolume));

        Switch vibrate = screen.findViewById(R.id.swVibrate);
        // Each switch tap writes "true" or "false" straight to the store and flips the switch.
        vibrate.performClick();
        assertEquals("true", settings.getSetting().getVibrate());
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        assertEquals("false", settings.getSetting().getVibrate());
        assertFalse(vibrate.isChecked());
        Switch auto = screen.findViewById(R.id.swAuto);
        auto.performClick();
        assertEquals("true", settings.getSetting().getAuto());
        assertTrue(auto.isChecked());
    }

    @Test
    public void storedCodesShowTheirLabels() {
        openSettings();
        // Stored codes map to labels on reopen: "vietnam" shows Vietnamese, "3" exposure, "1"
        // shot, and vibrate "true" turns the switch on.
        settings.updateLanguage("vietnam");
        settings.updateVolume("3");
        settings.updateVibrate("true");
        SettingActivity screen = openSettings();
        assertEquals(app.getString(R.string.vietnamese), shown(screen, R.id.txtLanguage));
        assertEquals(app.getString(R.string.string_exposure), shown(screen, R.id.txtVolume));
        assertTrue(((Switch) screen.findViewById(R.id.swVibrate)).isChecked());
        // The volume dialog ticks the button that matches the stored code.
        click(screen, R.id.lnVolume);
        assertTrue(checked(shownDialog(), R.id.rdExposure));
        settings.updateVolume("1");
        screen = openSettings();
        assertEquals(app.getString(R.string.action_shot), shown(screen, R.id.txtVolume));
    }

    @Test
    public void resetStoresTheDefaults() {
        SettingActivity screen = openSettings();
        settings.updateLanguage("english");
        settings.updateVolume("3");
        settings.updateVibrate("true");
        // Cancel keeps the stored values; OK writes "auto", "0" and "false" and refreshes the
        // labels and switch on the same screen.
        click(screen, R.id.lnDefault);
        clickIn(shownDialog(), R.id.txtCancelExit);
        assertEquals("3", settings.getSetting().getVolume());

        click(screen, R.id.lnDefault);
        Dialog reset = shownDialog();
        clickIn(reset, R.id.txtOK);
        assertFalse(reset.isShowing());
        SettingRecord stored = settings.getSetting();
        assertEquals("auto", stored.getLanguage());
        assertEquals("0", stored.getVolume());
        assertEquals("false", stored.getVibrate());
        assertEquals(app.getString(R.string.string_automatic), shown(screen, R.id.txtLanguage));
        assertEquals(app.getString(R.string.action_no), shown(screen, R.id.txtVolume));
        assertFalse(((Switch) screen.findViewById(R.id.swVibrate)).isChecked());
    }

    @Test
    public void rowsShareRateAndAbout() {
        SettingActivity screen = openSettings();
        click(screen, R.id.lnShare);
        // Share goes through a chooser whose intent carries the app name as subject and the
        // package name as text.
        Intent share = chosen(screen);
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        click(screen, R.id.lnRate);
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()),
                shadowOf(screen).getNextStartedActivity().getData());
        // With checkActivities on, Robolectric refuses intents no installed app handles, so the
        // market link fails and the screen falls back to the web link, which the browser installed
        // here handles.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName());
        installAppFor(new Intent(Intent.ACTION_VIEW, web), "browser");
        click(screen, R.id.lnRate);
        assertEquals("no store app", web, shadowOf(screen).getNextStartedActivity().getData());
        // Turned off again so later clicks start activities without that check.
        shadowOf(app).checkActivities(false);

        click(screen, R.id.lnInfor);
        // The about row shows the same dialog as home, checked with HomeTest's helper.
        HomeTest.checkAboutDialog(screen);
        click(screen, R.id.imgBack);
        assertTrue(screen.isFinishing());
    }
}
