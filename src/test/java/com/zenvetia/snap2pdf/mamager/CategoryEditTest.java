/*
 * Tests CategoryEdit, opened from the main screen's drawer. open() resets the app, stores Work
 * (with note n1) and Home, starts MainActivity, picks Work in the drawer and follows the edit
 * button. Helpers read back the edit list's rows, the stored categories, and the drawer's first
 * four rows. They also type into the latest dialog and tap or drag rows. The tests cover the
 * first-time tip, adding, renaming, reordering and deleting categories, and what the main screen
 * shows on return.
 */
package com.zenvetia.snap2pdf.mamager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The category manager, opened from the drawer's edit button on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryEditTest {
    private MainActivity main;

    /**
     * Work (with one note) and Home stored before the start, Unfiled added by it (order 0); Work
     * chosen in the drawer, then its edit button.
     */
    private CategoryEdit open() {
        // The middle Category argument is the creation time and the last is the order, as stored()
        // reads them back: Work is 1 at 50, Home is 2 at 60.
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 50, 1));
        Global.mDBManger.addCategory(new Category("Home", 60, 2));
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        Global.mDBManger.addNote(new Note("n1", "Invoices", 100, 100, work, 0, "", "", 0, "A4", 0));
        main = TestApp.start().get();
        ListView drawer = main.findViewById(R.id.drawerlistview);
        // Drawer rows join the category name and its note count with a space, such as "Work (1)";
        // picking Work first makes it the selected category.
        int row = drawerRows().indexOf("Work (1)");
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        TestApp.idle();
        main.findViewById(R.id.imageView_button_editcategory).performClick();
        return TestApp.follow(main, CategoryEdit.class).get();
    }

    /** The drawer's first four rows. */
    private List<String> drawerRows() {
        ListView drawer = main.findViewById(R.id.drawerlistview);
        List<String> rows = new ArrayList<>();
        // Only four rows are read; the drawer can hold more, and the delete test finds a
        // "Directions" row in fourth place.
        for (int i = 0; i < 4; i++) {
            rows.add(String.join(" ", TestApp.texts(drawer.getAdapter().getView(i, null, drawer))));
        }
        return rows;
    }

    private static List<String> rows(CategoryEdit edit) {
        ListView list = edit.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.TextView_category_text)).getText().toString());
        }
        return rows;
    }

    private static List<String> stored() {
        ArrayList<Category> categories = new ArrayList<>();
        Global.mDBManger.getAllCategory(categories);
        List<String> names = new ArrayList<>();
        for (Category c : categories) {
            // Work and Home were made at 50 and 60; Unfiled and added ones now.
            names.add(c.mCategoryName + ":" + c.mCategoryOrder + ":" + (c.mCreateTime > 1000 ? "now" : c.mCreateTime));
        }
        return names;
    }

    /** Types the name into the add or rename dialog shown last and taps save. */
    private static void save(String name) {
        // save() uses whichever dialog was shown last, so add and rename share it, and a refused
        // name leaves the same dialog open for the next try.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_add_category)).setText(name);
        dialog.findViewById(R.id.textview_save).performClick();
        TestApp.idle();
    }

    private static void tapRow(CategoryEdit edit, int position) {
        ListView list = edit.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        TestApp.idle();
    }

    private void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Drags row from's handle down to the middle of row to. */
    private void drag(ListView list, int from, int to) {
        layout(list);
        // x is half the handle's width, measured from the list's left edge, and the row height is
        // taken from the first row, so every row is taken to be that height.
        int x = list.getChildAt(0).findViewById(R.id.drag_handle).getWidth() / 2;
        int row = list.getChildAt(0).getHeight();
        // With 100px rows, rows 0 to 2 give y 50 to 250.
        int fromY = from * row + row / 2;
        int toY = to * row + row / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // The moves only step downward; a drag to a higher row would send a down and an up with no
        // moves between them.
        for (int y = fromY; y < toY; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
        // One second of looper time lets the drop finish before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.idle();
    }

    @Test
    public void listsTheCategoriesAndShowsTheDragTipOnce() {
        CategoryEdit edit = open();

        // Unfiled has order 0, so it is listed above Work and Home.
        assertEquals(List.of("Unfiled", "Work", "Home"), rows(edit));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        List<String> texts = TestApp.texts(tip.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(edit.getString(R.string.Tip_category_edit_tips_title)));
        // The tip dialog is shown and the preference that records it is set, so it does not come
        // back.
        assertTrue(PreferenceInfoManager.getInstance(edit).getHasCategoryEditTip());
    }

    @Test
    public void addRefusesEmptyUsedAndReservedNamesThenStoresTheTrimmedOne() {
        CategoryEdit edit = open();
        View add = edit.getActionBar().getCustomView().findViewById(R.id.imageView_add_category);
        // A blank name gets the empty toast. "Work" is in use, and "All" and "Unfiled" are
        // reserved, so each gets the exists toast, and the dialog stays open every time.
        String[] refused = {"   ", "Work", "All", "Unfiled"};
        String[] toasts = {edit.getString(R.string.Com_edit_category_cate_empty),
                edit.getString(R.string.Menu_edit_category_exist_category),
                edit.getString(R.string.Menu_edit_category_exist_category),
                edit.getString(R.string.Menu_edit_category_exist_category)};
        for (int i = 0; i < refused.length; i++) {
            add.performClick();
            save(refused[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // The last refused dialog is still showing, so this types into it. The name is stored
        // trimmed, with the next order, 3.
        save("  Trip ");

        assertEquals(List.of("Unfiled", "Work", "Home", "Trip"), rows(edit));
        assertEquals(List.of("Unfiled:0:now", "Work:1:50", "Home:2:60", "Trip:3:now"), stored());
    }

    @Test
    public void theFirstCategoryAddedToAnEmptyListShows() {
        main = TestApp.start().get();
        // With Unfiled deleted the edit list starts empty, and the first category added gets order
        // 1, not 0.
        Global.mDBManger.deleteCategory(new Category("Unfiled", 0, 0));
        main.findViewById(R.id.imageView_button_editcategory).performClick();
        CategoryEdit edit = TestApp.follow(main, CategoryEdit.class).get();
        edit.getActionBar().getCustomView().findViewById(R.id.imageView_add_category).performClick();
        save("Trip");

        assertEquals(List.of("Trip"), rows(edit));
        assertEquals(List.of("Trip:1:now"), stored());
    }

    @Test
    public void renameChecksTheNameAndTheSelectionAndNotesFollow() {
        CategoryEdit edit = open();
        // Tapping Unfiled must open no dialog, so the number of dialogs shown is compared before
        // and after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapRow(edit, 0);
        assertEquals("Unfiled cannot be renamed", dialogs, ShadowDialog.getShownDialogs().size());

        // Tapping Work opens the rename dialog; "Home" is refused as already used, and " Job " is
        // saved trimmed.
        tapRow(edit, 1);
        save("Home");
        assertEquals(edit.getString(R.string.Menu_edit_category_exist_category), ShadowToast.getTextOfLatestToast());
        save(" Job ");

        assertEquals(List.of("Unfiled", "Job", "Home"), rows(edit));
        // A rename keeps the category's order and creation time.
        assertEquals(List.of("Unfiled:0:now", "Job:1:50", "Home:2:60"), stored());
        // Work was the selected category, so the global selection, the stored last choice, note n1
        // and the main screen's title all move to "Job".
        assertEquals("Job", Global.mSelectedCategory);
        assertEquals("Job", PreferenceInfoManager.getInstance(edit).getLastSelectCategoryName());
        ArrayList<Note> notes = new ArrayList<>();
        Global.mDBManger.getAllNote(notes, "Job");
        assertEquals("n1", notes.get(0).mNoteId);

        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertEquals("Job", main.getTitle().toString());
    }

    @Test
    public void dragStoresTheNewOrderAndTheDrawerShowsItOnLeaving() {
        CategoryEdit edit = open();
        // Dragging Unfiled from row 0 to row 2 stores new orders 0, 1 and 2 and keeps each
        // creation time.
        drag(edit.getListView(), 0, 2);

        assertEquals(List.of("Work", "Home", "Unfiled"), rows(edit));
        assertEquals(List.of("Work:0:50", "Home:1:60", "Unfiled:2:now"), stored());

        edit.getActionBar().getCustomView().findViewById(R.id.imageView_previous).performClick();
        TestApp.idle();
        assertTrue(edit.isFinishing());
        // On leaving, the drawer lists "All" first and then the categories in their new order,
        // with note counts.
        assertEquals(List.of("All (1)", "Work (1)", "Home (0)", "Unfiled (0)"), drawerRows());
    }

    @Test
    public void deletingTheSelectedCategoryMovesItsNotesAndTheSelectionToUnfiled() {
        CategoryEdit edit = open();
        ListView list = edit.getListView();
        layout(list);
        // In this list the style-colors image on a row asks to delete that row's category; row 1
        // is Work.
        list.getChildAt(1).findViewById(R.id.ImageView_style_colors).performClick();
        TestApp.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.Menu_confirm_delete_category),
                ((TextView) confirm.findViewById(R.id.textview_dialog_content)).getText().toString());
        confirm.findViewById(R.id.textview_save).performClick();
        // The work is done; the rows the list shows change only with its notice.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        TestApp.idle();

        // Home's order closes the gap, from 2 to 1, and Work's only note moves to Unfiled.
        assertEquals(List.of("Unfiled", "Home"), rows(edit));
        assertEquals(List.of("Unfiled:0:now", "Home:1:60"), stored());
        ArrayList<Note> unfiled = new ArrayList<>();
        Global.mDBManger.getAllNote(unfiled, "Unfiled");
        assertEquals(1, unfiled.size());

        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertTrue(edit.isFinishing());
        // Work was the selected category, so on return the main screen shows Unfiled with that
        // note, and the stored last choice is now "Unfiled".
        assertEquals("Unfiled", main.getTitle().toString());
        assertEquals(List.of("All (1)", "Unfiled (1)", "Home (0)", "Directions"), drawerRows());
        GridView grid = main.findViewById(R.id.main_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        PreferenceInfoManager info = PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Unfiled", info.getLastSelectCategoryName());
        assertEquals(2, info.getLastCategoryNameIsUnfiledOrAll());
    }
}
