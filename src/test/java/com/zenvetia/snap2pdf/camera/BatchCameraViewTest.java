/*
 * Works the batch preview screen by starting it with intents. The first test turns two desk photos
 * into a new note: one is processed on load, one is left as taken and then cropped by hand. The
 * crop and its preview are brought up with follow, and their results are handed back with
 * returnResult, the inner screen first. The second test imports two pictures listed in
 * Global.mLoadPicture, checks the large one is scaled down, reorders them by a long-press drag and
 * inserts them into an existing note after its first page.
 */
package com.zenvetia.snap2pdf.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.TestApp;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The batch preview, started with the extras its code reads (no screen of the program starts it). */
@RunWith(RobolectricTestRunner.class)
public class BatchCameraViewTest {

    /** A white 150x200 page on a dark 300x400 desk. */
    private static File pageOnDesk(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white page covers x 75 to 225 and y 100 to 300, so a page found and cut out is about
        // 150 px wide.
        canvas.drawRect(75, 100, 225, 300, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static int width(String id) {
        // Reads the working "_tmp" copy under Global.mDirectory, the copy the batch screen writes
        // its results to.
        return BitmapFactory.decodeFile(Global.mDirectory + "/" + id + "_tmp.jpg").getWidth();
    }

    /** Brings up a screen started for a result. */
    private static Activity follow(Class<? extends Activity> type, IntentForResult started) {
        // Robolectric only records a start-for-result, so the started screen is built here from
        // that recorded intent.
        Activity callee = Robolectric.buildActivity(type, started.intent).setup().get();
        TestApp.idle();
        return callee;
    }

    /** Hands {@code callee}'s result back to {@code caller}. */
    private static void returnResult(Activity caller, IntentForResult started, Activity callee) {
        assertTrue(callee.isFinishing());
        // The callee's code and data reach the caller's result handler only through this call, so
        // a nested pair must be returned inner screen first.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void cameraBatchIsProcessedRecroppedAndStoredAsANewNote() throws Exception {
        // Runs first because its reset would restore any static set before it, such as the
        // processing order below.
        TestApp.start();
        ArrayList<String> ids = new ArrayList<String>(List.of("shot1", "shot2"));
        for (String id : ids) {
            pageOnDesk(new File(Global.mDirectory, id + ".jpg"));
        }
        // The first shot is taken in auto mode (found, cut out and lit), the second with none.
        Global.mMultiCameraImageProcessOrder.addAll(List.of(0, 3));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BatchCameraView.class)
                .putExtra("isViewPageAdd", false).putExtra("whichCall", 1).putExtra("ArrayPageId", ids);
        BatchCameraView batch = Robolectric.buildActivity(BatchCameraView.class, start).setup().get();
        TestApp.idle();

        GridView grid = batch.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The auto-processed shot is cut down to the page, about 150 px wide within the 8 px
        // allowed.
        assertEquals(150, width("shot1"), 8);
        // The unprocessed shot's working copy is byte for byte the original.
        assertArrayEquals(Files.readAllBytes(new File(Global.mDirectory, "shot2.jpg").toPath()),
                Files.readAllBytes(new File(Global.mDirectory, "shot2_tmp.jpg").toPath()));

        // The second page is cropped by hand: the crop screen, then its preview, each accepted.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        IntentForResult toCut = shadowOf(batch).getNextStartedActivityForResult();
        // The crop screen is told which grid position it works on.
        assertEquals(1, toCut.intent.getIntExtra("position", -1));
        Activity cut = follow(CutImageActivity.class, toCut);
        cut.findViewById(R.id.imageView_cut_finish).performClick();
        TestApp.idle();
        IntentForResult toPreview = shadowOf(cut).getNextStartedActivityForResult();
        Activity preview = follow(ImageProcessActivity.class, toPreview);
        preview.findViewById(R.id.imageView_finish).performClick();
        TestApp.idle();
        // The preview's result goes to the crop screen, then the crop screen's result goes to the
        // batch screen.
        returnResult(cut, toPreview, preview);
        returnResult(batch, toCut, cut);
        assertEquals(150, width("shot2"), 8);
        ImageView thumbnail = grid.getChildAt(1).findViewById(R.id.imageView_ItemImage);
        // The grid thumbnail is expected to be rebuilt from the new working copy.
        assertEquals(width("shot2"), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        batch.findViewById(R.id.imageView_finish).performClick();
        TestApp.idle();
        assertTrue(batch.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        // The batch screen closes with RESULT_OK and a "determine" extra of "yes".
        assertEquals("yes", shadowOf(batch).getResultIntent().getStringExtra("determine"));
        ArrayList<Note> notes = new ArrayList<Note>();
        // Exactly one note should exist, made from the batch, with its pages in shot order.
        Global.mDBManger.getAllNote(notes, RuntimeEnvironment.getApplication().getString(R.string.Com_all));
        assertEquals(1, notes.size());
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList(notes.get(0).mNoteId);
        assertEquals("shot1", pages.get(0).mPageId);
        assertEquals("shot2", pages.get(1).mPageId);
        assertTrue(new File(Global.mDirectory, "shot2_compress.jpg").exists());
    }

    @Test
    public void importedPicturesAreCopiedAndAddedToTheNoteAtItsInsertPosition() throws Exception {
        TestApp.reset();
        Global.mDBManger.addNote(new Note("note", "Receipts", 100, 100, "1", 0, "", "", 0, "A4", 0));
        Global.mDBManger.addPage(new Page("note", "p0", 0, 100, 100, "1", 0, 0));
        // Started after the note is added; the database outlives start's reset.
        TestApp.start();
        // 2400x1800 is 4.32 MP, above the 4 MP mark, so it should be kept at 1200x900.
        File big = TestApp.jpeg(new File(Global.mDirectory, "picked/big.jpg"), 2400, 1800, Color.WHITE);
        File small = pageOnDesk(new File(Global.mDirectory, "picked/small.jpg"));
        // Set after start, since start's reset would restore this static.
        Global.mLoadPicture = new String[] {big.getPath(), small.getPath()};
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BatchCameraView.class)
                .putExtra("isViewPageAdd", true).putExtra("whichCall", 0)
                .putExtra("noteId", "note").putExtra("insertPageIndex", 1);
        BatchCameraView batch = Robolectric.buildActivity(BatchCameraView.class, start).setup().get();
        TestApp.idle();

        GridView grid = batch.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The imported pictures get new ids, so they are read back from the adapter.
        String bigId = (String) grid.getAdapter().getItem(0);
        String smallId = (String) grid.getAdapter().getItem(1);
        // Above 4 MP a picture is kept at half its sides.
        assertEquals(1200, width(bigId));

        // A long press lifts the first picture, and a drop on the second puts it after that one.
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        // Running delayed tasks here lets the long-press timeout fire while the finger is still
        // down, lifting the item.
        TestApp.idle();
        // Moving to the second item 600 ms after the press and releasing there drops the first
        // item after it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        TestApp.idle();
        assertEquals(List.of(smallId, bigId), List.of(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));

        batch.findViewById(R.id.imageView_finish).performClick();
        TestApp.idle();
        List<Page> pages = Global.mDBManger.getTheNotePagesArrayList("note");
        // The two pictures go in at index 1, after p0, in grid order, so the big one ends at index
        // 2.
        assertEquals(3, pages.size());
        assertEquals(smallId, pages.get(1).mPageId);
        assertEquals(bigId, pages.get(2).mPageId);
        assertEquals(2, pages.get(2).mPageIndex);
        // Finishing with a note given opens that note's page grid and closes the batch screen.
        Intent next = shadowOf(batch).getNextStartedActivity();
        assertEquals(MultiplePagesView.class.getName(), next.getComponent().getClassName());
        assertEquals("note", next.getStringExtra("noteID"));
        assertTrue(batch.isFinishing());
    }
}
