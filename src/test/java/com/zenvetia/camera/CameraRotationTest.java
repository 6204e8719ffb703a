/*
 * Checks two steps of the shot path. Util's picture rotation is computed from a sensor registered
 * in ShadowCamera and a given orientation. ImageManager.addImage writes a JPEG turned by a
 * requested angle into a folder. The save test paints a two-colour picture so the turn can be read
 * back from the pixel colours.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera.CameraInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The rotation a shot is saved with, and the saved picture. */
@RunWith(RobolectricTestRunner.class)
public class CameraRotationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a sensor so the camera APIs under test report it. The test below expects both
     * registered ids to be listed.
     */
    private static void addCamera(int id, int facing, int orientation) {
        CameraInfo info = new CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void pictureRotationForBackAndFrontSensors() {
        addCamera(0, CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, CameraInfo.CAMERA_FACING_FRONT, 270);
        // Portrait, then turned a quarter clockwise, given as orientation plus display rotation.
        assertEquals(90, Util.getCameraDisplayOrientationPicRotate(0, null, 0));
        // 450 acts as 90, one full turn plus 90, so the back sensor's 90 plus 90 gives 180.
        assertEquals(180, Util.getCameraDisplayOrientationPicRotate(0, null, 450));
        assertEquals(270, Util.getCameraDisplayOrientationPicRotate(1, null, 0));
        // For the front sensor the orientation is taken away: 270 minus 90 gives 180.
        assertEquals(180, Util.getCameraDisplayOrientationPicRotate(1, null, 90));
        assertEquals(2, CameraHolder.instance().getCameraInfo().length);
    }

    @Test
    public void savedJpegIsTurnedByTheAngleAsked() throws Exception {
        // Landscape as the sensor gives it: red left half, blue right half.
        Bitmap shot = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLUE);
        // The clip limits the red fill to the left 40 columns, so the right half stays blue.
        canvas.clipRect(0, 0, 40, 40);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        String dir = folder.getRoot().getPath();

        // Angle 90 should swap the 80x40 picture to 40x80. True means the file was written.
        assertTrue(ImageManager.addImage(null, "IMG", 0, dir, "a.jpg", null, jpeg.toByteArray(),
                new int[1], null, 90));
        byte[] file = Files.readAllBytes(new File(dir, "a.jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(40, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // A quarter turn clockwise brings the left half to the top.
        assertEquals(Color.RED, nearest(saved.getPixel(20, 10)));
        // Row 70 of 80 lies in the lower half, where the right half went.
        assertEquals(Color.BLUE, nearest(saved.getPixel(20, 70)));

        // Two bytes that are no JPEG make the call return false rather than throw.
        assertFalse(ImageManager.addImage(null, "IMG", 0, dir, "b.jpg", null, new byte[] {1, 2},
                new int[1], null, 90));
        // A folder that does not exist also gives false, even with a valid picture and no turn.
        assertFalse(ImageManager.addImage(null, "IMG", 0, dir + "/missing", "c.jpg", null,
                jpeg.toByteArray(), new int[1], null, 0));
    }

    /**
     * Reduces a pixel to whichever of red or blue is stronger, since JPEG coding shifts exact
     * colours.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
