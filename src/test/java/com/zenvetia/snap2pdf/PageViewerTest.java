/*
 * Drives the page viewer along the path a user takes. noteOfThreePages puts one note with three
 * pages in the database and writes three JPEG files for each page. openPage then starts the
 * program through TestApp and taps from the note grid to the page grid to one page. Each test then
 * works the viewer's action-bar buttons, its "more" popup or its pager. It checks the drawn
 * window, the counter text, the files, the database and the intents the viewer starts. The seeded
 * rows survive the second reset inside TestApp.start because that reset skips Global.mDBManger and
 * never touches files.
 */
package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.camera.CutImageActivity;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.imageoperation.CardImage;
import com.zenvetia.snap2pdf.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The page viewer, opened as a user does: main screen, the note's page grid, a page. */
@RunWith(RobolectricTestRunner.class)
public class PageViewerTest {
    /**
     * Indexed by page number, so p0 is red, p1 green and p2 blue; a test knows which page is on
     * screen by the colour at the pager's centre.
     */
    private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    /** Note "Letters" with pages p0, p1, p2, each a 300x400 picture of its own colour. */
    static void noteOfThreePages() throws Exception {
        // Must come before any seeding so statics left by an earlier test are restored first; the
        // database manager is not part of that restore.
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 0, 1));
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        // The note id "n1" is what the page rows point to and what the viewer's intents must carry
        // as "noteID"; the format "A4" comes back in the rotate test through
        // Global.getDocumentFormat.
        Global.mDBManger.addNote(new Note("n1", "Letters", 100, 100, work, 3, "", "", 0, "A4", 0));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < 3; i++) {
            // Page i gets index i, so its place in the page grid and in the pager are both i.
            Global.mDBManger.addPage(new Page("n1", "p" + i, i, 100, 100, work, 0, 0));
            // The plain, "_tmp" and "_compress" files are the ones the rotate and delete tests
            // later read or expect to be gone.
            for (String end : new String[] { ".jpg", "_tmp.jpg", "_compress.jpg" }) {
                // TestApp.jpeg also paints a black bar over the top tenth, rows 0 to 40 of 400,
                // which the rotate test uses to tell which way the picture is turned.
                TestApp.jpeg(new File(dir, "p" + i + end), 300, 400, COLORS[i]);
            }
        }
    }

    /** Starts the program, opens the note's grid and taps page {@code index}. */
    public static PagesView openPage(int index) {
        MainActivity main = TestApp.start().get();
        GridView notes = main.findViewById(R.id.main_gridview);
        // The note grid holds only "Letters", so its first child is that note.
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        // follow takes the intent the main screen started on the click, so it must run after
        // performItemClick.
        MultiplePagesView grid = TestApp.follow(main, MultiplePagesView.class).get();
        GridView pages = grid.findViewById(R.id.gridview);
        // The index serves both as adapter position and as row id.
        pages.performItemClick(pages.getChildAt(index), index, index);
        return TestApp.follow(grid, PagesView.class).get();
    }

    /** The colour of the screen as drawn, (dx, dy) off the pager's centre. */
    static int pixel(PagesView viewer, int dx, int dy) {
        CustomViewpager pager = pager(viewer);
        int[] xy = new int[2];
        pager.getLocationInWindow(xy);
        View decor = viewer.getWindow().getDecorView();
        // The whole decor view is drawn into a bitmap, so the check sees what is actually painted,
        // action bar included, and not a view's own state.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Window coordinates, so the pager's offset in the window is added to its centre; for a
        // pager at (0, 100) sized 480x700 the centre pixel is (240, 450).
        return bitmap.getPixel(xy[0] + pager.getWidth() / 2 + dx, xy[1] + pager.getHeight() / 2 + dy);
    }

    static CustomViewpager pager(PagesView viewer) {
        return viewer.findViewById(R.id.viewpager_pages_view);
    }

    static String counter(PagesView viewer) {
        // the pager's pages hold views of the same id; the counter is the pager's sibling
        return ((TextView) ((ViewGroup) pager(viewer).getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void showsThePageAskedForAndSwipesBetweenPages() throws Exception {
        noteOfThreePages();
        PagesView viewer = openPage(1);
        CustomViewpager pager = pager(viewer);

        // The pager position is 0-based and the counter 1-based, so page 1 shows as "2 / 3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", counter(viewer));
        assertColor(Color.GREEN, pixel(viewer, 0, 0));

        // a swipe to the left, one page wide
        pager.beginFakeDrag();
        // Dragging left by the full pager width moves the pager on by exactly one page.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        // Lets the pager settle and run its posted updates before the counter is read.
        TestApp.idle();
        assertEquals("3 / 3", counter(viewer));
        assertColor(Color.BLUE, pixel(viewer, 0, 0));

        // pinch out to twice the finger spacing, then a double tap: 4x
        CardImage card = currentCard(pager);
        int width = card.getMatrixWidth();
        touch(card, MotionEvent.ACTION_DOWN, 100, 200);
        // The pointer index 1 is shifted into the action, making this the second finger going
        // down; the fingers are 100 px apart.
        touch(card, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // The fingers move to 200 px apart, twice the first spacing, so the picture's matrix width
        // is expected to double.
        touch(card, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(2 * width, card.getMatrixWidth());
        touch(card, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 250, 200);
        touch(card, MotionEvent.ACTION_UP, 50, 200);
        // The pause also keeps the pinch's last ACTION_UP from counting as the first tap.
        Thread.sleep(300); // the card tells a double tap by the wall clock
        touch(card, MotionEvent.ACTION_DOWN, 150, 200);
        touch(card, MotionEvent.ACTION_UP, 150, 200);
        // Down, up, down inside the double-tap window is the double tap; the test expects it to
        // take the 2x pinch to 4x.
        touch(card, MotionEvent.ACTION_DOWN, 150, 200);
        assertTrue(card.isScale());
        assertEquals(4 * width, card.getMatrixWidth());
    }

    @Test
    public void rotateTurnsThePageFilesAndTheViewShowsItTurned() throws Exception {
        noteOfThreePages();
        PagesView viewer = openPage(1);
        CustomViewpager pager = pager(viewer);
        // where the bar falls on screen once the page is 400x300, inside the picture before
        int right = (int) (180 * Math.min(pager.getWidth() / 400f, pager.getHeight() / 300f));
        assertColor(Color.GREEN, pixel(viewer, right, 0));

        button(viewer, R.id.imageView_rotate).performClick();
        TestApp.idle();

        // the dark bar at the picture's top is now at its right
        File dir = viewer.getFilesDir();
        for (String end : new String[] { ".jpg", "_tmp.jpg" }) {
            Bitmap page = BitmapFactory.decodeFile(new File(dir, "p1" + end).getPath());
            // A 300x400 page turned a quarter becomes 400x300, and both stored copies are expected
            // to be turned.
            assertEquals(400, page.getWidth());
            assertEquals(300, page.getHeight());
            // The top bar now sits down the right edge: a point near the right is dark and the top
            // edge at (150, 5) is green.
            assertTrue(dark(page.getPixel(395, 150)));
            assertColor(Color.GREEN, page.getPixel(150, 5));
        }
        // The "_compress" copy is expected at the note's A4 size, element 0 the width and 1 the
        // height, and not at the picture's size.
        int[] a4 = Global.getDocumentFormat("A4", 0);
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(dir, "p1_compress.jpg").getPath());
        assertEquals(a4[0], thumbnail.getWidth());
        assertEquals(a4[1], thumbnail.getHeight());
        assertEquals(1, pager(viewer).getCurrentItem());
        // The viewer stays on the same page and redraws it turned, so the point that was green is
        // now dark.
        assertTrue(dark(pixel(viewer, right, 0)));
    }

    @Test
    public void cropStartsTheCropScreenForThePage() throws Exception {
        noteOfThreePages();
        PagesView viewer = openPage(2);

        button(viewer, R.id.imageView_process).performClick();

        Intent crop = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CutImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("n1", crop.getStringExtra("noteID"));
        // Besides the caller code, the crop screen gets the note id, the page position 2 and a
        // one-element list holding just that page's id, and the viewer closes.
        assertEquals(2, crop.getIntExtra("whoCall", 0));
        assertEquals(2, crop.getIntExtra("position", 0));
        assertEquals(List.of("p2"), crop.getSerializableExtra("ArrayPageId"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void previousAndBackReturnToTheNotesPageGrid() throws Exception {
        noteOfThreePages();
        PagesView viewer = openPage(0);

        button(viewer, R.id.imageView_previous).performClick();
        assertTrue(viewer.isFinishing());
        MultiplePagesView grid = TestApp.follow(viewer, MultiplePagesView.class).get();
        // The page grid reached from the viewer still lists all three pages.
        assertEquals(3, ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getCount());

        // onKeyDown is called directly with a back key press; the viewer is expected to start the
        // page grid with the note id.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MultiplePagesView.class.getName(), back.getComponent().getClassName());
        assertEquals("n1", back.getStringExtra("noteID"));
    }

    @Test
    public void moreMenuExportsAndPrintsTheCurrentPage() throws Exception {
        noteOfThreePages();
        PagesView viewer = openPage(1);

        View menu = more(viewer);
        // In this menu the browse entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.linearLayout_browse).getVisibility());
        menu.findViewById(R.id.linearLayout_export).performClick();
        // The export dialog is the latest dialog shown; choosing the phone writes the file on the
        // spot.
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_phone).performClick();
        TestApp.idle();
        assertEquals(1, Global.ExportType);
        // The export path is the failure message, so a missing or empty file shows where it was
        // looked for.
        assertTrue(Global.mSDcardExportPath, new File(Global.mSDcardExportPath).length() > 0);

        // The menu is opened afresh for each entry.
        more(viewer).findViewById(R.id.linearLayout_print).performClick();
        Intent print = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Printer.class.getName(), print.getComponent().getClassName());
        assertEquals(2, print.getIntExtra("whoCall", 0));
        assertEquals(List.of("n1"), print.getSerializableExtra("ArrayNoteId"));
        assertEquals(List.of("p1"), print.getSerializableExtra("ArrayPageId"));
    }

    @Test
    public void deleteRemovesThePageWithItsRecognitionAndTheLastOneOpensTheGrid() throws Exception {
        noteOfThreePages();
        // A file named from the note title and the page id; its JPEG content only makes it exist,
        // and deleting p1 must remove it.
        File dat = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Lettersp1.dat");
        TestApp.jpeg(dat, 1, 1, Color.WHITE);
        Global.mDBManger.addRecognize(new RecognizeContent("p1", "text", "", 5, "en"));
        Page p1 = Global.mDBManger.getThePage("p1");
        // The flag is saved so that p1 counts as a page with recognised text whose row must go
        // with it.
        p1.mHasRecognize = 1;
        Global.mDBManger.updatePage(p1);
        PagesView viewer = openPage(1);

        more(viewer).findViewById(R.id.linearLayout_delete).performClick();
        // Declining leaves all three pages in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_no).performClick();
        assertEquals(3, Global.mDBManger.getNotePagesCount("n1"));
        more(viewer).findViewById(R.id.linearLayout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_save).performClick();
        TestApp.idle();

        assertEquals(2, Global.mDBManger.getNotePagesCount("n1"));
        assertFalse(new File(viewer.getFilesDir(), "p1_tmp.jpg").exists());
        assertFalse(dat.exists());
        assertNull(Global.mDBManger.getThePageRecognize("p1"));
        // With position 1 of 3 gone, the old p2 moves into position 1 of 2.
        assertEquals("2 / 2", counter(viewer)); // the page after it took its place

        // Two more deletes empty the note; after the last one the viewer closes and opens the page
        // grid.
        for (int left = 2; left > 0; left--) {
            more(viewer).findViewById(R.id.linearLayout_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.textview_save).performClick();
            TestApp.idle();
        }
        assertEquals(0, Global.mDBManger.getNotePagesCount("n1"));
        assertTrue(viewer.isFinishing());
        Intent grid = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MultiplePagesView.class.getName(), grid.getComponent().getClassName());
    }

    public static View button(PagesView viewer, int id) {
        // The viewer's buttons are looked up in the action bar's custom view.
        return viewer.getActionBar().getCustomView().findViewById(id);
    }

    /** Opens the "more" menu and gives its content. */
    public static View more(PagesView viewer) {
        button(viewer, R.id.imageView_more).performClick();
        // The menu is a popup window, so its content is taken from the application's latest popup
        // and not from the viewer's views.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void assertColor(int expected, int color) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 8 to allow for
            // JPEG loss; alpha is not compared, and the actual colour in hex is the failure
            // message.
            assertEquals(Integer.toHexString(color), (expected >> shift) & 0xff, (color >> shift) & 0xff, 8);
        }
    }

    static boolean dark(int color) {
        // A sum under 150 counts as dark; the black bar after JPEG stays near 0, while pure green
        // sums to 255.
        return Color.red(color) + Color.green(color) + Color.blue(color) < 150;
    }

    static CardImage currentCard(CustomViewpager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.ImageView_pages_view);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** One touch event with a finger at each (x, y) pair given. */
    static void touch(View view, int action, int... xy) {
        // Values come in x, y pairs; an odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids match their index, so the index 1 in a POINTER_UP action names the
            // second finger.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; every event is built on its own, and the view
        // under test keeps any gesture state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
