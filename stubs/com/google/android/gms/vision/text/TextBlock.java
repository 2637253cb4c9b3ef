// Stand-in for Google Play services' vision API, which the registry doesn't serve: the text
// recogniser beside it hands the work to Tesseract.
package com.google.android.gms.vision.text;

/**
 * One paragraph of recognised text.
 */
public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
