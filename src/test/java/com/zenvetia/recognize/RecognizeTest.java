/*
 * Robolectric tests that drive the recognition screen from the page viewer. Each test seeds a
 * one-page note through Global.mDBManger, writes the page's JPEG files, opens the viewer and taps
 * a "more" menu row, then follows the Recognize activity that row starts. Once the screen
 * finishes, answer hands its result back to the viewer so the viewer's result handling runs before
 * the checks. Those checks cover the recognition row, the serialized ".dat" file, the page's
 * mHasRecognize flag and the viewer's own views. The last test instead starts the main activity
 * over data laid out the older way, then checks that startup converts it and that deleting the
 * note removes it.
 */
package com.zenvetia.recognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.zenvetia.ocr.JNIOCRSDK_CLIENT;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.PageViewerTest;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

/** Recognition of a page, started from the page viewer's "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeTest {
    /**
     * JUnit builds a new instance for each test, so these fields are set up again every time.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The page pictures and the recognition file of every test are written here.
     */
    private final File dir = context.getFilesDir();
    /** The recognition file of page "pg" of note "Letters". */
    private final File dat = new File(dir, "Letterspg.dat");

    /** Note "Letters" with page "pg": "HELLO WORLD" printed large, black on white. */
    private void onePageNote() throws Exception {
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 0, 1));
        // The category id is looked up by name and passed on as a string, the form both Note and
        // Page take.
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        // The note name "Letters" and the page id "pg" together give the recognition file name
        // "Letterspg.dat" used by dat.
        Global.mDBManger.addNote(new Note("n1", "Letters", 100, 100, work, 1, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page("n1", "pg", 0, 100, 100, work, 0, 0));
        // An 800 by 300 white picture with 80-pixel text on baseline 180 gives recognition text
        // large enough to read back as "HELLO WORLD".
        Bitmap bitmap = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(80);
        canvas.drawText("HELLO WORLD", 40, 180, paint);
        // The same picture is saved as pg.jpg, pg_tmp.jpg and pg_compress.jpg, so whichever of
        // these the viewer or the recognizer loads shows the same text.
        for (String end : new String[] { ".jpg", "_tmp.jpg", "_compress.jpg" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "pg" + end))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
    }

    /** The note, its page as an earlier recognition left it: row, page flag and file. */
    private void recognizedPage(String text, String translation) throws Exception {
        onePageNote();
        // The stored row records English recognition and "fr" as the translation language.
        Global.mDBManger.addRecognize(new RecognizeContent("pg", text, translation,
                JNIOCRSDK_CLIENT.ENGLISH_MODE, "fr"));
        Page page = Global.mDBManger.getThePage("pg");
        // The page flag is set and saved by hand, the same value the save test expects after a
        // real save.
        page.mHasRecognize = 1;
        Global.mDBManger.updatePage(page);
        // The recognition file is a 1 by 1 white JPEG: later checks only test whether it exists.
        TestApp.jpeg(dat, 1, 1, Color.WHITE);
    }

    /**
     * Kept so that answer hands the result to the same viewer that open started from.
     */
    private PagesView viewer;

    /**
     * Opens the page from the program's start, taps a row of the viewer's "more" menu and brings
     * up the recognition screen it starts.
     */
    private Recognize open(int row) {
        viewer = PageViewerTest.openPage(0);
        PageViewerTest.more(viewer).findViewById(row).performClick();
        // The viewer must start the screen for a result with request code 2001; answer relies on
        // that pending request.
        assertEquals(2001, shadowOf(viewer).peekNextStartedActivityForResult().requestCode);
        return TestApp.follow(viewer, Recognize.class).get();
    }

    /** Hands what the recognition screen set back to the viewer. */
    private void answer(Recognize recognize) {
        // Pending looper work runs first, and the screen must already be finishing before its
        // result is read.
        TestApp.idle();
        assertTrue(recognize.isFinishing());
        // The result is delivered against the original request intent, so the viewer's result
        // handler gets the code and data the screen set.
        shadowOf(viewer).receiveResult(recognize.getIntent(), shadowOf(recognize).getResultCode(),
                shadowOf(recognize).getResultIntent());
        // Idling again lets work posted by the viewer's result handling finish before the test
        // asserts.
        TestApp.idle();
    }

    private static String text(Recognize recognize, int id) {
        return ((EditText) recognize.findViewById(id)).getText().toString();
    }

    @Test
    public void identifyReadsThePageAndSaveKeepsTheEditedText() throws Exception {
        // Recognition of the printed picture fills the text box. The user's edit is then saved to
        // both the database row and the serialized file, and the page flag becomes 1.
        onePageNote();
        Recognize recognize = open(R.id.linearLayout_ident);
        assertEquals(context.getString(R.string.Lang_recog_english),
                ((Spinner) recognize.findViewById(R.id.recognize_language_spinner)).getSelectedItem());
        assertEquals("HELLO WORLD", text(recognize, R.id.recognize_text));
        ((EditText) recognize.findViewById(R.id.recognize_text)).setText("HELLO WORLD!");
        recognize.findViewById(R.id.recognize_save_btn).performClick();
        answer(recognize);

        RecognizeContent stored = Global.mDBManger.getThePageRecognize("pg");
        assertEquals("HELLO WORLD!", stored.mEditRecognize);
        assertEquals(JNIOCRSDK_CLIENT.ENGLISH_MODE, stored.mRecognizeLanguage);
        assertEquals("en", stored.mTranslationLanguage);
        assertEquals(1, Global.mDBManger.getThePage("pg").mHasRecognize);
        // The file holds one serialized RecognizeContentComponent whose edited text must match the
        // row.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dat))) {
            assertEquals("HELLO WORLD!", ((RecognizeContentComponent) in.readObject()).mEditRecognize);
        }
        // Going back to the page grid checks that the saved flag shows as the browse icon on the
        // page's cell.
        PageViewerTest.button(viewer, R.id.imageView_previous).performClick();
        MultiplePagesView grid = TestApp.follow(viewer, MultiplePagesView.class).get();
        GridView pages = grid.findViewById(R.id.gridview);
        // The cell is built fresh by the adapter, so its icon reflects the page as stored now.
        View cell = pages.getAdapter().getView(0, null, pages);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.imageview_browse).getVisibility());
    }

    @Test
    public void aLanguageWhoseDataIsMissingShowsTheFailure() throws Exception {
        onePageNote();
        Recognize recognize = open(R.id.linearLayout_ident);
        Spinner language = recognize.findViewById(R.id.recognize_language_spinner);
        LanguageManager languages = new LanguageManager(context, 0, RecognizeContentPref.SNAP2PDF);

        // Russian's position is taken from the LanguageManager list for engine 0 instead of being
        // fixed, so the test follows that list's order.
        language.setSelection(languages.getRecognizeLanguage(0).indexOf(context.getString(R.string.Lang_recog_russian)));
        ((EditText) recognize.findViewById(R.id.recognize_text)).setText("");
        recognize.findViewById(R.id.recognize_identify_btn).performClick();
        TestApp.idle();

        assertEquals(context.getString(R.string.recognize_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(recognize, R.id.recognize_text));
    }

    @Test
    public void discardDropsTheRecognitionFileAndRow() throws Exception {
        recognizedPage("old text", "");
        Recognize recognize = open(R.id.linearLayout_ident);
        recognize.findViewById(R.id.recognize_discard_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(recognize);

        // After discarding, the file, the row and the page flag are all gone, and the viewer hides
        // its browse row.
        assertFalse(dat.exists());
        assertNull(Global.mDBManger.getThePageRecognize("pg"));
        assertEquals(0, Global.mDBManger.getThePage("pg").mHasRecognize);
        assertEquals(View.GONE,
                PageViewerTest.more(viewer).findViewById(R.id.linearLayout_browse).getVisibility());
    }

    @Test
    public void browseShowsTheStoredText() throws Exception {
        recognizedPage("stored words", "mots gardés");
        Recognize recognize = open(R.id.linearLayout_browse);

        assertEquals("stored words", text(recognize, R.id.recognize_text));
        assertEquals("mots gardés", text(recognize, R.id.recognize_translation_text));
    }

    @Test
    public void theEngineChosenIsKept() throws Exception {
        recognizedPage("stored words", "");
        // Browsing opens the screen on the stored text and translation.
        Recognize recognize = open(R.id.linearLayout_browse);

        ((Spinner) recognize.findViewById(R.id.recognize_engine_spinner)).setSelection(1);
        // Idling lets the engine spinner's selection handler refill the language list.
        TestApp.idle();
        // After the change of engine, the language spinner holds as many entries as the
        // LanguageManager list built with arguments 6 and 1.
        assertEquals(new LanguageManager(context, 6, 1).getRecognizeLanguage(6).size(),
                ((Spinner) recognize.findViewById(R.id.recognize_language_spinner)).getCount());
        // Leaving through the action bar's back arrow is what keeps the chosen engine in
        // Global.mEngineMode.
        recognize.getActionBar().getCustomView().findViewById(R.id.imageView_previous).performClick();
        answer(recognize);

        assertEquals(RecognizeContentPref.BAIDU, Global.mEngineMode);
    }

    @Test
    public void oldRecognitionMovesToTheNoteNamedFileWhichDeletingTheNoteRemoves() throws Exception {
        recognizedPage("old text", "");
        // Renaming the file to the page id alone and rewriting the row below recreates the older
        // layout.
        assertTrue(dat.renameTo(new File(dir, "pg.dat")));
        RecognizeContent old = Global.mDBManger.getThePageRecognize("pg");
        old.mRecognizeLanguage = 3; // English's place in the old list
        old.mTranslationLanguage = context.getString(R.string.Lang_Trans_Lang_English);
        Global.mDBManger.updateRecognize(old);

        // Starting the main activity runs the conversion. The file goes back to its note-named
        // path, and the row's values become an OCR mode and a language code.
        MainActivity main = TestApp.start().get();

        assertTrue(dat.exists());
        assertFalse(new File(dir, "pg.dat").exists());
        RecognizeContent moved = Global.mDBManger.getThePageRecognize("pg");
        assertEquals(JNIOCRSDK_CLIENT.ENGLISH_MODE, moved.mRecognizeLanguage);
        assertEquals("en", moved.mTranslationLanguage);

        // The note is deleted through edit mode: choose the first grid cell, tap delete, then
        // confirm in the dialog.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        TestApp.idle();
        GridView notes = main.findViewById(R.id.main_gridview);
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        main.findViewById(R.id.TextView_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_save).performClick();
        TestApp.idle();

        // Deleting the note also removes its recognition file and row.
        assertEquals(0, notes.getAdapter().getCount());
        assertFalse(dat.exists());
        assertNull(Global.mDBManger.getThePageRecognize("pg"));
    }
}
