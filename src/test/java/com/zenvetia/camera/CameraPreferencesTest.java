/*
 * Tests the camera settings layer. A ComboPreferences reads a per-camera store first and then a
 * global one. An inflater builds a preference group from an XML resource. CameraSettings trims
 * that group to what a device reports. Each test starts from a ComboPreferences bound to camera 0.
 * The filtering test relies on a value written through it being read by a CameraSettings built on
 * an activity.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera.Parameters;

import com.zenvetia.snap2pdf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera settings as the camera screen reads, filters and stores them. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {
    private Application context;
    /**
     * Bound to local id 0 before each test. A test moves it to another id to see reads switch
     * stores.
     */
    private ComboPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new ComboPreferences(context);
        // A local store is picked before any read, since which local store is active decides what
        // the reads below return.
        prefs.setLocalId(context, 0);
    }

    @Test
    public void readFallsBackFromTheCameraStoreToTheGlobalOne() {
        // Only the global store holds the key, so the read falls through to it rather than to the
        // default "off".
        prefs.getGlobal().edit().putString(CameraSettings.KEY_FLASH_MODE, "on").commit();
        assertEquals("on", prefs.getString(CameraSettings.KEY_FLASH_MODE, "off"));

        prefs.edit().putString(CameraSettings.KEY_FLASH_MODE, "torch").commit();
        // The preferred camera id must not land in the camera-0 store, as checked two lines down,
        // so it survives switching cameras.
        CameraSettings.writePreferredCameraId(prefs, 1);
        assertEquals("torch", prefs.getString(CameraSettings.KEY_FLASH_MODE, "off"));
        assertEquals("torch", prefs.getLocal().getString(CameraSettings.KEY_FLASH_MODE, null));
        assertFalse(prefs.getLocal().contains(CameraSettings.KEY_CAMERA_ID));

        // Camera 1's store has no flash mode, so the global "on" shows again, while the preferred
        // id written earlier is still read.
        prefs.setLocalId(context, 1);
        assertEquals("on", prefs.getString(CameraSettings.KEY_FLASH_MODE, "off"));
        assertEquals(1, CameraSettings.readPreferredCameraId(prefs));
    }

    @Test
    public void inflaterBuildsTheGroupFromTheXml() {
        PreferenceGroup group = (PreferenceGroup) new PreferenceInflater(context)
                .inflate(R.xml.camera_preferences);
        assertEquals(4, group.size());
        IconListPreference focus =
                (IconListPreference) group.findPreference(CameraSettings.KEY_FOCUS_MODE);
        assertEquals("Focus", focus.getTitle());
        assertEquals(focus.getEntries().length, focus.getIconIds().length);
        assertEquals("auto", focus.getValue());
        // Index 3 means continuous-picture is the fourth focus entry in the XML.
        assertEquals(3, focus.findIndexOfValue("continuous-picture"));
        assertEquals("0", group.findPreference(CameraSettings.KEY_CAMERA_ID).getValue());
        // An unknown key gives null rather than throwing.
        assertNull(group.findPreference("pref_camera_none_key"));

        // Picking entry 2 stores its value, macro, in the shared store, so an inflated preference
        // writes through to prefs.
        focus.setValueIndex(2);
        assertEquals("macro", prefs.getString(CameraSettings.KEY_FOCUS_MODE, null));
    }

    @Test
    public void unsupportedModesAreDroppedWithTheirIcons() {
        PreferenceGroup full = (PreferenceGroup) new PreferenceInflater(context)
                .inflate(R.xml.camera_preferences);
        // Icons of the unfiltered flash list, to compare with those kept after filtering.
        int[] icons = ((IconListPreference) full.findPreference(CameraSettings.KEY_FLASH_MODE))
                .getIconIds();
        // A stored value the device below does not offer.
        prefs.edit().putString(CameraSettings.KEY_FLASH_MODE, "auto").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new ComboPreferences(activity).setLocalId(activity, 0);

        Parameters parameters = android.hardware.Camera.getEmptyParameters();
        parameters.set("flash-mode-values", "torch,on,off");
        parameters.set("focus-mode-values", "auto");
        PreferenceGroup group = new CameraSettings(activity, parameters)
                .getPreferenceGroup(R.xml.camera_preferences);

        IconListPreference flash =
                (IconListPreference) group.findPreference(CameraSettings.KEY_FLASH_MODE);
        assertArrayEquals(new CharSequence[] {"Off", "On", "Torch"}, flash.getEntries());
        // The kept icons are those at indices 0, 2 and 3, so entry 1 was dropped with its icon.
        // The order follows the XML, not the device's torch,on,off.
        assertArrayEquals(new int[] {icons[0], icons[2], icons[3]}, flash.getIconIds());
        // The stored "auto" is no longer offered, so the first entry was stored instead.
        assertEquals("off", prefs.getString(CameraSettings.KEY_FLASH_MODE, null));
        // One focus mode is no choice: the setting is gone.
        assertNull(group.findPreference(CameraSettings.KEY_FOCUS_MODE));
        // Four settings less the focus one leaves three.
        assertEquals(3, group.size());
    }
}
