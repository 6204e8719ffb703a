package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The program's start: Launch_page, then the main screen with its drawer and grid of notes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static List<String> drawerRows(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawerlistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", TestApp.texts(drawer.getAdapter().getView(i, null, drawer))));
        }
        return rows;
    }

    /** Two notes in "Work" (one with a page picture), one in Unfiled; made before the start. */
    private static void twoCategoriesOfNotes() throws Exception {
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 0, 1));
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        Global.mDBManger.addNote(new Note("n1", "Invoices", 100, 100, work, 1, "", "", 0, "A4", 0));
        Global.mDBManger.addNote(new Note("n2", "Contracts", 200, 200, work, 2, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page("n2", "p1", 0, 200, 200, work, 0, 0));
        TestApp.jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p1_tmp.jpg"), 300, 400, Color.WHITE);
    }

    @Test
    public void startShowsTheMainScreenWithTheDrawerCategories() {
        MainActivity main = TestApp.start().get();

        assertEquals("All", main.getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), Global.mDirectory);
        List<String> rows = drawerRows(main);
        assertEquals(List.of("All (0)", "Unfiled (0)", "Directions", "Settings", "Feedback"), rows.subList(0, 5));
    }

    @Test
    public void notesShowAsCellsOfARealSize() throws Exception {
        twoCategoriesOfNotes();
        // Launch_page adds Unfiled on the first run, after Work: its id is 2.
        Global.mDBManger.addNote(new Note("n3", "Loose", 300, 300, "2", 0, "", "", 0, "A4", 0));
        MainActivity main = TestApp.start().get();

        assertEquals(List.of("All (3)", "Unfiled (1)", "Work (2)"), drawerRows(main).subList(0, 3));
        GridView grid = main.findViewById(R.id.main_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        List<String> texts = TestApp.texts(cell);
        assertTrue(texts.toString(), texts.contains("Contracts"));
        assertTrue(texts.toString(), texts.contains("1"));
        assertTrue(texts.toString(), texts.contains("Work"));
        assertEquals(Global.mWindowWidth / grid.getNumColumns(), cell.getLayoutParams().width);
        assertTrue(cell.getLayoutParams().width > 0);
    }

    @Test
    public void choosingACategoryClosesTheDrawerAndShowsOnlyItsNotes() throws Exception {
        twoCategoriesOfNotes();
        MainActivity main = TestApp.start().get();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(main.findViewById(R.id.navigation_drawer));
        TestApp.idle();

        ListView drawer = main.findViewById(R.id.drawerlistview);
        int work = drawerRows(main).indexOf("Work (2)");
        drawer.performItemClick(drawer.getChildAt(work), work, work);
        TestApp.idle();

        assertFalse(Global.mIsShowDrawer);
        assertEquals("Work", main.getTitle().toString());
        GridView grid = main.findViewById(R.id.main_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(TestApp.texts(grid.getAdapter().getView(0, null, grid)).contains("Contracts"));
    }
}
