/*
 * Shows and edits stored settings (vibrate, an auto toggle, a volume code from 0 to 3, and a
 * language code), each kept as a string in SettingDao. onResume calls refresh, which reads the
 * record, updates the labels and switches, and rebinds the switch listeners. Each change is
 * written to the store first and then refresh runs, so the screen shows what was stored. Volume,
 * language, info and reset each open a dialog built fresh on every click, and one onClick routes
 * both screen rows and dialog controls by view id.
 */
package com.elrato.textscanner.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elrato.textscanner.R;
import com.elrato.textscanner.ads.MyBaseActivityWithAds;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.model.SettingRecord;

/**
 * Acts as the click listener for its own rows and for controls inside its dialogs, so ids from
 * several layouts share one switch in onClick.
 */
public class SettingActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    Switch vibrateSwitch, autoSwitch;
    RadioButton radioNo, radioShutter, radioZoom, radioExposure;
    ImageView imageBack;
    LinearLayout layoutInfo, layoutRate, layoutShare, layoutLanguage, layoutVolume, layoutDefault;
    /**
     * Rebuilt on each info-row click; the txtOK case cancels the most recently built one.
     */
    Dialog infoDialog;

    /**
     * cancelText is shared: it holds the cancel view of whichever of the language or reset dialog
     * was opened last.
     */
    TextView privacyPolicyText, emailText, infoOkText, authorText, cancelText, langOkText, languageValueText,
            volumeValueText, defaultOkText;
    CheckBox autoCheck, vietnamCheck, englishCheck;
    /**
     * Each dialog is created again every time it opens, so these fields hold the latest instance.
     */
    Dialog languageDialog, volumeDialog, defaultDialog;
    SettingDao settingStore;
    /**
     * Starts as an empty record and is replaced by the stored one in refresh, which onResume runs
     * before the user can click anything.
     */
    SettingRecord settingsValues;
    /**
     * Pending choice in the open language dialog; showLanguageDialog seeds it with the stored
     * value and txtOKLang writes it.
     */
    String selectedLanguage = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        imageBack = findViewById(R.id.imgBack);
        layoutShare = findViewById(R.id.lnShare);
        layoutRate = findViewById(R.id.lnRate);
        layoutInfo = findViewById(R.id.lnInfor);
        layoutLanguage = findViewById(R.id.lnLanguage);
        languageValueText = findViewById(R.id.txtLanguage);

        vibrateSwitch = findViewById(R.id.swVibrate);
        layoutVolume = findViewById(R.id.lnVolume);
        volumeValueText = findViewById(R.id.txtVolume);
        layoutDefault = findViewById(R.id.lnDefault);
        autoSwitch = findViewById(R.id.swAuto);
        // Replaced in refresh by a listener that toggles the stored value; onClick has no case for
        // swAuto.
        autoSwitch.setOnClickListener(this);
        layoutDefault.setOnClickListener(this);

        layoutInfo.setOnClickListener(this);
        layoutRate.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        layoutVolume.setOnClickListener(this);

        settingStore = new SettingDao(this);
        settingsValues = new SettingRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the store each time the activity returns to the foreground, not only on
        // creation.
        refresh();
    }

    private void refresh() {
        // Each value read here goes into a String switch or an equals call, so a null one throws
        // NullPointerException.
        settingsValues = settingStore.getSetting();
        String language = settingsValues.getLanguage();
        String vibrate = settingsValues.getVibrate();
        String volume = settingsValues.getVolume();
        String auto = settingsValues.getAuto();

        // Codes "0" to "3" pick a label, for example "2" shows R.string.action_zoom; any other
        // code keeps the previous text, since there is no default branch.
        switch (volume) {
            case "0":
                volumeValueText.setText(getResources().getString(R.string.action_no));
                break;
            case "1":
                volumeValueText.setText(getResources().getString(R.string.action_shot));
                break;
            case "2":
                volumeValueText.setText(getResources().getString(R.string.action_zoom));
                break;
            case "3":
                volumeValueText.setText(getResources().getString(R.string.string_exposure));
        }

        // Only the exact strings "true" and "false" change the switch; anything else leaves its
        // current state.
        if (vibrate.equals("true")) {
            vibrateSwitch.setChecked(true);
        } else if (vibrate.equals("false")) {
            vibrateSwitch.setChecked(false);
        }

        if (auto.equals("true")) {
            autoSwitch.setChecked(true);
        } else if (auto.equals("false")) {
            autoSwitch.setChecked(false);
        }

        // The listener captures the auto value read in this call. Each click writes the opposite
        // and calls refresh, which binds a new listener with the fresh value, so the captured
        // value stays current. E.g. stored "true": a click writes "false", refresh reads "false"
        // and rebinds.
        autoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auto.equals("true")) {
                    settingStore.updateAuto("false");
                } else if (auto.equals("false")) {
                    settingStore.updateAuto("true");
                }
                refresh();
            }
        });

        // Same toggle-and-rebind pattern as the auto switch, applied to vibrate.
        vibrateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (vibrate.equals("true")) {
                    settingStore.updateVibrate("false");
                } else if (vibrate.equals("false")) {
                    settingStore.updateVibrate("true");
                }
                refresh();
            }
        });

        // Unknown language codes leave the label unchanged.
        switch (language) {
            case "auto":
                languageValueText.setText(getResources().getString(R.string.string_automatic));
                break;
            case "vietnam":
                languageValueText.setText(getResources().getString(R.string.vietnamese));
                break;
            case "english":
                languageValueText.setText(getResources().getString(R.string.english_lang));
                break;
            default:
                break;
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT, used in the rate branch, needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // Ids come from this layout and from the info, language and volume dialogs, all routed
        // through this one listener.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.lnShare:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name));
                // The shared text is only the package name, not a full store link.
                share.putExtra(Intent.EXTRA_TEXT,
                        getPackageName());
                startActivity(Intent.createChooser(share,
                        getResources().getString(R.string.choose)));
                break;

            case R.id.lnRate:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
                break;

            case R.id.lnInfor:
                infoDialog = new Dialog(this);
                infoDialog.setContentView(R.layout.dialog_info);
                privacyPolicyText = infoDialog.findViewById(R.id.txtPrivacyPolicy);
                emailText = infoDialog.findViewById(R.id.txtEmail);
                infoOkText = infoDialog.findViewById(R.id.txtOK);
                authorText = infoDialog.findViewById(R.id.txtAuthor);
                infoOkText.setOnClickListener(this);
                authorText.setOnClickListener(this);
                privacyPolicyText.setOnClickListener(this);
                emailText.setOnClickListener(this);
                infoDialog.show();
                break;

            // Reached only from the info dialog's OK; the reset dialog's view with the same id
            // gets its own listener when that dialog is built.
            case R.id.txtOK:
                infoDialog.cancel();
                break;

            case R.id.txtAuthor:
                String linkUrl = getResources().getString(R.string.link_home);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(linkUrl));
                startActivity(browserIntent);
                break;

            case R.id.txtPrivacyPolicy:
                linkUrl = getResources().getString(R.string.link_privacy_policy);
                browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(linkUrl));
                startActivity(browserIntent);
                break;

            case R.id.txtEmail:
                final String emailFeedback = getResources().getString(R.string.EmailFeedback);
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/email");
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{emailFeedback});
                email.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.feedback_app));
                startActivity(Intent.createChooser(email, getResources()
                        .getString(R.string.send_feesback)));
                break;

            case R.id.chkVietNam:
                // The three checkboxes act as a radio group: the clicked one is checked and the
                // other two cleared.
                selectLanguage(vietnamCheck, autoCheck, englishCheck, "vietnam");
                break;

            case R.id.chkEnglish:
                selectLanguage(englishCheck, autoCheck, vietnamCheck, "english");
                break;

            case R.id.chkAuto:
                selectLanguage(autoCheck, vietnamCheck, englishCheck, "auto");
                break;

            case R.id.txtOKLang:
                // Saves the value from the last checkbox click, or the stored one when none was
                // clicked, instead of reading the checkboxes.
                settingStore.updateLanguage(selectedLanguage);
                languageDialog.cancel();
                // Updates the language label on the main screen to the value just saved.
                refresh();
                break;

            // Cancel discards selectedLanguage; it is seeded again the next time the dialog opens.
            case R.id.txtCancelLang:
                languageDialog.cancel();
                break;

            case R.id.lnLanguage:
                showLanguageDialog();
                break;

            // A radio click saves at once and closes the dialog; there is no separate OK step.
            case R.id.rdNo:
                settingStore.updateVolume("0");
                volumeDialog.cancel();
                refresh();
                break;
            case R.id.rdShutter:
                settingStore.updateVolume("1");
                volumeDialog.cancel();
                refresh();
                break;
            case R.id.rdZoom:
                settingStore.updateVolume("2");
                volumeDialog.cancel();
                refresh();
                break;
            case R.id.rdExposure:
                settingStore.updateVolume("3");
                volumeDialog.cancel();
                refresh();
                break;
            case R.id.lnVolume:
                showVolumeDialog();
                break;
            case R.id.lnDefault:
                // The reset dialog uses anonymous listeners instead of this activity, so its txtOK
                // never reaches the info dialog's case.
                defaultDialog = new Dialog(this);
                defaultDialog.setContentView(R.layout.dialog_setting_default);
                defaultOkText = defaultDialog.findViewById(R.id.txtOK);
                cancelText = defaultDialog.findViewById(R.id.txtCancelExit);
                defaultOkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets volume, vibrate and language; the auto setting is not touched.
                        settingStore.updateVolume("0");
                        settingStore.updateVibrate("false");
                        settingStore.updateLanguage("auto");

                        refresh();

                        defaultDialog.cancel();
                    }
                });
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        defaultDialog.cancel();
                    }
                });
                defaultDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the radio for the code in settingsValues as last loaded by refresh; the store is not
     * read again here.
     */
    private void showVolumeDialog() {
        volumeDialog = new Dialog(this);
        volumeDialog.setContentView(R.layout.dialog_volume);
        radioNo = volumeDialog.findViewById(R.id.rdNo);
        radioShutter = volumeDialog.findViewById(R.id.rdShutter);
        radioZoom = volumeDialog.findViewById(R.id.rdZoom);
        radioExposure = volumeDialog.findViewById(R.id.rdExposure);

        radioNo.setOnClickListener(this);
        radioShutter.setOnClickListener(this);
        radioZoom.setOnClickListener(this);
        radioExposure.setOnClickListener(this);

        String currentVolume = settingsValues.getVolume();
        switch (currentVolume) {
            case "0":
                radioNo.setChecked(true);
                break;
            case "1":
                radioShutter.setChecked(true);
                break;
            case "2":
                radioZoom.setChecked(true);
                break;
            case "3":
                radioExposure.setChecked(true);
                break;
            default:
                break;
        }

        volumeDialog.show();
    }

    /**
     * Unlike the volume dialog, reads the store again before checking the box for the current
     * language and seeding selectedLanguage.
     */
    private void showLanguageDialog() {
        languageDialog = new Dialog(this);
        languageDialog.setContentView(R.layout.dialog_language);
        autoCheck = languageDialog.findViewById(R.id.chkAuto);
        englishCheck = languageDialog.findViewById(R.id.chkEnglish);
        vietnamCheck = languageDialog.findViewById(R.id.chkVietNam);
        cancelText = languageDialog.findViewById(R.id.txtCancelLang);
        langOkText = languageDialog.findViewById(R.id.txtOKLang);
        settingsValues = settingStore.getSetting();
        String currentLang = settingsValues.getLanguage();
        selectedLanguage = currentLang;

        switch (currentLang) {
            case "auto":
                autoCheck.setChecked(true);
                break;
            case "vietnam":
                vietnamCheck.setChecked(true);
                break;
            case "english":
                englishCheck.setChecked(true);
                break;
            default:
                break;
        }

        autoCheck.setOnClickListener(this);
        englishCheck.setOnClickListener(this);
        vietnamCheck.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        langOkText.setOnClickListener(this);

        languageDialog.show();
    }

    /**
     * Example: selectLanguage(englishCheck, autoCheck, vietnamCheck, "english") leaves only
     * English checked and sets selectedLanguage to "english"; nothing is saved until OK.
     */
    private void selectLanguage(CheckBox selectedBox, CheckBox unselectedBox1, CheckBox unselectedBox2, String languageName) {
        selectedBox.setChecked(true);
        unselectedBox1.setChecked(false);
        unselectedBox2.setChecked(false);
        selectedLanguage = languageName;

    }

}
