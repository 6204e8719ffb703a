/*
 * Drives the crop screen under Robolectric, and its static helpers are shared with the processing
 * screen's tests. Each test calls startWithPage first to seed a note whose one page is a drawn
 * photo, then openCrop to reach the crop screen from the page viewer. Tests then dispatch touches,
 * clicks and keys, and judge the result from the JPEG files left beside the page and from the
 * intents started. Corner positions are compared in photo pixels by inverting the preview's image
 * matrix, and crops are judged by sampling luma at corners and counting dark text rows.
 */
package com.zenvetia.snap2pdf.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The crop screen, opened from the page viewer's crop button on a photo of a sheet of paper. The
 * files it writes are read back pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * The ids of the seeded note and page; every page file is named PAGE plus a suffix, for
     * example file(".jpg") is pg1.jpg.
     */
    static final String NOTE = "n1";
    static final String PAGE = "pg1";
    /** The sheet's corners in the 300 x 400 photo, in the crop outline's order: LB, RB, LT, RT. */
    static final float[] SHEET = {45, 340, 235, 370, 60, 40, 250, 80};
    /**
     * Luma (299*225 + 587*220 + 114*200) / 1000 = 219, well above the 150 that the tests require
     * of paper pixels.
     */
    static final int PAPER = Color.rgb(225, 220, 200);

    /** A photo of a tilted light sheet with lines of dark text on a darker table. */
    static void photo(File file) throws Exception {
        // The 300 x 400 size is the space SHEET's coordinates are given in, so the 400 bound in
        // the tests is the photo's bottom.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The table has luma 60, below the 90 that the tests use to recognise pixels outside the
        // sheet.
        canvas.drawColor(Color.rgb(60, 60, 60));
        Path sheet = new Path();
        // The path goes LT, RT, RB, LB, reordering SHEET so the outline runs around the
        // quadrilateral without crossing itself.
        sheet.moveTo(SHEET[4], SHEET[5]);
        sheet.lineTo(SHEET[6], SHEET[7]);
        sheet.lineTo(SHEET[2], SHEET[3]);
        sheet.lineTo(SHEET[0], SHEET[1]);
        sheet.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(PAPER);
        canvas.drawPath(sheet, paint);
        // Text luma is 31, under darkRow's threshold of 100; the 7 px stroke gives each line
        // several dark rows.
        paint.setColor(Color.rgb(30, 30, 40));
        paint.setStrokeWidth(7);
        // The float step reaches about 0.3, 0.4 and so on up to 0.8, then lands just over 0.9, so
        // seven lines are drawn; the tests count on this with 7 * 4 dark rows.
        for (float t = 0.2f; t < 0.9f; t += 0.1f) {
            float[] from = onSheet(0.15f, t);
            float[] to = onSheet(0.85f, t);
            canvas.drawLine(from[0], from[1], to[0], to[1], paint);
        }
        // Saved as JPEG at quality 95, so pixels read back only approximate the drawn colours,
        // hence the tolerances in the assertions.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The point of the sheet at u across and t down. */
    private static float[] onSheet(float u, float t) {
        float[] p = new float[2];
        for (int i = 0; i < 2; i++) {
            // Bilinear: a point u along the top edge (LT to RT) and one along the bottom edge (LB
            // to RB), then t between them. For u = 0.5, t = 0.5 the top point is (155, 60), the
            // bottom (140, 355), giving (147.5, 207.5).
            float top = SHEET[4 + i] + (SHEET[6 + i] - SHEET[4 + i]) * u;
            float bottom = SHEET[i] + (SHEET[2 + i] - SHEET[i]) * u;
            p[i] = top + (bottom - top) * t;
        }
        return p;
    }

    static File file(String suffix) {
        return new File(Global.mDirectory, PAGE + suffix);
    }

    static Bitmap picture(String suffix) {
        // Decodes the file afresh on each call, so it reflects what the screens last wrote.
        return BitmapFactory.decodeFile(file(suffix).getPath());
    }

    static int luma(int color) {
        // Integer Rec. 601 luma from 0 to 255: paper gives 219, table 60, text 31.
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }

    /**
     * Starts the program with a note "Letters" whose one page is the photo: the original, the page
     * image and the unprocessed backup that the camera and the import keep.
     */
    static void startWithPage() throws Exception {
        // TestApp.reset runs before the database rows are added, since the rows and files below
        // must be the only content.
        TestApp.reset();
        Global.mDBManger.addNote(new Note(NOTE, "Letters", 100, 100, "1", 1, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page(NOTE, PAGE, 0, 100, 100, "1", 0, 0));
        // The three files get the same photo, so the working copy made on opening can be compared
        // with sameAs against the original.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        dir.mkdirs();
        photo(new File(dir, PAGE + ".jpg"));
        photo(new File(dir, PAGE + "_tmp.jpg"));
        photo(new File(dir, PAGE + "_tmp_for_image_process.jpg"));
        TestApp.start();
    }

    /** Opens the page viewer at the page and taps its crop button. */
    static CutImageActivity openCrop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesView.class);
        intent.putExtra("noteID", NOTE);
        intent.putExtra("selectIndex", 0);
        Activity pages = Robolectric.buildActivity(PagesView.class, intent).setup().get();
        // Lets the viewer's posted work run before its crop button is clicked.
        TestApp.idle();
        pages.getWindow().getDecorView().findViewById(R.id.imageView_process).performClick();
        // The crop screen is taken from the activity that the viewer started on the click.
        return TestApp.follow(pages, CutImageActivity.class).get();
    }

    /** Taps the crop screen's finish button and brings up the processing screen it opens. */
    static ImageProcessActivity confirm(CutImageActivity cut) {
        cut.findViewById(R.id.imageView_cut_finish).performClick();
        // The crop runs after the click; idling lets it finish and start the processing screen
        // before it is looked up.
        TestApp.idle();
        return TestApp.follow(cut, ImageProcessActivity.class).get();
    }

    static CornerView outline(CutImageActivity cut) {
        // Child 1 of the crop frame is the outline and child 0 the preview, as outlineInPicture
        // also relies on.
        return (CornerView) ((FrameLayout) cut.findViewById(R.id.FrameLayout_cut_process)).getChildAt(1);
    }

    /** The outline's corners in the photo's pixels: LB, RB, LT, RT. */
    static float[] outlineInPicture(CutImageActivity cut) {
        float[] corners = new float[8];
        // getCornerRect gives view coordinates; mapping them through the inverse of the preview's
        // image matrix turns them into photo pixels comparable with SHEET.
        outline(cut).getCornerRect(corners);
        PhotoView preview = (PhotoView) ((FrameLayout) cut.findViewById(R.id.FrameLayout_cut_process)).getChildAt(0);
        Matrix inverse = new Matrix();
        preview.getImageViewMatrix().invert(inverse);
        inverse.mapPoints(corners);
        return corners;
    }

    static void assertOpensTheViewerAtThePage(Activity from) {
        // The next started activity must be the page viewer at page index 0 of the note, and the
        // screen must be closing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PagesView.class.getName(), next.getComponent().getClassName());
        assertEquals(NOTE, next.getStringExtra("noteID"));
        assertEquals(0, next.getIntExtra("selectIndex", -1));
        assertTrue(from.isFinishing());
    }

    /** Puts a finger down on the screen's zoom layout and moves it; lift() ends the gesture. */
    static void press(Activity activity, int zoomLayout, float fromX, float fromY, float toX, float toY) {
        touch(activity, zoomLayout, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The midpoint move splits the gesture into two moves before the last position is reached.
        touch(activity, zoomLayout, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(activity, zoomLayout, MotionEvent.ACTION_MOVE, toX, toY);
    }

    static void touch(Activity activity, int zoomLayout, int action, float x, float y) {
        // Down time and event time are the same instant and the meta state is 0; events go to the
        // zoom layout, which routes them to the outline.
        long t = SystemClock.uptimeMillis();
        activity.findViewById(zoomLayout).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void drag(Activity activity, int zoomLayout, float fromX, float fromY, float toX, float toY) {
        press(activity, zoomLayout, fromX, fromY, toX, toY);
        touch(activity, zoomLayout, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Reads and dismisses the dialogs showing, one after another (the tips), and gives their texts. */
    static List<String> readTips() {
        List<String> texts = new ArrayList<>();
        // showing() is asked again after each dismissal because dismissing one tip can bring up
        // the next; the loop ends when no dialog is showing.
        for (Dialog tip = showing(); tip != null; tip = showing()) {
            texts.addAll(TestApp.texts(tip.getWindow().getDecorView()));
            tip.dismiss();
            TestApp.idle();
        }
        return texts;
    }

    private static Dialog showing() {
        // ShadowDialog keeps dialogs already dismissed in its list, so only one still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** True when most pixels along the row, from 30 % to 70 % of the width, are dark. */
    static boolean darkRow(Bitmap bitmap, int y) {
        int dark = 0;
        // For the 194 px wide crop, x runs from 58 to 134, 77 columns, and the limit is 194 * 4 /
        // 10 * 9 / 10 = 69, so at least 70 of them must be dark.
        for (int x = bitmap.getWidth() * 3 / 10; x < bitmap.getWidth() * 7 / 10; x++) {
            dark += luma(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
        }
        return dark > bitmap.getWidth() * 4 / 10 * 9 / 10;
    }

    static int darkRows(Bitmap bitmap) {
        int rows = 0;
        // Each 7 px text line yields several dark rows, so seven lines give at least 7 * 4 when
        // the crop is straight.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            rows += darkRow(bitmap, y) ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void opensOnThePageWithTheDetectedCorners() throws Exception {
        startWithPage();
        CutImageActivity cut = openCrop();

        // On opening, the working copy starts as an exact copy of the original photo.
        assertTrue(picture("_copy_tmp_for_image_process.jpg").sameAs(picture(".jpg")));
        float[] corners = outlineInPicture(cut);
        for (int i = 0; i < 8; i++) {
            // Each detected corner coordinate must lie within 6 photo pixels of where the sheet
            // was drawn.
            assertEquals(Arrays.toString(corners), SHEET[i], corners[i], 6);
        }
        assertEquals(View.VISIBLE, outline(cut).getVisibility());
    }

    @Test
    public void draggingKeepsTheOutlineInsideThePictureAndItsCornersApart() throws Exception {
        startWithPage();
        CutImageActivity cut = openCrop();
        float[] view = new float[8];
        outline(cut).getCornerRect(view);

        // The top-left corner pulled past the picture's corner stops on it.
        drag(cut, R.id.cut_zoom_layout, view[4], view[5], 0, 0);
        float[] corners = outlineInPicture(cut);
        assertEquals(0, corners[4], 1);
        assertEquals(0, corners[5], 1);
        // The bottom-right corner pulled onto the top-left one stays apart from it while
        // dragged; the crossed shape is undone on release.
        outline(cut).getCornerRect(view);
        float space = cut.getResources().getDimension(R.dimen.corner_space);
        // RB is pushed to 1 px past LT and held without lifting, so the check sees the outline
        // mid-drag.
        press(cut, R.id.cut_zoom_layout, view[2], view[3], view[4] + 1, view[5] + 1);
        float[] moved = new float[8];
        outline(cut).getCornerRect(moved);
        // While dragged, RB stays at least corner_space to the right of and below LT in view
        // coordinates.
        assertTrue(Arrays.toString(moved), moved[2] >= view[4] + space && moved[3] >= view[5] + space);
        touch(cut, R.id.cut_zoom_layout, MotionEvent.ACTION_UP, view[4] + 1, view[5] + 1);
        outline(cut).getCornerRect(moved);
        // On release the crossed shape is undone, and the outline matches what it was before the
        // press.
        assertArrayEquals(view, moved, 0.01f);
        // The bottom edge pulled below the picture stops at its bottom.
        float[] bottom = {(view[0] + view[2]) / 2, (view[1] + view[3]) / 2};
        drag(cut, R.id.cut_zoom_layout, bottom[0], bottom[1], bottom[0], cut.findViewById(R.id.cut_zoom_layout).getHeight() - 1);
        corners = outlineInPicture(cut);
        // LB's y must have moved more than 20 px below the sheet's 340, yet no lower than the
        // photo's height of 400.
        assertTrue(Arrays.toString(corners), corners[1] > SHEET[1] + 20 && corners[1] <= 400);

        confirm(cut);
        Bitmap crop = picture("_copy_tmp_for_image_process.jpg");
        // With LT at the photo's corner and the bottom edge extended, the crop now includes table
        // at its top-left and bottom middle, while its top-right, near the unmoved RT, stays
        // paper.
        assertTrue(luma(crop.getPixel(2, 2)) < 90);
        assertTrue(luma(crop.getPixel(crop.getWidth() / 2, crop.getHeight() - 3)) < 90);
        assertTrue(luma(crop.getPixel(crop.getWidth() - 3, 3)) > 150);
    }

    @Test
    public void confirmingCutsAndStraightensThePageAndOpensTheProcessingScreen() throws Exception {
        startWithPage();
        Bitmap before = picture(".jpg");
        CutImageActivity cut = openCrop();

        ImageProcessActivity process = confirm(cut);

        assertTrue(cut.isFinishing());
        Bitmap crop = picture("_copy_tmp_for_image_process.jpg");
        // 194 is the length of the sheet's top edge, √(190² + 40²) ≈ 194, and 300 that of its left
        // edge, √(15² + 300²) ≈ 300; the tolerance is 8.
        assertEquals(194, crop.getWidth(), 8);
        assertEquals(300, crop.getHeight(), 8);
        // Light pixels in all four corners show that no table was kept, that is, the sheet was cut
        // out and straightened.
        for (int[] p : new int[][] {{2, 2}, {crop.getWidth() - 3, 2}, {2, crop.getHeight() - 3},
                {crop.getWidth() - 3, crop.getHeight() - 3}}) {
            assertTrue(luma(crop.getPixel(p[0], p[1])) > 150);
        }
        // The text lines must be present, yet dark rows must stay under a third of the height, so
        // the page is not dark throughout.
        assertTrue(darkRows(crop) >= 7 * 4 && darkRows(crop) < crop.getHeight() / 3);
        Bundle extras = process.getIntent().getExtras();
        assertEquals(2, extras.getInt("whoCall"));
        assertEquals(NOTE, extras.getString("noteID"));
        assertEquals(0, extras.getInt("position"));
        assertEquals(List.of(PAGE), extras.getSerializable("ArrayPageId"));
        // Confirming a crop leaves the original photo untouched.
        assertTrue(picture(".jpg").sameAs(before));
    }

    @Test
    public void theBookModeIsKeptAndStraightensThePage() throws Exception {
        startWithPage();
        CutImageActivity cut = openCrop();
        cut.findViewById(R.id.imageView_book_cut).performClick();
        // The book button sets both ImageEditTask.mDocOrBookCut and Global.mWhatClipType, which
        // these assertions read directly.
        assertEquals(1, ImageEditTask.mDocOrBookCut);
        assertEquals(1, Global.mWhatClipType);

        confirm(cut);
        Bitmap crop = picture("_copy_tmp_for_image_process.jpg");
        assertTrue(luma(crop.getPixel(2, 2)) > 150);
        assertTrue(darkRows(crop) >= 7 * 4);

        // Reopening the crop shows the book button selected, so the mode outlives the screen.
        ImageView book = openCrop().findViewById(R.id.imageView_book_cut);
        assertEquals(R.drawable.actionbar_book_selector_focus, shadowOf(book.getDrawable()).getCreatedFromResId());
        // Switching back to document mode sets both values to 0.
        book.getRootView().findViewById(R.id.imageView_doc_cut).performClick();
        assertEquals(0, ImageEditTask.mDocOrBookCut);
        assertEquals(0, Global.mWhatClipType);
    }

    @Test
    public void aFailedCropLeavesTheScreenUsable() throws Exception {
        startWithPage();
        CutImageActivity cut = openCrop();
        // Removing the working copy makes the crop fail when the finish button is clicked.
        file("_copy_tmp_for_image_process.jpg").delete();

        cut.findViewById(R.id.imageView_cut_finish).performClick();
        TestApp.idle();

        // After the failure the progress dialog is closed, keep-screen-on is cleared, nothing is
        // started and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, cut.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertFalse(cut.isFinishing());
    }

    @Test
    public void previousOrBackLeavesThePageAsItWas() throws Exception {
        startWithPage();
        // The page and original bytes are read before opening, so leaving the crop can be checked
        // to change neither.
        byte[] page = Files.readAllBytes(file("_tmp.jpg").toPath());
        byte[] original = Files.readAllBytes(file(".jpg").toPath());
        CutImageActivity cut = openCrop();

        cut.findViewById(R.id.imageView_cut_previous).performClick();

        assertFalse(file("_copy_tmp_for_image_process.jpg").exists());
        assertOpensTheViewerAtThePage(cut);

        cut = openCrop();
        // Volume-down is handled without closing the screen or removing the working copy, unlike
        // back.
        cut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(cut.isFinishing());
        assertTrue(file("_copy_tmp_for_image_process.jpg").exists());
        cut.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cut.isFinishing());
        assertFalse(file("_copy_tmp_for_image_process.jpg").exists());
        assertArrayEquals(page, Files.readAllBytes(file("_tmp.jpg").toPath()));
        assertArrayEquals(original, Files.readAllBytes(file(".jpg").toPath()));
    }

    /** A page of a camera batch, opened from the batch's grid as the camera screen does. */
    @Test
    public void aBatchPageGoesBackAndIsCroppedAgainWithItsOwnFiles() throws Exception {
        startWithPage();
        // The second page's working copy must outlive the first page's crop, showing that each
        // page uses its own files.
        File other = new File(Global.mDirectory, "pg2_copy_tmp_for_image_process.jpg");
        photo(new File(Global.mDirectory, "pg2.jpg"));
        photo(other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutImageActivity.class);
        // whoCall 1 with a page list and position stands for a launch from the camera batch, not
        // from the page viewer.
        intent.putExtra("whoCall", 1);
        intent.putExtra("position", 0);
        intent.putExtra("ArrayPageId", new ArrayList<>(List.of(PAGE, "pg2")));
        CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, intent).setup().get();
        TestApp.idle();

        ImageProcessActivity process = confirm(cut);
        process.findViewById(R.id.imageView_previous).performClick();
        // The processing screen's result is fed back to the crop screen by hand, with the intent
        // the crop screen started for a result.
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivityForResult().intent,
                shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
        TestApp.idle();

        // Back on the crop screen, the working copy is reset to the original photo, and cropping
        // again works.
        assertFalse(cut.isFinishing());
        assertTrue(other.exists());
        assertTrue(picture("_copy_tmp_for_image_process.jpg").sameAs(picture(".jpg")));
        confirm(cut);
        assertTrue(luma(picture("_copy_tmp_for_image_process.jpg").getPixel(2, 2)) > 150);

        // Leaving removes only this page's working copy; pg2's stays.
        cut.findViewById(R.id.imageView_cut_previous).performClick();
        assertTrue(cut.isFinishing());
        assertFalse(file("_copy_tmp_for_image_process.jpg").exists());
        assertTrue(other.exists());
    }

    @Test
    public void tipsShowOnBothScreensOnTheFirstVisitOnly() throws Exception {
        startWithPage();
        CutImageActivity cut = openCrop();
        // The first visit to the crop screen shows its title and both the document and book tips.
        List<String> shown = readTips();
        assertTrue(shown.toString(), shown.containsAll(List.of(cut.getString(R.string.Tip_cut_tips_title),
                cut.getString(R.string.Tip_cut_tips_content_document), cut.getString(R.string.Tip_cut_tips_content_book))));

        ImageProcessActivity process = confirm(cut);
        shown = readTips();
        assertTrue(shown.toString(), shown.containsAll(List.of(process.getString(R.string.Tip_process_image_tips_content),
                process.getString(R.string.Tip_process_qulity_tips_content), process.getString(R.string.Tip_process_finish_tips_content))));

        // Going back to the crop screen and confirming again shows no tips on either screen.
        process.findViewById(R.id.imageView_previous).performClick();
        cut = TestApp.follow(process, CutImageActivity.class).get();
        assertEquals(List.of(), readTips());
        confirm(cut);
        assertEquals(List.of(), readTips());
    }
}
