/*
 * Checks that PPJpeg.drawImage fits a generated photo onto an A4 page, keeping its aspect and
 * leaving white margins. Each test calls page(), which writes the photo and the page into the
 * app's files directory and decodes the result. It then samples single pixels with white() and
 * dark().
 */
package com.zenvetia.snap2pdf.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A page picture drawn on a white page of the note's paper size keeps its aspect. */
@RunWith(RobolectricTestRunner.class)
public class PPJpegTest {

    /** Draws a photo (a dark bar over its top tenth, grey below) and reads back the page. */
    private static Bitmap page(int photoWidth, int photoHeight, int orientation) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File photo = TestApp.jpeg(new File(dir, "photo.jpg"), photoWidth, photoHeight, Color.GRAY);
        File out = new File(dir, "page_compress.jpg");
        PPJpeg.drawImage(photo.getPath(), "", out.getPath(), Global.getDocumentFormat("A4", orientation));
        return BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(out.toPath()), 0, (int) out.length());
    }

    private static boolean white(Bitmap page, int x, int y) {
        // Only the red channel is read. Color.GRAY has red 136, so grey counts as neither white
        // (over 240) nor dark (under 40), which leaves room for JPEG blur near edges.
        return Color.red(page.getPixel(x, y)) > 240;
    }

    private static boolean dark(Bitmap page, int x, int y) {
        return Color.red(page.getPixel(x, y)) < 40;
    }

    @Test
    public void aLandscapePhotoOnAPortraitPageKeepsItsAspect() throws Exception {
        Bitmap page = page(4000, 3000, Global.VERTICAL);
        assertEquals(1240, page.getWidth());
        assertEquals(1754, page.getHeight());
        // 1240 wide means 930 high, centred: rows 412 to 1342; the bar is its top 93 rows.
        assertEquals(true, white(page, 620, 400));
        assertEquals(true, dark(page, 620, 420));
        assertEquals(true, dark(page, 620, 500));
        // Row 515 is ten rows past the bar's last row, 505, so the grey there must not read as
        // dark.
        assertEquals(false, dark(page, 620, 515));
        assertEquals(false, white(page, 620, 1330));
        assertEquals(true, white(page, 620, 1355));
    }

    @Test
    public void aLandscapePhotoOfThePagesSizeFillsALandscapePage() throws Exception {
        Bitmap page = page(1754, 1240, Global.HORIZONTAL);
        // The photo already has the landscape page's size of 1754 by 1240 (as the third test
        // asserts), so scale is 1. Points five pixels in from the left, right and bottom edges
        // must be photo, not margin.
        assertEquals(false, white(page, 5, 600));
        assertEquals(false, white(page, 1748, 600));
        assertEquals(false, white(page, 877, 1234));
    }

    @Test
    public void aPortraitPhotoOnALandscapePageKeepsItsAspect() throws Exception {
        Bitmap page = page(2448, 3264, Global.HORIZONTAL);
        assertEquals(1754, page.getWidth());
        assertEquals(1240, page.getHeight());
        // 1240 high means 930 wide, centred: columns 412 to 1342.
        assertEquals(true, white(page, 400, 600));
        assertEquals(false, white(page, 425, 600));
        assertEquals(false, white(page, 1330, 600));
        assertEquals(true, white(page, 1355, 600));
        // Here the photo is 1240 rows high, so its top tenth is 124 rows: row 110 falls inside the
        // bar and row 135 below it.
        assertEquals(true, dark(page, 877, 110));
        assertEquals(false, dark(page, 877, 135));
    }
}
