package com.zenvetia.snap2pdf.camera;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Orientation helpers of the camera screen.
 */
public class Util {

    /**
     * How far past the 45° midpoint the device must turn before the orientation changes, so that
     * a device held near a midpoint does not flip back and forth.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private Util() {
    }

    /**
     * Rounds the sensor orientation to 0, 90, 180 or 270. The orientationHistory is kept until
     * the device turns more than 50° away from it; an unknown history rounds plainly.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    public static int getDisplayRotation(Activity activity) {
        return com.zenvetia.camera.Util.getDisplayRotation(activity);
    }
}
