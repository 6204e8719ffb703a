/*
 * Exercises the database manager through the instance Global holds, adding categories, notes,
 * pages and recognition rows and reading them back through the same query methods the screens use.
 * Each test builds its own rows through two helpers. category inserts a category and returns its
 * generated id as text, and notes and pages then store that id as their category field. The tests
 * check the orderings the queries keep: pages by page index, notes newest first, categories by
 * their order value, and search hits by name before keyword.
 */
package com.zenvetia.snap2pdf.mamager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The data layer as the screens call it, on the database Global opens at start. */
@RunWith(RobolectricTestRunner.class)
public class DBMangerTest {
    private DBManger db;

    @Before
    public void setUp() {
        // No database is opened here, so each test relies on Global already holding a live manager
        // when it begins.
        db = Global.mDBManger;
    }

    /**
     * Adds the category with zero in its second field and the given order, then looks up its id by
     * name. Notes and pages store that id as a string, not the category name.
     */
    private String category(String name, int order) {
        db.addCategory(new Category(name, 0, order));
        return String.valueOf(db.getCategoryId(name));
    }

    private void note(String id, String name, String category, long created, String keyword) {
        // Passes created for both timestamps, so the rows differ by this one value when the tests
        // check newest-first order. The page size is always A4.
        db.addNote(new Note(id, name, created, created, category, 0, "", keyword, 0, "A4", 0));
    }

    @Test
    public void notesAndPagesReadBackInPageOrder() {
        String work = category("Work", 0);
        note("n1", "Receipts", work, 100, "");
        // Inserts page indexes 2, 0 and 1 out of order, so the read-back shows that pages come
        // back sorted by index, not by insertion: p0 first and p2 last.
        for (int i : new int[] {2, 0, 1}) {
            db.addPage(new Page("n1", "p" + i, i, 100, 100, work, 0, 0));
        }
        ArrayList<Page> pages = db.getTheNotePagesArrayList("n1");
        assertEquals(3, pages.size());
        assertEquals("p0", pages.get(0).mPageId);
        assertEquals("p2", pages.get(2).mPageId);
        assertEquals(3, db.getNotePagesCount("n1"));
        assertEquals("Receipts", db.getTheNoteName("n1"));
        assertTrue(db.checkRepeatName("Receipts"));
    }

    @Test
    public void categoriesRenameReorderDeleteAndTheirNotesFollow() {
        String home = category("Home", 0);
        category("Travel", 1);
        note("n1", "Bills", home, 100, "");
        note("n2", "Rent", home, 200, "");

        // Renames by the old name. The reads that follow use the new name House, and both notes
        // still show under it because they store the category id, not its name.
        db.updateCategoryName("Home", new Category("House", 0, 0));
        ArrayList<Note> notes = new ArrayList<>();
        db.getAllNote(notes, "House");
        assertEquals(2, notes.size());
        assertEquals("Rent", notes.get(0).mNoteName); // newest first
        assertEquals(2, db.getTheCategoryNoteCount("House"));

        // Order 2 moves House after Travel, which has order 1, so the list comes back as Travel,
        // then House.
        db.updateCategoryOrder(new Category("House", 0, 2));
        ArrayList<Category> categories = new ArrayList<>();
        db.getAllCategory(categories);
        assertEquals("Travel", categories.get(0).mCategoryName);
        assertEquals("House", categories.get(1).mCategoryName);

        db.deleteCategory(new Category("Travel", 0, 0));
        categories.clear();
        db.getAllCategory(categories);
        assertEquals(1, categories.size());
    }

    @Test
    public void searchFindsTextOnlyWithinTheCategory() {
        String a = category("A", 0);
        String b = category("B", 1);
        note("n1", "Tax 2024", a, 100, "");
        note("n2", "Letters", a, 200, "tax");
        note("n3", "Tax copy", b, 300, "");

        // Matching ignores case: "tax" hits the names "Tax 2024" and "Tax copy" and the keyword
        // "tax". Limiting to category A leaves out n3, which is in B, while "All" returns all
        // three.
        ArrayList<String> inA = db.searchDB("tax", "A");
        assertEquals(2, inA.size());
        assertEquals("n1", inA.get(0)); // name hits before keyword hits
        assertEquals(3, db.searchDB("tax", "All").size());
    }

    @Test
    public void recognitionRowsAndTheVersionTableOfAFreshDatabase() {
        db.addRecognize(new RecognizeContent("p1", "text", "", 1, "en"));
        // Update replaces the row for page p1. Read back, mEditRecognize holds "edited", so the
        // second constructor argument lands in that field.
        db.updateRecognize(new RecognizeContent("p1", "edited", "", 1, "en"));
        RecognizeContent back = db.getThePageRecognize("p1");
        assertNotNull(back);
        assertEquals("edited", back.mEditRecognize);
        // On a fresh database the version table accepts version 2, and the call reports this
        // through the DBSuccess enum.
        assertEquals(DBManger.DBSuccess.SUCCESS, db.updateDataVersion(2));
    }
}
