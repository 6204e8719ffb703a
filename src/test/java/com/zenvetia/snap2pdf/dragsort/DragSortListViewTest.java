/*
 * Checks DragSortListView's reordering on a plain Activity with four hand-built 400x100 rows, each
 * a 300px text followed by a 100px drag handle. gesture() sends a down, a series of 10px moves and
 * an up, then lets the main looper run for a second and lays the list out again. The drop listener
 * records "from>to", moves the name in the backing list, moves the check state and refreshes the
 * adapter, so each assertion sees the list in its new order.
 */
package com.zenvetia.snap2pdf.dragsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Rows moved by their drag handle, as CategoryEdit's list uses them. */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {
    /**
     * Every row is 100px high, so row n spans y from n*100 to n*100+99 and its center is n*100+50;
     * the 800px list shows all four rows.
     */
    private static final int ROW = 100;
    private final ArrayList<String> names = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
    private final ArrayList<String> drops = new ArrayList<>();
    private final ArrayList<Integer> clicks = new ArrayList<>();
    private DragSortListView list;
    private ArrayAdapter<String> adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragSortListView(activity);
        // Each row: a text, then the handle on the right, like the category rows.
        adapter = new ArrayAdapter<String>(activity, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                row.setLayoutParams(new ListView.LayoutParams(400, ROW));
                TextView text = new TextView(getContext());
                text.setText(getItem(position));
                row.addView(text, new LinearLayout.LayoutParams(300, ROW));
                ImageView handle = new ImageView(getContext());
                handle.setId(R.id.drag_handle);
                row.addView(handle, new LinearLayout.LayoutParams(100, ROW));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                drops.add(from + ">" + to);
                // Removing at from and inserting at to is what shifts the rows in between by one
                // place.
                names.add(to, names.remove(from));
                // Without moveCheckState the checked position would stay where it was while its
                // row moved.
                list.moveCheckState(from, to);
                adapter.notifyDataSetChanged();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    /**
     * fromY and toY must differ by a multiple of 10, or y never equals toY; equal values send no
     * moves and make a plain tap.
     */
    private void gesture(int x, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int y = fromY; y != toY; y += Integer.signum(toY - fromY) * 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
        // Running the looper for a second lets the list's delayed work finish before it is laid
        // out again for the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.layout(0, 0, 400, 800);
    }

    @Test
    public void draggingAHandleMovesTheRowAndItsCheckedState() {
        list.setItemChecked(0, true);
        // x 350 falls on the handle, and y 50 to 250 runs from the center of row 0 to the center
        // of row 2, giving drop 0>2; the checked "A" follows to position 2.
        gesture(350, 50, 250);
        assertEquals(Arrays.asList("0>2"), drops);
        assertEquals(Arrays.asList("B", "C", "A", "D"), names);
        assertEquals(2, list.getCheckedItemPosition());

        // Row 3 is now "D"; dragging it to row 0 gives 3>0 and shifts "A" from 2 to 3, and neither
        // drag counts as a click.
        gesture(350, 350, 50);
        assertEquals(Arrays.asList("0>2", "3>0"), drops);
        assertEquals(Arrays.asList("D", "B", "C", "A"), names);
        assertEquals(3, list.getCheckedItemPosition());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void tapsAndDragsOffTheHandleDoNotMoveRows() {
        // A handle press with no movement reaches the click listener as a click on row 1 (y 150).
        gesture(350, 150, 150);
        assertEquals(Arrays.asList(1), clicks);

        // x 50 is on the text, outside the handle, so the drag moves nothing.
        gesture(50, 50, 250);
        assertTrue(drops.isEmpty());
        assertEquals(Arrays.asList("A", "B", "C", "D"), names);
    }
}
