/*
 * A grid that lets the user drag items: a long press copies the pressed item into a bitmap, which
 * floats in a WindowManager overlay and follows the finger. Touch moves update that overlay, pick
 * the item under the finger as the drop target and tell the adapter through dragEnter; lifting the
 * finger calls the adapter's onDrop and onDragEnd and removes the overlay. Near the top or bottom
 * edge a handler-driven Runnable keeps scrolling the grid and re-checks the target. The adapter
 * must be a BatchGridviewAdapter, because it is cast to that type on every long press.
 */
package com.zenvetia.snap2pdf.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvetia.snap2pdf.adapter.BatchGridviewAdapter;
import com.zenvetia.snap2pdf.dragView.DimensionConverter;

public class BatchGridview extends GridView {

    private static final String TAG = "DragGridView";

    /**
     * Grid metrics below are recomputed by every onMeasure pass.
     */
    public int mColumnCount = 0;

    public int mRows = 0;

    private int mBiggestChildWidth = 0;
    private int mBiggestChildHeight = 0;

    public float mColumnWidth = 0;
    public int mRowHeight = 0;
    public int mGridWidth = 0;
    public int mGridHeight = 0;

    private ImageView mDragImageView = null;
    private View mDragItemView;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;

    private BatchGridviewAdapter mAdapter;
    /**
     * mDragPosition is the lifted item; mDropPosition is the latest item the finger passed over
     * other than the lifted one.
     */
    private int mDragPosition;
    private int mDropPosition;
    private Context mContext;

    /**
     * These are static, so every instance of this grid shares one last touch point, one scroll
     * state and one handler.
     */
    private static int mLastX;
    private static int mLastY;
    private static boolean mScrolling = false;
    private static int mScrollThreshold;
    private static boolean mScrollDown = true;
    private static final int ANIM_T = 150; // Animation Time
    private static Handler mHandlerTime = new Handler();

    private int mHalfDragViewWidth;
    private int mHalfDragViewHeight;

    private int mHorizontalSpacing;

    private boolean isCountXY;

    public BatchGridview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.mContext = context;

