package com.zenvetia.camera;

import android.hardware.Camera.CameraInfo;

/**
 * Holds the one open camera device of the application.
 */
public class CameraHolder {

    private static CameraHolder sHolder;

    private android.hardware.Camera mCameraDevice;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    /**
     * Called from the thread that starts the preview as well as from the UI thread.
     */
    public synchronized android.hardware.Camera open(int cameraId)
            throws CameraHardwareException {
        try {
            mCameraDevice = android.hardware.Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }

    /**
     * The facing and sensor orientation of each camera, indexed by camera id.
     */
    public CameraInfo[] getCameraInfo() {
        CameraInfo[] info = new CameraInfo[android.hardware.Camera.getNumberOfCameras()];
        for (int i = 0; i < info.length; i++) {
            info[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, info[i]);
        }
        return info;
    }
}
