package com.zenvetia.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

/**
 * Orientation helpers of the camera screen, and its fatal error dialog.
 */
public class Util {

    private Util() {
    }

    /**
     * How far the display is turned from its natural orientation, in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise degrees that turn the sensor's picture upright, given the orientation
     * compensation (device orientation plus display rotation, possibly above 360). A front
     * sensor is mirrored, so the device orientation counts the other way.
     */
    public static int getCameraDisplayOrientationPicRotate(int cameraId,
            android.hardware.Camera camera, int orientationCompensation) {
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int orientation = orientationCompensation % 360;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    /**
     * Turns the preview so that it shows upright on the display as it is now turned.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId,
            android.hardware.Camera camera) {
        CameraInfo info = new CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(activity);
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it is turned back the other way.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * A dialog that cannot be dismissed but by its button, which finishes the activity.
     */
    public static void showFatalErrorAndFinish(final Activity activity, String title,
            String message) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, buttonListener)
                .show();
    }
}
