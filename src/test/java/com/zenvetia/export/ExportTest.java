/*
 * Runs PDF export end to end from the app's start. Notes with page images are seeded in the
 * database and the files directory, the screens are clicked through to the export dialog, and a
 * target is chosen. The nested Pdf class scans the written bytes with regular expressions so tests
 * can check page sizes, embedded image sizes and draw matrices. The static helpers are used in
 * order: reset, seed notes, reach a screen, choose a target, then await or inspect the results.
 * They rely on TestApp's shared state and on Global's paths.
 */
package com.zenvetia.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.setting.SystemSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Export and share as PDF from the program's start: by e-mail, to phone storage and to the cloud,
 * from the main screen, the page grid and the page viewer; each test reads the PDFs written.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** What a PDF file holds: page sizes (w, h), images (w, h) and where they are drawn (w, h, x, y). */
    public static final class Pdf {
        /**
         * Each entry is one page's media box width and height in points.
         */
        public final List<float[]> pages = new ArrayList<>();
        /**
         * Each entry is one image object's pixel width and height.
         */
        public final List<float[]> images = new ArrayList<>();
        /**
         * Each entry is a scale-and-translate matrix: drawn width, drawn height, x and y, in
         * points.
         */
        public final List<float[]> draws = new ArrayList<>();

        public Pdf(byte[] bytes) {
            // ISO-8859-1 maps every byte to exactly one character, so binary image streams survive
            // decoding and the whole file can be scanned.
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            // The \s after Page excludes "/Type /Pages". The lazy [^>]*? keeps the match inside
            // one dictionary, and the optional spaces accept both "[0 0 w h]" and "[ 0 0 w h ]".
            find(text, "/Type /Page\\s[^>]*?/MediaBox \\[ ?0 0 ([\\d.]+) ([\\d.]+) ?\\]", pages);
            // The lookaheads read Width and Height in either order from the same dictionary
            // without consuming it.
            find(text, "/Subtype /Image(?=[^>]*/Width (\\d+))(?=[^>]*/Height (\\d+))", images);
            // Matches only matrices with zero shear terms, such as "288 0 0 384 153.638 228.945
            // cm".
            find(text, "([\\d.]+) 0 0 ([\\d.]+) ([\\d.]+) ([\\d.]+) cm", draws);
        }

        public Pdf(File file) throws Exception {
            this(Files.readAllBytes(file.toPath()));
        }

        private static void find(String text, String regex, List<float[]> out) {
            // DOTALL lets matches cross line breaks. Each match becomes one float array, in file
            // order.
            Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
            while (m.find()) {
                float[] values = new float[m.groupCount()];
                for (int i = 0; i < values.length; i++) {
                    // Group 0 is the whole match, so value i comes from group i + 1.
                    values[i] = Float.parseFloat(m.group(i + 1));
                }
                out.add(values);
            }
        }
    }

    /**
     * The app's files directory, where page images are seeded and local PDFs are looked for.
     */
    public static File files() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * A note in Unfiled, made before the start, with pages (files <page id>_tmp.jpg) h pixels high;
     * page i is w + i pixels wide, so a PDF shows which pages it holds.
     */
    public static void note(String id, String name, String format, int orientation, int pages, int w, int h)
            throws Exception {
        // The note is added before the app starts, so the main screen lists it on launch.
        Global.mDBManger.addNote(new Note(id, name, 100, 100, "1", 0, "", "", orientation, format, 0));
        for (int i = 0; i < pages; i++) {
            // Page ids are the note id plus the index, for example "a0" and "a1", and each page's
            // image is named after its id.
            Global.mDBManger.addPage(new Page(id, id + i, i, 100, 100, "1", 0, 0));
            // The w + i width marks each page. With w = 1200, the second page's image is 1201
            // wide, which the email test checks.
            TestApp.jpeg(new File(files(), id + i + "_tmp.jpg"), w + i, h, Color.WHITE);
        }
    }

    /** The main screen in edit mode with the notes named checked, then its button (share, print) pressed. */
    public static MainActivity editMode(int button, String... names) {
        MainActivity main = TestApp.start().get();
        // Edit mode is entered first so that item clicks check notes rather than open them.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        TestApp.idle();
        GridView grid = main.findViewById(R.id.main_gridview);
        for (String name : names) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // A note is matched by its name appearing among its grid item's texts. Every item
                // that matches is clicked.
                if (TestApp.texts(grid.getAdapter().getView(i, null, grid)).contains(name)) {
                    // Position i is taken as visible child i, which holds while the grid shows all
                    // its items unscrolled.
                    grid.performItemClick(grid.getChildAt(i), i, i);
                }
            }
        }
        main.findViewById(button).performClick();
        TestApp.idle();
        return main;
    }

    /** The page grid of the first note, in edit mode with the pages at the positions given checked. */
    public static MultiplePagesView pageGrid(int... positions) {
        MainActivity main = TestApp.start().get();
        GridView notes = main.findViewById(R.id.main_gridview);
        // Clicking the first note opens its page grid, which follow picks up as the next activity.
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        MultiplePagesView pages = TestApp.follow(main, MultiplePagesView.class).get();
        // Edit mode is entered before positions are clicked, so the clicks check pages instead of
        // opening them.
        pages.findViewById(R.id.imageView_note_info).performClick();
        TestApp.idle();
        GridView grid = pages.findViewById(R.id.gridview);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        return pages;
    }

    /** The page viewer at the page given, from the page grid of the first note. */
    public static PagesView pageViewer(int position) {
        MainActivity main = TestApp.start().get();
        GridView notes = main.findViewById(R.id.main_gridview);
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        MultiplePagesView grid = TestApp.follow(main, MultiplePagesView.class).get();
        GridView pages = grid.findViewById(R.id.gridview);
        // Outside edit mode, a click on a page opens the viewer at that page.
        pages.performItemClick(pages.getChildAt(position), position, position);
        return TestApp.follow(grid, PagesView.class).get();
    }

    /** Presses one of the export dialog's targets (email, phone, cloud layouts). */
    public static void choose(int target) {
        // Looks up the target in the latest shown dialog, so the export dialog must be the last
        // one opened.
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        TestApp.idle();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), running main-looper work between checks
        // so that results posted from background work are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            TestApp.idle();
        }
        // Fails if the condition still does not hold after the last try.
        assertTrue(done.getAsBoolean());
    }

    static Pdf pdf(Activity activity, Uri uri) throws Exception {
        // The mail intent carries content URIs rather than file paths, so the PDF is read through
        // the content resolver.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new Pdf(in.readAllBytes());
        }
    }

    public static List<File> pdfs(File dir) {
        // Keeps only names ending in .pdf. listFiles gives null for a missing directory, which
        // becomes an empty list.
        File[] found = dir.listFiles((d, name) -> name.endsWith(".pdf"));
        return found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
    }

    @Test
    public void emailSharesOnePdfPerNoteWithOnePageEachImageAtThePaperSize() throws Exception {
        TestApp.reset();
        // Two A4 portrait pages with images of 1200 × 1600 and 1201 × 1600 pixels.
        note("a", "Receipts", "A4", Global.VERTICAL, 2, 1200, 1600);
        note("b", "Plans", "Letter", Global.HORIZONTAL, 1, 4000, 1000);
        MainActivity main = editMode(R.id.TextView_share, "Receipts", "Plans");
        choose(R.id.linearLayout_email);

        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(main.getString(R.string.Menu_export_wn_share), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        Pdf receipts = null;
        Pdf plans = null;
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals(main.getString(R.string.provider_google), uri.getAuthority());
            // Names are the note name, an underscore, 14 digits, then .pdf.
            assertTrue(uri.getLastPathSegment(), uri.getLastPathSegment().matches("(Receipts|Plans)_\\d{14}\\.pdf"));
            if (uri.getLastPathSegment().startsWith("Receipts")) {
                receipts = pdf(main, uri);
            } else {
                plans = pdf(main, uri);
            }
        }
        // A4 portrait, two pages; 1200 x 1600 pixels at 300 dpi are 288 x 384 points, centred
        assertEquals(2, receipts.pages.size());
        // A4 is 210 × 297 mm; at 72 / 25.4 points per mm that is 595.28 × 841.89 points.
        assertEquals(595.28, receipts.pages.get(1)[0], 0.01);
        assertEquals(841.89, receipts.pages.get(1)[1], 0.01);
        assertEquals(2, receipts.images.size());
        assertEquals(1201, receipts.images.get(1)[0], 0);
        // The offsets are the page margins halved: (595.276 − 288) / 2 = 153.638 and (841.89 −
        // 384) / 2 = 228.945.
        assertEquals(Arrays.toString(new float[] { 288, 384, 153.638f, 228.945f }), Arrays.toString(receipts.draws.get(0)));
        // Letter landscape; 4000 x 1000 pixels (960 x 240 points) fitted to the page's 792 width
        assertEquals(1, plans.pages.size());
        // Letter landscape is 11 × 8.5 inches, which at 72 points per inch gives 792 × 612.
        assertEquals(792, plans.pages.get(0)[0], 0);
        assertEquals(612, plans.pages.get(0)[1], 0);
        // The scale is 792 / 960 = 0.825, so the drawn height is 240 × 0.825 = 198.
        assertEquals(792, plans.draws.get(0)[0], 0.01);
        assertEquals(198, plans.draws.get(0)[1], 0.01);
    }

    @Test
    public void emailRefusesAPdfOver20MiB() throws Exception {
        TestApp.reset();
        note("a", "Scans", "A4", Global.VERTICAL, 1, 300, 400);
        // Opening in append mode keeps the JPEG data at the start of the file and grows it past 20
        // MiB with zeros.
        try (FileOutputStream out = new FileOutputStream(new File(files(), "a0_tmp.jpg"), true)) {
            out.write(new byte[20 * 1024 * 1024]); // a big photo: libharu embeds the whole file
        }
        MainActivity main = editMode(R.id.TextView_share, "Scans");
        choose(R.id.linearLayout_email);

        assertEquals(main.getString(R.string.Stor_upper_limit_over), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The PDF is still written to ExportPdfPath; only the sending is refused.
        assertTrue(new File(Global.ExportPdfPath).length() > 20 * 1024 * 1024);
    }

    @Test
    public void phoneWritesTheChosenPagesUnderSnap2pdfPdfAndShowsThePath() throws Exception {
        TestApp.reset();
        note("a", "Receipts", "A5", Global.VERTICAL, 3, 600, 800);
        // Pages 0 and 2 of three are checked, so the PDF must hold two pages.
        MultiplePagesView grid = pageGrid(0, 2);
        grid.findViewById(R.id.TextView_share).performClick();
        choose(R.id.linearLayout_phone);

        File pdf = new File(Global.mSDcardExportPath);
        assertEquals(new File(Global.WDSSDDirPDFPath), pdf.getParentFile());
        assertTrue(pdf.getName(), pdf.getName().matches("Receipts_\\d{14}\\.pdf"));
        // The toast shows the full path of the written file.
        assertEquals(pdf.getPath(), ShadowToast.getTextOfLatestToast());
        Pdf written = new Pdf(pdf);
        assertEquals(2, written.pages.size());
        // A5 is 148 mm wide: 148 × 72 / 25.4 ≈ 419.53 points.
        assertEquals(419.528, written.pages.get(0)[0], 0.01);
        assertEquals(2, written.images.size());
    }

    @Test
    public void cloudWithoutLoginOpensTheSettings() throws Exception {
        TestApp.reset();
        note("a", "Receipts", "A4", Global.VERTICAL, 2, 600, 800);
        PagesView viewer = pageViewer(1);
        // In the viewer, export is reached through the more popup, whose content view holds the
        // export item.
        viewer.findViewById(R.id.imageView_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linearLayout_export).performClick();
        choose(R.id.linearLayout_cloud);

        assertEquals(viewer.getString(R.string.Menu_not_login_cloud), ShadowToast.getTextOfLatestToast());
        assertEquals(SystemSetting.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudUploadsEachNoteInTurnShowingProgressAndRemovesTheLocalPdf() throws Exception {
        TestApp.reset();
        note("a", "Receipts", "A4", Global.VERTICAL, 2, 600, 800);
        note("b", "Plans", "B5", Global.HORIZONTAL, 1, 600, 800);
        CloudStorageManager.setServiceProvider(6);
        // Logs in with a listener that ignores results, before the export dialog opens.
        CloudStorageManager.getInstance().login(RuntimeEnvironment.getApplication(), null, 0, new CloudListener() {
            public void onReturn(int job, int result, String message, Object content) {
            }

            public void onProgress(int job, long done, long total) {
            }
        });
        // A cloud user name is stored as well, which the no-login test does not do.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setCloudUserName("me");
        MainActivity main = editMode(R.id.TextView_share, "Receipts", "Plans");
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_cloud).performClick();
        // Runs the pending fragment transaction at once, so the progress dialog can be found by
        // its tag before the upload is awaited.
        main.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("ExportFileDialog");
        TextView progress = dialog.getView().findViewById(R.id.tv_msg);

        File documents = new File(files(), "cloud/dropbox/Snap2PDF/Documents");
        // Waits until both PDFs are in the cloud folder and the progress dialog is dismissed.
        await(() -> pdfs(documents).size() == 2 && dialog.getDialog() == null);
        assertEquals("100 %", progress.getText().toString());
        assertEquals(main.getString(R.string.Com_upload_success), ShadowToast.getTextOfLatestToast());
        // Two toasts are expected in all, the last being the success message.
        assertEquals(2, ShadowToast.shownToastCount());
        // No local PDF is left in the files directory after the upload.
        assertTrue(pdfs(files()).isEmpty());
        for (File pdf : pdfs(documents)) {
            Pdf uploaded = new Pdf(pdf);
            // Receipts was seeded with two pages and Plans with one.
            assertEquals(pdf.getName().startsWith("Receipts") ? 2 : 1, uploaded.pages.size());
        }
    }

    @Test
    public void aNoteWithoutPagesIsRefused() throws Exception {
        TestApp.reset();
        // Zero pages: the width and height are never used.
        note("a", "Empty", "A4", Global.VERTICAL, 0, 0, 0);
        MainActivity main = editMode(R.id.TextView_share, "Empty");

        assertEquals(main.getString(R.string.Menu_FEsetMaxountWarn), ShadowToast.getTextOfLatestToast());
        // No shown dialog holds the email target, so the export dialog never opened.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.linearLayout_email));
        }
    }
}
