/*
 * Shows the images held in ScanningActivity.scannedImages in a pager, lets the user crop the
 * current one, and on Scan runs on-device text recognition over every entry. An entry is either a
 * plain file path or, after cropping, a Uri string from the crop result. Each place that loads an
 * entry checks for the "file" prefix to choose the right form. Each page that yields text is
 * written to a new .txt file in an external folder and stored as a ScanRecord. After a successful
 * insert, an interstitial is requested from AdManager with a callback that opens
 * ContentDetailActivity. Settings read in onCreate decide whether each page vibrates. The
 * recognizer built in onCreate serves all scans and is released in onDestroy.
 */
package com.elrato.textscanner.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrato.textscanner.DateFormatter;
import com.elrato.textscanner.R;
import com.elrato.textscanner.adapter.ImagePagerAdapter;
import com.elrato.textscanner.ads.AdCallback;
import com.elrato.textscanner.ads.AdManager;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.imaging.ImageUtils;
import com.elrato.textscanner.model.ScanRecord;
import com.elrato.textscanner.model.SettingRecord;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ScannedImageActivity extends AppCompatActivity implements View.OnClickListener {
    Button scanButton;
    ImageView cropButton, scannedImage, backButton;
    TextRecognizer textRecognizer;
    Vibrator vibrator;
    String language = "";
    Dialog loadingDialog;
    ViewPager viewPager;
    TextView pagerText;
    ImageView thumbnail;
    ImagePagerAdapter pagerAdapter;
    SettingDao settingStore;
    ContentDao textStore;
    Dialog failDialog;
    TextView okText;
    /**
     * Horizontal scale for the pager, taken from the "scale" intent extra. A value of 0 means no
     * extra was passed, and the pager keeps its size.
     */
    float scale = 0;

    /**
     * Holds the setting string as read. Only the exact value "true" turns vibration on.
     */
    String vibrateEnabled;
    String pendingText;
    /**
     * Shared by all passes of scanText and cleared at the start of each page.
     */
    StringBuilder textBuffer = new StringBuilder();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_image);
        scanButton = findViewById(R.id.btnScanned);
        cropButton = findViewById(R.id.imgCrop);
        scannedImage = findViewById(R.id.imgScanned);
        backButton = findViewById(R.id.imgBack);
        viewPager = findViewById(R.id.viewPager);
        pagerText = findViewById(R.id.txtPager);
        thumbnail = findViewById(R.id.imgThum);

        cropButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        textStore = new ContentDao(this);
        settingStore = new SettingDao(this);
        SettingRecord setting = settingStore.getSetting();
        vibrateEnabled = setting.getVibrate();
        language = setting.getLanguage();

        if (language.equals("auto")) {
        } else if (language.equals("english")) {
        } else if (language.equals("vietnam")) {
        }

        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The pager and the counter both read ScanningActivity.scannedImages. onCreate requires
        // the list to have at least one entry, because get(0) is called just below.
        pagerAdapter = new ImagePagerAdapter(this, ScanningActivity.scannedImages);
        viewPager.setAdapter(pagerAdapter);
        pagerText.setText("1/" + ScanningActivity.scannedImages.size());
        // Decodes the first page down for a 500 by 500 target. If decoding returns null, the entry
        // is handed to the ImageView as a Uri instead.
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(ScanningActivity.scannedImages.get(0), 500, 500);
        if(bitmap != null) {
            scannedImage.setImageBitmap(bitmap);
        } else {
            scannedImage.setImageURI(Uri.parse(ScanningActivity.scannedImages.get(0)));
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("AA", position + "");
                // position counts from zero, so the counter shows it plus one: the third of five
                // pages reads "3/5".
                pagerText.setText((position + 1) + "/" + ScanningActivity.scannedImages.size());
                showThumbnail(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Only the X axis takes the passed scale and Y is set to 1. For example, 0.8 narrows the
        // pager to 80% of its width and keeps its height.
        scale = getIntent().getFloatExtra("scale", 0);
        if (scale != 0) {
            viewPager.setScaleX(scale);
            viewPager.setScaleY(1);
            Log.d("AA", "1");
        } else {
            Log.d("AA", "2");
        }
        showThumbnail(0);
        // Built once here and used for every page in scanText.
        textRecognizer = new TextRecognizer.Builder(this).build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnScanned:
                scanText();
                break;

            case R.id.imgCrop:
                // The crop library takes a Uri, so the current entry's file path is mapped to its
                // MediaStore content Uri, or to a file: Uri, first. A cropped entry already is one.
                String entry = ScanningActivity.scannedImages.get(viewPager.getCurrentItem());
                CropImage.activity(entry.startsWith("file") ? Uri.parse(entry) : getImageUri(this, new File(entry))).setMultiTouchEnabled(true).start(this);
                break;

            case R.id.imgBack:
                finish();
                // After this screen finishes, ScanningActivity is started again explicitly rather
                // than reached through the back stack.
                startActivity(new Intent(this, ScanningActivity.class));
                break;
        }
    }

    private void scanText() {
        // Each entry is handled on its own. A page with text produces its own file and record, and
        // a page without text shows its own fail dialog.
        for (int i = 0; i < ScanningActivity.scannedImages.size(); i++) {
            // When enabled, vibrates for 500 ms once per page. API 26 and above take a
            // VibrationEffect, and older versions take the plain duration.
            if (vibrateEnabled.equals("true")) { //vibrate
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

                } else {
                    vibrator.vibrate(500);
                }
            }


            try {
                // Each pass starts from an empty buffer, so each page's file and record hold only
                // that page's text.
                textBuffer.setLength(0);
                scannedImage.invalidate();
                // Recognition reads page i, decoded as onCreate decodes the first page for display;
                // a cropped page is a file: Uri string. If it can't be decoded, the exception is
                // caught and logged below.
                String page = ScanningActivity.scannedImages.get(i);
                Bitmap bmp = ImageUtils.decodeSampledBitmap(page.startsWith("file") ? Uri.parse(page).getPath() : page, 500, 500);

                // When isOperational returns false, detect is not used. This page instead shows a
                // dialog whose OK button only closes the screen.
                if (!textRecognizer.isOperational()) {
                    failDialog = new Dialog(ScannedImageActivity.this);
                    failDialog.setContentView(R.layout.dialog_scanfail);
                    okText = failDialog.findViewById(R.id.txtOK);
                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    failDialog.show();

                } else {
                    Frame frame = new Frame.Builder().setBitmap(bmp).build();
                    SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
                    // Copies the SparseArray's values into a list in index order. A null or empty
                    // result leaves the list empty, and so leaves the buffer empty too.
                    List<TextBlock> blocks = new ArrayList<>();
                    if (textBlocks != null && textBlocks.size() != 0) {
                        for (int index = 0; index < textBlocks.size(); index++) {
                            blocks.add(textBlocks.valueAt(index));
                        }
                    }
                    for (TextBlock block : blocks) {
                        if ( block != null && block.getValue() != null) {
                            // Each block's text is followed by a newline, so blocks "A" and "B"
                            // give "A\nB\n".
                            textBuffer.append(block.getValue());
                            textBuffer.append("\n");
                        }
                    }

                    // textBuffer is empty when this page gave no text.
                    if (textBuffer.toString().isEmpty()) {
                        // Here OK also reopens ScanningActivity, unlike the dialog for a
                        // recognizer that isn't operational.
                        failDialog = new Dialog(this);
                        failDialog.setContentView(R.layout.dialog_scanfail);
                        failDialog.show();
                        okText = failDialog.findViewById(R.id.txtOK);
                        okText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                startActivity(new Intent(ScannedImageActivity.this, ScanningActivity.class));
                            }
                        });

                    } else {
                        // The output folder is created under the external storage root if it
                        // doesn't exist yet.
                        File folder = new File(Environment.getExternalStorageDirectory(), "ORCSCANER");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        // The file name is the current time in milliseconds.
                        File textFile = new File(folder, System.currentTimeMillis() + ".txt");
                        writeTextFile(textBuffer.toString(), textFile.getPath());

                        ScanRecord record = new ScanRecord();
                        record.setContent(textBuffer.toString());
                        record.setTime(DateFormatter.currentTimestamp());
                        record.setPath(textFile.getPath());
                        // New records start with status "false", the same value SaveTextActivity
                        // writes back when it closes.
                        record.setStatus("false");

                        // Nothing further happens unless the insert succeeds. The detail screen
                        // receives textStore.getLastId() as read when the callback runs.
                        if (textStore.insert(record)) {
                            AdManager.showInterstitial(new AdCallback() {
                                @Override
                                public void onAdEvent(Object view, int adType) {
                                    Intent intent = new Intent(getApplicationContext(), ContentDetailActivity.class);
                                    intent.putExtra("ID", textStore.getLastId());
                                    startActivity(intent);
                                }
                            });
                        }

                }
            }} catch (Exception e) {
                // Any exception on this page, such as a failed decode, is logged, and the loop
                // goes on to the next entry.
                Log.d("LOI", e.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The recognizer serves every pass and every press of Scan, so it goes with the screen.
        textRecognizer.release();
        super.onDestroy();
    }

    /**
     * Loads the entry's thumbnail. A cropped entry is a file: Uri string, any other a file path,
     * as in ImagePagerAdapter.
     */
    private void showThumbnail(int position) {
        String path = ScanningActivity.scannedImages.get(position);
        Glide.with(this).load(path.startsWith("file") ? Uri.parse(path) : new File(path)).into(thumbnail);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop library's request code is handled. A crop that isn't RESULT_OK, or a null
        // result, leaves the list unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Log.d("result", result + "");
            if (resultCode == RESULT_OK) {
                if (result != null){
                    // Replaces the current entry in the shared list with the cropped image's URI
                    // string, then rebuilds the adapter so the pager shows it. setAdapter goes back
                    // to the first page, so the cropped page is made the current one again.
                    int current = viewPager.getCurrentItem();
                    ScanningActivity.scannedImages.set(current, result.getUri().toString());
                    pagerAdapter = new ImagePagerAdapter(this, ScanningActivity.scannedImages);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(current);
                    pagerAdapter.notifyDataSetChanged();
                    // Both views are set straight from the stored Uri string, not through Glide or
                    // decodeSampledBitmap.
                    thumbnail.setImageURI(Uri.parse(ScanningActivity.scannedImages.get(viewPager.getCurrentItem())));
                    scannedImage.setImageURI(Uri.parse(ScanningActivity.scannedImages.get(viewPager.getCurrentItem())));
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(this, ScanningActivity.class));
    }

    /**
     * Writes with the platform default charset and closes the file either way. Failures are only
     * printed; the caller goes on and stores the path anyway.
     */
    public void writeTextFile(String data, String path) {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path))) {
            writer.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the file up in MediaStore by its absolute path in the DATA column. When a row matches,
     * it builds a content Uri from that row's _ID under the external images collection. With no
     * match, an existing file is returned as a file: Uri and a missing file as null. A non-null
     * cursor is closed on both branches.
     */
    public static Uri getImageUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                // MediaStore refuses a row that names its own file path (_data), so a file that it
                // doesn't list is handed on as a file: Uri.
                return Uri.fromFile(imageFile);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns a new bitmap of the whole source, rotated by angle degrees, with filtering on. The
     * bounds follow the rotation, so turning a 400x300 image by 90 degrees gives 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
