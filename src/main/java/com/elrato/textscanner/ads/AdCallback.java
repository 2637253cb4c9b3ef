/*
 * Callback interface taking an event's view object and an integer ad type.
 */
package com.elrato.textscanner.ads;

public interface AdCallback {
    void onAdEvent(Object view, int adType);
}
