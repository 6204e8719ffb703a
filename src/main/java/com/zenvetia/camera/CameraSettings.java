/*
 * Builds the camera settings tree from a preference resource and narrows the flash and focus lists
 * to the modes reported by the camera `Parameters`. A setting is removed from the tree when it
 * would offer fewer than two choices. Static helpers handle the stored preferences: the upgrade
 * methods only write the current version numbers into the global and local stores, and the
 * preferred camera id is read and written as a decimal string.
 */
package com.zenvetia.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera.Parameters;

import java.util.List;

public class CameraSettings {

    /**
     * The upgrade methods compare against these numbers; any stored version that differs, whether
     * lower or higher, is overwritten with them.
     */
    public static final int CURRENT_LOCAL_VERSION = 1;
    public static final int CURRENT_VERSION = 4;

    public static final String KEY_FLASH_MODE = "pref_camera_flashmode_key";
    public static final String KEY_FOCUS_MODE = "pref_camera_focusmode_key";
    public static final String KEY_IMAGE_MODE = "pref_camera_imagemode_key";

    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";

    public static final String KEY_CAMERA_ID = "pref_camera_id_key";

    /**
     * `findIndexOfValue` returns this when the current value is not among the entries.
     */
    private static final int NOT_FOUND = -1;

    private final Parameters mParameters;
    private final Context mContext;

    /**
     * The activity is kept as the `Context` for inflating preferences. The parameters supply the
     * supported mode lists used when pruning.
     */
    public CameraSettings(Activity activity, Parameters parameters) {
        mContext = activity;
        mParameters = parameters;
    }

    /**
     * `initPreference` prunes the tree right after inflation, so callers only receive settings the
     * camera supports.
     */
    public PreferenceGroup getPreferenceGroup(int preferenceRes) {
        PreferenceInflater inflater = new PreferenceInflater(mContext);
        PreferenceGroup group =
                (PreferenceGroup) inflater.inflate(preferenceRes);
        initPreference(group);
        return group;
    }

    public static void removePreferenceFromScreen(
            PreferenceGroup group, String key) {
        removePreference(group, key);
    }

    /**
     * Only the flash and focus keys are filtered. A key absent from the resource returns null and
     * is skipped.
     */
    private void initPreference(PreferenceGroup group) {
        IconListPreference flashMode =
                (IconListPreference) group.findPreference(KEY_FLASH_MODE);
        IconListPreference focusMode =
                (IconListPreference) group.findPreference(KEY_FOCUS_MODE);

        if (flashMode != null) {
            filterUnsupportedOptions(group, flashMode,
                    mParameters.getSupportedFlashModes());
        }

        if (focusMode != null) {
            filterUnsupportedOptions(group, focusMode,
                    mParameters.getSupportedFocusModes());
        }
    }

    /**
     * Searches depth-first, descending into nested groups before testing the child itself, and
     * removes only the first `ListPreference` with a matching key. It returns right after
     * removing, so the loop never goes on with indices or the cached size `n` that the removal has
     * made stale.
     */
    private static boolean removePreference(PreferenceGroup group, String key) {
        for (int i = 0, n = group.size(); i < n; i++) {
            CameraPreference child = group.get(i);
            if (child instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) child, key)) {
                    return true;
                }
            }
            if (child instanceof ListPreference &&
                    ((ListPreference) child).getKey().equals(key)) {
                group.removePreference(i);
                return true;
            }
        }
        return false;
    }

    private void filterUnsupportedOptions(PreferenceGroup group,
            ListPreference pref, List<String> supported) {

        // Remove the preference if the parameter is not supported or there is
        // only one options for the settings.
    	if ((supported == null) || (supported.size() <= 1)) {
    		removePreference(group, pref.getKey());
            return;
        }

        // Filtering can leave one entry even when the camera supports several modes. For example,
        // with supported `off, auto, on` and a list that holds only `off`, one entry remains and
        // the setting is removed.
        pref.filterUnsupported(supported);
        if (pref.getEntries().length <= 1) {
            removePreference(group, pref.getKey());
            return;
        }

        // Set the value to the first entry if it is invalid.
        String value = pref.getValue();
        // The stored value may have been one of the filtered-out modes. Falling back to index 0
        // keeps the selection valid.
        if (pref.findIndexOfValue(value) == NOT_FOUND) {
            pref.setValueIndex(0);
        }
    }

    public static void upgradeLocalPreferences(SharedPreferences pref) {
        int version;
        try {
            // Reading a value stored under a different type throws. Both that case and a missing
            // key count as version 0.
            version = pref.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        if (version == CURRENT_LOCAL_VERSION) return;

        Editor editor = pref.edit();
        // A null editor is tolerated; in that case the version is simply not written.
        if (editor != null) {
            editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
            editor.apply();
        }
    }

    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        int version;
        try {
            version = pref.getInt(KEY_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        if (version == CURRENT_VERSION) return;

        Editor editor = pref.edit();
        if (editor != null) {
            editor.putInt(KEY_VERSION, CURRENT_VERSION);
            editor.apply();
        }
    }

    /**
     * Global first, then local. Each store's version is checked and written on its own.
     */
    public static void upgradeAllPreferences(ComboPreferences pref) {
        upgradeGlobalPreferences(pref.getGlobal());
        upgradeLocalPreferences(pref.getLocal());
    }

    public static int readPreferredCameraId(SharedPreferences pref) {
        // The id is stored as a string. An absent key gives camera 0, and a non-numeric value
        // makes `parseInt` throw `NumberFormatException`.
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
    }

    public static void writePreferredCameraId(SharedPreferences pref,
            int cameraId) {
        Editor editor = pref.edit();
        if (editor != null) {
            // Written as a string to match how `readPreferredCameraId` parses it.
            editor.putString(KEY_CAMERA_ID, Integer.toString(cameraId));
            editor.apply();
        }
    }
}
