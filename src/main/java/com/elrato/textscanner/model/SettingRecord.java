package com.elrato.textscanner.model;

/**
 * The app's one settings row. Every value is kept as a string: language "auto", "english" or
 * "vietnam"; vibrate and auto "true" or "false"; volume "0" to "3".
 */
public class SettingRecord {
    private String language;
    private String vibrate;
    private String volume;
    private String auto;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVibrate() {
        return vibrate;
    }

    public void setVibrate(String vibrate) {
        this.vibrate = vibrate;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }
}
