/*
 * Covers two screens: NoteAttribute, opened by a long press on a note cell of the main grid, and
 * SystemSetting, opened from the navigation drawer. openNote resets the app, adds a Work category
 * holding Invoices and Contracts, writes a JPEG for each page of Invoices, starts MainActivity and
 * long-presses the first cell, which the note tests expect to be Invoices. The settings tests
 * drive the cloud-storage and translation-engine dialogs, then check both the text shown and what
 * PreferenceInfoManager or Global keep, including after a new start of the screen. They also open
 * the About screen and the web pages reached from Settings.
 */
package com.zenvetia.snap2pdf.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvetia.snap2pdf.About;
import com.zenvetia.snap2pdf.BuildConfig;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.ViewWeb;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/** Note properties (long press on a note) and the settings screen (drawer Settings row). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<MainActivity> mainController;
    /**
     * Kept so the save test can pause and resume the properties screen and, afterwards, the main
     * screen.
     */
    private ActivityController<NoteAttribute> noteController;

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the label inside the selected row view, because these spinners use custom row layouts,
     * each with its own text id.
     */
    private static String spinner(Activity activity, int id, int textId) {
        Spinner spinner = activity.findViewById(id);
        return ((TextView) spinner.getSelectedView().findViewById(textId)).getText().toString();
    }

    private static File dir() {
        // Page images live directly in the app's files directory. openNote writes the sources
        // there and the tests read the rendered results from the same place.
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** Invoices (two pages, Letter, portrait) and Contracts in Work; a long press on Invoices. */
    private NoteAttribute openNote() throws Exception {
        TestApp.reset();
        Global.mDBManger.addCategory(new Category("Work", 50, 1));
        String work = String.valueOf(Global.mDBManger.getCategoryId("Work"));
        // Invoices is created later than Contracts, so it sorts first and is the cell the long
        // press hits. Its modified time is 600 seconds after creation, so the two time fields show
        // different values.
        Global.mDBManger.addNote(new Note("n1", "Invoices", 1500000000, 1500000600, work, 2, "March", "tax",
                0, "Letter", 1));
        Global.mDBManger.addNote(new Note("n0", "Contracts", 1400000000, 1400000000, work, 0, "", "", 0, "A4", 0));
        for (int i = 0; i < 2; i++) {
            Global.mDBManger.addPage(new Page("n1", "p" + i, i, 100, 100, work, 0, 0));
            // One 600 x 800 white source image per page, with the _tmp suffix. Saving the
            // properties renders the _compress images that the save test measures.
            TestApp.jpeg(new File(dir(), "p" + i + "_tmp.jpg"), 600, 800, Color.WHITE);
        }
        mainController = TestApp.start();
        GridView grid = mainController.get().findViewById(R.id.main_gridview);
        // Calls the listener directly on child 0 instead of simulating a touch.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        noteController = TestApp.follow(mainController.get(), NoteAttribute.class);
        return noteController.get();
    }

    @Test
    public void notePropertiesShowTheNote() throws Exception {
        NoteAttribute note = openNote();

        assertEquals("Invoices", text(note, R.id.et_note_name));
        assertEquals("March", text(note, R.id.et_desc));
        assertEquals("tax", text(note, R.id.et_keyword));
        // The expected times are formatted with the app's own converter, so the check does not
        // depend on the time zone.
        assertEquals(PPUtility.convertFromUnixTimestampDetail(1500000000), text(note, R.id.tv_create_time_value));
        assertEquals(PPUtility.convertFromUnixTimestampDetail(1500000600), text(note, R.id.tv_modify_time_value));
        assertEquals("Work", spinner(note, R.id.sr_cate, R.id.TextView_category_text));
        assertEquals("Letter", spinner(note, R.id.sr_doc_size, R.id.TextView_size_text));
        assertEquals(note.getString(R.string.Com_note_orientation_portrait),
                spinner(note, R.id.sr_doc_ori, R.id.TextView_Orientation_text));
        assertEquals(note.getString(R.string.Menu_note_setting_califonia_orange),
                spinner(note, R.id.sr_note_style, R.id.TextView_style_text));
        assertFalse(((CheckBox) note.findViewById(R.id.cb_note_cover_style)).isChecked());
    }

    @Test
    public void leavingRefusesEmptyAndUsedNamesThenSavesAndRendersThePagesAgain() throws Exception {
        NoteAttribute note = openNote();
        EditText name = note.findViewById(R.id.et_note_name);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A single space counts as empty, so the name is checked after trimming.
        name.setText(" ");
        note.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(note.getString(R.string.Com_note_setting_note_name_empty), ShadowToast.getTextOfLatestToast());
        // Contracts is already another note's name, so the duplicate check refuses it and the
        // screen stays open.
        name.setText("Contracts");
        note.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(note.getString(R.string.Menu_repeat_doc_name), ShadowToast.getTextOfLatestToast());
        assertFalse(note.isFinishing());

        name.setText("Bills");
        ((Spinner) note.findViewById(R.id.sr_cate)).setSelection(0);
        TestApp.idle();
        noteController.pause().resume();
        TestApp.idle();
        ((Spinner) note.findViewById(R.id.sr_doc_size)).setSelection(3);
        ((Spinner) note.findViewById(R.id.sr_doc_ori)).setSelection(1);
        ((Spinner) note.findViewById(R.id.sr_note_style)).setSelection(4);
        TestApp.idle();
        // Leaves through the action bar's previous button. With a valid name the screen saves and
        // finishes.
        note.getActionBar().getCustomView().findViewById(R.id.tv_note_setting_previous).performClick();
        TestApp.idle();

        assertTrue(note.isFinishing());
        // The progress dialog ends at 2/2, one step for each page rendered.
        assertEquals("2/2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        // Size index 3 is A4 and orientation index 1 is landscape, so each page is rendered again
        // at the size getDocumentFormat returns for A4 with orientation 1.
        int[] landscapeA4 = Global.getDocumentFormat("A4", 1);
        for (int i = 0; i < 2; i++) {
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Reads only the image bounds, without decoding pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(dir(), "p" + i + "_compress.jpg").getPath(), size);
            assertEquals(landscapeA4[0] + "x" + landscapeA4[1], size.outWidth + "x" + size.outHeight);
        }
        assertEquals("A4", Global.mDBManger.getTheNotePdfFormat("n1"));

        // Resuming the main screen reloads the grid, so the renamed note and its new category
        // show.
        mainController.pause().resume();
        TestApp.idle();
        GridView grid = mainController.get().findViewById(R.id.main_gridview);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(TestApp.texts(cell).toString(), TestApp.texts(cell).containsAll(List.of("Bills", "Unfiled")));
        ImageView style = cell.findViewById(R.id.imageView_doc_background);
        // Style index 4 gives the note cell the romanticpurple background.
        assertEquals(R.drawable.romanticpurple, shadowOf(style.getDrawable()).getCreatedFromResId());
    }

    /** Starts the program and opens Settings from the drawer. */
    private static SystemSetting openSettings() {
        MainActivity main = TestApp.start().get();
        main.onNavigationDrawerBtnSelected(main.getString(R.string.Com_setting));
        return TestApp.follow(main, SystemSetting.class).get();
    }

    /** Taps a row of the cloud dialog that the cloud row opens. */
    private static void cloud(SystemSetting settings, int row) {
        settings.findViewById(R.id.ll_dropbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        // Idle lets the queued login or logout work finish before the test reads the screen.
        TestApp.idle();
    }

    private static File session(String provider) {
        // Each provider's login leaves a .session file in its own folder, and the screen shows
        // that folder's path as the user name.
        return new File(dir(), "cloud/" + provider + "/.session");
    }

    @Test
    public void cloudLoginShowsProviderAndNameAndLogoutLeavesEveryProvider() {
        SystemSetting settings = openSettings();
        PreferenceInfoManager info = PreferenceInfoManager.getInstance(settings);
        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the Baidu login is refused with a toast and no session file is
        // written.
        shadowOf(network).setActiveNetworkInfo(null);
        cloud(settings, R.id.linearLayout_baido);
        assertEquals(settings.getString(R.string.Net_can_not_connect_network), ShadowToast.getTextOfLatestToast());
        assertFalse(session("baidu").exists());

        shadowOf(network).setActiveNetworkInfo(connected);
        String baidu = session("baidu").getParent();
        cloud(settings, R.id.linearLayout_baido);
        assertEquals("Baidu - " + baidu, text(settings, R.id.tv_dropbox));
        // After the Baidu login the stored login state is 2. Logout sets it back to 0 and clears
        // the stored user name.
        assertEquals(2, info.getJudgeCloudLogin());
        cloud(settings, R.id.linearLayout_logout);
        assertEquals(settings.getString(R.string.Com_cloud_logout_success), ShadowToast.getTextOfLatestToast());
        assertEquals(settings.getString(R.string.Com_system_setting_login_cloud), text(settings, R.id.tv_dropbox));
        assertFalse(session("baidu").exists());
        assertEquals(0, info.getJudgeCloudLogin());
        assertEquals("", info.getCloudUserName());

        // Logging into Dropbox and then Google Drive leaves both sessions in place. The screen
        // shows only the last one, and a single logout removes both.
        cloud(settings, R.id.linearLayout_dropbox);
        cloud(settings, R.id.linearLayout_google);
        assertEquals("Google Drive - " + session("google").getParent(), text(settings, R.id.tv_dropbox));
        // A new start of the screen shows the account stored.
        SystemSetting again = Robolectric.buildActivity(SystemSetting.class).setup().get();
        assertEquals("Google Drive - " + session("google").getParent(), text(again, R.id.tv_dropbox));
        cloud(settings, R.id.linearLayout_logout);
        assertFalse(session("dropbox").exists() || session("google").exists());
        assertEquals(settings.getString(R.string.Com_system_setting_login_cloud), text(settings, R.id.tv_dropbox));
    }

    @Test
    public void afterAFailedLogoutTheNextStartsOver() throws Exception {
        SystemSetting settings = openSettings();
        cloud(settings, R.id.linearLayout_google);
        // A session that can't be removed: a folder with a file in it.
        assertTrue(session("google").delete() && new File(session("google"), "lock").mkdirs());
        cloud(settings, R.id.linearLayout_logout);
        assertEquals(settings.getString(R.string.Com_cloud_logout_fail), ShadowToast.getTextOfLatestToast());
        // No progress dialog may be left showing after the failed logout.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        new File(session("google"), "lock").delete();
        session("google").delete();
        // Once the folder is cleared, a fresh login and logout succeed, so the failure left
        // nothing behind that blocks the next attempt.
        cloud(settings, R.id.linearLayout_google);
        cloud(settings, R.id.linearLayout_logout);
        assertFalse(session("google").exists());
        assertEquals(settings.getString(R.string.Com_system_setting_login_cloud), text(settings, R.id.tv_dropbox));
    }

    @Test
    public void theTranslationEngineChosenIsKept() {
        SystemSetting settings = openSettings();
        settings.findViewById(R.id.ll_translation_engine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_baido).performClick();
        assertEquals(settings.getString(R.string.Lang_translation_baido), text(settings, R.id.tv_translation_engine));
        // Choosing Baidu sets Global.mEngineMode to 6, and both the mode and the label survive a
        // new start of the program.
        assertEquals(6, Global.mEngineMode);

        SystemSetting again = openSettings();
        assertEquals(6, Global.mEngineMode);
        assertEquals(settings.getString(R.string.Lang_translation_baido), text(again, R.id.tv_translation_engine));
    }

    /** The title and the address of the page that {@code from} opened last. */
    private static String web(Activity from) {
        ViewWeb web = TestApp.follow(from, ViewWeb.class).get();
        String title = ((TextView) web.getActionBar().getCustomView().findViewById(R.id.tv_note_setting)).getText().toString();
        // Joins the action-bar title and the last URL the WebView loaded with a single space.
        return title + " " + shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsTheBuildAndThePagesOpen() {
        SystemSetting settings = openSettings();
        settings.findViewById(R.id.ll_about).performClick();
        About about = TestApp.follow(settings, About.class).get();
        // The version line is the version name followed by the build date in year-month-day form.
        assertEquals("Version 1.0.0 " + new SimpleDateFormat("yyyy-MM-dd").format(BuildConfig.buildTime),
                text(about, R.id.tv_verion));
        // Also requires BuildConfig.buildTime to be within 24 hours of the test run.
        assertTrue(Math.abs(System.currentTimeMillis() - BuildConfig.buildTime.getTime()) < 24 * 3600 * 1000L);
        about.findViewById(R.id.btn_go_web).performClick();
        assertEquals("About " + about.getString(R.string.Tip_system_setting_pp_http), web(about));

        // The privacy row and the more-apps row each open ViewWeb with their own title and an
        // address taken from resources.
        settings.findViewById(R.id.ll_p).performClick();
        assertEquals("License agreement " + settings.getString(R.string.Tip_privacy_policy_url), web(settings));
        settings.findViewById(R.id.ll_more).performClick();
        assertEquals("More apps " + settings.getString(R.string.Menu_system_setting_more_app_http), web(settings));
        // The action bar's previous button finishes the settings screen.
        settings.getActionBar().getCustomView().findViewById(R.id.imageView_previous).performClick();
        assertTrue(settings.isFinishing());
    }
}
