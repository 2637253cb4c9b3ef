/*
 * Robolectric tests that run ContentDao, SettingDao and ImageUtils against a real SQLite database
 * and a real image file. They pin down the id sequence, id ordering and the results reported for
 * missing rows; the single settings row and its per-value updates; and the power-of-two
 * down-sampling.
 */
package com.elrato.textscanner;

import android.graphics.Bitmap;

import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.dao.SettingDao;
import com.elrato.textscanner.imaging.ImageUtils;
import com.elrato.textscanner.model.ScanRecord;
import com.elrato.textscanner.model.SettingRecord;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataRulesTest extends ScannerTestBase {

    /**
     * Time and path are derived from the content, so an assertion can tell which record's fields a
     * later update wrote.
     */
    static ScanRecord record(String content) {
        ScanRecord record = new ScanRecord();
        record.setContent(content);
        record.setTime("time of " + content);
        record.setPath("/" + content + ".txt");
        record.setStatus("false");
        return record;
    }

    @Test
    public void contentDaoKeepsIdOrderAndReportsMisses() {
        ContentDao texts = new ContentDao(app);
        // No insert has happened yet, so there is no sequence row and the id reads 0.
        assertEquals(0, texts.getLastId());
        assertTrue(texts.insert(record("a")));
        int a = texts.getLastId();
        texts.insert(record("b"));
        texts.insert(record("c"));
        int c = texts.getLastId();
        // Ids from consecutive inserts go up by one.
        assertEquals(a + 2, c);
        assertEquals("a", texts.getAll().get(0).getContent());
        assertEquals("c", texts.getAll().get(2).getContent());
        assertEquals("/b.txt", texts.getAll().get(1).getPath());

        assertTrue(texts.deleteById(c));
        // A second delete of the same id finds no row and returns false.
        assertFalse(texts.deleteById(c));
        assertNull(texts.getById(c));
        // AUTOINCREMENT keeps the deleted id in the sequence, so the last id is still c.
        assertEquals("the id the latest insert got", c, texts.getLastId());

        ScanRecord edit = record("edited");
        edit.setId(c);
        // Updating a deleted id changes no row.
        assertFalse(texts.updateContent(edit));
        edit.setId(a);
        assertTrue(texts.updateContent(edit));
        ScanRecord stored = texts.getById(a);
        assertEquals("edited", stored.getContent());
        assertEquals("time of edited", stored.getTime());
        // The path stays "/a.txt" because updateContent writes only content and time.
        assertEquals("/a.txt", stored.getPath());

        texts.updateStatus(a, "true");
        assertEquals("true", texts.getById(a).getStatus());
        // With c deleted, index 1 is record b, untouched by the single-row status update.
        assertEquals("false", texts.getAll().get(1).getStatus());
        texts.updateAllStatus("true");
        assertEquals("true", texts.getAll().get(1).getStatus());
    }

    @Test
    public void settingDaoUpdatesEachValueOfItsOneRow() {
        SettingDao settings = new SettingDao(app);
        // A new database has an empty setting table.
        assertEquals(0, settings.count());
        assertNull(settings.getSetting());
        SettingRecord defaults = new SettingRecord();
        defaults.setLanguage("auto");
        defaults.setVibrate("false");
        defaults.setVolume("0");
        defaults.setAuto("false");
        settings.insert(defaults);
        settings.updateLanguage("english");
        settings.updateVibrate("true");
        settings.updateVolume("3");
        settings.updateAuto("true");
        // The four updates changed the one row rather than adding rows.
        assertEquals(1, settings.count());
        SettingRecord stored = settings.getSetting();
        assertEquals("english", stored.getLanguage());
        assertEquals("true", stored.getVibrate());
        assertEquals("3", stored.getVolume());
        assertEquals("true", stored.getAuto());
    }

    @Test
    public void imageIsSampledByLargestPowerOfTwoKeepingRequestedSize() throws Exception {
        File image = new File(app.getCacheDir(), "big.png");
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(blankPage(2000, 1200));
        }
        // For 2000x1200 with 500x500 requested: sample 2 gives 1000x600, which fits; sample 4
        // would give 300 high, under 500, so 2 is kept.
        Bitmap half = ImageUtils.decodeSampledBitmap(image.getPath(), 500, 500);
        assertEquals(1000, half.getWidth());
        assertEquals(600, half.getHeight());
        // With 500x300 requested, sample 4 gives 500x300, which still meets both sides.
        assertEquals(500, ImageUtils.decodeSampledBitmap(image.getPath(), 500, 300).getWidth());
        // A 3000 width request exceeds the image, so the sample stays 1 and the full 2000 width is
        // decoded.
        assertEquals(2000, ImageUtils.decodeSampledBitmap(image.getPath(), 3000, 100).getWidth());
    }
}
