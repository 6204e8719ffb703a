/*
 * Tests the page grid of one note, reached by tapping the note on the main screen, and provides
 * the fixtures MoveAndCopyTest imports. notes() resets the app and stores two notes in Work with
 * their picture files. open() starts MainActivity and follows the note tap, select() enters edit
 * mode and taps cells, and checks() and pageIds() read the results back. The tests cover the grid
 * layout and the viewer hand-off, edit-mode selection, dragging and deleting pages, print and
 * share, adding pages, and the 199-page limit.
 */
package com.zenvetia.snap2pdf.dragView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.camera.Camera;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.LoadPictureRelay;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A note's page grid, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PageGridTest {

    /**
     * Every page picture and every recognition ".dat" file lives directly in the app's files
     * directory.
     */
    static File dir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** A page row with its picture files; {@code recognized} also gets its text: a row and the
     *  recognition file {@code <note name><page id>.dat}. */
    static void page(String note, String id, int index, String category, int recognized) throws Exception {
        Global.mDBManger.addPage(new Page(note, id, index, 100, 100, category, 0, recognized));
        // Each page gets four white 300x400 JPEGs, one per suffix; the grid test later reads the
        // 300 width back from the thumbnail.
        for (String suffix : new String[] {".jpg", "_tmp.jpg", "_tmp_for_image_process.jpg", "_compress.jpg"}) {
            TestApp.jpeg(new File(dir(), id + suffix), 300, 400, Color.WHITE);
        }
        if (recognized == 1) {
            // The ".dat" name is built from the note name read from the database, so the note must
            // be stored before its pages.
            TestApp.jpeg(new File(dir(), Global.mDBManger.getTheNoteName(note) + id + ".dat"), 1, 1, Color.WHITE);
            // The text "text of <id>" is what the copy test expects to find on a copied page.
            Global.mDBManger.addRecognize(new RecognizeContent(id, "text of " + id, "", 0, ""));
        }
    }

    /** "Invoices" (A4 portrait, pages p0-p3, p1 recognized), and "Contracts" (A5 landscape, q0) in Work. */
    static String notes() throws Exception {
        // Every test that seeds data starts from the reset state, so ids such as n1 and p0 never
        // clash with an earlier test.
        TestApp.reset();
        // Data of the current version: the first start's renaming of old recognition files is done.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setIsUpdateRecognizeAndTranslationIDOne(true);
        Global.mDBManger.addCategory(new Category("Work", 0, 1));
        // The category's database id, as a string, is what notes and pages store as their
        // category.
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        Global.mDBManger.addNote(new Note("n1", "Invoices", 100, 100, work, 1, "", "", 0, "A4", 0));
        Global.mDBManger.addNote(new Note("n2", "Contracts", 200, 200, work, 2, "", "", 1, "A5", 0));
        for (int i = 0; i < 4; i++) {
            // Only p1 is recognized, which is why only its cell shows the browse icon and only it
            // has a ".dat" file.
            page("n1", "p" + i, i, work, i == 1 ? 1 : 0);
        }
        page("n2", "q0", 0, work, 0);
        // The id is returned so a caller can add more pages to the same category, as the 199-page
        // test does.
        return work;
    }

    /** Starts the program and taps the note named on the main screen. */
    static ActivityController<MultiplePagesView> open(String name) {
        MainActivity main = TestApp.start().get();
        GridView grid = main.findViewById(R.id.main_gridview);
        // Each cell is built from the adapter and checked for the name; every match is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (TestApp.texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return TestApp.follow(main, MultiplePagesView.class);
    }

    static View cell(MultiplePagesView grid, int position) {
        GridView view = grid.findViewById(R.id.gridview);
        // With a null convertView the adapter builds a fresh cell, so the view reflects the
        // adapter's current state rather than what is on screen.
        return view.getAdapter().getView(position, null, view);
    }

    static View bar(MultiplePagesView grid, int id) {
        return grid.getActionBar().getCustomView().findViewById(id);
    }

    /** Enters edit mode and taps the pages given. */
    static MultiplePagesView select(MultiplePagesView grid, int... positions) {
        // The note-info button in the bar switches the grid into edit mode, where a tap selects a
        // page instead of opening it.
        bar(grid, R.id.imageView_note_info).performClick();
        TestApp.idle();
        GridView view = grid.findViewById(R.id.gridview);
        for (int position : positions) {
            // Tapping a position that is already selected clears it again.
            view.performItemClick(view.getChildAt(position), position, 0);
        }
        TestApp.idle();
        return grid;
    }

    /** The check marks of the grid's pages. */
    static List<Boolean> checks(MultiplePagesView grid) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount(); i++) {
            // In edit mode every cell must show its mark. A page counts as checked when the mark's
            // drawable came from image_doc_checked.
            ImageView mark = cell(grid, i).findViewById(R.id.txt_cb);
            assertEquals(View.VISIBLE, mark.getVisibility());
            checks.add(shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.image_doc_checked);
        }
        return checks;
    }

    static List<String> pageIds(String note) {
        List<String> ids = new ArrayList<>();
        for (Page page : Global.mDBManger.getTheNotePagesArrayList(note)) {
            // Indexes must be 0, 1, 2 and so on in list order, so a gap or a duplicate left by a
            // move or delete fails here.
            assertEquals(ids.size(), page.mPageIndex);
            ids.add(page.mPageId);
        }
        return ids;
    }

    @Test
    public void showsThePagesAsNumberedThumbnailsUnderTheNoteName() throws Exception {
        notes();
        MultiplePagesView grid = open("Invoices").get();

        TextView title = grid.getActionBar().getCustomView().findViewById(R.id.imageView_category);
        assertEquals("Invoices", title.getText().toString());
        GridView view = grid.findViewById(R.id.gridview);
        assertEquals(4, view.getAdapter().getCount());
        // The default portrait screen shows 3 columns.
        assertEquals(3, view.getNumColumns());
        View second = cell(grid, 1);
        TestApp.idle();
        // Cell labels count from 1, so position 1 shows "2".
        assertEquals(List.of("2"), TestApp.texts(second));
        // The browse icon shows only on recognized pages: p1 has it, p0 does not.
        assertEquals(View.VISIBLE, second.findViewById(R.id.imageview_browse).getVisibility());
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.imageview_browse).getVisibility());
        ImageView thumb = second.findViewById(R.id.imageView_ItemImage);
        assertEquals(300, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void turningTheScreenChangesTheColumns() throws Exception {
        // With width 720dp and height 1280dp, landscape gives 5 columns and portrait 3.
        // configurationChange keeps the same view object, so the same GridView is read each time.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp");
        notes();
        ActivityController<MultiplePagesView> controller = open("Invoices");
        GridView view = controller.get().findViewById(R.id.gridview);
        assertEquals(3, view.getNumColumns());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        TestApp.idle();
        assertEquals(5, view.getNumColumns());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        TestApp.idle();
        assertEquals(3, view.getNumColumns());
    }

    @Test
    public void tappingAPageOpensTheViewerAtThatPage() throws Exception {
        notes();
        MultiplePagesView grid = open("Invoices").get();
        GridView view = grid.findViewById(R.id.gridview);
        // Outside edit mode, tapping position 2 opens PagesView at index 2 of note n1 and closes
        // the grid.
        view.performItemClick(view.getChildAt(2), 2, 0);

        Intent next = shadowOf(grid).peekNextStartedActivity();
        assertEquals(PagesView.class.getName(), next.getComponent().getClassName());
        assertEquals("n1", next.getStringExtra("noteID"));
        assertEquals(2, next.getIntExtra("selectIndex", -1));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void backLeavesEditModeThenTheScreen() throws Exception {
        notes();
        MultiplePagesView grid = select(open("Invoices").get(), 1);
        // In edit mode the first back only leaves edit mode: the bottom bar goes and the check
        // marks become invisible. The bar's back button then closes the screen.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(grid.isFinishing());
        assertEquals(View.GONE, grid.findViewById(R.id.LinearLayout_edit_buttom).getVisibility());
        assertEquals(View.INVISIBLE, cell(grid, 1).findViewById(R.id.txt_cb).getVisibility());

        bar(grid, R.id.imageView_previous).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void editModeSelectsAndDeselectsPages() throws Exception {
        notes();
        // Position 2 is tapped twice, so only 0 and 3 stay selected.
        MultiplePagesView grid = select(open("Invoices").get(), 0, 2, 3, 2);

        assertEquals(View.VISIBLE, grid.findViewById(R.id.LinearLayout_edit_buttom).getVisibility());
        assertEquals("Invoices", ((TextView) bar(grid, R.id.imageView_edit_category)).getText().toString());
        assertEquals(List.of(true, false, false, true), checks(grid));
        // Select-all works as a toggle: with some pages checked it checks every page, and when
        // every page is already checked it clears them all.
        bar(grid, R.id.imageView_edit_select_all).performClick();
        assertEquals(List.of(true, true, true, true), checks(grid));
        bar(grid, R.id.imageView_edit_select_all).performClick();
        assertEquals(List.of(false, false, false, false), checks(grid));
    }

    @Test
    public void draggingAPageInEditModeStoresTheNewOrder() throws Exception {
        notes();
        // With no positions, select() only enters edit mode.
        MultiplePagesView grid = select(open("Invoices").get());
        GridView view = grid.findViewById(R.id.gridview);
        View from = view.getChildAt(0);
        View to = view.getChildAt(2);
        // The drag runs from the center of cell 0 to the center of cell 2.
        float x0 = from.getLeft() + from.getWidth() / 2f;
        float y0 = from.getTop() + from.getHeight() / 2f;
        float x1 = to.getLeft() + to.getWidth() / 2f;
        float y1 = to.getTop() + to.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press is held, then moved 600 ms later to cell 2 and released there, after the
        // looper has run what the press posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        TestApp.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x1, y1, 0));
        TestApp.idle();

        // p0 dropped on position 2 shifts p1 and p2 up, and the stored indexes follow; the cell at
        // 2 now shows "3".
        assertEquals(List.of("p1", "p2", "p0", "p3"), pageIds("n1"));
        assertEquals(List.of("3"), TestApp.texts(cell(grid, 2)));
    }

    @Test
    public void deletingSelectedPagesRemovesTheirFilesRowsAndTextAndRenumbersTheRest() throws Exception {
        notes();
        // p1 and p2 are selected; delete asks for confirmation, and save starts the delete.
        MultiplePagesView grid = select(open("Invoices").get(), 1, 2);
        grid.findViewById(R.id.TextView_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.textview_save).performClick();
        // The delete has run off the main thread; the grid's list changes only with its result.
        assertEquals(4, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());
        TestApp.idle();

        // The survivors are renumbered, and the deleted pages lose their picture files, p1's
        // ".dat" file and p1's recognized text.
        assertEquals(List.of("p0", "p3"), pageIds("n1"));
        assertFalse(new File(dir(), "p1.jpg").exists());
        assertFalse(new File(dir(), "p2_compress.jpg").exists());
        assertFalse(new File(dir(), "Invoicesp1.dat").exists());
        assertNull(Global.mDBManger.getTheRecognizeContent("p1"));
        GridView view = grid.findViewById(R.id.gridview);
        assertEquals(2, view.getAdapter().getCount());
        // The cell at 1 is now p3, labelled "2".
        assertEquals(List.of("2"), TestApp.texts(cell(grid, 1)));

        // Deleting every page leaves edit mode.
        bar(grid, R.id.imageView_edit_select_all).performClick();
        // Select-all now covers the two pages left, so this delete empties the note.
        grid.findViewById(R.id.TextView_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_save).performClick();
        TestApp.idle();
        assertEquals(List.of(), pageIds("n1"));
        assertEquals(View.GONE, grid.findViewById(R.id.LinearLayout_edit_buttom).getVisibility());
        // The note-info button is still in the bar once edit mode has ended.
        assertNotNull(bar(grid, R.id.imageView_note_info));
    }

    @Test
    public void printAndShareHandOnTheSelectedPages() throws Exception {
        notes();
        MultiplePagesView grid = select(open("Invoices").get(), 0, 3);
        // Print passes only the selected pages: note n1 once, p0 and p3, with whoCall 1, and sets
        // Global.mIsPrinter.
        grid.findViewById(R.id.TextView_print).performClick();

        Intent print = shadowOf(grid).getNextStartedActivity();
        assertEquals(Printer.class.getName(), print.getComponent().getClassName());
        assertEquals(1, print.getIntExtra("whoCall", 0));
        assertEquals(List.of("n1"), print.getSerializableExtra("ArrayNoteId"));
        assertEquals(List.of("p0", "p3"), print.getSerializableExtra("ArrayPageId"));
        assertTrue(Global.mIsPrinter);

        // Share opens the export dialog, which includes the phone option.
        grid.findViewById(R.id.TextView_share).performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        assertNotNull(export.findViewById(R.id.linearLayout_phone));
    }

    @Test
    public void addingPagesStartsThePickerOrTheCameraAfterThePermission() throws Exception {
        notes();
        MultiplePagesView grid = open("Invoices").get();
        // The load button starts LoadPictureRelay at once, with no permission step.
        bar(grid, R.id.imageView_load_pic).performClick();
        Intent load = shadowOf(grid).getNextStartedActivity();
        assertEquals(LoadPictureRelay.class.getName(), load.getComponent().getClassName());
        assertAddsAtTheEnd(load);

        // A fresh grid is opened, because the first one has already handed off to the picker.
        grid = open("Invoices").get();
        bar(grid, R.id.imageView_camera).performClick();
        // Without the camera permission the camera button only asks for it, with request code 66;
        // Camera starts after a granted result for that code.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());
        assertEquals(66, shadowOf(grid).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        grid.onRequestPermissionsResult(66, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(grid).getNextStartedActivity();
        assertEquals(Camera.class.getName(), camera.getComponent().getClassName());
        assertAddsAtTheEnd(camera);
    }

    private static void assertAddsAtTheEnd(Intent intent) {
        assertEquals("n1", intent.getStringExtra("noteID"));
        // The insert index equals the page count, 4, so new pages go after the last page.
        assertEquals(4, intent.getIntExtra("NotePageSize", 0));
        assertEquals(4, intent.getIntExtra("insertPageIndex", 0));
    }

    @Test
    public void aNoteOf199PagesTakesNoMore() throws Exception {
        TestApp.reset();
        // The full version, whose camera button checks the page count itself.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setOfficeVersion(false);
        // The note's category "1" is not created here; only the page count matters for this test.
        Global.mDBManger.addNote(new Note("n1", "Full", 100, 100, "1", 1, "", "", 0, "A4", 0));
        for (int i = 0; i < 199; i++) {
            Global.mDBManger.addPage(new Page("n1", "p" + i, i, 100, 100, "1", 0, 0));
        }
        // The permission is granted in advance so the camera button reaches the page-count check
        // instead of the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MultiplePagesView grid = open("Full").get();
        // Each button starts nothing, shows the limit dialog, and has its dialog dismissed before
        // the next button is tried.
        for (int button : new int[] {R.id.imageView_load_pic, R.id.imageView_camera}) {
            bar(grid, button).performClick();
            assertNull(shadowOf(grid).getNextStartedActivity());
            Dialog limit = ShadowDialog.getLatestDialog();
            assertTrue(limit.isShowing());
            assertEquals(grid.getString(R.string.Menu_can_not_add_page_limited),
                    ((TextView) limit.findViewById(R.id.textview_dialog_content)).getText().toString());
            limit.dismiss();
        }
    }
}
