/*
 * Callback that receives the full current list of selected scan records.
 */
package com.elrato.textscanner;

import com.elrato.textscanner.model.ScanRecord;

import java.util.List;

public interface SelectionListener {
    void onSelectionChanged(List<ScanRecord> selected);
}
