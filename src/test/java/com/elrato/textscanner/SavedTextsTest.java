/*
 * Drives the saved-texts list screen through Robolectric, reaching it from the home screen as a
 * user does and seeding records with saveText from the base class. The tests check what the rows
 * show, how ticking, select-all and delete change both the rows and each record's stored status
 * string, and that tapping a row opens the detail screen for that record. The row helpers index
 * the RecyclerView's laid-out children, so a position here is a child index, not an adapter
 * position.
 */
package com.elrato.textscanner;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.elrato.textscanner.activity.ContentDetailActivity;
import com.elrato.textscanner.activity.SaveTextActivity;
import com.elrato.textscanner.dao.ContentDao;
import com.elrato.textscanner.model.ScanRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SavedTextsTest extends ScannerTestBase {

    /**
     * Launches home, taps the saved-texts entry and opens the screen that tap started, failing if
     * it is not SaveTextActivity.
     */
    SaveTextActivity openSavedTexts() {
        return follow(clickedHome(), SaveTextActivity.class);
    }

    /**
     * Returns the home activity rather than the list, so a caller can read the started intent
     * itself, as the delete test does to keep an ActivityController for later lifecycle steps.
     */
    static Activity clickedHome() {
        Activity home = launchHome();
        click(home, R.id.lnSaveText);
        return home;
    }

    /**
     * getChildAt returns null for a position with no laid-out child, so asking past the last row
     * fails at the caller's findViewById.
     */
    static View row(SaveTextActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerSaveText);
        return recycler.getChildAt(position);
    }

    static int rows(SaveTextActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recyclerSaveText)).getChildCount();
    }

    /**
     * Compares the resource id the shadow records as the icon's source, not the bitmap, so the
     * assertions name drawables directly.
     */
    static int shownIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgCheck)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsEverySavedTextWithItsTime() throws Exception {
        saveText("first text");
        saveText("second text");
        SaveTextActivity list = openSavedTexts();
        // Rows appear in insert order: the first saved text is row 0.
        assertEquals(2, rows(list));
        assertEquals("first text", text(row(list, 0), R.id.txtContent));
        assertEquals("second text", text(row(list, 1), R.id.txtContent));
        // The time column shows the stored string unchanged, trailing space included, exactly as
        // saveText writes it.
        assertEquals("01/02/2026 - 10:20 ", text(row(list, 1), R.id.txtTime));
        assertEquals(R.drawable.ic_uncheck_2, shownIcon(row(list, 0)));
    }

    @Test
    public void ticksSelectAllAndDeleteTheSelected() throws Exception {
        int first = saveText("first text");
        int second = saveText("second text");
        int third = saveText("third text");
        ContentDao texts = new ContentDao(app);
        // Built through a controller instead of follow, so the screen can later be paused, stopped
        // and destroyed to check what leaving it does.
        ActivityController<SaveTextActivity> screen = Robolectric.buildActivity(SaveTextActivity.class,
                shadowOf(clickedHome()).getNextStartedActivity()).setup();
        SaveTextActivity list = screen.get();

        list.findViewById(R.id.imgDelete).performClick();
        assertEquals(app.getString(R.string.is_not_selected), toast());

        // A tap writes "true" to the record's status at once and swaps the icon without a rebind.
        row(list, 0).findViewById(R.id.imgCheck).performClick();
        assertEquals("true", texts.getById(first).getStatus());
        assertEquals(R.drawable.ic_checked, shownIcon(row(list, 0)));
        ((RecyclerView) list.findViewById(R.id.recyclerSaveText)).getAdapter().notifyItemChanged(0);
        idle();
        row(list, 0).findViewById(R.id.imgCheck).performClick();
        assertEquals("false", texts.getById(first).getStatus());
        list.findViewById(R.id.imgDelete).performClick();
        assertEquals("nothing is ticked again", app.getString(R.string.is_not_selected), toast());

        // Ticks the second record; cancelling the first delete dialog must leave all three records
        // in place.
        row(list, 1).findViewById(R.id.imgCheck).performClick();
        list.findViewById(R.id.imgDelete).performClick();
        clickIn(shownDialog(), R.id.txtCancelExit);
        assertEquals(3, texts.getAll().size());
        list.findViewById(R.id.imgDelete).performClick();
        // Confirming deletes the ticked record, so getById returns null, and once the looper runs
        // the list is down to two rows.
        clickIn(shownDialog(), R.id.txtOK);
        assertEquals(null, texts.getById(second));
        assertEquals(app.getString(R.string.delete_successful), toast());
        idle();
        assertEquals(2, rows(list));

        // The test calls the popup's listener with the select-all item instead of tapping the
        // popup.
        click(list, R.id.imgSelectAll);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mnSelectAll));
        idle();
        // After the delete the rows are the first and third texts; select-all marks the third
        // record "true" and shows the ticked icon on row 0.
        assertEquals("true", texts.getById(third).getStatus());
        assertEquals(R.drawable.ic_checked, shownIcon(row(list, 0)));

        // Destroying the screen must write "false" to every record, so a reopened list reports
        // nothing selected.
        screen.pause().stop().destroy();
        for (ScanRecord record : texts.getAll()) {
            assertEquals("leaving clears the ticks", "false", record.getStatus());
        }
        SaveTextActivity again = openSavedTexts();
        again.findViewById(R.id.imgDelete).performClick();
        assertEquals(app.getString(R.string.is_not_selected), toast());
    }

    @Test
    public void tappingRowOpensThatText() throws Exception {
        saveText("first text");
        int second = saveText("second text");
        SaveTextActivity list = openSavedTexts();
        // Taps the row layout, not its tick icon; the detail screen receives the record id in the
        // "ID" extra and shows that record's content.
        row(list, 1).findViewById(R.id.lnItemSave).performClick();
        ContentDetailActivity detail = follow(list, ContentDetailActivity.class);
        assertEquals(second, detail.getIntent().getIntExtra("ID", 0));
        assertEquals("second text", text(detail.getWindow().getDecorView(), R.id.txtContent));
    }
}
