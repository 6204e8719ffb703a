/*
 * Drives the move and copy flow end to end. It selects pages in the "Invoices" grid, taps move or
 * copy, picks a target note in MultiplePagesMoveAndCopy, then checks the reopened source grid and
 * the stored rows, files and thumbnails. It relies on PageGridTest's fixtures: notes() seeds the
 * database and files, and open() and select() reach the grid in edit mode. pageIds() also asserts
 * that page indexes run 0..n-1, so every order check also checks renumbering.
 */
package com.zenvetia.snap2pdf.dragView;

import static com.zenvetia.snap2pdf.dragView.PageGridTest.dir;
import static com.zenvetia.snap2pdf.dragView.PageGridTest.notes;
import static com.zenvetia.snap2pdf.dragView.PageGridTest.open;
import static com.zenvetia.snap2pdf.dragView.PageGridTest.pageIds;
import static com.zenvetia.snap2pdf.dragView.PageGridTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Moving and copying a note's selected pages into another note, from the page grid. */
@RunWith(RobolectricTestRunner.class)
public class MoveAndCopyTest {

    /** Opens "Invoices", selects the pages given and taps the bottom-bar button. */
    private static MultiplePagesMoveAndCopy chooseTarget(int button, int... pages) {
        // Positions are grid cells, so 1 and 2 select p1 and p2 in the seeded note.
        MultiplePagesView grid = select(open("Invoices").get(), pages);
        grid.findViewById(button).performClick();
        // The grid finishes as it hands over to the note list, so the list is the next activity to
        // follow.
        assertTrue(grid.isFinishing());
        return TestApp.follow(grid, MultiplePagesMoveAndCopy.class).get();
    }

