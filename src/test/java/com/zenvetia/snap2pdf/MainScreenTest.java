/*
 * Exercises the main screen's actions on notes: opening and properties, edit mode with check marks
 * and select all, delete with its confirm, print and share, search, camera permission and the
 * trial, buy, the promotion ad count, the first tip, the drawer commands, moving old recognition
 * data, and a pending import. The tap, menu and dialog helpers each idle afterwards, so posted
 * work is done before an assert. started() takes the next started intent and checks its class.
 * Some tests start through TestApp.start; others go through launch(), which passes through
 * Launch_page as a restart would.
 */
package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.zenvetia.camera.Camera;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.ocr.JNIOCRSDK_CLIENT;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.dragView.MultiplePagesMoveAndCopy;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.license.License_register;
import com.zenvetia.snap2pdf.mamager.CategoryEdit;
import com.zenvetia.snap2pdf.mamager.DataBase;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.printer.Printer;
import com.zenvetia.snap2pdf.setting.NoteAttribute;
import com.zenvetia.snap2pdf.setting.SystemSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen's actions on notes, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static File file(String name) {
        // This is the directory that Global.mDirectory is expected to equal, so the page pictures
        // and data files of these tests live here.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Starts the program again, as after a restart: Launch_page, then the main screen. */
    private static MainActivity launch() {
        Activity launch = Robolectric.buildActivity(Launch_page.class).setup().get();
        // MainActivity is built from the intent that Launch_page started, so it receives exactly
        // the extras Launch_page put in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity())
                .setup().get();
        TestApp.idle();
        return main;
    }

    private static GridView grid(Activity main) {
        return main.findViewById(R.id.main_gridview);
    }

    private static void tap(Activity main, int position) {
        GridView grid = grid(main);
        // The cell's child view, its position and its id (the same number) go to the grid's item
        // listener, as a user tap would.
        grid.performItemClick(grid.getChildAt(position), position, position);
        TestApp.idle();
    }

    private static void click(Activity main, int id) {
        main.findViewById(id).performClick();
        TestApp.idle();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        TestApp.idle();
    }

    private static void menu(Activity main, int id) {
        // clickMenuItem goes through the activity's options-item handling, so edit, select all and
        // search behave as when picked from the bar.
        shadowOf(main).clickMenuItem(id);
        TestApp.idle();
    }

    private static MenuItem item(Activity main, int id) {
        // The menu is the one Robolectric recorded, so visibility and titles read from it reflect
        // the screen's latest menu update.
        return shadowOf(main).getOptionsMenu().findItem(id);
    }

    /** Whether cell position shows its check mark (edit mode). */
    private static boolean checked(Activity main, int position) {
        GridView grid = grid(main);
        // A fresh cell is built for the position, so the result reflects the adapter's current
        // check state and not an old view.
        View check = grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView_doc_checke);
        // Both are required: the mark must be visible and drawn from image_doc_checked, so a
        // visible mark with any other background counts as unchecked.
        return check.getVisibility() == View.VISIBLE
                && shadowOf(check.getBackground()).getCreatedFromResId() == R.drawable.image_doc_checked;
    }

    private static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A null intent fails with a message that names the expected screen.
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The main screen in edit mode with Contracts checked. */
    private static MainActivity editingContracts() throws Exception {
        // Position 0 is Contracts (note n2), as the print test's ArrayNoteId shows.
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();
        menu(main, R.id.action_edit);
        tap(main, 0);
        return main;
    }

    @Test
    public void aTapOpensTheNoteAndALongPressItsProperties() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();

        // Position 1 is Invoices (n1). A plain tap outside edit mode opens its pages with
        // isWhichCall 0.
        tap(main, 1);
        Intent open = started(main, MultiplePagesView.class);
        assertEquals("n1", open.getStringExtra("noteID"));
        assertEquals(0, open.getIntExtra("isWhichCall", -1));

        GridView grid = grid(main);
        // The long-press listener is called directly on position 0, n2, which opens NoteAttribute.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals("n2", started(main, NoteAttribute.class).getStringExtra("noteID"));
        // The click that a device delivers after a long press must be ignored, so no second screen
        // starts.
        tap(main, 0); // the click that follows the long press
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editModeChecksNotesSelectsAllAndLeavesWithBack() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();

        // Edit mode swaps the bottom buttons for the edit bar, and swaps search for select all in
        // the menu.
        menu(main, R.id.action_edit);
        assertTrue(Global.mIsCategoryEdit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout_edit).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_main_imagebtn).getVisibility());
        assertFalse(item(main, R.id.action_search).isVisible());
        assertTrue(item(main, R.id.action_select_all).isVisible());

        tap(main, 0);
        assertTrue(checked(main, 0));
        assertFalse(checked(main, 1));
        // The title shows "Deselect all" only when every note is checked. With two notes: one
        // checked reads Select all, both read Deselect all, and unchecking one returns to Select
        // all.
        assertEquals("Select all", item(main, R.id.action_select_all).getTitle().toString());
        tap(main, 1);
        assertEquals("Deselect all", item(main, R.id.action_select_all).getTitle().toString());
        tap(main, 0);
        assertEquals("Select all", item(main, R.id.action_select_all).getTitle().toString());

        // Select all works as a toggle: the first pick checks both cells, the second unchecks
        // both.
        menu(main, R.id.action_select_all);
        assertTrue(checked(main, 0) && checked(main, 1));
        menu(main, R.id.action_select_all);
        assertFalse(checked(main, 0) || checked(main, 1));

        // A note is checked before Back, so Back must leave edit mode, clear the checks and
        // restore the bar rather than finish the activity.
        tap(main, 1);
        main.onBackPressed();
        TestApp.idle();
        assertFalse(Global.mIsCategoryEdit);
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_edit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_main_imagebtn).getVisibility());
        assertTrue(item(main, R.id.action_search).isVisible());
        assertFalse(item(main, R.id.action_select_all).isVisible());
        assertFalse(main.isFinishing());
    }

    @Test
    public void deleteRemovesTheCheckedNotesAfterTheConfirm() throws Exception {
        MainActivity main = editingContracts();

        click(main, R.id.TextView_delete);
        // The confirm dialog is taken before the executor is replaced, so its save button starts
        // the delete under the recording executor.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Each step run off the main thread (the delete, then the reload) leaves the grid's list
        // as it was; it changes only with their results.
        List<String> changed = new ArrayList<>();
        // Each background step runs at once on this thread. The grid count is compared before and
        // after the step, and any difference is recorded.
        ShadowPausedAsyncTask.overrideExecutor(step -> {
            int before = grid(main).getAdapter().getCount();
            step.run();
            if (grid(main).getAdapter().getCount() != before) {
                changed.add(before + " -> " + grid(main).getAdapter().getCount());
            }
        });
        clickIn(confirm, R.id.textview_save);
        // An empty list means no step altered the grid's list while running; the list changes only
        // when their results are posted.
        assertEquals(List.of(), changed);

        ArrayList<Note> notes = new ArrayList<>();
        // getAllNote fills the list with the notes of the "All" category.
        Global.mDBManger.getAllNote(notes, "All");
        assertEquals(1, notes.size());
        assertEquals("n1", notes.get(0).mNoteId);
        // n2's pages are gone from the database, and its picture p1.jpg and the p1_tmp.jpg beside
        // it are gone from disk.
        assertEquals(0, Global.mDBManger.getNotePagesCount("n2"));
        assertFalse(file("p1.jpg").exists());
        assertFalse(file("p1_tmp.jpg").exists());
        assertEquals(1, grid(main).getAdapter().getCount());
        // The drawer counts follow the delete: All and Work each drop from 2 to 1.
        assertEquals(List.of("All (1)", "Unfiled (0)", "Work (1)"), TestApp.drawerRows(main).subList(0, 3));

        // With one note left, select all checks it. Deleting it empties the grid, edit mode ends,
        // search returns and the title resets to Select all.
        menu(main, R.id.action_select_all); // the last note: edit mode ends with it
        click(main, R.id.TextView_delete);
        clickIn(ShadowDialog.getLatestDialog(), R.id.textview_save);
        assertEquals(0, grid(main).getAdapter().getCount());
        assertFalse(Global.mIsCategoryEdit);
        assertTrue(item(main, R.id.action_search).isVisible());
        assertEquals("Select all", item(main, R.id.action_select_all).getTitle().toString());
    }

    @Test
    public void printAndShareTakeTheCheckedNotes() throws Exception {
        MainActivity main = editingContracts();

        click(main, R.id.TextView_print);
        Intent print = started(main, Printer.class);
        // Print gets whoCall 0 and only the checked note ids, here n2.
        assertEquals(0, print.getIntExtra("whoCall", -1));
        assertEquals(List.of("n2"), print.getSerializableExtra("ArrayNoteId"));

        click(main, R.id.TextView_share);
        Dialog export = ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        // Each of the three export choices must be shown inside the share dialog.
        for (int choice : new int[]{R.id.linearLayout_email, R.id.linearLayout_phone, R.id.linearLayout_cloud}) {
            assertTrue(export.findViewById(choice).isShown());
        }
        // The area outside is tapped to close the export dialog. Otherwise the later not-showing
        // check would still find it open.
        clickIn(export, R.id.linearLayout_outside);

        // Tapping position 1 checks Invoices as well, so the selection now includes a note with no
        // pages.
        tap(main, 1); // Invoices has no pages
        click(main, R.id.TextView_share);
        // Share refuses such a selection with this toast and opens no export dialog.
        assertEquals(main.getString(R.string.Menu_FEsetMaxountWarn), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchShowsOnlyMatchingNotesUntilClosed() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();
        MenuItem search = item(main, R.id.action_search);

        // The search view is expanded, then the query is set without submitting, so the grid
        // filters as the text is typed.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Contr", false);
        TestApp.idle();
        assertEquals(1, grid(main).getAdapter().getCount());
        // "Contr" matches only Contracts, and the adapter's item is the note's name.
        assertEquals("Contracts", grid(main).getAdapter().getItem(0));

        // Collapsing the search view drops the filter, and both notes return.
        search.collapseActionView();
        TestApp.idle();
        assertEquals(2, grid(main).getAdapter().getCount());
    }

    @Test
    public void cameraAsksPermissionThenOpensWhileTheTrialAllowsAndLoadStartsTheImport() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();

        click(main, R.id.imageview_camera);
        // Without the permission, the first tap asks for CAMERA with request code 66 instead of
        // opening Camera.
        assertEquals(66, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. It is taken here, so
        // the next started() finds the Camera intent.
        shadowOf(main).getNextStartedActivity(); // the system's permission prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result is delivered by hand with the same code 66, after the grant, and
        // the screen then opens Camera.
        main.onRequestPermissionsResult(66, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.idle();
        started(main, Camera.class);

        // The loop repeats the lite SDK's Protection call until GetCount for the directory path,
        // with its trailing slash, reports zero, so no shots are left. Each round encodes the id
        // "page" into a mark buffer two characters longer than the id.
        byte[] dir = (Global.mDirectory + "/").getBytes();
        while (JNISDK_LITE.GetCount(dir, 1) > 0) {
            char[] id = "page".toCharArray();
            char[] mark = new char[id.length + 2];
            JNISDK_LITE.EncodeID(id, id.length, mark);
            JNISDK_LITE.Protection(dir, new byte[0], 7, id, id.length, mark, mark.length, new char[id.length + 1], 1);
        }
        click(main, R.id.imageview_camera);
        // With the trial used up, the camera tap starts nothing and shows a dialog that has a save
        // button instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textview_save));

        click(main, R.id.imageview_load);
        // After the camera trial has run out, the load button still starts LoadPictureRelay.
        started(main, LoadPictureRelay.class);
    }

    @Test
    public void buyOffersTheSerialNumberAndTheStoreWhichLeavesTheAppLite() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_buy).getVisibility());

        click(main, R.id.imageview_buy);
        // The serial-number choice in the buy dialog opens License_register.
        clickIn(ShadowDialog.getLatestDialog(), R.id.linearLayout_serial_number);
        started(main, License_register.class);

        // The store choice is offered by the Google Play package, to a Google account.
        main.getApplicationInfo().packageName = "com.zenvetia.snap2pdf.play";
        // The package name set just above stays changed for the rest of this test. Together with
        // this Google account, the buy dialog then offers Google Play.
        shadowOf(AccountManager.get(main)).addAccount(new Account("user@example.com", "com.google"));
        click(main, R.id.imageview_buy);
        clickIn(ShadowDialog.getLatestDialog(), R.id.linearLayout_google_play);
        ShadowActivity.IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Payment.class.getName(), pay.intent.getComponent().getClassName());
        // The request code is MainFragment.REQUEST_CODE_LICENSE, so the result is routed back to
        // that handler.
        assertEquals(MainFragment.REQUEST_CODE_LICENSE, pay.requestCode);
        // Payment finishes during setup, and its result code and data are handed back to main, as
        // the system would hand them.
        Activity payment = Robolectric.buildActivity(Payment.class, pay.intent).setup().get();
        assertTrue(payment.isFinishing());
        shadowOf(main).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        TestApp.idle();

        // Payment's answer leaves the app lite: the flag, the office-version preference and the
        // buy button are all unchanged.
        assertTrue(Global.mLiteVersion);
        assertTrue(PreferenceInfoManager.getInstance(main).getOfficeVersion());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_buy).getVisibility());
    }

    @Test
    public void thePromotionShowsOnEveryFifthStartUntilSkipped() throws Exception {
        TestApp.reset();
        PreferenceInfoManager info = PreferenceInfoManager.getInstance(RuntimeEnvironment.getApplication());
        info.setPromotionAdCount(0); // a fresh install

        MainActivity main = launch();
        // The first launch after a zero count shows the ad, and its remind button closes it.
        Activity ad = TestApp.follow(main, PromotionAdActivity.class).get();
        ad.findViewById(R.id.ad_remind_button).performClick();
        assertTrue(ad.isFinishing());
        // With the count set to 4, one more launch shows nothing and the launch after it shows the
        // ad again, matching the every-fifth-start rule in the test's name.
        info.setPromotionAdCount(4);
        assertNull(shadowOf(launch()).getNextStartedActivity());
        ad = TestApp.follow(launch(), PromotionAdActivity.class).get();

        // Skip closes the ad, and the count becomes -1. From then on, a launch shows no ad.
        ad.findViewById(R.id.ad_skip_button).performClick();
        assertTrue(ad.isFinishing());
        assertNull(shadowOf(launch()).getNextStartedActivity());
        assertEquals(-1, info.getPromotionAdCount());
    }

    /** The shown tip window, or null. */
    private static Dialog tip(Activity main) {
        // Every dialog shown so far is searched, and the first one still showing with the tip
        // title in its text is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && TestApp.texts(dialog.getWindow().getDecorView())
                    .contains(main.getString(R.string.Tip_main_tips_title))) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theFirstTipShowsOnceAndGoesOnATap() throws Exception {
        TestApp.twoNotes();
        MainActivity main = TestApp.start().get();
        Dialog tip = tip(main);
        assertNotNull(tip);
        // The first tip includes the second content line.
        assertTrue(TestApp.texts(tip.getWindow().getDecorView()).contains(main.getString(R.string.Tip_main_tips_content_two)));

        ((ViewGroup) tip.findViewById(android.R.id.content)).getChildAt(0).performClick();
        TestApp.idle();
        assertFalse(tip.isShowing());
        // A fresh launch shows no tip, so the tip appears only once.
        assertNull(tip(launch()));
    }

    /** Lets the drawer's slide run to its end, as the frames drawn on a device do. */
    private static void settle(DrawerLayout drawerLayout) {
        // Advancing the main looper's clock by one second and calling computeScroll by hand drives
        // the drawer's slide, which frame drawing drives on a device. Idling then runs whatever
        // the slide's end posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawerLayout.computeScroll();
        TestApp.idle();
    }

    @Test
    public void drawerCommandsOpenTheirScreens() throws Exception {
        MainActivity main = TestApp.start().get();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        ListView drawer = main.findViewById(R.id.drawerlistview);
        List<String> rows = TestApp.drawerRows(main);

        View pane = main.findViewById(R.id.navigation_drawer);
        // The drawer is opened without animation. Back must close it, not finish the activity.
        drawerLayout.openDrawer(pane, false);
        main.onBackPressed();
        settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(pane));
        assertFalse(main.isFinishing());

        Intent[] started = new Intent[3];
        String[] commands = {"Directions", "Settings", "Feedback"};
        for (int i = 0; i < commands.length; i++) {
            // Each command is picked from a freshly opened drawer. The drawer must close and the
            // bottom buttons must show again, and each started intent is kept for the checks after
            // the loop.
            drawerLayout.openDrawer(pane, false);
            TestApp.idle();
            assertTrue(Global.mIsShowDrawer);
            int position = rows.indexOf(commands[i]);
            drawer.performItemClick(drawer.getChildAt(position), position, position);
            settle(drawerLayout);
            assertFalse(drawerLayout.isDrawerOpen(pane));
            assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_main_imagebtn).getVisibility());
            started[i] = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(ViewWeb.class.getName(), started[0].getComponent().getClassName());
        // Directions opens ViewWeb with the directions address and whoCall 0.
        assertEquals(main.getString(R.string.Tip_directions_http), started[0].getStringExtra("url"));
        assertEquals(0, started[0].getIntExtra("whoCall", -1));
        assertEquals(SystemSetting.class.getName(), started[1].getComponent().getClassName());
        // Picking Settings leaves the current category as All at index 0, so commands do not act
        // as categories.
        assertEquals("All", main.getTitle().toString());
        assertEquals(0, Global.mCurrentCategorySelectIndex);
        assertNotNull("no feedback mail", started[2]);
        assertEquals(Intent.ACTION_SENDTO, started[2].getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_email), started[2].getDataString());
        // The feedback mail goes to the feedback address, and its body includes the text
        // "onNavigationDrawerBtnSelected: Feedback".
        assertTrue(started[2].getStringExtra(Intent.EXTRA_TEXT).contains("onNavigationDrawerBtnSelected: Feedback"));

        // The edit-category button in the drawer opens CategoryEdit.
        click(main, R.id.imageView_button_editcategory);
        started(main, CategoryEdit.class);

        // With no mail app, Feedback starts nothing and the program keeps running.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        int feedback = rows.indexOf("Feedback");
        drawerLayout.openDrawer(pane, false);
        TestApp.idle();
        drawer.performItemClick(drawer.getChildAt(feedback), feedback, feedback);
        settle(drawerLayout);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theFirstLoadMovesOldRecognitionData() throws Exception {
        TestApp.reset();
        // This sets up old-style data: note Scan with page p3, a recognition row with mode 4 and
        // the English language name as its translation, and the file p3.dat without the note name.
        Global.mDBManger.addNote(new Note("n3", "Scan", 300, 300, "1", 0, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page("n3", "p3", 0, 300, 300, "1", 0, 1));
        Global.mDBManger.addRecognize(new RecognizeContent("p3", "text", "", 4,
                RuntimeEnvironment.getApplication().getString(com.zenvetia.recognize.R.string.Lang_Trans_Lang_English)));
        Files.writeString(file("p3.dat").toPath(), "ocr data");

        MainActivity main = TestApp.start().get();

        // On the first load, the data file is renamed with the note's name in front, from p3.dat
        // to Scanp3.dat, and its contents are kept.
        assertFalse(file("p3.dat").exists());
        assertEquals("ocr data", Files.readString(file("Scanp3.dat").toPath()));
        RecognizeContent recognized = Global.mDBManger.getThePageRecognize("p3");
        // The row's fields are rewritten: the recognition language becomes JAPAN_MODE, and the
        // translation name becomes the code "en".
        assertEquals(JNIOCRSDK_CLIENT.JAPAN_MODE, recognized.mRecognizeLanguage);
        assertEquals("en", recognized.mTranslationLanguage);
        // The preference records that the move is done, so later loads skip it.
        assertTrue(PreferenceInfoManager.getInstance(main).getIsUpdateRecognizeAndTranslationIDOne());
        // The data version table is expected to hold 1 in its first row. Try-with-resources closes
        // the cursor even if an assert fails.
        try (Cursor versions = DataBase.getInstance(main).getReadableDatabase()
                .rawQuery("SELECT Version FROM DATAVERSION", null)) {
            assertTrue(versions.moveToFirst());
            assertEquals(1, versions.getInt(0));
        }
    }

    @Test
    public void aPendingImportOpensTheCopyScreenOnce() throws Exception {
        TestApp.reset();
        // The import flag is set before the restart, so the main screen finds the import pending
        // when it starts.
        Global.mIsImport = true;
        MainActivity main = launch();
        started(main, MultiplePagesMoveAndCopy.class);
        // After the copy screen starts, nothing else is queued, so the pending import opens it
        // only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
