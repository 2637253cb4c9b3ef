/*
 * Lets the user photograph pages one at a time and hands the collected image paths to the next
 * screen. The capture button makes a fresh file under external storage and starts the camera app
 * with a content URI for it. A successful result appends that file's path to the static list and
 * replaces this screen with ScannedImageActivity. The list is static, so paths outlive this
 * activity and pile up over repeated captures until back clears them. capture() must run before
 * the result arrives, because onActivityResult reads the photoFile it set.
 */
package com.elrato.textscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.elrato.textscanner.R;
import com.elrato.textscanner.ads.MyBaseActivityWithAds;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes the pages to scan with the camera app. Each photo is written to the ORCSCANER folder and
 * its path added to scannedImages, which ScannedImageActivity pages through.
 */
public class ScanningActivity extends MyBaseActivityWithAds implements View.OnClickListener {
    /**
     * Shared across screens; grows by one path per successful capture and is emptied only by
     * onBackPressed here.
     */
    public static ArrayList<String> scannedImages = new ArrayList<>();

    /**
     * Matched in onActivityResult so that results of any other request are ignored.
     */
    static final int REQUEST_CAPTURE = 1;
    /**
     * The file the camera app was told to write; only valid between capture() and its result.
     */
    File photoFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        findViewById(R.id.btnCapture).setOnClickListener(this);
        findViewById(R.id.imgSetting).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCapture:
                capture();
                break;
            case R.id.imgSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Asks the camera app to write the photo into a new file, handed over through the
     * FileProvider.
     */
    private void capture() {
        // The mkdirs result is not checked, so an existing folder and a newly made one are treated
        // alike.
        File folder = new File(Environment.getExternalStorageDirectory(), "ORCSCANER");
        folder.mkdirs();
        // Naming by the current time in milliseconds gives each capture its own file, so earlier
        // pages are not overwritten.
        photoFile = new File(folder, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same authority is checked by the share tests, so the provider serving this URI also
        // serves shared text files.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.textscanner.ocrscanner212", photoFile));
        // Without this grant the camera app could not write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the list unchanged and keeps the user on this screen.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            scannedImages.add(photoFile.getPath());
            startActivity(new Intent(this, ScannedImageActivity.class));
            // Finishing removes this screen, so the next screen takes its place rather than
            // sitting above it.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back discards every page collected so far.
        scannedImages.clear();
        super.onBackPressed();
    }
}
