/*
 * Checks what the program shows once it has started through the TestApp helpers: the main screen's
 * title and working directory, the drawer's category rows with their note counts, the grid's note
 * cells and their width, and what happens when one category is chosen from the drawer. Each test
 * builds its data with the helpers, then reads both views and the Global fields that the screens
 * set.
 */
package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvetia.snap2pdf.baseobject.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The program's start: Launch_page, then the main screen with its drawer and grid of notes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startShowsTheMainScreenWithTheDrawerCategories() {
        // The controller is kept, not just the activity, so the same MainActivity can be
        // re-created later in this test.
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity main = controller.get();

        assertEquals("All", main.getTitle().toString());
        // Global.mDirectory is expected to be the app's private files directory; the other tests
        // write pictures and data files there.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), Global.mDirectory);
        List<String> rows = TestApp.drawerRows(main);
        // Only the first five rows are compared. With no notes, both category counts read 0, and
        // the three fixed commands follow them.
        assertEquals(List.of("All (0)", "Unfiled (0)", "Directions", "Settings", "Feedback"), rows.subList(0, 5));

        // Re-created from its saved state, it keeps one drawer and one grid of notes.
        main = controller.recreate().get();
        // Idling runs the work posted during re-creation before the fragments are counted. Two
        // means the drawer and the grid were restored, not added a second time on top of the saved
        // ones.
        TestApp.idle();
        assertEquals(2, main.getFragmentManager().getFragments().size());
        assertEquals(rows, TestApp.drawerRows(main));
    }

    @Test
    public void notesShowAsCellsOfARealSize() throws Exception {
        TestApp.twoNotes();
        // Launch_page adds Unfiled on the first run, after Work: its id is 2.
        Global.mDBManger.addNote(new Note("n3", "Loose", 300, 300, "2", 0, "", "", 0, "A4", 0));
        MainActivity main = TestApp.start().get();

        assertEquals(List.of("All (3)", "Unfiled (1)", "Work (2)"), TestApp.drawerRows(main).subList(0, 3));
        GridView grid = main.findViewById(R.id.main_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh cell for position 1, which
        // the asserts below expect to hold Contracts, its count 1 and its category Work.
        View cell = grid.getAdapter().getView(1, null, grid);
        List<String> texts = TestApp.texts(cell);
        assertTrue(texts.toString(), texts.contains("Contracts"));
        assertTrue(texts.toString(), texts.contains("1"));
        assertTrue(texts.toString(), texts.contains("Work"));
        // The cell width is the window width divided by the column count, in integer division: for
        // example, 480 and 3 columns give 160. The check that follows rules out a zero width,
        // which would pass this equality if the window width were 0.
        assertEquals(Global.mWindowWidth / grid.getNumColumns(), cell.getLayoutParams().width);
        assertTrue(cell.getLayoutParams().width > 0);
    }

    @Test
    public void choosingACategoryClosesTheDrawerAndShowsOnlyItsNotes() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(main.findViewById(R.id.navigation_drawer));
        TestApp.idle();

        ListView drawer = main.findViewById(R.id.drawerlistview);
        // The row is found by its text, so the test does not depend on where Work sits among the
        // categories.
        int work = TestApp.drawerRows(main).indexOf("Work (2)");
        // The row's child view, its position and its id (here the same number) are passed as a
        // real tap would pass them to the drawer's item listener.
        drawer.performItemClick(drawer.getChildAt(work), work, work);
        TestApp.idle();

        // The drawer's open flag in Global must be cleared by the choice itself, not only by the
        // grid changing.
        assertFalse(Global.mIsShowDrawer);
        assertEquals("Work", main.getTitle().toString());
        GridView grid = main.findViewById(R.id.main_gridview);
        // Only Work's two notes remain, and Contracts comes first among them.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(TestApp.texts(grid.getAdapter().getView(0, null, grid)).contains("Contracts"));
    }
}
