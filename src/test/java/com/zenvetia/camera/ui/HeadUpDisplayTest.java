/*
 * Drives the heads-up settings panel through one scenario. Camera preferences are inflated into
 * the display, which sits in a GL root view inside a frame that counts touches, and the test then
 * clicks controls and entries and dispatches taps. Two fields count what leaves the display:
 * listener change reports and touches that fall through to the frame. Shared preferences hold the
 * stored flash value. The display must be initialized and laid out before its child views are
 * read.
 */
package com.zenvetia.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.camera.CameraSettings;
import com.zenvetia.camera.ComboPreferences;
import com.zenvetia.camera.PreferenceGroup;
import com.zenvetia.camera.PreferenceInflater;
import com.zenvetia.snap2pdf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The settings controls over the preview, attached the way the camera screen attaches them. */
@RunWith(RobolectricTestRunner.class)
public class HeadUpDisplayTest {
    /**
     * Incremented by the listener each time the display reports a preference change.
     */
    private int changes;
    /**
     * Counts down events that reach the frame beneath the display, which are touches the display
     * did not consume.
     */
    private int touches;

    @Test
    public void choosingAnEntryStoresItClosesTheListAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComboPreferences prefs = new ComboPreferences(activity);
        // The local id is set before the display or the test reads any value through prefs.
        prefs.setLocalId(activity, 0);
        HeadUpDisplay hud = new HeadUpDisplay(activity);
        hud.setListener(new HeadUpDisplay.Listener() {
            public void onSharedPreferencesChanged() {
                changes++;
            }

            public void onPopupWindowVisibilityChanged(int visibility) {
            }
        });
        hud.initialize(activity, (PreferenceGroup) new PreferenceInflater(activity)
                .inflate(R.xml.camera_preferences), 0);
        FrameLayout frame = new FrameLayout(activity);
        frame.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touches++;
                }
                // Consuming the down lets the frame also receive the up of the same tap.
                return true;
            }
        });
        GLRootView root = new GLRootView(activity);
        root.setContentPane(hud);
        frame.addView(root);
        activity.setContentView(frame);
        ShadowLooper.idleMainLooper();

        // The panel's first child holds the control rows and its second the entries of the control
        // that is open.
        ViewGroup panel = (ViewGroup) hud.getChildAt(0);
        ViewGroup controls = (ViewGroup) panel.getChildAt(0);
        ViewGroup entries = (ViewGroup) panel.getChildAt(1);
        assertEquals(4, controls.getChildCount());
        assertEquals("Flash: Off", label(controls.getChildAt(0)));

        controls.getChildAt(0).performClick();
        // Opening the flash row shows four entries; the third one stores "on".
        assertEquals(4, entries.getChildCount());
        entries.getChildAt(2).performClick();
        // Runs 100 ms of looper time so work posted by the choice completes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("on", prefs.getString(CameraSettings.KEY_FLASH_MODE, null));
        assertEquals(1, changes);
        // collapse returns false when no list is open, which shows that choosing an entry closed
        // it.
        assertFalse(hud.collapse());
        assertEquals("Flash: On", label(controls.getChildAt(0)));

        // A touch on a control is the control's; elsewhere it reaches the preview frame.
        tap(frame, 5, 5);
        assertEquals(0, touches);
        assertTrue(hud.collapse());
        // A corner away from the controls: the touch passes through the display and the frame
        // counts it.
        tap(frame, frame.getWidth() - 5, frame.getHeight() - 5);
        assertEquals(1, touches);

        // A value fixed by the driver shows and cannot be opened.
        hud.overrideSettings(CameraSettings.KEY_FLASH_MODE, "torch",
                CameraSettings.KEY_FOCUS_MODE, null);
        assertEquals("Flash: Torch", label(controls.getChildAt(0)));
        controls.getChildAt(0).performClick();
        // Clicking the fixed control opened nothing, so collapse has nothing to close.
        assertFalse(hud.collapse());
    }

    private static String label(View row) {
        ViewGroup group = (ViewGroup) row;
        // The row's last child is taken as its label, for example "Flash: Off".
        return ((TextView) group.getChildAt(group.getChildCount() - 1)).getText().toString();
    }

    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time, making an immediate tap; the looper then runs what the tap
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
