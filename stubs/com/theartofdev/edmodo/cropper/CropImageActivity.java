// Stand-in for the Android Image Cropper library's crop screen, which the registry doesn't serve:
// it shows the image, the user drags a rectangle on it, and Crop writes that part to a PNG file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the source Uri into a bitmap, shows it in a CropView above a Crop button, and on Crop
 * returns the Uri of a PNG copy of the dragged part, or finishes at once when the image can't be
 * read. Unlike the library's crop screen, which shows a crop window that the user resizes by its
 * edges and corners, this stub has no handles: each new touch starts a fresh rectangle at the
 * finger's down point, and the finger's latest position sets the opposite corner.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.d("CropImageActivity", "Can't read " + source, e);
        }
        if (bitmap == null) {
            finish();
            return;
        }

        cropView = new CropView(this);
        cropView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cropView.setImageBitmap(bitmap);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Writes the chosen part of the image (all of it when nothing was dragged) to a PNG file in the
     * cache folder and returns that file's Uri.
     */
    private void crop() {
        Rect area = cropView.getCropArea(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d("CropImageActivity", "Can't write " + file, e);
            return;
        }
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Shows the image and the rectangle dragged on it.
     */
    static class CropView extends ImageView {
        private final Paint paint = new Paint();
        private float startX, startY, endX, endY;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            }
            endX = event.getX();
            endY = event.getY();
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY), paint);
        }

        /**
         * The dragged rectangle in the image's pixels, kept inside the image; the whole image when
         * the rectangle is empty.
         */
        Rect getCropArea(int width, int height) {
            Matrix toImage = new Matrix();
            getImageMatrix().invert(toImage);
            float[] points = {startX - getPaddingLeft(), startY - getPaddingTop(),
                    endX - getPaddingLeft(), endY - getPaddingTop()};
            toImage.mapPoints(points);
            Rect area = new Rect(
                    clamp(Math.min(points[0], points[2]), width), clamp(Math.min(points[1], points[3]), height),
                    clamp(Math.max(points[0], points[2]), width), clamp(Math.max(points[1], points[3]), height));
            return area.isEmpty() ? new Rect(0, 0, width, height) : area;
        }

        private static int clamp(float value, int max) {
            return Math.max(0, Math.min(max, Math.round(value)));
        }
    }
}
