/*
 * Tests the file explorer activity launched with a serialized FEPref, over JPEGs written into the
 * emulated external storage with set modification times. Helpers build folders and pictures, start
 * the activity and read rows from the list's FileAdapter. They also tap rows and views, looking in
 * the action bar's custom view when the content lacks an id, and unpack the FEResult the activity
 * finishes with. setUp makes the AsyncTask executor inline, and each tap idles the main looper
 * afterwards. Tests cover ordering, navigation, picking, select-all limits, sorting, back and the
 * full-screen preview.
 */
package com.zenvetia.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The explorer started as LoadPictureRelay starts it, over folders of real JPEG files. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerMainActivityTest {
    /**
     * The external storage root: where a null start path lists, and where a missing start folder
     * falls back to.
     */
    private File root;

    @Before
    public void setUp() {
        // The listing and thumbnail tasks finish before execute() returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        root = Environment.getExternalStorageDirectory();
    }

    private File jpeg(File dir, String name, long seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // A 64 × 48 picture filled with red; the preview test looks for red at its centre.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Times are given in seconds and stored in milliseconds; the date order the tests expect
        // follows from them.
        file.setLastModified(seconds * 1000);
        return file;
    }

    private File folder(String name, long seconds) {
        File dir = new File(root, name);
        dir.mkdirs();
        dir.setLastModified(seconds * 1000);
        return dir;
    }

    /** LoadPictureRelay's FEPref, with the explorer's own layouts and icons in place of the app's. */
    private FileExplorerMainActivity start(String path, int maxCount) {
        // maxCount is how many more files may be imported; with 2, the limit dialog reads "Only 2
        // more files".
        FEPref pref = new FEPref(0, 0, maxCount, path, "jpg", R.layout.activity_file_exploer_main,
                R.layout.file_explorer_action_bar, R.layout.file_adapter_layout, R.drawable.sort, 0,
                R.drawable.directory_icon, 0, R.drawable.uncheckall_n, R.drawable.all_n,
                R.drawable.triangle_position, R.drawable.triangle_nagative, false, 2015, true, false);
        Bundle bundle = new Bundle();
        // The extra under which the explorer reads its FEPref.
        bundle.putSerializable("FILE_EXPLORER_PREF", pref);
        Intent intent = new Intent().putExtras(bundle);
        return Robolectric.buildActivity(FileExplorerMainActivity.class, intent).setup().get();
    }

    private List<FileExplorerMainActivity.fileItem> rows(Activity a) {
        ListView list = a.findViewById(R.id.listView_show);
        // getBooleanArray returns the adapter's rows, each with a file name and a check state.
        return ((FileAdapter) list.getAdapter()).getBooleanArray();
    }

    private List<String> names(Activity a) {
        ArrayList<String> names = new ArrayList<>();
        for (FileExplorerMainActivity.fileItem item : rows(a)) {
            names.add(item.fileName);
        }
        return names;
    }

    private void tapRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.listView_show);
        // A null view clicks by position only, with no row view involved.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the screen or of the action bar. */
    private <T extends View> T view(Activity a, int id) {
        T view = a.findViewById(id);
        // Ids missing from the content view are looked up in the action bar's custom view.
        return view != null ? view : a.getActionBar().getCustomView().findViewById(id);
    }

    private void tap(Activity a, int id) {
        view(a, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private String[] result(Activity a) {
        // A pick ends with the activity finishing, RESULT_OK and an FEResult whose mAllPath holds
        // the paths.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return ((FEResult) shadowOf(a).getResultIntent().getSerializableExtra("FERESULT")).mAllPath;
    }

    private int icon(Activity a, int id) {
        // Reports which drawable resource the image view was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsFoldersFirstThenPicturesNewestFirstAndGoesInAndBackUp() throws Exception {
        File old = folder("old", 1000);
        folder("new", 2000);
        jpeg(root, "a.jpg", 1000);
        jpeg(root, "b.jpg", 3000);
        jpeg(root, "c.jpg", 2000);
        new File(root, "notes.txt").createNewFile();
        jpeg(old, "d.jpg", 1000);
        // Set after d.jpg is written, because adding a file changes a folder's time. old is then
        // newer than new, yet new is still expected first.
        old.setLastModified(1000_000);
        FileExplorerMainActivity a = start(null, 5);
        // Pictures come newest first: b at 3000, c at 2000, a at 1000. notes.txt is not listed.
        assertEquals(Arrays.asList("new", "old", "b.jpg", "c.jpg", "a.jpg"), names(a));
        assertEquals(root + "/", text(a, R.id.textView_item_count));

        // Row 1 is the old folder.
        tapRow(a, 1);
        assertEquals(Arrays.asList("d.jpg"), names(a));
        assertEquals(old + "/", text(a, R.id.textView_item_count));
        assertEquals("Previous folder", text(a, R.id.textview_image_process));

        // Going back returns to the root listing without finishing the activity.
        tap(a, R.id.imageView_cut_previous);
        assertEquals(Arrays.asList("new", "old", "b.jpg", "c.jpg", "a.jpg"), names(a));
        assertEquals(root + "/", text(a, R.id.textView_item_count));
        assertFalse(a.isFinishing());

        // A row reused for a folder while its picture still loads keeps the folder icon.
        ListView list = a.findViewById(R.id.listView_show);
        FileAdapter adapter = (FileAdapter) list.getAdapter();
        // A row built for the picture at position 2 is reused for folder 0. Once the looper runs,
        // the folder icon must still show.
        adapter.resetBitmap();
        View row = adapter.getView(2, null, list);
        adapter.getView(0, row, list);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = row.findViewById(R.id.imageView_show_pic);
        assertEquals(R.drawable.directory_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStartFolderThatIsGoneFallsBackToTheStorageAndGoesUpFromThere() throws Exception {
        // A start path that does not exist falls back to the storage root.
        FileExplorerMainActivity a = start(new File(root, "gone").getPath(), 5);
        assertEquals(root + "/", text(a, R.id.textView_item_count));

        tap(a, R.id.imageView_cut_previous);
        // Going back from the root lists its parent instead of closing.
        assertEquals(root.getParent() + "/", text(a, R.id.textView_item_count));
        assertFalse(a.isFinishing());
    }

    @Test
    public void importsThePickedPicturesInPickOrder() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File p1 = jpeg(new File(dcim, "Camera"), "p1.jpg", 1000);
        File p2 = jpeg(dcim, "p2.jpg", 2000);
        File p3 = jpeg(new File(dcim, "Camera"), "p3.jpg", 3000);
        FileExplorerMainActivity a = start(dcim.getPath(), 5);
        // Started at DCIM, the list holds the pictures of DCIM and of its Camera subfolder
        // together, newest first, with no folder row.
        assertEquals(Arrays.asList("p3.jpg", "p2.jpg", "p1.jpg"), names(a));

        tap(a, R.id.linearLayout_load);
        assertEquals("Please select a file first", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // Taps p2, then p1, then p3; the result keeps this order, not the list order.
        tapRow(a, 1);
        tapRow(a, 2);
        tapRow(a, 0);
        assertEquals("3", text(a, R.id.textview_all_file_count));
        ListView list = a.findViewById(R.id.listView_show);
        // Row 2 is p1, picked second, so its counter shows 2.
        assertEquals("2", ((TextView) list.getChildAt(2).findViewById(R.id.textView_select_count)).getText().toString());
        tap(a, R.id.linearLayout_load);
        assertArrayEquals(new String[] {p2.getPath(), p1.getPath(), p3.getPath()}, result(a));
    }

    private void allChecked(Activity a, boolean checked) {
        for (FileExplorerMainActivity.fileItem item : rows(a)) {
            assertEquals(checked, item.setCheck);
        }
        // all_n is expected when every row is checked, uncheckall_n when none is.
        assertEquals(checked ? R.drawable.all_n : R.drawable.uncheckall_n, icon(a, R.id.imageView_button_clickAll));
    }

    private void okOnLimitDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsAndDeselectsAllWithTheLimitDialogOverTheMaximum() throws Exception {
        jpeg(root, "a.jpg", 1000);
        jpeg(root, "b.jpg", 2000);
        jpeg(root, "c.jpg", 3000);
        String limit = "Only 2 more files can be imported. Select all anyway? Files past the limit are left out on import.";
        FileExplorerMainActivity a = start(null, 2);
        tap(a, R.id.imageView_button_clickAll);
        // Confirming still checks all three rows, though the count below stops at 2.
        okOnLimitDialog(limit);
        allChecked(a, true);
        assertEquals("2", text(a, R.id.textview_all_file_count));

        tap(a, R.id.imageView_button_clickAll);
        allChecked(a, false);
        assertEquals("0", text(a, R.id.textview_all_file_count));

        tap(a, R.id.imageView_button_clickAll);
        okOnLimitDialog(limit);
        tap(a, R.id.linearLayout_load);
        // Import keeps only the first two checked files and says so in a toast.
        assertEquals("Upper limit reached: only the first 2 files are imported", ShadowToast.getTextOfLatestToast());
        assertEquals(2, result(a).length);

        // Within the maximum: no dialog, and the next launch keeps no limit of the last one.
        ShadowToast.reset();
        FileExplorerMainActivity b = start(null, 5);
        tap(b, R.id.imageView_button_clickAll);
        allChecked(b, true);
        tap(b, R.id.linearLayout_load);
        assertEquals(3, result(b).length);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private void sortBy(Activity a, int item, String... expected) {
        tap(a, R.id.imageView_Sort);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sort", shadowOf(dialog).getTitle().toString());
        // Item 0 sorts by name and item 1 by date; choosing the same item again reverses the
        // order. Folders stay first either way.
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(expected), names(a));
    }

    @Test
    public void sortsByNameAndByDateBothWaysFoldersFirst() throws Exception {
        folder("a_dir", 1000);
        folder("b_dir", 2000);
        jpeg(root, "a.jpg", 2000);
        jpeg(root, "b.jpg", 1000);
        jpeg(root, "c.jpg", 3000);
        FileExplorerMainActivity a = start(null, 5);
        sortBy(a, 0, "a_dir", "b_dir", "a.jpg", "b.jpg", "c.jpg");
        sortBy(a, 0, "b_dir", "a_dir", "c.jpg", "b.jpg", "a.jpg");
        // By date, ascending: b at 1000, a at 2000, c at 3000; folders a_dir at 1000, b_dir at
        // 2000.
        sortBy(a, 1, "a_dir", "b_dir", "b.jpg", "a.jpg", "c.jpg");
        sortBy(a, 1, "b_dir", "a_dir", "c.jpg", "a.jpg", "b.jpg");
    }

    @Test
    public void backWithoutPickingReturnsAnEmptyPath() throws Exception {
        jpeg(root, "a.jpg", 1000);
        FileExplorerMainActivity a = start(null, 5);
        // A key other than back leaves the activity open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with nothing picked still finishes with RESULT_OK and a single empty path.
        assertArrayEquals(new String[] {""}, result(a));
    }

    private int centre(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Draws the view into a bitmap and returns the colour of its centre pixel.
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
    }

    @Test
    public void showsATappedPictureFullScreen() throws Exception {
        File picture = jpeg(root, "a.jpg", 1000);
        FileExplorerMainActivity a = start(null, 5);
        ListView list = a.findViewById(R.id.listView_show);
        list.getChildAt(0).findViewById(R.id.imageView_show_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(picture.getPath(), intent.getStringExtra("filePath"));

        // Laid out before the decode starts in onResume, as the first frame comes first on a device.
        FEShowPicture show = Robolectric.buildActivity(FEShowPicture.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        FEImagePreview preview = show.findViewById(R.id.image_preview_layout);
        // Polls up to 200 times, 10 ms apart, running the looper until the centre turns red as the
        // decode completes.
        for (int i = 0; i < 200 && Color.red(centre(preview)) < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Red above 200 and green below 60 leave room for JPEG loss in the red fill.
        assertTrue(Color.red(centre(preview)) > 200 && Color.green(centre(preview)) < 60);

        // A double tap with one finger zooms in.
        for (int i = 0; i < 2; i++) {
            // Every event hits the same point (100, 100), so the two taps count as a double tap.
            touch(preview, MotionEvent.ACTION_DOWN);
            touch(preview, MotionEvent.ACTION_UP);
        }
        // isScale reports whether the preview is zoomed in.
        assertTrue(preview.isScale());
    }
}