        // Get the horizontal spacing between grid view items
        mHorizontalSpacing = DimensionConverter.stringToDimensionPixelSize(attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "horizontalSpacing"), getResources().getDisplayMetrics());

        // A long press lifts the item: its snapshot follows the finger until the drop.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Half the item size is kept so onDrag can centre the snapshot on the finger.
                mDragPosition = position;
                mHalfDragViewWidth = view.getWidth() / 2;
                mHalfDragViewHeight = view.getHeight() / 2;
                view.setDrawingCacheEnabled(true);
                // The drawing cache is copied into a new bitmap, which becomes the floating
                // snapshot.
                startDrag(Bitmap.createBitmap(view.getDrawingCache(true)), view);
                mAdapter = (BatchGridviewAdapter) getAdapter();
                mAdapter.onLongClick(view);
                // Edge zone for auto-scroll is 40dp, for example 120 px on a screen at density 3.
                mScrollThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mBiggestChildWidth = 0;
        mBiggestChildHeight = 0;

        mColumnCount = getNumColumns();
        mGridWidth = MeasureSpec.getSize(widthMeasureSpec);
        mGridHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Column width is the full measured width divided by the column count, e.g. 1080 px over 3
        // columns gives 360.
        mColumnWidth = mGridWidth / (float) mColumnCount;

        View child = getChildAt(0);
        if (child != null) {
            mBiggestChildWidth = child.getMeasuredWidth();
            mBiggestChildHeight = child.getMeasuredHeight();

            // Rows that fit are counted from the first child's height, taken as the size of every
            // cell.
            mRows = mGridHeight / mBiggestChildHeight;

            // Row height: child height + mHorizontalSpacing
            mRowHeight = mBiggestChildHeight + mHorizontalSpacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a snapshot is shown and a valid item was lifted; other
        // touches go straight to the base grid.
        if ((mDragImageView != null) && (mDragPosition != AdapterView.INVALID_POSITION)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isCountXY) {
                        isCountXY = true;
                    }
                    // The snapshot moves first, then the drop target is updated, then the point is
                    // stored for the scroll timer, and only then is edge scrolling checked.
                    onDrag(x, y);
                    onMove(x, y);
                    mLastX = x;
                    mLastY = y;
                    detectScroll(y);
                    // Move events are consumed during a drag, so the grid does not scroll on its
                    // own under the finger.
                    return true;
                case MotionEvent.ACTION_UP:
                    // The drop is reported while the snapshot still exists; stopDrag then removes
                    // it, which ends the drag branch above.
                    onDrop(x, y);
                    stopDrag();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A point within mScrollThreshold of the bottom starts scrolling down, and one near the top
     * starts scrolling up. When a scroll is already running the call falls to the last branch and
     * clears mScrolling, so the timer stops posting itself until a later move inside an edge zone
     * starts it again.
     */
    private void detectScroll(int y) {
        if (!mScrolling && y >= mGridHeight - mScrollThreshold) {
            mHandlerTime.removeCallbacks(updateTimer);
            mScrollDown = true;
            mScrolling = true;
            mHandlerTime.post(updateTimer);

        } else if (!mScrolling && y <= mScrollThreshold) {
            mHandlerTime.removeCallbacks(updateTimer);
            mScrollDown = false;
            mScrolling = true;
            mHandlerTime.post(updateTimer);
        } else {
            mScrolling = false;
        }
    }

    /**
     * Each run scrolls 20 px over 50 ms in the chosen direction, then re-runs onMove at the last
     * finger point so the drop target follows the moving content, and posts itself again after 50
     * ms while mScrolling is set.
     */
    private Runnable updateTimer = new Runnable() {
        final int offset = 1;
        final int DISTANCE = 20;
        final int DURATION = 50;

        @Override
        public void run() {
            if (mScrollDown)
                smoothScrollBy(DISTANCE, DURATION);
            else
                smoothScrollBy(-DISTANCE, DURATION);
            onMove(mLastX, mLastY);
            if (mScrolling) {
                mHandlerTime.postDelayed(this, DURATION);
            }
        }
    };

    private void onDrag(int x, int y) {
		/*
		 * This method moves the item being dragged.
		 */
        if (mDragImageView != null) {
            mWindowParams.alpha = 0.7f;
            // Offsets by half the item size so the finger sits at the snapshot's centre, e.g. a
            // 200 px wide item with the finger at x 300 gets x 200.
            mWindowParams.x = x - mHalfDragViewWidth;
            mWindowParams.y = y - mHalfDragViewHeight;
            mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
        }
    }

    public void onMove(int x, int y) {
        int pointToPosition = pointToPosition(x, y);
        // Turns the adapter position into a child index; INVALID_POSITION is -1, so a point over
        // no item always gives a negative index and returns here.
        int v = pointToPosition - getFirstVisiblePosition();
        if (v < 0)
            return;

        View view = getChildAt(v);
        // The drop target changes only over a different item, so moving back over the lifted item
        // keeps the previous target.
        if ((pointToPosition != AdapterView.INVALID_POSITION) && (pointToPosition != mDragPosition)) {
            mDropPosition = pointToPosition;
        }

        // The adapter is told about the hovered child on every move, the lifted item included.
        mAdapter.dragEnter(view);
    }

    private void onDrop(int x, int y) {
        // Moves the item being dragged to the location it was dropped
        View v = getChildAt(pointToPosition(x, y) - getFirstVisiblePosition());
        mAdapter.onDrop(v);
        mAdapter.onDragEnd();
        mHandlerTime.removeCallbacks(updateTimer);
        mScrolling = false;
    }

    private void startDrag(Bitmap bm, View view) {
        // Used for dragging operation
        stopDrag();

        mWindowParams = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y offsets from the top-left corner; the overlay starts at
        // the pressed item's own position.
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.height = LayoutParams.WRAP_CONTENT;
        mWindowParams.width = LayoutParams.WRAP_CONTENT;
        mWindowParams.x = view.getLeft();
        mWindowParams.y = view.getTop();
        mWindowParams.alpha = 0.7f;

        ImageView iv = new ImageView(mContext);
        iv.setImageBitmap(bm);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(iv, mWindowParams);
        mDragImageView = iv;
    }

    private void stopDrag() {
        // A null snapshot means no drag is running, so repeated calls do nothing.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    public void log(String msg) {
        Log.d(TAG, msg);
    }
}