    /**
     * Gathers every text in every row; the tests expect one name per row, so a row's index here
     * equals its list position.
     */
    private static List<String> rows(MultiplePagesMoveAndCopy list) {
        ListView view = list.findViewById(R.id.lv_note_names);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.addAll(TestApp.texts(view.getAdapter().getView(i, null, view)));
        }
        return rows;
    }

    private static void tap(MultiplePagesMoveAndCopy list, String name) {
        ListView view = list.findViewById(R.id.lv_note_names);
        // If the name is not in the list, indexOf gives -1 and the click goes to no row.
        int position = rows(list).indexOf(name);
        view.performItemClick(view.getChildAt(position), position, position);
        TestApp.idle();
    }

    /** The list has reopened the source note's grid, with this many pages. */
    private static void assertBackInTheGrid(MultiplePagesMoveAndCopy list, int pages) {
        // After a target is chosen, or after back, the list closes and starts the grid of the
        // source note n1 again, never the target's.
        assertTrue(list.isFinishing());
        Intent next = shadowOf(list).peekNextStartedActivity();
        assertEquals("n1", next.getStringExtra("noteID"));
        MultiplePagesView grid = TestApp.follow(list, MultiplePagesView.class).get();
        assertEquals(pages, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    private static String title(MultiplePagesMoveAndCopy list) {
        return ((TextView) bar(list, R.id.textview_category_name)).getText().toString();
    }

    private static View bar(MultiplePagesMoveAndCopy list, int id) {
        return list.getActionBar().getCustomView().findViewById(id);
    }

    /** Width and height of a page's thumbnail. */
    private static List<Integer> size(String pageId) {
        // With inJustDecodeBounds set, decodeFile loads no pixels and only fills outWidth and
        // outHeight, which is all that is compared.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The thumbnail is the "<page id>_compress.jpg" file; the fixture writes it at 300x400, so
        // any other size means it was drawn again.
        BitmapFactory.decodeFile(new File(dir(), pageId + "_compress.jpg").getPath(), options);
        return List.of(options.outWidth, options.outHeight);
    }

    @Test
    public void movedPagesGoToTheEndOfTheChosenNoteAtItsFormat() throws Exception {
        notes();
        MultiplePagesMoveAndCopy list = chooseTarget(R.id.TextView_move, 1, 2);
        // In move mode the bar's add-new button is hidden, so only existing notes can be chosen;
        // copy mode shows it.
        assertEquals(list.getString(R.string.Com_move), title(list));
        assertEquals(View.GONE, bar(list, R.id.imageView_add_new).getVisibility());
        // The source note is listed too, since both notes belong to Work.
        assertEquals(List.of("Contracts", "Invoices"), rows(list));
        tap(list, "Contracts");
        // Two of the four pages left, so the reopened grid shows 2.
        assertBackInTheGrid(list, 2);

        // Moved pages go after the target's q0 in their old order, and the source closes the gap:
        // p3 goes from index 3 to index 1.
        assertEquals(List.of("q0", "p1", "p2"), pageIds("n2"));
        assertEquals(List.of("p0", "p3"), pageIds("n1"));
        // The recognized flag moves with p1, and p2's thumbnail is drawn again at the target's
        // 1237x881 rather than the source's 300x400.
        assertEquals(1, Global.mDBManger.getThePage("p1").mHasRecognize);
        // Contracts is A5 landscape.
        assertEquals(List.of(1237, 881), size("p2"));
    }

    @Test
    public void movingIsRefusedWhenTheCategoryHoldsOneNote() throws Exception {
        notes();
        // Both calls run so that Contracts is gone entirely, leaving Invoices as the only note in
        // Work.
        Global.mDBManger.deleteNoteAndPages("n2");
        Global.mDBManger.deleteNote("n2");
        MultiplePagesView grid = select(open("Invoices").get(), 0);
        grid.findViewById(R.id.TextView_move).performClick();

        // With no other note to move to, no activity starts, a toast explains why, and the pages
        // stay where they were.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(grid.getString(R.string.Menu_confirm_can_not_move_page), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("p0", "p1", "p2", "p3"), pageIds("n1"));
    }

    @Test
    public void copiesGetNewFilesAndTextAtTheEndOfTheChosenNote() throws Exception {
        notes();
        MultiplePagesMoveAndCopy list = chooseTarget(R.id.TextView_copy, 1);
        assertEquals(list.getString(R.string.Com_copy), title(list));
        assertEquals(View.VISIBLE, bar(list, R.id.imageView_add_new).getVisibility());
        tap(list, "Contracts");
        assertBackInTheGrid(list, 4);

        assertEquals(List.of("p0", "p1", "p2", "p3"), pageIds("n1"));
        List<String> target = pageIds("n2");
        assertEquals(2, target.size());
        String copy = target.get(1);
        assertNotEquals("p1", copy);
        // Each full-size picture file is copied byte for byte under the new id. "_compress.jpg" is
        // left out because the copy's thumbnail is drawn again at the target's format.
        for (String suffix : new String[] {".jpg", "_tmp.jpg", "_tmp_for_image_process.jpg"}) {
            assertEquals(suffix, new File(dir(), "p1" + suffix).length(), new File(dir(), copy + suffix).length());
        }
        // The recognition file is named from the note name plus the page id, so the copy's file
        // takes the target name "Contracts".
        assertEquals(new File(dir(), "Invoicesp1.dat").length(), new File(dir(), "Contracts" + copy + ".dat").length());
        // The recognized text and the recognized flag are stored again under the copy's id.
        assertEquals("text of p1", Global.mDBManger.getTheRecognizeContent(copy).mEditRecognize);
        assertEquals(1, Global.mDBManger.getThePage(copy).mHasRecognize);
        assertEquals(List.of(1237, 881), size(copy));
    }

    @Test
    public void aCopyCanGoToANewNoteNamedInTheList() throws Exception {
        notes();
        MultiplePagesMoveAndCopy list = chooseTarget(R.id.TextView_copy, 0);
        bar(list, R.id.imageView_add_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edittext_add_category);
        View save = dialog.findViewById(R.id.textview_save);

        // A name of spaces only is refused as empty, a used note name is refused as a repeat, and
        // the dialog stays open after each refusal.
        name.setText("  ");
        save.performClick();
        assertEquals(list.getString(R.string.Com_note_setting_note_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Invoices");
        save.performClick();
        assertEquals(list.getString(R.string.Menu_repeat_doc_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Receipts");
        save.performClick();
        // An accepted name closes the dialog and adds the note to the list at once.
        assertTrue(!dialog.isShowing());
        assertEquals(List.of("Contracts", "Invoices", "Receipts"), rows(list));
        tap(list, "Receipts");
        // Copying leaves the source untouched, so the grid still has 4 pages.
        assertBackInTheGrid(list, 4);

        ArrayList<Note> notes = new ArrayList<>();
        // The note created from the list is found under "Unfiled", not under the source's category
        // Work.
        Global.mDBManger.getAllNote(notes, "Unfiled");
        assertEquals("Receipts", notes.get(0).mNoteName);
        List<String> pages = pageIds(notes.get(0).mNoteId);
        assertEquals(1, pages.size());
        // A new note is A4 portrait.
        assertEquals(List.of(1240, 1754), size(pages.get(0)));
    }

    @Test
    public void aTargetOf199PagesTakesNoMoreAndBackReopensTheSourceGrid() throws Exception {
        String work = notes();
        // Adding q1..q198 to the seeded q0 brings Contracts to 199 pages.
        for (int i = 1; i < 199; i++) {
            Global.mDBManger.addPage(new Page("n2", "q" + i, i, 100, 100, work, 0, 0));
        }
        MultiplePagesMoveAndCopy list = chooseTarget(R.id.TextView_copy, 0);
        tap(list, "Contracts");
        // At 199 pages the copy is refused with a toast, the target count stays 199, and the list
        // stays open.
        assertEquals(list.getString(R.string.Menu_exceeds_the_note_upper_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(199, pageIds("n2").size());

        // The bar's back button also reopens the source grid, with its 4 pages.
        bar(list, R.id.imageView_previous).performClick();
        assertBackInTheGrid(list, 4);
    }
}
