/*
 * Tests the processing screen, reached by confirming the crop through CropTest's helpers, with the
 * first-visit tips dismissed. Tests pick rows from the colour and quality popups, turn, save, go
 * back or press keys, then check the working files, the preview bitmap, Global fields and the
 * intents started. The bright, gray and black-and-white modes each write a working file beside the
 * crop. Saving writes the page image and a half-A4 render and removes every working file, while
 * previous and back remove them without touching the page. Helpers read a JPEG's first quantizer,
 * test grayness and compare pictures by mean luma difference.
 */
package com.zenvetia.snap2pdf.camera;

import static com.zenvetia.snap2pdf.camera.CropTest.NOTE;
import static com.zenvetia.snap2pdf.camera.CropTest.confirm;
import static com.zenvetia.snap2pdf.camera.CropTest.file;
import static com.zenvetia.snap2pdf.camera.CropTest.luma;
import static com.zenvetia.snap2pdf.camera.CropTest.openCrop;
import static com.zenvetia.snap2pdf.camera.CropTest.picture;
import static com.zenvetia.snap2pdf.camera.CropTest.startWithPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The processing screen, reached by confirming the crop of a photographed sheet from the page
 * viewer: colour modes, quality, rotation, save and previous, read back from the files written.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessTest {
    /**
     * The crop's working copy and one file per colour mode; save, previous and back must each
     * leave none of them.
     */
    private static final String[] TEMPORARY = {"_copy_tmp_for_image_process.jpg",
            "_copy_tmp_for_image_process_bright.jpg", "_copy_tmp_for_image_process_gray.jpg",
            "_copy_tmp_for_image_process_blackWhite.jpg"};

    private static ImageProcessActivity openProcessing() {
        ImageProcessActivity process = confirm(openCrop());
        // The tip texts are discarded; reading them only dismisses the tips of a first visit.
        CropTest.readTips();
        return process;
    }

    /** Opens one of the screen's popups and taps one of its rows. */
    private static void pick(ImageProcessActivity process, int popupButton, int row) {
        process.findViewById(popupButton).performClick();
        // The popup is the one the click just opened; the row is found in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        TestApp.idle();
    }

    private static void save(ImageProcessActivity process) {
        process.findViewById(R.id.imageView_finish).performClick();
        TestApp.idle();
    }

    private static PhotoView preview(ImageProcessActivity process) {
        return (PhotoView) ((FrameLayout) process.findViewById(R.id.FrameLayout_image_process)).getChildAt(0);
    }

    /** The first luminance quantizer of a JPEG file: 1 at quality 100, 16 at 50, 27 at 30. */
    private static int quantizer(File jpeg) throws Exception {
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // Scans for the first DQT marker, 0xFF 0xDB; after the two marker bytes come two length
        // bytes and one precision and table byte, so the first table value is at i + 5. -1 means
        // no table was found.
        for (int i = 0; i + 5 < bytes.length; i++) {
            if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xff) == 0xdb) {
                return bytes[i + 5] & 0xff;
            }
        }
        return -1;
    }

    private static boolean gray(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y += 5) {
            for (int x = 0; x < bitmap.getWidth(); x += 5) {
                int c = bitmap.getPixel(x, y);
                // Every fifth pixel is sampled; a pixel counts as gray when red is within 3 of
                // green and of blue, leaving room for JPEG noise.
                if (Math.abs(Color.red(c) - Color.blue(c)) > 3 || Math.abs(Color.red(c) - Color.green(c)) > 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Mean difference of luma between two pictures of the same size. */
    private static int difference(Bitmap a, Bitmap b) {
        assertEquals(a.getWidth(), b.getWidth());
        assertEquals(a.getHeight(), b.getHeight());
        long sum = 0;
        int n = 0;
        // Every third pixel in each direction is compared, and the mean is truncated to an int.
        for (int y = 0; y < a.getHeight(); y += 3) {
            for (int x = 0; x < a.getWidth(); x += 3) {
                sum += Math.abs(luma(a.getPixel(x, y)) - luma(b.getPixel(x, y)));
                n++;
            }
        }
        return (int) (sum / n);
    }

    private static Bitmap turned(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap moves the rotated result back to the origin, so a 270 degree turn of a 194
        // x 300 crop gives a 300 x 194 bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Test
    public void eachColourModeShowsItsResult() throws Exception {
        startWithPage();
        ImageProcessActivity process = openProcessing();
        Bitmap crop = picture("_copy_tmp_for_image_process.jpg");
        int paper = crop.getPixel(3, 3);
        // Before a colour mode is picked, the preview shows the crop itself.
        assertTrue(preview(process).getBitmap().sameAs(crop));

        pick(process, R.id.imageView_colors, R.id.btn_solid_background);
        Bitmap bright = picture("_copy_tmp_for_image_process_bright.jpg");
        assertTrue(preview(process).getBitmap().sameAs(bright));
        // Bright mode raises the paper's luma by more than 20 while keeping the text rows within
        // 4.
        assertTrue(luma(bright.getPixel(3, 3)) > luma(paper) + 20);
        assertEquals(CropTest.darkRows(crop), CropTest.darkRows(bright), 4);

        pick(process, R.id.imageView_colors, R.id.btn_gray);
        Bitmap gray = picture("_copy_tmp_for_image_process_gray.jpg");
        assertTrue(preview(process).getBitmap().sameAs(gray));
        // The crop has colour, the gray file has none, and its paper luma stays within 4 of the
        // crop's.
        assertFalse(gray(crop));
        assertTrue(gray(gray));
        assertEquals(luma(paper), luma(gray.getPixel(3, 3)), 4);

        pick(process, R.id.imageView_colors, R.id.btn_black);
        Bitmap blackWhite = picture("_copy_tmp_for_image_process_blackWhite.jpg");
        assertTrue(preview(process).getBitmap().sameAs(blackWhite));
        // Fewer than 2 % of pixels may have a mid-tone luma (41 to 214), so the picture is nearly
        // pure black and white.
        int between = 0;
        for (int y = 0; y < blackWhite.getHeight(); y++) {
            for (int x = 0; x < blackWhite.getWidth(); x++) {
                int l = luma(blackWhite.getPixel(x, y));
                between += l > 40 && l < 215 ? 1 : 0;
            }
        }
        assertTrue(between < blackWhite.getWidth() * blackWhite.getHeight() / 50);
        assertEquals(255, luma(blackWhite.getPixel(3, 3)), 15);
        assertEquals(CropTest.darkRows(crop), CropTest.darkRows(blackWhite), 6);

        // Colour mode shows the crop again without writing a file, and no dialog is left showing.
        pick(process, R.id.imageView_colors, R.id.btn_Color);
        assertTrue(preview(process).getBitmap().sameAs(crop));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theQualityIsAppliedOnSavingAndKeptWithTheColourMode() throws Exception {
        startWithPage();
        ImageProcessActivity process = openProcessing();
        pick(process, R.id.imageView_colors, R.id.btn_gray);
        pick(process, R.id.imageView_quality, R.id.btn_qulity_low);
        // The working gray file is written with quantizer 1 while saving uses 27, so quality is
        // applied only when the page is saved.
        assertEquals(1, quantizer(file("_copy_tmp_for_image_process_gray.jpg")));

        save(process);
        assertEquals(27, quantizer(file("_tmp.jpg")));
        assertTrue(gray(picture("_tmp.jpg")));

        // Reopening the crop and confirming shows the gray file straight away and saves with the
        // low quality again, so both settings are kept.
        process = confirm(openCrop());
        assertTrue(preview(process).getBitmap().sameAs(picture("_copy_tmp_for_image_process_gray.jpg")));
        save(process);
        assertEquals(27, quantizer(file("_tmp.jpg")));
        assertTrue(gray(picture("_tmp.jpg")));

        process = confirm(openCrop());
        pick(process, R.id.imageView_quality, R.id.btn_qulity_high);
        save(process);
        assertEquals(1, quantizer(file("_tmp.jpg")));
    }

    @Test
    public void aTurnIsWrittenOnSaving() throws Exception {
        startWithPage();
        Bitmap original = picture(".jpg");
        ImageProcessActivity process = openProcessing();
        Bitmap crop = picture("_copy_tmp_for_image_process.jpg");

        // Two left turns and one right leave one left turn, held as 270 in Global.mRotateAngle.
        process.findViewById(R.id.imageView_turn_left).performClick();
        process.findViewById(R.id.imageView_turn_left).performClick();
        process.findViewById(R.id.imageView_turn_right).performClick();
        assertEquals(270, Global.mRotateAngle);
        // Before saving, the page image keeps the original's width, so turning alone writes
        // nothing.
        assertEquals(picture("_tmp.jpg").getWidth(), original.getWidth());
        save(process);

        // Saving turns the page image, the original and the unprocessed backup, then resets the
        // angle to 0.
        assertTrue(difference(turned(crop, 270), picture("_tmp.jpg")) < 8);
        assertTrue(difference(turned(original, 270), picture(".jpg")) < 8);
        assertTrue(difference(turned(original, 270), picture("_tmp_for_image_process.jpg")) < 8);
        assertEquals(0, Global.mRotateAngle);
    }

    @Test
    public void savingReplacesThePageAndOpensTheViewerAtIt() throws Exception {
        startWithPage();
        byte[] original = Files.readAllBytes(file(".jpg").toPath());
        ImageProcessActivity process = openProcessing();
        pick(process, R.id.imageView_colors, R.id.btn_solid_background);
        Bitmap bright = picture("_copy_tmp_for_image_process_bright.jpg");

        save(process);

        Bitmap page = picture("_tmp.jpg");
        // The saved page matches the bright file within a mean luma of 4; the default quality
        // gives quantizer 16.
        assertTrue(difference(bright, page) < 4);
        assertEquals(16, quantizer(file("_tmp.jpg")));
        // The render is half of A4 in each dimension, with a white margin at (5, 5).
        Bitmap render = picture("_compress.jpg");
        assertEquals(Global.A4_WIDTH / 2, render.getWidth());
        assertEquals(Global.A4_HEIGHT / 2, render.getHeight());
        assertTrue(luma(render.getPixel(5, 5)) > 245);
        // More than 20 dark pixels down the centre column show the text reached the render.
        int dark = 0;
        for (int y = 0; y < render.getHeight(); y++) {
            dark += luma(render.getPixel(render.getWidth() / 2, y)) < 100 ? 1 : 0;
        }
        assertTrue(dark > 20);
        for (String temporary : TEMPORARY) {
            assertFalse(temporary, file(temporary).exists());
        }
        assertArrayEquals(original, Files.readAllBytes(file(".jpg").toPath()));
        // Saving updates the note's FIXTIME, which startWithPage set to 100.
        try (Cursor note = Global.mDBManger.getTheNote(NOTE)) {
            note.moveToNext();
            assertTrue(note.getLong(note.getColumnIndex(Global.FIXTIME)) > 100);
        }
        CropTest.assertOpensTheViewerAtThePage(process);
    }

    @Test
    public void previousOrBackReturnsToTheCropAndLeavesThePageAsItWas() throws Exception {
        startWithPage();
        byte[] page = Files.readAllBytes(file("_tmp.jpg").toPath());
        byte[] original = Files.readAllBytes(file(".jpg").toPath());
        ImageProcessActivity process = openProcessing();
        // A colour mode and a turn are set first, so going back must undo both the working files
        // and the angle.
        pick(process, R.id.imageView_colors, R.id.btn_gray);
        process.findViewById(R.id.imageView_turn_right).performClick();

        process.findViewById(R.id.imageView_previous).performClick();

        for (String temporary : TEMPORARY) {
            assertFalse(temporary, file(temporary).exists());
        }
        assertEquals(0, Global.mRotateAngle);
        CutImageActivity cut = TestApp.follow(process, CutImageActivity.class).get();
        // The crop screen reopens with the same caller, note and page list, and its working copy
        // is reset to the original.
        assertEquals(2, cut.getIntent().getIntExtra("whoCall", 0));
        assertEquals(NOTE, cut.getIntent().getStringExtra("noteID"));
        assertEquals(List.of(CropTest.PAGE), cut.getIntent().getSerializableExtra("ArrayPageId"));
        assertTrue(picture("_copy_tmp_for_image_process.jpg").sameAs(picture(".jpg")));

        process = confirm(cut);
        pick(process, R.id.imageView_colors, R.id.btn_black);
        // Volume-down is handled without closing the screen or removing the black-and-white file,
        // unlike back.
        process.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(process.isFinishing());
        assertTrue(file("_copy_tmp_for_image_process_blackWhite.jpg").exists());
        process.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (String temporary : TEMPORARY) {
            assertFalse(temporary, file(temporary).exists());
        }
        assertEquals(CutImageActivity.class.getName(),
                shadowOf(process).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(page, Files.readAllBytes(file("_tmp.jpg").toPath()));
        assertArrayEquals(original, Files.readAllBytes(file(".jpg").toPath()));
    }

    @Test
    public void aDoubleTapNearThePreviewsCornerZooms() throws Exception {
        startWithPage();
        ImageProcessActivity process = openProcessing();
        // Two down and up pairs at (10, 10), sent at once, make a double tap near the preview's
        // corner.
        for (int i = 0; i < 2; i++) {
            CropTest.touch(process, R.id.zoom_layout, MotionEvent.ACTION_DOWN, 10, 10);
            CropTest.touch(process, R.id.zoom_layout, MotionEvent.ACTION_UP, 10, 10);
        }
        assertEquals(4f, ((ZoomLayout) process.findViewById(R.id.zoom_layout)).mScale, 0f);
    }

    @Test
    public void aFailedGrayRunLeavesTheScreenUsable() throws Exception {
        startWithPage();
        ImageProcessActivity process = openProcessing();
        // Removing the crop makes the gray run fail.
        file("_copy_tmp_for_image_process.jpg").delete();

        pick(process, R.id.imageView_colors, R.id.btn_gray);

        // The progress dialog is closed and no gray file is written; the preview still draws and
        // previous still closes the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(file("_copy_tmp_for_image_process_gray.jpg").exists());
        preview(process).draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
        process.findViewById(R.id.imageView_previous).performClick();
        assertTrue(process.isFinishing());
    }
}
