/*
 * Robolectric tests of bringing pictures into notes. Real JPEGs are written to DCIM with set
 * modification times. A tap on "load" in the main screen or in a note's page grid starts
 * LoadPictureRelay; pick drives the file explorer that the relay opened and hands the explorer's
 * answer back, after which the relay opens the note's page grid. assertPages compares each stored
 * page file byte for byte with its source picture. Other tests cover the 199-page note limit and
 * the lite trial's overall cap of 10, a folder row in the explorer, and pictures that Launch_page
 * receives through ACTION_SEND or ACTION_VIEW and MultiplePagesMoveAndCopy files into a chosen
 * note.
 */
package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileAdapter;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesMoveAndCopy;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Pictures taken into notes: through the file explorer, and shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private static File dcim() {
        // The public DCIM folder is where the explorer opens, as the path check in
        // loadPicturesIntoANewNote shows.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /** Real JPEG pictures in the DCIM folder, the first one newest. */
    private static List<File> pictures(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // The colour changes with the index, for example rgb(0, 200, 255) for the first and
            // rgb(40, 200, 215) for the second, so the files differ and a byte comparison can tell
            // which one became a page.
            File file = TestApp.jpeg(new File(dcim(), names[i]), 64, 48, Color.rgb(40 * i, 200, 255 - 40 * i));
            // The times fall with the index: the first file gets 100000 ms, the second 99000 ms,
            // so the first name is the newest.
            file.setLastModified((100 - i) * 1000L);
            files.add(file);
        }
        return files;
    }

    /**
     * In the explorer that {@code relay} opened, picks the pictures named (in that order) and
     * imports them, or with none goes back; the explorer's answer goes back to the relay.
     */
    static FEPref pick(Activity relay, String... names) {
        // The request is read before it is followed, so the same intent can carry the result back
        // and its FEPref extra can be returned.
        Intent request = shadowOf(relay).peekNextStartedActivityForResult().intent;
        FileExplorerMainActivity explorer = TestApp.follow(relay, FileExplorerMainActivity.class).get();
        ListView list = explorer.findViewById(com.zenvetia.fileexplorer.R.id.listView_show);
        List<FileExplorerMainActivity.fileItem> rows = ((FileAdapter) list.getAdapter()).getBooleanArray();
        for (String name : names) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).fileName.equals(name)) {
                    // Rows are clicked in the order the names are given, and that order becomes
                    // the page order, for example c before a.
                    list.performItemClick(null, i, i);
                }
            }
        }
        // With no names, the back key leaves the explorer; otherwise the action bar's load button
        // imports the picked rows.
        if (names.length == 0) {
            explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            explorer.getActionBar().getCustomView()
                    .findViewById(com.zenvetia.fileexplorer.R.id.linearLayout_load).performClick();
        }
        TestApp.idle();
        shadowOf(relay).receiveResult(request, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        TestApp.idle();
        // The FEPref is the one the relay put into its request, holding the start path and the
        // most pictures it allows.
        return (FEPref) request.getSerializableExtra("FILE_EXPLORER_PREF");
    }

    /** The pages of the note, in page order, each as the picture file it was made from. */
    private static void assertPages(String noteId, List<File> expected) throws Exception {
        ArrayList<Page> pages = Global.mDBManger.getTheNotePagesArrayList(noteId);
        assertEquals(expected.size(), pages.size());
        for (int i = 0; i < pages.size(); i++) {
            // Page indexes must run 0, 1, 2 in list order.
            assertEquals(i, pages.get(i).mPageIndex);
            File page = new File(Global.mDirectory, pages.get(i).mPageId + ".jpg");
            // Files.mismatch returns -1 only when both files have the same bytes.
            assertEquals(-1, Files.mismatch(expected.get(i).toPath(), page.toPath()));
            // Every page also needs a non-empty "_compress.jpg" twin.
            assertTrue(new File(Global.mDirectory, pages.get(i).mPageId + "_compress.jpg").length() > 0);
        }
    }

    private static List<Note> notes(String category) {
        ArrayList<Note> notes = new ArrayList<>();
        // getAllNote fills the list passed in with the notes under the category name given.
        Global.mDBManger.getAllNote(notes, category);
        return notes;
    }

    private static int gridCount(MultiplePagesView pages) {
        return ((GridView) pages.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    @Test
    public void loadPicturesIntoANewNote() throws Exception {
        // The pictures are written before TestApp.reset, and the explorer still lists them
        // afterwards.
        List<File> files = pictures("a.jpg", "b.jpg", "c.jpg");
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 0, 1));
        MainActivity main = TestApp.start().get();
        main.findViewById(R.id.imageview_load).performClick();
        Activity relay = TestApp.follow(main, LoadPictureRelay.class).get();
        // Picking c then a must give a two-page note with c first.
        FEPref pref = pick(relay, "c.jpg", "a.jpg");

        assertEquals(dcim().getPath(), pref.mPath);
        assertTrue(relay.isFinishing());
        MultiplePagesView pages = TestApp.follow(relay, MultiplePagesView.class).get();
        List<Note> notes = notes("All");
        assertEquals(1, notes.size());
        // A load from the main screen with "All" shown makes a note named "Note 0", filed under
        // Unfiled.
        assertEquals("Note 0", notes.get(0).mNoteName);
        assertEquals(String.valueOf(Global.mDBManger.getCategoryId("Unfiled")), notes.get(0).mCategory);
        assertPages(notes.get(0).mNoteId, List.of(files.get(2), files.get(0)));
        assertEquals(notes.get(0).mNoteId, pages.getIntent().getStringExtra("noteID"));
        assertEquals(2, gridCount(pages));

        // Under a chosen category the new note is filed there, under a name not yet taken.
        main.onNavigationDrawerBtnSelected("Work");
        // With "Work" chosen, the new note goes into Work and, because "Note 0" is taken, is named
        // "Note 1".
        main.findViewById(R.id.imageview_load).performClick();
        relay = TestApp.follow(main, LoadPictureRelay.class).get();
        pick(relay, "b.jpg");
        TestApp.follow(relay, MultiplePagesView.class);
        List<Note> work = notes("Work");
        assertEquals("Note 1", work.get(0).mNoteName);
        assertPages(work.get(0).mNoteId, List.of(files.get(1)));
    }

    /** Opens the note named from the main grid and taps its "load pictures"; gives the relay that starts. */
    private static Activity loadInto(MainActivity main, String note) {
        GridView grid = main.findViewById(R.id.main_gridview);
        // The index of the last cell whose texts include the note name is kept; it stays -1 if
        // none matches.
        int cell = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cell = TestApp.texts(grid.getAdapter().getView(i, null, grid)).contains(note) ? i : cell;
        }
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        MultiplePagesView pages = TestApp.follow(main, MultiplePagesView.class).get();
        // The note's page grid has its own load-pictures button in the action bar, which starts
        // the relay.
        pages.getActionBar().getCustomView().findViewById(R.id.imageView_load_pic).performClick();
        return TestApp.follow(pages, LoadPictureRelay.class).get();
    }

    @Test
    public void loadPicturesIntoAnExistingNoteAfterItsPagesUpToTheLimit() throws Exception {
        List<File> files = pictures("a.jpg", "b.jpg", "c.jpg");
        TestApp.reset();
        Global.mDBManger.addNote(new Note("n1", "Receipts", 100, 100, "1", 0, "", "", 0, "A4", 0));
        almostFull();
        // The existing page gets both a picture and a "_compress.jpg" twin, because assertPages
        // checks both.
        File old = TestApp.jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.jpg"), 64, 48, Color.WHITE);
        TestApp.jpeg(new File(old.getParent(), "old_compress.jpg"), 64, 48, Color.WHITE);
        Global.mDBManger.addPage(new Page("n1", "old", 0, 100, 100, "1", 0, 0));
        MainActivity main = TestApp.start().get();
        Activity relay = loadInto(main, "Receipts");
        pick(relay, "b.jpg", "a.jpg");
        // The two new pictures come after the existing page, giving 3 cells in the order old, b,
        // a.
        assertEquals(3, gridCount(TestApp.follow(relay, MultiplePagesView.class).get()));
        assertPages("n1", List.of(old, files.get(1), files.get(0)));

        // The full edition's picker takes what the 199-page limit leaves, and imports no more.
        PreferenceInfoManager.getInstance(main).setOfficeVersion(false);
        importIntoAlmostFull(files);
    }

    /** The note "Almost full" (n2) of 197 pages, stored before the start. */
    private static void almostFull() {
        Global.mDBManger.addNote(new Note("n2", "Almost full", 200, 200, "1", 0, "", "", 0, "A4", 0));
        // Pages f0 to f196 take indexes 0 to 196, so the next free index is 197.
        for (int i = 0; i < 197; i++) {
            Global.mDBManger.addPage(new Page("n2", "f" + i, i, 200, 200, "1", 0, 0));
        }
    }

    /**
     * From a fresh start, picks c, a and b for "Almost full": the picker takes what the 199-page
     * limit leaves, 2, and the note ends with c and a.
     */
    private static void importIntoAlmostFull(List<File> files) throws Exception {
        // A fresh start makes sure the main grid lists "Almost full". With 197 pages stored, 199 -
        // 197 = 2 pictures may be picked.
        Activity relay = loadInto(TestApp.start().get(), "Almost full");
        assertEquals("You can choose at most 2 pages", ShadowToast.getTextOfLatestToast());
        // Three names are clicked, but the explorer's cap is 2, so only c and a are imported and b
        // is dropped.
        assertEquals(2, pick(relay, "c.jpg", "a.jpg", "b.jpg").mMaxcount);
        assertEquals("Upper limit reached: only the first 2 files are imported", ShadowToast.getTextOfLatestToast());
        TestApp.follow(relay, MultiplePagesView.class);
        ArrayList<Page> pages = Global.mDBManger.getTheNotePagesArrayList("n2");
        // 197 stored pages plus 2 imported makes 199, with c at index 197 and a at index 198.
        assertEquals(199, pages.size());
        assertEquals(-1, Files.mismatch(files.get(2).toPath(), new File(Global.mDirectory, pages.get(197).mPageId + ".jpg").toPath()));
        assertEquals(-1, Files.mismatch(files.get(0).toPath(), new File(Global.mDirectory, pages.get(198).mPageId + ".jpg").toPath()));
    }

    @Test
    public void leavingTheExplorerWithoutPickingCreatesNothing() throws Exception {
        // A picture exists, so the explorer has something to list, yet none is picked.
        pictures("a.jpg");
        TestApp.reset();
        Global.mDBManger.addNote(new Note("n1", "Receipts", 100, 100, "1", 0, "", "", 0, "A4", 0));
        MainActivity main = TestApp.start().get();
        main.findViewById(R.id.imageview_load).performClick();
        Activity relay = TestApp.follow(main, LoadPictureRelay.class).get();
        pick(relay);
        assertTrue(relay.isFinishing());
        // Leaving the explorer without picking from the main screen makes the relay finish without
        // starting any activity or adding a note.
        assertNull(shadowOf(relay).getNextStartedActivity());
        assertEquals(1, notes("All").size());

        // From a note's page grid the relay goes back to that grid, with no page added.
        relay = loadInto(main, "Receipts");
        pick(relay);
        // Started from a note's grid, the relay goes back to that note's grid even when nothing
        // was picked.
        assertEquals("n1", TestApp.follow(relay, MultiplePagesView.class).get().getIntent().getStringExtra("noteID"));
        assertEquals(0, Global.mDBManger.getNotePagesCount("n1"));
        assertEquals(1, notes("All").size());
    }

    @Test
    public void theLiteTrialCapsHowManyPicturesMayBePicked() throws Exception {
        // Eleven pictures, one more than the trial's first cap of 10 allows.
        pictures("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg", "f.jpg", "g.jpg", "h.jpg", "i.jpg", "j.jpg", "k.jpg");
        MainActivity main = TestApp.start().get();
        main.findViewById(R.id.imageview_load).performClick();
        Activity relay = TestApp.follow(main, LoadPictureRelay.class).get();
        // Before any import the trial allows 10 pictures.
        assertEquals("You can choose at most 10 pages", ShadowToast.getTextOfLatestToast());
        assertEquals(10, pick(relay, "a.jpg", "b.jpg", "c.jpg").mMaxcount);
        TestApp.follow(relay, MultiplePagesView.class);

        main.findViewById(R.id.imageview_load).performClick();
        relay = TestApp.follow(main, LoadPictureRelay.class).get();
        // With 3 pages already imported, 7 remain; of the 8 picked, only the first 7 are imported.
        assertEquals("You can choose at most 7 pages", ShadowToast.getTextOfLatestToast());
        assertEquals(7, pick(relay, "d.jpg", "e.jpg", "f.jpg", "g.jpg", "h.jpg", "i.jpg", "j.jpg", "k.jpg").mMaxcount);
        assertEquals("Upper limit reached: only the first 7 files are imported", ShadowToast.getTextOfLatestToast());
        TestApp.follow(relay, MultiplePagesView.class);
        List<Note> notes = notes("All");
        assertEquals(2, notes.size());
        // The two notes made by the two loads hold 10 pages in total, the trial's overall cap.
        assertEquals(10, Global.mDBManger.getNotePagesCount(notes.get(0).mNoteId)
                + Global.mDBManger.getNotePagesCount(notes.get(1).mNoteId));
    }

    @Test
    public void theLitePickerStopsANoteAt199Pages() throws Exception {
        List<File> files = pictures("a.jpg", "b.jpg", "c.jpg");
        TestApp.reset();
        almostFull();
        importIntoAlmostFull(files);
    }

    @Test
    public void aFolderRowShowsItsName() throws Exception {
        // The explorer starts in DCIM, which lists pictures only; its parent lists folders too.
        File root = dcim().getParentFile();
        // Pictures and a folder are put in DCIM's parent, the folder the explorer shows after one
        // step up.
        for (String name : new String[] {"t1.jpg", "t2.jpg", "t3.jpg"}) {
            TestApp.jpeg(new File(root, name), 64, 48, Color.WHITE);
        }
        assertTrue(new File(root, "Old").mkdir());
        MainActivity main = TestApp.start().get();
        main.findViewById(R.id.imageview_load).performClick();
        Activity relay = TestApp.follow(main, LoadPictureRelay.class).get();
        FileExplorerMainActivity explorer = TestApp.follow(relay, FileExplorerMainActivity.class).get();
        explorer.getActionBar().getCustomView()
                .findViewById(com.zenvetia.fileexplorer.R.id.imageView_cut_previous).performClick();
        TestApp.idle();
        ListView list = explorer.findViewById(com.zenvetia.fileexplorer.R.id.listView_show);
        List<FileExplorerMainActivity.fileItem> rows = ((FileAdapter) list.getAdapter()).getBooleanArray();
        int row = 0;
        while (!rows.get(row).fileName.equals("Old")) {
            row++;
        }
        // The row's position is made relative to the first visible child, because getChildAt
        // counts only the views on screen.
        TextView name = list.getChildAt(row - list.getFirstVisiblePosition())
                .findViewById(com.zenvetia.fileexplorer.R.id.textView_file_name);
        assertEquals("Old", name.getText().toString());
        // A width above zero shows the name view was laid out, not merely filled in.
        assertTrue(name.getWidth() > 0);
    }

    /** Starts the program with a picture that another app shares or opens with it. */
    private static MainActivity openIn(Intent intent) {
        // Launch_page is built with the incoming intent, and the test then follows the main
        // activity it starts.
        Activity launch = Robolectric.buildActivity(Launch_page.class, intent).setup().get();
        return TestApp.follow(launch, MainActivity.class).get();
    }

    /** Files the shared picture into the note named, the one choice of the import screen. */
    private static PagesView fileInto(MainActivity main, String note) {
        // The main screen must start exactly one activity, the move-and-copy chooser.
        Intent copy = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiplePagesMoveAndCopy.class.getName(), copy.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        MultiplePagesMoveAndCopy chooser = Robolectric.buildActivity(MultiplePagesMoveAndCopy.class, copy).setup().get();
        TestApp.idle();
        ListView list = chooser.findViewById(R.id.lv_note_names);
        // When the note is not listed, the chooser's add button and name dialog create it, as the
        // "Scans" case needs.
        if (list.getAdapter() == null || !TestApp.texts(list).contains(note)) {
            chooser.getActionBar().getCustomView().findViewById(R.id.imageView_add_new).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edittext_add_category)).setText(note);
            dialog.findViewById(R.id.textview_save).performClick();
            TestApp.idle();
        }
        // The row is found by its text, then clicked to file the picture and open the page viewer.
        int row = TestApp.texts(list).indexOf(note);
        list.performItemClick(list.getChildAt(row), row, row);
        TestApp.idle();
        return TestApp.follow(chooser, PagesView.class).get();
    }

    /** The note's last page is the shared picture (saved again as a JPEG) and the viewer shows it. */
    private static void assertLastPage(PagesView viewer, String noteId, int pages) {
        assertEquals(noteId, viewer.getIntent().getStringExtra("noteID"));
        ArrayList<Page> all = Global.mDBManger.getTheNotePagesArrayList(noteId);
        assertEquals(pages, all.size());
        // The page is decoded from its "_tmp.jpg" file; (32, 40) lies inside the 64 by 48 picture.
        Bitmap page = BitmapFactory.decodeFile(Global.mDirectory + "/" + all.get(pages - 1).mPageId + "_tmp.jpg");
        int pixel = page.getPixel(32, 40);
        // The check allows a range around magenta, because the picture is saved again as a JPEG
        // and its colours can shift.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) > 200);
        // The viewer opens on the last page, the one just added.
        assertEquals(pages - 1, ((ViewPager) viewer.findViewById(R.id.viewpager_pages_view)).getCurrentItem());
    }

    @Test
    public void aSharedOrOpenedPictureBecomesTheLastPageOfTheChosenNote() throws Exception {
        File shared = TestApp.jpeg(new File(dcim(), "shared.jpg"), 64, 48, Color.MAGENTA);
        TestApp.reset();
        Global.mDBManger.addNote(new Note("n1", "Trip", 100, 100, "1", 0, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page("n1", "old", 0, 100, 100, "1", 0, 0));
        MainActivity main = openIn(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
        // The existing note n1 already has one page, so the shared picture becomes page 2.
        assertLastPage(fileInto(main, "Trip"), "n1", 2);

        // The database is reset again, so "Scans" does not exist and fileInto creates it.
        TestApp.reset();
        main = openIn(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "image/jpeg"));
        PagesView viewer = fileInto(main, "Scans");
        String scans = null;
        // The new note is looked up under Unfiled by name; if several match, the last one wins.
        for (Note note : notes("Unfiled")) {
            scans = note.mNoteName.equals("Scans") ? note.mNoteId : scans;
        }
        assertLastPage(viewer, scans, 1);
    }

    @Test
    public void aSharedFileThatCannotBeReadIsReported() {
        TestApp.reset();
        // gone.jpg is never written, so the shared path cannot be read; a toast reports it and no
        // activity is started.
        MainActivity main = openIn(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dcim(), "gone.jpg"))));
        assertEquals(main.getString(R.string.Menu_open_in_fail_can_not_find_path), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
