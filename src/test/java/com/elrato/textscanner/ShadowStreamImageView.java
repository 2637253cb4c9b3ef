package com.elrato.textscanner;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's ImageDecoder can't decode the file descriptor that ImageView.setImageURI opens
 * for a file: or content: Uri; this decodes the Uri's stream instead, as ImageView did before
 * Android 9.
 */
@Implements(ImageView.class)
public class ShadowStreamImageView extends ShadowView {
    @RealObject
    private ImageView view;

    @Implementation
    protected Drawable getDrawableFromUri(Uri uri) {
        try (InputStream in = view.getContext().getContentResolver().openInputStream(uri)) {
            return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
