/*
 * Drives the print screen end to end under Robolectric. Each test resets the app, starts a
 * CloudPrintServer with two printers, gives the device the account ME with a token, creates notes
 * through ExportTest and opens Printer from the main screen, the page grid or the page viewer.
 * Helpers pick the first printer listed, fill the document, page and copy fields, and press print.
 * The print then runs as main-looper tasks that TestApp.idle or runUntilJobs drains. Results are
 * read from the jobs the server received, and each PDF is reduced to the widths of its images,
 * where page k of a note with base width 40 reads back as 39 + k.
 */
package com.zenvetia.snap2pdf.printer;

import static com.zenvetia.export.ExportTest.editMode;
import static com.zenvetia.export.ExportTest.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.cloudprint.stub.CloudPrintServer;
import com.zenvetia.export.ExportTest;
import com.zenvetia.export.ExportTest.Pdf;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Printing from the program's start through the print server stand-in, reading back the jobs it
 * received. The device holds the account ME with a Cloud Print token.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    static final String ME = "me@example.com";
    /**
     * The token is stored under this scope, so the app must look it up with the same scope for
     * Global.mPrinterToken to become token-1.
     */
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/cloudprint";

    private CloudPrintServer mServer;

    @After
    public void stopServer() throws Exception {
        // Guards a test that fails before serverAndAccount has started the server.
        if (mServer != null) {
            mServer.close();
        }
    }

    /** Fresh statics, the print server started, the device given the account ME; saved: the printer account kept. */
    void serverAndAccount(String saved) throws Exception {
        // Reset comes first so statics such as Global.mPrinterToken cannot carry over from an
        // earlier test.
        TestApp.reset();
        // The second printer carries the Google Docs id. The printer list is expected to leave it
        // out, which printersAreListedWithoutGoogleDocsAndOneIsChosen checks.
        mServer = CloudPrintServer.start(new CloudPrintServer.Printer("office", "Office", "ONLINE"),
                new CloudPrintServer.Printer("__google__docs", "Google Docs", "ONLINE"));
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(ME, "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, SCOPE, "token-1");
        // An empty saved name leaves the screen logged out. A name the device does not hold leaves
        // the token null.
        PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication()).setPrinterAccountEmail(saved);
    }

    /** The print screen, logged in with the saved account ME, for a note "Receipts" of 40 x 50 pages. */
    Printer receipts(int pages) throws Exception {
        serverAndAccount(ME);
        // Base sizes 40 x 50, so page 1 prints as width 40, page 2 as 41, and so on.
        note("a", "Receipts", "A4", Global.VERTICAL, pages, 40, 50);
        return printScreen("Receipts");
    }

    /** The print screen for the notes named, checked on the main screen. */
    static Printer printScreen(String... names) {
        // editMode checks the named notes on the main screen and taps the print action. follow
        // then returns the Printer activity that the main screen started.
        MainActivity main = editMode(R.id.TextView_print, names);
        return TestApp.follow(main, Printer.class).get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lists the printers and picks the first one offered. */
    static void choosePrinter(Printer printer) {
        printer.findViewById(R.id.get_printer_btn).performClick();
        TestApp.idle();
        // The printer list comes from a queued request, so idle must run before this dialog and
        // its list exist.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_print_select);
        // Position 0 is Office, because the Google Docs printer is not listed.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    /** Types the pages to print for document doc ("" keeps "all") and the copies, then presses print. */
    static void print(Printer printer, int doc, String pages, String copies) {
        ((Spinner) printer.findViewById(R.id.spinner_doc_name)).setSelection(doc);
        TestApp.idle();
        // An empty pages string leaves the range spinner on its first entry, which prints all
        // pages. Entry 1 switches to typed pages, and it is selected and idled before the page
        // field is filled.
        if (!pages.isEmpty()) {
            ((Spinner) printer.findViewById(R.id.spinner_print_count)).setSelection(1);
            TestApp.idle();
            ((EditText) printer.findViewById(R.id.editText_pages_edit)).setText(pages);
        }
        ((EditText) printer.findViewById(R.id.editText_print_copies)).setText(copies);
        // Only starts the print. Callers must idle or run tasks afterwards for the jobs to reach
        // the server.
        printer.findViewById(R.id.imageView_printer).performClick();
    }

    /** The widths of the images of each job's PDF, which tell its pages (see ExportTest.note). */
    List<List<Integer>> printedPages() {
        List<List<Integer>> printed = new ArrayList<>();
        for (CloudPrintServer.Job job : mServer.jobs()) {
            List<Integer> widths = new ArrayList<>();
            // Pdf parses the job's bytes. The first value of each image entry is taken as its
            // width and cast to int.
            for (float[] image : new Pdf(job.mContent).images) {
                widths.add((int) image[0]);
            }
            printed.add(widths);
        }
        return printed;
    }

    @Test
    public void printScreenListsTheChosenNotesAndLogsInWithTheChosenAccount() throws Exception {
        // With an empty saved account the screen opens logged out, so logging in has to go through
        // the account chooser.
        serverAndAccount("");
        note("a", "Receipts", "A4", Global.VERTICAL, 1, 100, 100);
        note("b", "Plans", "A4", Global.VERTICAL, 1, 100, 100);
        note("c", "Other", "A4", Global.VERTICAL, 1, 100, 100);
        Printer printer = printScreen("Receipts", "Plans");
        AdapterView<?> docs = printer.findViewById(R.id.spinner_doc_name);
        assertEquals(2, docs.getAdapter().getCount());
        assertTrue(List.of(docs.getAdapter().getItem(0), docs.getAdapter().getItem(1)).containsAll(List.of("Receipts", "Plans")));

        printer.findViewById(R.id.login_btn).performClick();
        Intent chooser = shadowOf(printer).getNextStartedActivityForResult().intent;
        // Answers the chooser with ME, as an account picker returning RESULT_OK would.
        shadowOf(printer).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ME));
        TestApp.idle();
        assertEquals("token-1", Global.mPrinterToken);
        assertEquals(ME, text(printer, R.id.textview_login_name));
        assertEquals(printer.getString(R.string.Com_logout), text(printer, R.id.login_btn));
        assertTrue(printer.findViewById(R.id.get_printer_btn).isEnabled());

        // leaving saves the account; the next start of the program logs in with it again
        printer.findViewById(R.id.imageView_edit_previous).performClick();
        assertEquals(ME, PreferenceInfoManager.getInstance(printer).getPrinterAccountEmail());
        // No reset happens between the two screens, so the saved ME logs in on the second screen
        // without the chooser.
        printer = printScreen("Plans");
        assertEquals("token-1", Global.mPrinterToken);
        assertEquals(ME, text(printer, R.id.textview_login_name));

        // The same button now logs out. It sets the token to the empty string, not null, and
        // disables the printer button again.
        printer.findViewById(R.id.login_btn).performClick();
        assertEquals("", Global.mPrinterToken);
        assertEquals(printer.getString(R.string.Com_none), text(printer, R.id.textview_login_name));
        assertEquals(printer.getString(R.string.Com_login), text(printer, R.id.login_btn));
        assertFalse(printer.findViewById(R.id.get_printer_btn).isEnabled());
    }

    @Test
    public void printersAreListedWithoutGoogleDocsAndOneIsChosen() throws Exception {
        Printer printer = receipts(1);
        assertEquals("token-1", Global.mPrinterToken);

        printer.findViewById(R.id.get_printer_btn).performClick();
        TestApp.idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_print_select);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The chosen printer's name and status become the button text in exactly this form.
        assertEquals("Office {ONLINE)", text(printer, R.id.get_printer_btn));
    }

    @Test
    public void aSavedAccountTheDeviceNoLongerHoldsGetsNoPrinters() throws Exception {
        serverAndAccount("gone@example.com");
        note("a", "Receipts", "A4", Global.VERTICAL, 1, 100, 100);
        Printer printer = printScreen("Receipts");
        // The saved account is missing from the device, so no token is fetched and mPrinterToken
        // stays null rather than empty.
        assertEquals(null, Global.mPrinterToken);

        printer.findViewById(R.id.get_printer_btn).performClick();
        TestApp.idle();
        // Without a token, asking for printers ends in this toast.
        assertEquals(printer.getString(R.string.Menu_can_not_get_printer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badPagesOrCopiesAreRefusedEachWithItsMessage() throws Exception {
        Printer printer = receipts(3);
        choosePrinter(printer);
        // Each input is paired with the toast it must produce for a three-page note. The inputs
        // are: a trailing comma, a reversed range, a missing start, a zero start, a range past
        // page 3, a single page past 3, a bare zero, a leading zero, and two dashes in one range.
        String[][] refused = {
                { "2,", "Receipts格式錯誤，結尾不可為','或'-'" },
                { "3-1", "Receipts格式錯誤，起始值不可大於等於結尾值" },
                { "-2", "Receipts格式錯誤，起始頁碼或結尾頁碼不可為空" },
                { "0-2", "Receipts格式錯誤，起始值不可等於0" },
                { "1-4", "Receipts格式錯誤，大於總頁數" },
                { "4", "Receipts格式錯誤，大於總頁數" },
                { "0", "Receipts格式錯誤，不可輸入0" },
                { "1,02", "Receipts格式錯誤，開頭不可為0" },
                { "1-2-3", "Receipts格式錯誤，包含 - 字元" },
        };
        for (String[] pages : refused) {
            print(printer, 0, pages[0], "1");
            // The input doubles as the assertion message, so a failure names the case that got
            // through.
            assertEquals(pages[0], pages[1], ShadowToast.getTextOfLatestToast());
        }
        // Zero copies and empty copies are refused with the same toast.
        print(printer, 0, "", "0");
        assertEquals("份數不可為空或0", ShadowToast.getTextOfLatestToast());
        print(printer, 0, "", "");
        assertEquals("份數不可為空或0", ShadowToast.getTextOfLatestToast());
        TestApp.idle();
        // Idle runs anything still queued, which proves that none of the refused attempts sent a
        // job.
        assertTrue(mServer.jobs().isEmpty());
    }

    @Test
    public void pagesTypedWithASpaceAfterACommaArePrinted() throws Exception {
        Printer printer = receipts(3);
        choosePrinter(printer);
        // The space after the comma is accepted: pages 1 and 3 go out in one job and read back as
        // widths 40 and 42.
        print(printer, 0, "1, 3", "1");
        TestApp.idle();

        assertEquals(List.of(List.of(40, 42)), printedPages());
    }

    @Test
    public void printSendsEachPdfWithItsCopiesShowsTheResultAndPrintsAgain() throws Exception {
        serverAndAccount(ME);
        note("a", "Receipts", "A4", Global.VERTICAL, 12, 40, 50);
        note("b", "Plans", "A5", Global.HORIZONTAL, 11, 60, 50);
        Printer printer = printScreen("Receipts", "Plans");
        choosePrinter(printer);
        // The order of the two names in the spinner is not fixed, so the index of Plans is looked
        // up before printing.
        int plans = ((Spinner) printer.findViewById(R.id.spinner_doc_name)).getAdapter().getItem(0).equals("Plans") ? 0 : 1;
        // For Plans the ranges 11, 1-8, 2 and 9 give pages 1 to 9 and 11, each once and sorted,
        // with the repeated 2 dropped. That is ten pages, widths 60 to 68 and then 70. Receipts
        // keeps all its pages.
        print(printer, plans, "11,1-8,2,9", "2");
        TestApp.idle();

        // Receipts: 12 pages in files of at most 10; Plans: the 10 pages chosen, in page order
        List<List<Integer>> expected = List.of(List.of(60, 61, 62, 63, 64, 65, 66, 67, 68, 70),
                List.of(40, 41, 42, 43, 44, 45, 46, 47, 48, 49), List.of(50, 51));
        // Job order is checked as well: the Plans file comes before both Receipts files.
        assertEquals(expected, printedPages());
        for (CloudPrintServer.Job job : mServer.jobs()) {
            assertEquals("office", job.mPrinterId);
            assertEquals(2, job.mCopies);
        }
        assertEquals(printer.getString(R.string.Com_printer_sucess), text(printer, R.id.textview_printer_status));
        assertEquals(printer.getString(R.string.Com_none), text(printer, R.id.textview_printer_errorcode));
        assertEquals(printer.getString(R.string.Menu_printer_message_add_jobs), text(printer, R.id.textview_printer_message));
        assertTrue(text(printer, R.id.textview_printer_create_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The PDFs written for the print are gone from the PDF folder once they are sent.
        assertTrue(ExportTest.pdfs(new File(Global.WDSSDDirPDFPath)).isEmpty());

        // A second print on the same screen adds three more jobs with the same pages, so the
        // screen is ready again after a finished print.
        print(printer, plans, "11,1-8,2,9", "1");
        TestApp.idle();
        assertEquals(6, mServer.jobs().size());
        assertEquals(expected, printedPages().subList(3, 6));
    }

    @Test
    public void printFromThePageGridPrintsThePagesChosen() throws Exception {
        serverAndAccount(ME);
        note("a", "Receipts", "A4", Global.VERTICAL, 4, 40, 50);
        // pageGrid(1, 3) selects grid positions 1 and 3, the second and fourth pages, which read
        // back as widths 41 and 43.
        MultiplePagesView grid = ExportTest.pageGrid(1, 3);
        grid.findViewById(R.id.TextView_print).performClick();
        Printer printer = TestApp.follow(grid, Printer.class).get();
        choosePrinter(printer);
        print(printer, 0, "", "1");
        TestApp.idle();

        assertEquals(List.of(List.of(41, 43)), printedPages());
    }

    @Test
    public void printFromThePageViewerPrintsItsPage() throws Exception {
        serverAndAccount(ME);
        note("a", "Receipts", "A4", Global.VERTICAL, 3, 40, 50);
        // pageViewer(2) opens the viewer on position 2, the third page, which reads back as width
        // 42.
        PagesView viewer = ExportTest.pageViewer(2);
        viewer.findViewById(R.id.imageView_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.linearLayout_print).performClick();
        Printer printer = TestApp.follow(viewer, Printer.class).get();
        choosePrinter(printer);
        print(printer, 0, "", "1");
        TestApp.idle();

        assertEquals(List.of(List.of(42)), printedPages());
    }

    /** Runs the print's queued steps one at a time until the server has received n jobs. */
    void runUntilJobs(int n) {
        // Caps the loop at 200 tasks, so a print that never reaches n jobs fails the assertion
        // instead of looping forever.
        for (int i = 0; i < 200 && mServer.jobs().size() < n; i++) {
            // Runs one task at a time instead of idling, so the test can act while the print is
            // still in progress.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(n, mServer.jobs().size());
    }

    @Test
    public void aKeyDoesNotStopARunningPrint() throws Exception {
        Printer printer = receipts(25);
        choosePrinter(printer);
        print(printer, 0, "", "1");
        runUntilJobs(1);
        // Volume up arrives mid-print. 25 pages in files of at most 10 make 10, 10 and 5, and all
        // 3 jobs still arrive.
        printer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        TestApp.idle();
        assertEquals(3, mServer.jobs().size());
    }

    @Test
    public void cancelWhileALongNoteIsSentStopsAndTellsThePagesSent() throws Exception {
        Printer printer = receipts(25);
        choosePrinter(printer);
        print(printer, 0, "", "1");
        runUntilJobs(1);
        // the step already queued sends the second file before Cancel takes effect
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancel is the negative button of the progress dialog shown during the print.
        progress.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(2, mServer.jobs().size());
        assertFalse(progress.isShowing());
        assertTrue(printer.findViewById(R.id.imageView_printer).isEnabled());
        // Two files of ten pages were sent before the stop, so the toast reports 20 pages.
        assertEquals(printer.getString(R.string.Menu_printer_pages_count) + 20 + printer.getString(R.string.Menu_page_unit),
                ShadowToast.getTextOfLatestToast());
        // The temporary PDFs are removed after a cancel as well.
        assertTrue(ExportTest.pdfs(new File(Global.WDSSDDirPDFPath)).isEmpty());
    }

    @Test
    public void helpOpensItsPageAndHelloActivityShowsTheToken() throws Exception {
        Printer printer = receipts(1);
        printer.findViewById(R.id.about_google_cloud_printer_btn).performClick();
        Intent help = shadowOf(printer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // The help address ends with the language code taken from resources.
        assertEquals("https://support.google.com/cloudprint?" + printer.getString(R.string.Lang_google_code),
                help.getDataString());

        // Started in foreground mode with ME as the account name, HelloActivity fetches that
        // account's token and shows it in a toast.
        Robolectric.buildActivity(HelloActivity.class, new Intent().putExtra(HelloActivity.TYPE_KEY, "FOREGROUND")
                .putExtra(HelloActivity.EXTRA_ACCOUNTNAME, ME)).setup();
        TestApp.idle();
        assertEquals("token=token-1", ShadowToast.getTextOfLatestToast());
    }
}
