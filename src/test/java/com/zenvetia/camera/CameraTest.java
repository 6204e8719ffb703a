/*
 * Drives the camera activity end to end under Robolectric. Helpers register a fake back sensor
 * with optional extra parameters. They start the camera from the main screen or from a note's page
 * grid and hand it a preview surface. They press the shutter by firing the callbacks ShadowCamera
 * captured. Tests then check the device settings, the files under Global.mDirectory, the pages in
 * Global.mDBManger and the next screen. Each test begins with phoneCamera, which resets the sensor
 * list and the shared parameter cache. Fields such as mCameraDevice and mPageId are read by
 * reflection, so renaming them breaks these tests.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The camera screen, reached from the main screen (new note) or a note's page grid (add pages). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Id of the note fromPageGrid stores. Tests read its pages back by this id.
     */
    private static final String NOTE = "note";

    /** A phone's back camera (sensor at 90°) whose next opening starts from the given parameters. */
    private static void phoneCamera(String parameters) {
        // Clearing first keeps sensors from earlier tests out of the list.
        ShadowCamera.clearCameraInfo();
        CameraInfo info = new CameraInfo();
        info.facing = CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Emptying the cache drops parameters left by an earlier opening.
        cachedParameters().clear();
        if (parameters != null) {
            // Opening once and appending the extra keys to the flattened defaults leaves them in
            // the cache for the camera's own opening.
            android.hardware.Camera device = android.hardware.Camera.open(0);
            device.getParameters().unflatten(device.getParameters().flatten() + ";" + parameters);
            // Releases the device so the activity can open it.
            device.release();
        }
    }

    private static Map<Integer, Object> cachedParameters() {
        // ShadowCamera's static map of parameters per camera id. It outlives each opening, which
        // is why phoneCamera clears it and one test plants a bad entry in it.
        return ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
    }

    /** Free space on the volume of the page folder, as Camera measures it. */
    private static void freeBlocks(int blocks) {
        // Uses the first path segment: a directory /a/b/c gives /a, with 100000 blocks in all and
        // the given count both free and available.
        ShadowStatFs.registerStats("/" + Global.mDirectory.split("/")[1], 100000, blocks, blocks);
    }

    /** The user taps the camera button of the main screen (the permission granted). */
    private static Camera fromMain() {
        MainActivity main = TestApp.start().get();
        // Granted after the main screen is up but before the tap that needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        main.findViewById(R.id.imageview_camera).performClick();
        return open(main);
    }

    /**
     * The user opens a note of the given number of pages (made before the start) from the main
     * screen and taps the camera of its page grid.
     */
    private static Camera fromPageGrid(int pages) {
        TestApp.reset();
        // Stored before the main screen starts, so its grid lists the note when it opens.
        Global.mDBManger.addNote(new Note(NOTE, "Receipts", 100, 100, "1", 0, "", "", 0, "A4", 0));
        for (int i = 0; i < pages; i++) {
            // Pages get indices 0 to pages-1, so a shot added at the end should get index pages.
            Global.mDBManger.addPage(new Page(NOTE, "p" + i, i, 100, 100, "1", 0, 0));
        }
        phoneCamera(null);
        MainActivity main = TestApp.start().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        android.widget.GridView notes = main.findViewById(R.id.main_gridview);
        // Position 0 is taken to be the note stored above.
        notes.performItemClick(notes.getChildAt(0), 0, 0);
        MultiplePagesView grid = TestApp.follow(main, MultiplePagesView.class).get();
        grid.findViewById(R.id.imageView_camera).performClick();
        return open(grid);
    }

    /** Brings up the camera that {@code from} started, with its preview surface ready. */
    private static Camera open(Activity from) {
        // Enough free space for saving. aShotThatCannotBeWritten lowers it after opening.
        freeBlocks(1000);
        Camera camera = TestApp.follow(from, Camera.class).get();
        // No real surface is created, so surfaceChanged is called directly with a 480x640 portrait
        // size matching PreviewHolder's frame.
        camera.surfaceChanged(new PreviewHolder(Shadow.newInstanceOf(Surface.class)), 0, 480, 640);
        // Runs posted work so the camera is open and previewing when the helper returns.
        TestApp.idle();
        return camera;
    }

    private static android.hardware.Camera device(Camera camera) {
        return ReflectionHelpers.getField(camera, "mCameraDevice");
    }

    /**
     * take plus idle. Tests that must change files before the posted processing runs call take
     * alone.
     */
    private static void shoot(Camera camera, byte[] jpeg) {
        take(camera, jpeg);
        TestApp.idle();
    }

    /** A press on the shutter; the device focuses if asked and delivers the JPEG. */
    private static void take(Camera camera, byte[] jpeg) {
        android.hardware.Camera device = device(camera);
        View shutter = camera.findViewById(R.id.shutter_button);
        shutter.setPressed(true);
        shutter.performClick();
        shutter.setPressed(false);
        // Focus is answered as successful only when the camera asked for it.
        if (shadowOf(device).hasRequestedAutoFocus()) {
            shadowOf(device).invokeAutoFocusCallback(true, device);
        }
        // The callbacks passed to takePicture, fired in the device's order: shutter, raw,
        // postview, then JPEG. Only the JPEG one gets the bytes.
        android.hardware.Camera.ShutterCallback onShutter = ReflectionHelpers.getField(device, "mShutterCallback");
        onShutter.onShutter();
        for (String callback : new String[] {"mRawImageCallback", "mPostviewCallback", "mJpegCallback"}) {
            android.hardware.Camera.PictureCallback picture = ReflectionHelpers.getField(device, callback);
            picture.onPictureTaken(callback.equals("mJpegCallback") ? jpeg : null, device);
        }
    }

    private static byte[] landscapeJpeg() {
        // A 400x300 landscape picture. Saved upright, it is expected as 300x400.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static List<String> shots(Camera camera) {
        // The camera's own list of shot ids in shot order, not a copy. Tests copy it before it can
        // change.
        return ReflectionHelpers.getField(camera, "mPageId");
    }

    /** Taps the view under {@code root} whose text starts with {@code text}, or its row. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs to the nearest ancestor with a click listener. A text not found gives null and
        // fails the test here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestApp.idle();
    }

    private static View find(View view, String text) {
        // Depth-first prefix match: the first view in child order whose text starts with the given
        // text wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void opensWithPreviewSettingsAndModeButtons() {
        // The device lists no 4:3 picture size above 2 MP: the largest it lists is taken.
        phoneCamera("focus-mode-values=auto,macro");
        Camera camera = fromMain();

        android.hardware.Camera device = device(camera);
        assertTrue(shadowOf(device).isPreviewing());
        // 90 is the back sensor's angle with the display at rotation 0.
        assertEquals(90, shadowOf(device).getDisplayOrientation());
        android.hardware.Camera.Size size = device.getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        // The picture height, 600, is stored, the side that becomes the width once the shot is
        // upright.
        assertEquals(600, Global.mCameraPictureSizeW);
        View frame = camera.findViewById(R.id.frame_layout);
        assertTrue(frame.getWidth() > 0);
        // The preview frame is portrait 3:4: height is width times 4/3, within one pixel for
        // rounding.
        assertEquals(frame.getWidth() * 4 / 3, frame.getHeight(), 1);
        List<String> texts = TestApp.texts(camera.findViewById(R.id.frame));
        assertTrue(texts.toString(), texts.containsAll(List.of("Flash: Off", "Focus: Auto", "Scene: Auto")));

        camera.findViewById(R.id.btn_camera_one).performClick();
        // The mode is a static flag, so its value carries over to later tests in the same run.
        assertFalse(Camera.isTakeContinuePicture);
        camera.findViewById(R.id.btn_camera_batch).performClick();
        assertTrue(Camera.isTakeContinuePicture);
    }

    @Test
    public void previewFramesDrawThePageOutline() {
        assertOutline(640, 480);
        // A 16:9 preview is stretched over the 4:3 outline, so across and down scale apart.
        assertOutline(640, 360);
    }

    /** A landscape NV21 frame of w x h: a light page over its middle half on a dark desk. */
    private static void assertOutline(int w, int h) {
        // The device lists only this preview size.
        phoneCamera("preview-size-values=" + w + "x" + h);
        Camera camera = fromMain();
        // NV21 holds w*h luma bytes then w*h/2 chroma bytes, so 640x480 needs 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4 ? 220 : 30);
            }
        }
        // Chroma 128 is neutral, so the frame carries brightness only.
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // Hands the frame to the camera's preview callback. The idle lets the posted outline work
        // finish.
        shadowOf(device(camera)).invokePreviewCallback(frame);
        TestApp.idle();

        // Shown upright: the page spans x h/4..3h/4 and y w/4..3w/4 of an h x w preview, found
        // a few pixels inside its edges.
        CropView outline = camera.findViewById(R.id.crop_view);
        // Scales from the upright h x w preview to the outline view. For 640x360 the two factors
        // differ.
        float across = outline.getWidth() / (float) h;
        float down = outline.getHeight() / (float) w;
        assertTrue(across > 0);
        // For 640x480 the left-top corner is expected at 120*across, 160*down.
        assertCorner(outline, "mLeftTop", h / 4 * across, w / 4 * down);
        assertCorner(outline, "mRightTop", h * 3 / 4 * across, w / 4 * down);
        assertCorner(outline, "mLeftBottom", h / 4 * across, w * 3 / 4 * down);
        assertCorner(outline, "mRightBottom", h * 3 / 4 * across, w * 3 / 4 * down);
    }

    private static void assertCorner(CropView outline, String corner, float x, float y) {
        PointF point = ReflectionHelpers.getField(outline, corner);
        // The 8-pixel tolerance covers corners found a few pixels inside the page.
        assertEquals(corner, x, point.x, 8);
        assertEquals(corner, y, point.y, 8);
    }

    @Test
    public void focusesOnceAfterOpeningAndWhereTouched() {
        phoneCamera(null);
        Camera camera = fromMain();
        android.hardware.Camera device = device(camera);
        View focusing = camera.findViewById(R.id.iv_focus_white);
        // Opening alone requests a focus, shown by the white marker.
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, focusing.getVisibility());
        shadowOf(device).invokeAutoFocusCallback(true, device);
        TestApp.idle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_focus_green).getVisibility());

        // A touch in the upper left quarter focuses and meters there.
        View preview = camera.findViewById(R.id.frame);
        long now = SystemClock.uptimeMillis();
        // (100, 120) lies in the upper left of the 480x640 preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        TestApp.idle();
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, focusing.getVisibility());
        Rect area = device.getParameters().getFocusAreas().get(0).rect;
        // Camera areas run from -1000 to 1000, so an upper-left touch gives a rectangle wholly in
        // the negative quarter.
        assertTrue(area.toString(), area.right < 0 && area.bottom < 0 && area.left > -1000 && area.top > -1000);
        assertEquals(area, device.getParameters().getMeteringAreas().get(0).rect);
        // A failed focus turns the marker red.
        shadowOf(device).invokeAutoFocusCallback(false, device);
        TestApp.idle();
        View failed = camera.findViewById(R.id.iv_focus_red);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // The red marker is centred on the touch x: its left is 100 less half its width, within
        // half a width.
        assertEquals(100 - failed.getWidth() / 2, failed.getLeft(), failed.getWidth() / 2);
    }

    @Test
    public void burstShotsAreSavedUprightAndDoneMakesThemANewNotesPages() {
        phoneCamera(null);
        Camera camera = fromMain();
        shoot(camera, landscapeJpeg());
        shoot(camera, landscapeJpeg());

        // Copied because the camera's list changes after Done.
        List<String> ids = new ArrayList<String>(shots(camera));
        assertEquals(2, ids.size());
        for (String id : ids) {
            Bitmap shot = BitmapFactory.decodeFile(Global.mDirectory + "/" + id + ".jpg");
            // Each 400x300 landscape shot is stored turned upright.
            assertEquals(300, shot.getWidth());
            assertEquals(400, shot.getHeight());
        }
        assertEquals("2", ((TextView) camera.findViewById(R.id.textview_pic_count)).getText().toString());
        View done = camera.findViewById(R.id.btn_camera_done);
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        assertTrue(camera.isFinishing());
        Intent next = shadowOf(camera).peekNextStartedActivity();
        // isWhichCall 2 and noteID hand the new note, checked as Note 0, to the page grid.
        assertEquals(2, next.getIntExtra("isWhichCall", 0));
        String noteId = next.getStringExtra("noteID");
        assertEquals("Note 0", Global.mDBManger.getTheNoteName(noteId));
        // The pages are checked only after the page grid has started.
        TestApp.follow(camera, MultiplePagesView.class);
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList(noteId);
        assertEquals(2, pages.size());
        for (int i = 0; i < 2; i++) {
            // Pages keep shot order, with indices 0 and 1.
            assertEquals(ids.get(i), pages.get(i).mPageId);
            assertEquals(i, pages.get(i).mPageIndex);
            assertTrue(new File(Global.mDirectory, ids.get(i) + "_compress.jpg").exists());
        }
    }

    @Test
    public void aBurstShotThatIsGoneIsReportedOnceAndTheOthersBecomePages() {
        phoneCamera(null);
        Camera camera = fromMain();
        shoot(camera, landscapeJpeg());
        shoot(camera, landscapeJpeg());
        List<String> ids = new ArrayList<String>(shots(camera));
        camera.findViewById(R.id.btn_camera_done).performClick();
        // The first shot's file is removed after Done but before the grid starts, so the grid
        // meets the missing file.
        assertTrue(new File(Global.mDirectory, ids.get(0) + ".jpg").delete());

        MultiplePagesView grid = TestApp.follow(camera, MultiplePagesView.class).get();
        assertEquals(grid.getString(R.string.Com_IOException), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList(grid.getIntent().getStringExtra("noteID"));
        // The missing shot still gets a page row. Only the second shot's compressed copy is
        // checked.
        assertEquals(2, pages.size());
        assertEquals(ids.get(1), pages.get(1).mPageId);
        assertTrue(new File(Global.mDirectory, ids.get(1) + "_compress.jpg").exists());
    }

    @Test
    public void singleShotIsProcessedIntoAPageAndTheViewerOpensAtIt() {
        phoneCamera(null);
        Camera camera = fromMain();
        // One-shot mode: the shot is processed at once rather than collected.
        camera.findViewById(R.id.btn_camera_one).performClick();
        shoot(camera, landscapeJpeg());

        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(PagesView.class.getName(), next.getComponent().getClassName());
        // The viewer opens at index 0 of the new one-page note.
        assertEquals(0, next.getIntExtra("selectIndex", -1));
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList(next.getStringExtra("noteID"));
        assertEquals(1, pages.size());
        assertTrue(new File(Global.mDirectory, pages.get(0).mPageId + "_compress.jpg").exists());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void singleShotThatCannotBeProcessedClosesTheDialogWithItsMessage() {
        phoneCamera(null);
        Camera camera = fromMain();
        camera.findViewById(R.id.btn_camera_one).performClick();
        // take without idle, so the blocking folder exists before the posted processing runs.
        take(camera, landscapeJpeg());
        // The working copy of the stored shot can't be written.
        assertTrue(new File(Global.mDirectory, shots(camera).get(0) + "_tmp.jpg").mkdir());
        TestApp.idle();

        assertEquals("The picture could not be saved.", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be dismissed on the failure path too.
        android.app.Dialog loading = ReflectionHelpers.getField(camera, "mLoadingDialog");
        assertFalse(loading.isShowing());
        assertTrue(camera.isFinishing());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    private static void pressBack(Camera camera) {
        // Only the key-down event is sent.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
    }

    @Test
    public void leavingAsksToKeepTheShotsAndCancelDeletesThem() {
        phoneCamera(null);
        Camera camera = fromMain();
        shoot(camera, landscapeJpeg());
        File shot = new File(Global.mDirectory, shots(camera).get(0) + ".jpg");
        assertTrue(shot.exists());

        // With one shot kept, back shows a reminder popup instead of leaving.
        pressBack(camera);
        android.widget.PopupWindow remind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(remind.isShowing());
        // Choosing no deletes the shot file and closes without a next screen.
        remind.getContentView().findViewById(R.id.textview_no).performClick();
        TestApp.idle();
        assertFalse(shot.exists());
        assertTrue(camera.isFinishing());
        assertNull(shadowOf(camera).getNextStartedActivity());

        // Without shots the camera just goes back.
        camera = fromMain();
        pressBack(camera);
        assertTrue(camera.isFinishing());
        // No reminder is showing, and no screen is started.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void pagesAddedToANoteGoInAtItsEndWhenKeptOnLeaving() {
        // Without shots the camera goes back to the note's page grid.
        Camera camera = fromPageGrid(2);
        // With no shots, back returns to the grid of the same note.
        pressBack(camera);
        MultiplePagesView grid = TestApp.follow(camera, MultiplePagesView.class).get();
        assertEquals(NOTE, grid.getIntent().getStringExtra("noteID"));

        grid.findViewById(R.id.imageView_camera).performClick();
        camera = open(grid);
        shoot(camera, landscapeJpeg());
        String shot = shots(camera).get(0);
        pressBack(camera);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textview_save).performClick();
        assertTrue(camera.isFinishing());
        TestApp.follow(camera, MultiplePagesView.class);
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList(NOTE);
        assertEquals(3, pages.size());
        // Added after pages 0 and 1, at index 2.
        assertEquals(shot, pages.get(2).mPageId);
        assertEquals(2, pages.get(2).mPageIndex);
    }

    @Test
    public void aFullNoteTakesNoMoreShotsAndGetsThoseTakenAtItsEnd() {
        // The lite edition, as the program starts: at the limit it drops the last shot and the
        // page grid shows the notice of the full version.
        Camera camera = fromPageGrid(197);
        shoot(camera, landscapeJpeg());
        String kept = shots(camera).get(0);
        shoot(camera, landscapeJpeg());
        shoot(camera, landscapeJpeg());

        // Only the first shot's id remains.
        assertEquals(List.of(kept), shots(camera));
        assertTrue(camera.isFinishing());
        TestApp.follow(camera, MultiplePagesView.class);
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(TestApp.texts(notice.getWindow().getDecorView()).contains(
                camera.getString(R.string.label_buy_limit)));
        assertEquals(197, Global.mDBManger.getThePageIndex(kept));
        // The note stops at 198 pages.
        assertEquals(198, Global.mDBManger.getNotePagesCount(NOTE));
    }

    @Test
    public void theLiteLimitDroppingTheOnlyShotClosesTheCamera() {
        // The note already has 198 pages, so both shots are dropped.
        Camera camera = fromPageGrid(198);
        shoot(camera, landscapeJpeg());
        shoot(camera, landscapeJpeg());

        assertTrue(shots(camera).isEmpty());
        // The processing queue is empty too, and the camera closes with no next screen.
        assertTrue(Global.mMultiCameraImageProcessOrder.isEmpty());
        assertTrue(camera.isFinishing());
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertEquals(198, Global.mDBManger.getNotePagesCount(NOTE));
    }

    @Test
    public void aSettingIsAppliedAndKeptAndANewFocusModeRefocuses() {
        phoneCamera("focus-mode-values=auto,macro");
        Camera camera = fromMain();
        android.hardware.Camera device = device(camera);
        // The settings take taps once the focus after opening has finished.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        TestApp.idle();
        View hud = camera.findViewById(R.id.frame);
        // Tapping a label opens its list, and tapping an entry picks it.
        tap(hud, "Flash: Off");
        tap(hud, "On");
        // The same Parameters object is read again after reopening, since ShadowCamera's cache
        // keeps it.
        android.hardware.Camera.Parameters parameters = device.getParameters();
        assertEquals("on", parameters.getFlashMode());

        tap(hud, "Focus: Auto");
        tap(hud, "Macro");
        assertEquals("macro", parameters.getFocusMode());
        // A new focus mode requests a fresh focus.
        assertTrue(shadowOf(device).hasRequestedAutoFocus());

        // The next time the camera opens, the choices are applied again.
        pressBack(camera);
        // Resets the device values, so the checks after reopening show the stored choices being
        // applied again.
        parameters.setFlashMode("off");
        parameters.setFocusMode("auto");
        camera = fromMain();
        assertEquals("on", parameters.getFlashMode());
        assertEquals("macro", parameters.getFocusMode());
        assertTrue(TestApp.texts(camera.findViewById(R.id.frame)).contains("Flash: On"));
    }

    @Test
    public void aCameraThatCannotBeOpenedShowsTheErrorAndCloses() {
        phoneCamera(null);
        // Another user holds the camera: opening it fails.
        cachedParameters().put(0, "in use");
        Camera camera = fromMain();
        // Cleared after the failed opening so later openings are not affected.
        cachedParameters().clear();

        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Camera error", error.getTitle().toString());
        assertEquals("Cannot connect to the camera.", error.getMessage().toString());
        // The neutral button dismisses the error and closes the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aShotThatCannotBeWrittenClosesWithItsMessage() {
        phoneCamera(null);
        Camera camera = fromMain();
        // No free space after opening, so saving the shot fails.
        freeBlocks(0);
        shoot(camera, landscapeJpeg());

        assertEquals("The picture could not be saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }

    /**
     * A minimal SurfaceHolder for surfaceChanged. It gives the Surface and a fixed 480x640 frame
     * matching the size passed in open. Its other calls do nothing and its canvases are null.
     */
    private static class PreviewHolder implements SurfaceHolder {
        private final Surface mSurface;

        PreviewHolder(Surface surface) {
            mSurface = surface;
        }

        public Surface getSurface() {
            return mSurface;
        }

        public boolean isCreating() {
            return false;
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, 480, 640);
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Canvas lockCanvas() {
            return null;
        }

        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }
}
