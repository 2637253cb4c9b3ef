/*
 * Lists the stored scan records from ContentDao and lets the user select some of them and delete
 * them. The list is read again from the store on every resume, after a delete and after "select
 * all", and each time a new ResultAdapter is built over it. The adapter passes the current
 * selection back through onSelectionChanged, and the delete dialog works on that list. "Select
 * all" writes status "true" to every stored record and then reloads the list. Closing the screen
 * writes "false" back to every record.
 */
package com.elrato.textscanner.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.elrato.textscanner.R;
import com.elrato.textscanner.SelectionListener;
import com.elrato.textscanner.ads.MyBaseActivityWithAds;
import com.elrato.textscanner.adapter.ResultAdapter;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;

import java.util.ArrayList;
import java.util.List;

public class SaveTextActivity extends MyBaseActivityWithAds implements View.OnClickListener, SelectionListener {
    RecyclerView recyclerView;
    ImageView backButton, deleteButton, selectAllButton;
    /**
     * Holds the records as last read from the store and is replaced on each loadItems.
     */
    List<ScanRecord> items;
    ResultAdapter adapter;
    ContentDao textStore;
    /**
     * Starts as an empty list, then becomes whatever list the adapter passes to
     * onSelectionChanged. The delete button checks only its size.
     */
    List<ScanRecord> selectedItems;

    Dialog deleteDialog;
    TextView cancelText, okText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savetext);

        recyclerView = findViewById(R.id.recyclerSaveText);
        backButton = findViewById(R.id.imgBack);
        deleteButton = findViewById(R.id.imgDelete);
        selectAllButton = findViewById(R.id.imgSelectAll);

        textStore = new ContentDao(this);
        selectedItems = new ArrayList<>();

        selectAllButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up records that were added or changed while
        // another screen was in front.
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes status "false" to every record, which undoes what select-all wrote.
        textStore.updateAllStatus("false");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.imgDelete:
                // With nothing selected, only a toast is shown and no dialog is built.
                if (selectedItems.size() > 0) {
                    deleteDialog = new Dialog(this);
                    deleteDialog.setContentView(R.layout.dialog_delete);
                    cancelText = deleteDialog.findViewById(R.id.txtCancelExit);
                    okText = deleteDialog.findViewById(R.id.txtOK);
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDialog.cancel();
                        }
                    });
                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Makes one store call for each selected record, by id. The list is
                            // reloaded once, after the loop.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                textStore.deleteById(selectedItems.get(i).getId());
                            }
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_successful), Toast.LENGTH_LONG).show();
                            loadItems();
                            deleteDialog.cancel();
                        }
                    });
                    deleteDialog.show();
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.is_not_selected), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imgSelectAll:
                showSelectMenu();
                break;
        }
    }

    private void loadItems() {
        items = textStore.getAll();
        // A new adapter is built over the new list on each call instead of the old one being
        // updated. It gets this activity as its selection listener.
        adapter = new ResultAdapter(this, R.layout.item_savetext, items, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(List<ScanRecord> selectedItems) {
        // Keeps the adapter's list as given.
        this.selectedItems = selectedItems;
    }

    private void showSelectMenu() {
        PopupMenu menu = new PopupMenu(this, selectAllButton);
        menu.getMenuInflater().inflate(R.menu.item, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.mnSelectAll) {
                    // Marks every record in the store, then reloads so that the new adapter draws
                    // from the updated statuses.
                    textStore.updateAllStatus("true");
                    loadItems();
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        menu.show();
    }
}
