package com.zenvetia.camera.ui;

import android.content.Context;

import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraHolder;
import com.zenvetia.camera.CameraSettings;
import com.zenvetia.camera.ListPreference;
import com.zenvetia.camera.PreferenceGroup;
import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

/**
 * The head-up display of the camera screen: it offers only the cameras the device has, and
 * refocuses after the focus mode changes.
 */
public class CameraHeadUpDisplay extends HeadUpDisplay {

    public CameraHeadUpDisplay(Context context) {
        super(context);
    }

    @Override
    public void initialize(Context context, PreferenceGroup group, int orientation) {
        ListPreference cameraId = group.findPreference(CameraSettings.KEY_CAMERA_ID);
        if (cameraId != null) {
            ArrayList<String> ids = new ArrayList<String>();
            for (int i = 0; i < CameraHolder.instance().getCameraInfo().length; i++) {
                ids.add(String.valueOf(i));
            }
            cameraId.filterUnsupported(ids);
            if (cameraId.getEntries().length <= 1) {
                CameraSettings.removePreferenceFromScreen(group, CameraSettings.KEY_CAMERA_ID);
            }
        }
        super.initialize(context, group, orientation);
    }

    /**
     * The camera applies the new focus mode through the listener first, then focuses in it.
     */
    @Override
    protected void onPreferenceChanged(ListPreference pref) {
        super.onPreferenceChanged(pref);
        if (CameraSettings.KEY_FOCUS_MODE.equals(pref.getKey())) {
            Camera.mCameraHandler.sendEmptyMessage(R.id.change_focus_mode);
        }
    }
}
