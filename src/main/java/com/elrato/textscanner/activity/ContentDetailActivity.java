/*
 * Shows one stored scan record's text and lets the user edit it, save it back to its file and the
 * database, copy, share, delete or export it as a PDF. The record is loaded in onCreate by the ID
 * extra and reloaded after a successful save. The editor is locked on each resume and becomes
 * editable only through the edit button or a click on the text, which also sets editing. Back then
 * compares the on-screen text with the database copy and asks before leaving with unsaved changes.
 * A single click handler serves the toolbar buttons and the delete dialog's two buttons.
 */
package com.elrato.textscanner.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrato.textscanner.DateFormatter;
import com.elrato.textscanner.R;
import com.elrato.textscanner.ads.MyBaseActivityWithAds;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ContentDetailActivity extends MyBaseActivityWithAds implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    EditText contentEdit;
    ImageView backButton, editButton, saveButton;
    BottomNavigationView bottomNav;
    /**
     * Record as last loaded from the store; its path names the text file that save overwrites and
     * share sends.
     */
    ScanRecord text;
    ContentDao textStore;
    /**
     * ID from the launching intent, 0 when the extra is absent; every later load, update and
     * delete uses it.
     */
    int textId;
    Dialog deleteDialog, exitDialog;
    TextView deleteCancelView, deleteConfirmView,exitCancelView, exitConfirmView;
    /**
     * Set when the user enters edit mode and never cleared in this class, so back keeps comparing
     * even after a save.
     */
    boolean editing = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        contentEdit = findViewById(R.id.txtContent);

        backButton = findViewById(R.id.imgBack);
        editButton = findViewById(R.id.imgEdit);
        saveButton = findViewById(R.id.imgSave);
        bottomNav = findViewById(R.id.bottom_navigation);


        contentEdit.setVerticalScrollBarEnabled(true);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        bottomNav.setOnNavigationItemSelectedListener(this);
        textStore = new ContentDao(this);

        Intent intent = getIntent();

        textId = intent.getIntExtra("ID",0);
        if (textId != 0){
            text = textStore.getById(textId);
            // Trimmed for display; back trims both sides again before comparing, so surrounding
            // whitespace alone never counts as a change.
            contentEdit.setText(text.getContent().trim());
        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        // editing is not reset here, so after returning to the screen back still compares even
        // though the text is locked again.
        contentEdit.setFocusableInTouchMode(false);
        contentEdit.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgEdit:
            // The text field's own click listener doubles as an edit trigger, just like the edit
            // button.
            case R.id.txtContent:
                editing = true;
                saveButton.setVisibility(View.VISIBLE);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.setFocusable(true);
                break;
            case R.id.imgBack:
                if (editing) {
                    // Compares against the database copy rather than text, so anything saved in
                    // this session becomes the baseline.
                    ScanRecord oldRecord = textStore.getById(textId);
                    String newContent = contentEdit.getText().toString();
                    String oldContent = oldRecord.getContent();
                    Log.d("AA",oldContent.length()+" - - "+ newContent.length());
                    // Both sides trimmed: stored "abc\n" and edited "abc" count as unchanged, so
                    // back closes at once.
                    if (oldContent.trim().equals(newContent.trim())){
                        finish();
                    } else {
                        // Built anew on each back press; its OK closes the screen without saving,
                        // while Cancel keeps the user editing.
                        exitDialog = new Dialog(this);
                        exitDialog.setContentView(R.layout.dialog_update);
                        exitCancelView = exitDialog.findViewById(R.id.txtCancelExit);
                        exitConfirmView = exitDialog.findViewById(R.id.txtOK);
                        exitCancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.cancel();
                            }
                        });
                        exitConfirmView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        exitDialog.show();
                    }
                } else {
                    Log.d("AA", "OK");
                    finish();
                }
                break;

            case R.id.imgSave:
                saveText();
                break;

            // OK of the delete dialog, wired in onNavigationItemSelected; the exit dialog's OK has
            // its own listener, so only a delete reaches this case.
            case R.id.txtOK:
                // On success the screen closes; on failure it stays open and the delete dialog is
                // still showing.
                if (textStore.deleteById(textId)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_successful), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
                }
                break;
            // Cancel of the delete dialog; the exit dialog's cancel button shares this ID but has
            // its own listener.
            case R.id.txtCancelExit:
                deleteDialog.dismiss();
                break;
        }
    }

    /**
     * Builds a new record from the trimmed editor text, the same ID and a fresh time stamp, and
     * hands it to updateContent.
     */
    private void saveText(){
        ScanRecord newRecord = new ScanRecord();
        String content = contentEdit.getText().toString().trim();
        newRecord.setId(textId);
        newRecord.setTime(DateFormatter.currentTimestamp());
        newRecord.setContent(content);

        // The file is overwritten before the database update. If the update fails, the new text is
        // still on disk; if the write fails, the record is left as it was and the save fails.
        if (writeFile(content, text.getPath()) && textStore.updateContent(newRecord)){
            // Export reads the saved text from this record.
            text = textStore.getById(textId);
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.save_successfull),Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.save_failed),Toast.LENGTH_LONG).show();
        }
    }


    public boolean writeFile(String content, String path) {
        // Truncates any existing file and writes in the platform default charset. The file is
        // closed whether or not the write succeeds; false when it fails.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(path))) {
            out.write(content);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves the tapped item unselected, so the bar never marks an action as
        // the current page.
        switch (item.getItemId()){
            case R.id.nav_copy:
                copyText();
                break;
            case R.id.nav_share:
                // Sends the record's text file as it was last saved; edits not yet saved are not
                // included.
                shareFile(text.getPath());
                break;
            case R.id.nav_xoa:
                deleteDialog = new Dialog(this);
                deleteDialog.setContentView(R.layout.dialog_delete);
                deleteCancelView = deleteDialog.findViewById(R.id.txtCancelExit);
                deleteConfirmView = deleteDialog.findViewById(R.id.txtOK);
                deleteConfirmView.setOnClickListener(this);
                deleteCancelView.setOnClickListener(this);
                deleteDialog.show();
                break;
            case R.id.nav_xuat_pdf:
                exportPdf(text.getContent());
                break;
        }
        return false;
    }

    private void copyText() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies what is on screen, unsaved edits included, unlike share and export, which use the
        // stored record.
        ClipData clipData = ClipData.newPlainText("Source Text", contentEdit.getText().toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getApplicationContext(),getResources().getString(R.string.copy_successfully),Toast.LENGTH_LONG).show();
    }

    private void shareFile(String filename) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // FileProvider turns the path into a content URI under this authority, which must match a
        // declared provider whose paths cover the file, or getUriForFile throws
        // IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,"com.textscanner.ocrscanner212",new File(filename)));
        // A wildcard type fits both callers, since the same method sends the text file and the
        // PDF.
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, "Send to"));
    }

    private void exportPdf(String content) {
        try {
            Document document = new Document();
            // Fixed name, so each export overwrites the previous PDF; if the folder does not
            // exist, FileOutputStream throws FileNotFoundException and the export stops after
            // logging it.
            String filename = Environment.getExternalStorageDirectory().getPath() + "/ORCSCANER/test.pdf";
            PdfWriter.getInstance(document, new FileOutputStream(filename));
            document.open();
            // The whole content goes into one paragraph in the default font; iText wraps lines and
            // breaks pages itself.
            document.add(new Paragraph(content));
            document.close();

            Log.d("OK", "done");
            shareFile(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
