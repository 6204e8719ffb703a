/*
 * Drives the lite edition's licence paths: using up the trial with camera shots and imported
 * pictures, the checks on the serial-number form and the server's refusal, the Google Play
 * purchase answered either by Payment or by PaidPayment, and the ActiveLicenseChecker_au gate. The
 * helpers read the next started activity, the latest dialog and the action bar buttons, so each
 * check looks at what a screen showed or started. Global and the preferences are shared state, and
 * the asserts read them after each step.
 */
package com.zenvetia.snap2pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.camera.Camera;
import com.zenvetia.iap.Payment;
import com.zenvetia.kddiProtected.ActiveLicenseChecker_au;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.license.License_register;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The lite edition's trial, the serial-number registration, the store purchase and the au gate. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /** Test-only billing answer: paid, as a real purchase sets the preference and answers. */
    public static class PaidPayment extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preference is written before the result is set, so the office-version flag is
            // already false when MainActivity handles RESULT_OK. That flag stays true while the
            // app is lite.
            PreferenceInfoManager.getInstance(this).setOfficeVersion(false);
            setResult(RESULT_OK);
            // Finishing in onCreate is what buyOnGooglePlay checks with isFinishing before it
            // hands the result back.
            finish();
        }
    }

    private static String started(Activity from) {
        // Each call takes the intent off Robolectric's queue, so calling again returns the next
        // one, or null when nothing more was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static boolean buyPromptShown(Activity on) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains the buy-limit text counts, so any other latest
        // dialog reads as "not shown".
        boolean shown = dialog != null && dialog.isShowing() && TestApp.texts(dialog.getWindow().getDecorView())
                .contains(on.getString(R.string.label_buy_limit));
        if (dialog != null) {
            // The dialog is dismissed, so on the next call this same dialog, still the latest,
            // reads as not showing. Only a prompt raised after this call can then count.
            dialog.dismiss();
        }
        return shown;
    }

    private static void tapBar(Activity screen, int id) {
        // The button is looked up inside the action bar's custom view, where the page grid's
        // camera and load buttons sit.
        screen.getActionBar().getCustomView().findViewById(id).performClick();
    }

    /** Camera shots handed to the note's page grid as the camera hands them on, each to be brightened. */
    private static MultiplePagesView shots(String noteId, int count) throws Exception {
        // Each id gets a 64x48 light grey JPEG under the same name in Global.mDirectory, plus one
        // entry in mMultiCameraImageProcessOrder, so the id list and that order list grow
        // together.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add("shot" + i);
            TestApp.jpeg(new File(Global.mDirectory, "shot" + i + ".jpg"), 64, 48, Color.LTGRAY);
            Global.mMultiCameraImageProcessOrder.add(1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiplePagesView.class)
                .putExtra("noteID", noteId).putExtra("isWhichCall", 2).putExtra("ArrayPageId", ids);
        // The intent carries the note id, isWhichCall 2 and the id list, and setup runs the page
        // grid through its full start.
        MultiplePagesView pages = Robolectric.buildActivity(MultiplePagesView.class, intent).setup().get();
        // Idling lets work posted during start finish, so the shots are handled before the screen
        // is returned.
        TestApp.idle();
        return pages;
    }

    @Test
    public void liteStartAllowsShotsAndImportsWhileTheTrialLastsThenPromptsToBuy() throws Exception {
        // The permission is granted first, so the first camera tap goes straight to Camera instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] names = new String[10];
        // Ten 32x24 blue JPEGs, p0.jpg to p9.jpg, are written to the public DCIM folder for the
        // import picker to choose.
        for (int i = 0; i < names.length; i++) {
            names[i] = "p" + i + ".jpg";
            TestApp.jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    names[i]), 32, 24, Color.BLUE);
        }
        TestApp.reset();
        Global.mDBManger.addNote(new Note("n1", "Trip", 100, 100, "1", 0, "", "", 0, "A4", 0));
        // This start is expected to be lite and to show the buy button.
        MainActivity main = TestApp.start().get();
        assertTrue(Global.mLiteVersion);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_buy).getVisibility());
        main.findViewById(R.id.imageview_camera).performClick();
        assertEquals(Camera.class.getName(), started(main));

        // Ten shots and ten pictures use up the trial.
        MultiplePagesView pages = shots("n1", 10);
        main.findViewById(R.id.imageview_load).performClick();
        // The load button starts LoadPictureRelay, which is followed and then handed the ten
        // picture names.
        Activity relay = TestApp.follow(main, LoadPictureRelay.class).get();
        ImportTest.pick(relay, names);
        TestApp.follow(relay, MultiplePagesView.class);
        // This is read after the page grid that the import starts has been followed, so both
        // batches have been handed over.
        assertEquals(10, Global.mDBManger.getNotePagesCount("n1"));

        main.findViewById(R.id.imageview_camera).performClick();
        // With the trial used up, each of the four entry points, on the main screen and on the
        // page grid bar, must raise the buy-limit prompt.
        assertTrue(buyPromptShown(main));
        main.findViewById(R.id.imageview_load).performClick();
        assertTrue(buyPromptShown(main));
        // Null here means neither tap that follows the trial started a camera or an import.
        assertNull(started(main));
        tapBar(pages, R.id.imageView_camera);
        assertTrue(buyPromptShown(pages));
        tapBar(pages, R.id.imageView_load_pic);
        assertTrue(buyPromptShown(pages));
        assertNull(started(pages));
    }

    private static String submit(License_register form) {
        // Idling after the tap lets the form's checks, and any work they post, update the error
        // line before it is read.
        form.findViewById(R.id.textview_cn_submit).performClick();
        TestApp.idle();
        return ((TextView) form.findViewById(R.id.active_code_error_message)).getText().toString();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aSerialNumberIsCheckedThenSentAndRefused() throws Exception {
        MainActivity main = TestApp.start().get();
        main.findViewById(R.id.imageview_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_serial_number).performClick();
        License_register form = TestApp.follow(main, License_register.class).get();

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the form must stop before sending. The saved connection is put
        // back right after, so the later submits reach the field checks.
        shadowOf(network).setActiveNetworkInfo(null);
        submit(form);
        // All fields are still empty here, yet the network toast appears rather than a field
        // error, so the connection is checked first.
        assertEquals(main.getString(R.string.Net_network_failed_alert_dlg_message), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);

        // With a connection and an empty form, the account is the first field found missing.
        assertEquals(main.getString(R.string.Prot_setting_active_code_error_account), submit(form));
        type(form, R.id.product_account, "user@mail.example");
        // Once the account is filled, the missing serial number is reported next.
        assertEquals(main.getString(R.string.Prot_setting_active_code_error_no_sn), submit(form));
        type(form, R.id.product_sn1, "AB12");
        type(form, R.id.product_sn2, "CD3");
        // The second group has only three characters, "CD3", and it is refused. Below, all four
        // groups have four characters, and the form moves on to sending.
        assertEquals(main.getString(R.string.Prot_setting_active_code_error_sn), submit(form));

        type(form, R.id.product_sn2, "CD34");
        type(form, R.id.product_sn3, "EF56");
        type(form, R.id.product_sn4, "GH78");
        String refused = main.getString(R.string.Prot_setting_active_code_error_data_empty);
        String shown = submit(form);
        // The refusal arrives asynchronously. The loop polls up to 3000 times with a 10 ms sleep,
        // about 30 seconds, and idles each round so posted results reach the error line.
        for (int i = 0; i < 3000 && !shown.equals(refused); i++) {
            SystemClock.sleep(10);
            TestApp.idle();
            shown = ((TextView) form.findViewById(R.id.active_code_error_message)).getText().toString();
        }
        assertEquals(refused, shown);
        // A refused number leaves the form open, Global.mLiteVersion true and the office-version
        // preference unchanged.
        assertFalse(form.isFinishing());
        assertTrue(Global.mLiteVersion);
        assertTrue(PreferenceInfoManager.getInstance(main).getOfficeVersion());
    }

    /** Taps "Google Play" in the buy dialog of a Play build with a Google account; the store's answer comes back. */
    private static void buyOnGooglePlay(MainActivity main, Class<? extends Activity> store) {
        main.findViewById(R.id.imageview_buy).performClick();
        String packageName = main.getApplicationInfo().packageName;
        // The Play package name is set only for the click that offers the store. The finally block
        // restores it even if the click throws, so later steps see the real name.
        main.getApplicationInfo().packageName = "com.zenvetia.snap2pdf.play";
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_google_play).performClick();
        } finally {
            main.getApplicationInfo().packageName = packageName;
        }
        // The store is requested with startActivityForResult. The same intent then builds the
        // store activity, so it receives the same extras.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Payment.class.getName(), request.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(store, request).setup().get();
        assertTrue(answer.isFinishing());
        // The store's result code and data are delivered back to main, as the system would deliver
        // them when the store finishes.
        shadowOf(main).receiveResult(request, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // Idling lets main act on the result before the caller asserts.
        TestApp.idle();
    }

    @Test
    public void theStoreAnswersUnpaidAndOnlyAPaidAnswerMakesTheAppFull() {
        // A Google account is added before the start, since the store choice is offered only to
        // one.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@mail.example", "com.google"));
        MainActivity main = TestApp.start().get();
        // Payment answers without a purchase here, so the app stays lite and keeps its buy button.
        buyOnGooglePlay(main, Payment.class);
        assertTrue(Global.mLiteVersion);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_buy).getVisibility());

        buyOnGooglePlay(main, PaidPayment.class);
        assertFalse(Global.mLiteVersion);
        // A paid answer hides the buy button as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageview_buy).getVisibility());
    }

    @Test
    public void theAuGateRefusesAndOpensNothing() {
        TestApp.reset();
        // The gate is started with no extras, right after a reset.
        Activity gate = Robolectric.buildActivity(ActiveLicenseChecker_au.class).setup().get();
        TestApp.idle();
        // The gate's refusal shows this exact toast, then it finishes without starting anything.
        assertEquals("au one Market アプリケーションが未インストール", ShadowToast.getTextOfLatestToast());
        assertTrue(gate.isFinishing());
        assertNull(started(gate));
    }
}
