/*
 * Covers the path from photo to stored text: the scanning screen asks for a camera photo, the base
 * class's takePhoto plays the camera, and the page screen lists the photos collected in the static
 * ScanningActivity.scannedImages. The tests follow that path to check where photos are written,
 * the pager's page count, cropping the current page through CropImageActivity, and the scan button
 * that recognises text, stores a record and a text file, and opens the detail screen. Because
 * scannedImages is static, a photo taken after going back from the page screen joins the same
 * list, which twoPages relies on. Glide loads some images off the main thread, so loaded polls for
 * them.
 */
package com.elrato.textscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrato.textscanner.activity.ContentDetailActivity;
import com.elrato.textscanner.activity.ScannedImageActivity;
import com.elrato.textscanner.activity.ScanningActivity;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.model.ScanRecord;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends ScannerTestBase {

    /**
     * Reaches the scanning screen through the home screen's scanning entry.
     */
    ScanningActivity openScanning() {
        Activity home = launchHome();
        click(home, R.id.lnScanning);
        return follow(home, ScanningActivity.class);
    }

    /**
     * Once the photo result arrives, the scanning screen finishes and starts the page screen,
     * which is opened here.
     */
    ScannedImageActivity scanPage(byte[] image) throws Exception {
        ScanningActivity scanning = openScanning();
        takePhoto(scanning, image);
        assertTrue(scanning.isFinishing());
        return follow(scanning, ScannedImageActivity.class);
    }

    /**
     * Takes two photos; the first page screen is destroyed, as Android does, before the second.
     */
    ScannedImageActivity twoPages(byte[] first, byte[] second) throws Exception {
        ScanningActivity scanning = openScanning();
        takePhoto(scanning, first);
        ActivityController<ScannedImageActivity> one = Robolectric.buildActivity(
                ScannedImageActivity.class, shadowOf(scanning).getNextStartedActivity()).setup();
        click(one.get(), R.id.imgBack);
        one.pause().stop().destroy();
        // The new scanning screen comes from the intent that back started, so the second photo is
        // added to the first in scannedImages and the returned page screen holds two pages.
        ScanningActivity again = follow(one.get(), ScanningActivity.class);
        takePhoto(again, second);
        return follow(again, ScannedImageActivity.class);
    }

    /**
     * Fails unless the view has a drawable and casts it to BitmapDrawable, so it only suits views
     * set directly from a bitmap.
     */
    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * The drawable that Glide loads into the view on its own threads, once it is there.
     */
    static Drawable loaded(ImageView view) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, running the main looper each round
        // so Glide's posted result is delivered; if nothing arrives it returns null and leaves the
        // check to the caller.
        for (int wait = 0; wait < 200 && view.getDrawable() == null; wait++) {
            Thread.sleep(25);
            idle();
        }
        return view.getDrawable();
    }

    @Test
    public void photoTakenIsAddedAndShown() throws Exception {
        ScanningActivity scanning = openScanning();
        takePhoto(scanning, printedPage());
        // Kept as a controller so the page screen can be destroyed after back, as twoPages does.
        ActivityController<ScannedImageActivity> firstScreen = Robolectric.buildActivity(
                ScannedImageActivity.class, shadowOf(scanning).getNextStartedActivity()).setup();
        ScannedImageActivity pages = firstScreen.get();
        assertEquals(1, ScanningActivity.scannedImages.size());
        File photo = new File(ScanningActivity.scannedImages.get(0));
        // The photo is written inside the ORCSCANER folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ORCSCANER"), photo.getParentFile());
        assertEquals("1/1", text(pages.getWindow().getDecorView(), R.id.txtPager));
        Bitmap page = shown((ImageView) pages.findViewById(R.id.imgScanned));
        // The main view shows the photo at its own pixel size, 560 by 240 for the printed page.
        assertEquals(560, page.getWidth());
        assertEquals(240, page.getHeight());
        assertNotNull(loaded((ImageView) pages.findViewById(R.id.imgThum)));

        click(pages, R.id.imgBack);
        assertTrue(pages.isFinishing());
        firstScreen.pause().stop().destroy();
        ScanningActivity again = follow(pages, ScanningActivity.class);
        // A blank second photo makes the new page screen count two pages while it shows the first,
        // hence "1/2".
        takePhoto(again, blankPage(100, 100));
        ScannedImageActivity twoPages = follow(again, ScannedImageActivity.class);
        assertEquals("1/2", text(twoPages.getWindow().getDecorView(), R.id.txtPager));
    }

    @Test
    public void cropKeepsTheDraggedPartOfTheCurrentPage() throws Exception {
        ScannedImageActivity pages = twoPages(blankPage(400, 300), printedPage());
        ViewPager pager = pages.findViewById(R.id.viewPager);
        ImageView thumbnail = pages.findViewById(R.id.imgThum);
        // Page 0 is blank and page 1 is printed; the pager moves to page 1 first, because crop
        // acts on the current page.
        pager.setCurrentItem(1);
        idle();
        click(pages, R.id.imgCrop);
        Intent cropRequest = shadowOf(pages).getNextStartedActivity();
        // Opens the cropper with the intent the page screen sent, since Robolectric does not start
        // it by itself.
        CropImageActivity crop = open(CropImageActivity.class, cropRequest);

        ViewGroup layout = (ViewGroup) crop.findViewById(android.R.id.content);
        // The crop layout is read by child position: child 0 is the crop image view, and clicking
        // child 1 finishes the crop.
        ViewGroup cropScreen = (ViewGroup) layout.getChildAt(0);
        ImageView cropView = (ImageView) cropScreen.getChildAt(0);
        // Corners of the image's top half in image pixels; mapping them through the view's image
        // matrix turns them into screen points for the drag.
        float[] topHalf = {0, 0, 560, 120};
        cropView.getImageMatrix().mapPoints(topHalf);
        long now = SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, topHalf[0], topHalf[1], 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, topHalf[2], topHalf[3], 0));
        cropView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, topHalf[2], topHalf[3], 0));
        cropScreen.getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop result back to the page screen, as the system does when the cropper
        // finishes.
        shadowOf(pages).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();

        // The crop replaces entry 1 of scannedImages with a file: Uri string while the pager stays
        // on page 2.
        assertTrue(ScanningActivity.scannedImages.get(1).startsWith("file:"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(pages.getWindow().getDecorView(), R.id.txtPager));
        Bitmap cropped = shown((ImageView) pages.findViewById(R.id.imgScanned));
        // A tolerance of two pixels allows for rounding when touch points are mapped back to image
        // pixels.
        assertEquals(560, cropped.getWidth(), 2);
        assertEquals(120, cropped.getHeight(), 2);
        View currentPage = null;
        // Finds the page on screen by matching a child's left edge to the pager's scroll offset
        // rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                currentPage = pager.getChildAt(i);
            }
        }
        Drawable page = loaded((ImageView) currentPage.findViewById(R.id.img_pager_item));
        // Glide may scale the image, so only the aspect ratio is compared: 560 / 120 is about
        // 4.67, within 0.1.
        assertEquals(560 / 120f, page.getIntrinsicWidth() / (float) page.getIntrinsicHeight(), 0.1);

        // Moving to another page and back must reload the thumbnail each time.
        pager.setCurrentItem(0);
        idle();
        assertNotNull(loaded(thumbnail));
        pager.setCurrentItem(1);
        idle();
        assertNotNull(loaded(thumbnail));

        click(pages, R.id.btnScanned);
        ContentDetailActivity detail = follow(pages, ContentDetailActivity.class);
        // Only the first line is recognised, because the crop kept just the top half of the
        // printed page.
        assertEquals("Printed page one", text(detail.getWindow().getDecorView(), R.id.txtContent));
    }

    @Test
    public void scanTextStoresFileAndRecordThenOpensIt() throws Exception {
        launchHome();
        // With vibrate stored as "true", a successful scan must vibrate for 500 ms.
        new SettingDao(app).updateVibrate("true");
        ScannedImageActivity pages = scanPage(printedPage());
        click(pages, R.id.btnScanned);

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        ContentDetailActivity detail = follow(pages, ContentDetailActivity.class);
        ScanRecord record = new ContentDao(app).getById(detail.getIntent().getIntExtra("ID", 0));
        // The stored content ends in a newline that the detail screen does not show, as the last
        // assertion expects.
        assertEquals("Printed page one\nSecond paragraph\n", record.getContent());
        assertEquals("false", record.getStatus());
        File file = new File(record.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ORCSCANER"), file.getParentFile());
        // The text file is named with digits only plus .txt, and holds exactly the record's
        // content.
        assertTrue(file.getName().matches("\\d+\\.txt"));
        assertEquals(record.getContent(), new String(Files.readAllBytes(file.toPath())));
        assertEquals("Printed page one\nSecond paragraph", text(detail.getWindow().getDecorView(), R.id.txtContent));
    }

    @Test
    public void eachPressScansEveryPageOnce() throws Exception {
        ScannedImageActivity pages = twoPages(blankPage(400, 300), printedPage());
        // The blank page yields no text and no record, so each press stores one record from the
        // printed page: two presses give two records, not one and not four.
        click(pages, R.id.btnScanned);
        click(pages, R.id.btnScanned);
        List<ScanRecord> records = new ContentDao(app).getAll();
        assertEquals(2, records.size());
        for (ScanRecord record : records) {
            assertEquals("Printed page one\nSecond paragraph\n", record.getContent());
        }
    }

    @Test
    public void pageWithoutTextShowsScanFail() throws Exception {
        // A page with no text shows the fail dialog, stores no record and does not vibrate.
        ScannedImageActivity pages = scanPage(blankPage(400, 300));
        click(pages, R.id.btnScanned);
        Dialog fail = shownDialog();
        assertTrue(fail.isShowing());
        assertTrue(new ContentDao(app).getAll().isEmpty());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // OK on the fail dialog finishes the page screen and starts a new scanning screen.
        clickIn(fail, R.id.txtOK);
        assertTrue(pages.isFinishing());
        assertEquals(ScanningActivity.class.getName(),
                shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }
}
