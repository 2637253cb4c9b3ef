package com.elrato.textscanner;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.elrato.textscanner.activity.MainActivity;
import com.elrato.textscanner.activity.ScanningActivity;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens the way a user reaches them, and plays the parts of the host (the
 * camera app, the saved files) that Robolectric has no app for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStreamImageView.class)
public abstract class ScannerTestBase {
    protected Application app;

    @Before
    public void startFresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new list, so that a page screen left open by another test keeps its own.
        ScanningActivity.scannedImages = new ArrayList<>();
        // FileProvider keeps its roots across tests, but each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static MainActivity launchHome() {
        return open(MainActivity.class, null);
    }

    /**
     * Opens the screen that the activity started last, checking that it is of that class.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Installs an app that handles the intent.
     */
    protected static void installAppFor(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The intent inside the chooser that the activity started last.
     */
    protected static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Plays the camera app: takes the capture request that Capture started, writes the image to
     * the EXTRA_OUTPUT Uri and returns RESULT_OK.
     */
    protected void takePhoto(ScanningActivity scanning, byte[] image) throws IOException {
        click(scanning, R.id.btnCapture);
        Intent capture = shadowOf(scanning).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(image);
        }
        shadowOf(scanning).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * A photo of a printed page: "Printed page one", a blank line, "Second paragraph".
     */
    protected static byte[] printedPage() throws IOException {
        try (InputStream in = ScannerTestBase.class.getResourceAsStream("/page.png")) {
            return in.readAllBytes();
        }
    }

    protected static byte[] blankPage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A saved text as a scan leaves it: the file in ORCSCANER and its record. Returns its id.
     */
    protected int saveText(String content) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "ORCSCANER");
        folder.mkdirs();
        File file = File.createTempFile("scan", ".txt", folder);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        ScanRecord record = new ScanRecord();
        record.setContent(content);
        record.setTime("01/02/2026 - 10:20 ");
        record.setPath(file.getPath());
        record.setStatus("false");
        ContentDao dao = new ContentDao(app);
        dao.insert(record);
        return dao.getLastId();
    }
}
