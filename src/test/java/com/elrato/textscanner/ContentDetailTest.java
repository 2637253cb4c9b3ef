/*
 * Robolectric tests of the detail screen for one stored text, which is opened with the record's id
 * as the "ID" extra. They cover edit mode and save, the guard on back with unsaved edits, copy,
 * share through the FileProvider, delete with confirmation, and PDF export. The id field holds the
 * record under test, and stored() reads it again through ContentDao. Assertions therefore check
 * what reached the database, not what the screen shows.
 */
package com.elrato.textscanner;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.elrato.textscanner.activity.ContentDetailActivity;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ContentDetailTest extends ScannerTestBase {
    /**
     * Set by openText; each call stores a new record and replaces it.
     */
    int id;

    ContentDetailActivity openText(String content) throws Exception {
        launchHome();
        id = saveText(content);
        return open(ContentDetailActivity.class,
                new Intent(app, ContentDetailActivity.class).putExtra("ID", id));
    }

    static EditText field(ContentDetailActivity detail) {
        return detail.findViewById(R.id.txtContent);
    }

    ScanRecord stored() {
        return new ContentDao(app).getById(id);
    }

    @Test
    public void editAndSaveUpdatesFileAndRecord() throws Exception {
        ContentDetailActivity detail = openText("old text");
        // Before any tap the text can't be focused and the save icon is hidden.
        assertFalse(field(detail).isFocusable());
        assertEquals(View.GONE, detail.findViewById(R.id.imgSave).getVisibility());
        click(detail, R.id.txtContent);
        assertTrue(field(detail).isFocusable());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgSave).getVisibility());

        // Surrounding spaces and the newline are trimmed on save, so "  new text \n" is stored as
        // "new text".
        field(detail).setText("  new text \n");
        click(detail, R.id.imgSave);
        assertEquals("new text", stored().getContent());
        // Saving rewrites the stored time as well as the content.
        assertNotEquals("01/02/2026 - 10:20 ", stored().getTime());
        // The text file at the record's path gets the same trimmed text.
        assertEquals("new text", new String(Files.readAllBytes(new File(stored().getPath()).toPath())));
        assertEquals(app.getString(R.string.save_successfull), toast());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        ContentDetailActivity detail = openText("old text");
        click(detail, R.id.imgEdit);
        // " old text " trims to the stored "old text", so back counts nothing as changed and
        // leaves at once.
        field(detail).setText(" old text ");
        click(detail, R.id.imgBack);
        assertTrue("same text once trimmed", detail.isFinishing());

        detail = openText("old text");
        click(detail, R.id.imgEdit);
        field(detail).setText("changed");
        click(detail, R.id.imgBack);
        // A real change makes back ask first instead of finishing.
        assertFalse(detail.isFinishing());
        clickIn(shownDialog(), R.id.txtCancelExit);
        assertFalse(shownDialog().isShowing());
        click(detail, R.id.imgBack);
        clickIn(shownDialog(), R.id.txtOK);
        assertTrue(detail.isFinishing());
        // Leaving through OK discards the edit; the record keeps its old content.
        assertEquals("old text", stored().getContent());
    }

    @Test
    public void copyPutsTextOnClipboard() throws Exception {
        ContentDetailActivity detail = openText("copy me");
        click(detail, R.id.nav_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_successfully), toast());
    }

    @Test
    public void shareSendsTheTextFileThroughFileProvider() throws Exception {
        ContentDetailActivity detail = openText("share me");
        click(detail, R.id.nav_share);
        // The shared stream is a content URI under the same authority ScanningActivity uses for
        // photos.
        Uri stream = chosen(detail).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.textscanner.ocrscanner212", stream.getAuthority());
        assertEquals("share me", read(stream));
    }

    String read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void deleteAfterConfirmRemovesTheText() throws Exception {
        ContentDetailActivity detail = openText("delete me");
        click(detail, R.id.nav_xoa);
        clickIn(shownDialog(), R.id.txtCancelExit);
        assertEquals("delete me", stored().getContent());

        // The record is deleted directly, so the screen's own delete finds no row, reports failure
        // and stays open.
        new ContentDao(app).deleteById(id);
        click(detail, R.id.nav_xoa);
        clickIn(shownDialog(), R.id.txtOK);
        assertEquals(app.getString(R.string.delete_failed), toast());
        assertFalse(detail.isFinishing());

        detail = openText("delete me");
        click(detail, R.id.nav_xoa);
        clickIn(shownDialog(), R.id.txtOK);
        // After a confirmed delete, getById finds no row.
        assertEquals(null, stored());
        assertEquals(app.getString(R.string.delete_successful), toast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void exportPdfHoldsStoredTextAndIsShared() throws Exception {
        ContentDetailActivity detail = openText("pdf text");
        // This edit is never saved, so the export must use the stored text rather than the field.
        field(detail).setText("unsaved edit");
        click(detail, R.id.nav_xuat_pdf);
        // Every export writes this same file, so the second export overwrites the first.
        File pdf = new File(Environment.getExternalStorageDirectory(), "ORCSCANER/test.pdf");
        assertEquals("pdf text", PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1));
        Uri stream = chosen(detail).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("ORCSCANER/test.pdf"));

        click(detail, R.id.imgEdit);
        field(detail).setText("saved edit");
        click(detail, R.id.imgSave);
        click(detail, R.id.nav_xuat_pdf);
        assertEquals("saved edit", PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1));
    }
}
