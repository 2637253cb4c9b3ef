// Stand-in for Google Play services' vision API, which the registry doesn't serve: the text
// recogniser beside it hands the work to Tesseract.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * One image to run a detector on.
 */
public class Frame {
    private Bitmap bitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
