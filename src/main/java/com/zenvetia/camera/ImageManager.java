package com.zenvetia.camera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores the camera's pictures as files.
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    private ImageManager() {
    }

    /**
     * Computers read a camera's pictures from DCIM/NNNAAAAA folders, so one is made if missing.
     * A failure is only logged.
     */
    public static void ensureOSXCompatibleFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/100ANDROID");
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "create " + folder.getPath() + " failed");
        }
    }

    /**
     * Writes the picture to directory/filename, turned clockwise by rotateDegrees so that it is
     * upright: the camera delivers it as the sensor sees it. A turned picture is encoded again at
     * quality 100. Returns false when a picture to turn does not decode or the file cannot be
     * written. The pictures are the application's own files and go into no media store, so the resolver,
     * title, date and info are not used and result is left as given.
     */
    public static boolean addImage(ContentResolver cr, String title, long dateTaken,
            String directory, String filename, Bitmap source, byte[] jpegData, int[] result,
            PreferenceInfoManager info, int rotateDegrees) {
        try {
            Bitmap rotated = null;
            if (rotateDegrees % 360 != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                if (bitmap == null) {
                    return false;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegrees);
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
                bitmap.recycle();
            }
            try (OutputStream out = new FileOutputStream(new File(directory, filename))) {
                if (rotated == null) {
                    out.write(jpegData);
                    return true;
                }
                return rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "writing " + filename + " failed", e);
            return false;
        }
    }
}
