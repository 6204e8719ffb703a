/*
 * Lets the user long-press a grid item and drag a translucent bitmap copy of it, scrolling the
 * grid automatically near its top and bottom edges. On a single-finger ACTION_DOWN,
 * onInterceptTouchEvent installs a long-click listener; when Global.mIsNotePageMovePage is set, a
 * long press snapshots the item, adds the copy to the WindowManager and tells the DragGridAdapter
 * the drag began. While the copy exists, onTouchEvent moves it, reports the hovered child through
 * dragEnter, and on up or cancel calls the adapter's drop and end hooks before removing the copy.
 * Scroll state lives in static fields shared by every instance, the one Handler and the
 * updateTimer runnable.
 */
package com.zenvetia.snap2pdf.dragView;

import android.content.Context;
import android.content.res.Resources;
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

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.adapter.DragGridAdapter;

public class DragGridView extends GridView {
	private static final String TAG = "DragGridView";
	private static  Handler mHandlerTime = new Handler();
	private static final int ANIM_T = 150;
	private static boolean mScrolling = false;
	private static int mLastX;
	private static int mLastY;
	private static boolean mScrollDown = true;
	/**
	 * Pixel band at the top and bottom edges that starts auto-scrolling; it is 0 until the first
	 * drag sets it to 40dp.
	 */
	private static int mScrollThreshold;

	private Context mContext;
	private int dragPosition;// 触摸时item的位置
	private int dropPosition;// 拖动到item松开的位置
	private int biggestChildWidth = 0;
	private int biggestChildHeight = 0;
	private int mHorizontalSpacing;
	public int mColumnCount = 0;
	public int rows = 0;
	public int mGridWidth = 0;
	public int mGridHeight = 0;
	public int rowHeight = 0;
	public float columnWidth = 0;

	private boolean isCountXY;

	private DragGridAdapter mAdapter;

	private ImageView dragImageView = null;
	
	private int mHalfDragViewWidth;

	private int mHalfDragViewHeight;
	
	private View dragItemView;
	
	private WindowManager windowManager;

	private WindowManager.LayoutParams windowParams;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// horizontalSpacing is read as the raw XML string from the android namespace and converted
		// to pixels, because onMeasure adds it to the child height for rowHeight.
		String hSpace = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "horizontalSpacing");
		mHorizontalSpacing = DimensionConverter.stringToDimensionPixelSize(hSpace, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		biggestChildWidth = 0;
		biggestChildHeight = 0;
		mColumnCount = getNumColumns();
		mGridWidth = MeasureSpec.getSize(widthMeasureSpec);
		mGridHeight = MeasureSpec.getSize(heightMeasureSpec);
		// For example, 1080 px across 3 columns gives 360.0.
		columnWidth = ((float) mGridWidth) / ((float) mColumnCount);
		View child = getChildAt(0);
		// Row figures need a measured first child, so with no children they keep their earlier
		// values.
		if (child != null) {
			biggestChildWidth = child.getMeasuredWidth();
			biggestChildHeight = child.getMeasuredHeight();
			// For example, a 1600 px grid with 500 px children gives 3 full rows.
			rows = mGridHeight / biggestChildHeight;
			rowHeight = biggestChildHeight + mHorizontalSpacing;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			int pointerCount = ev.getPointerCount();
            if (pointerCount == 1) {
			    // drag
                return setOnItemLongClickListener(ev);
            } else if (pointerCount > 1) {
                return true;
            }
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while a drag copy is on screen; otherwise the event goes
		// straight to normal GridView handling.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {

			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			int pointerCount = ev.getPointerCount();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    if (!isCountXY) {
                        isCountXY = true;
                    }

                    // 拖动item
                    onDrag(moveX, moveY);

                    // 得到拖动到的位置
                    onMove(moveX, moveY);

                    // 记录最后一次坐标
                    mLastX = moveX;
                    mLastY = moveY;
                    
                    // Detect scroll view
                    detectScroll(moveY);
                }
                // Consuming the move stops the GridView from scrolling on its own, so during a
                // drag only updateTimer scrolls.
                return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 拖动停止
				onDrop(moveX, moveY);
				// 停止拖动
				stopDrag();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * For example, with a height of 1600 and a threshold of 120, moves at y >= 1480 scroll down
	 * and moves at y <= 120 scroll up. A move while already scrolling falls to the else branch and
	 * clears mScrolling, so the runnable stops after its current run until a later move restarts
	 * it.
	 */
	private void detectScroll(int y) {
		if (!mScrolling && y >= (mGridHeight - mScrollThreshold)) {
            // scroll down
			mHandlerTime.removeCallbacks(updateTimer);
            mScrollDown = true;
            mScrolling = true;
            mHandlerTime.post(updateTimer);
        } else if (!mScrolling && y <= mScrollThreshold) {
            // scroll up
        	mHandlerTime.removeCallbacks(updateTimer);
            mScrollDown = false;
            mScrolling = true;
            mHandlerTime.post(updateTimer);
        } else {
            mScrolling = false;
        }
	}

	/**
	 * 移动拖动的镜像
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.7f;
			// Subtracting half the item size centers the copy on the finger.
			windowParams.x = x - mHalfDragViewWidth;
			windowParams.y = y - mHalfDragViewHeight;
			windowManager.updateViewLayout(dragImageView, windowParams); // 更新镜像的位置
		}
	}

	/**
	 * 得到拖动到的位置
	 */
	public void onMove(int x, int y) {
		// 拖动到的位置
		int tempPosition = pointToPosition(x, y);
		int first = getFirstVisiblePosition();
        int idx = tempPosition - first;
        // pointToPosition returns -1 over empty space, which makes idx negative, so such moves
        // return before the adapter hears of them.
        if (idx < 0) {
            return;
        }
		
		View view = getChildAt(idx);
		// 排除在空白空拖动的松开的时候添加到items中
		if (tempPosition != -1 && tempPosition != dragPosition) {
			dropPosition = tempPosition;
		}
		
		// The adapter gets the child under the finger so it can mark the current target.
		mAdapter.dragEnter(view);
	}

	/**
	 * 松开时调用
	 */
	private void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		int first = getFirstVisiblePosition();
        int idx = tempPosition - first;
        
        // getChildAt returns null for an index out of range, so the adapter's onDrop can receive
        // null when the release is not over an item.
        View view = getChildAt(idx);
        mAdapter.onDrop(view);
        mAdapter.onDragEnd();
        mHandlerTime.removeCallbacks(updateTimer);
        mScrolling = false;
	}

	/**
	 * drag 镜像开始
	 * 
	 * @param bm
	 * @param anchor
	 */
	private void startDrag(Bitmap bm, View anchor) {
		// Any earlier copy is removed first, so only one copy is attached to the window at a time.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The copy starts at the item's own left and top, and the first onDrag recenters it on the
		// finger.
		windowParams.x = anchor.getLeft();
		windowParams.y = anchor.getTop();
		windowParams.alpha = 0.7f;// 透明度

		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;
	}

	/**
	 * drag 镜像stop
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}

	}

	/**
	 * Every call replaces the grid's long-click listener. The result is the plain GridView
	 * intercept decision.
	 */
	public boolean setOnItemLongClickListener(MotionEvent ev) {
		this.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int id, long rowId) {
				if (Global.mIsNotePageMovePage) {

					dragItemView = view;
					int widthH = dragItemView.getWidth();
					int heightH = dragItemView.getHeight();
					mHalfDragViewWidth = widthH / 2;
					mHalfDragViewHeight = heightH / 2;

					// Rebuilding the drawing cache makes the snapshot show the item as it looks
					// now.
					view.destroyDrawingCache();
					view.setDrawingCacheEnabled(true);
					view.setDrawingCacheBackgroundColor(0x000000);
					
					
					Bitmap bm = Bitmap.createBitmap(view.getDrawingCache(true));
					startDrag(bm, view);// 初始化移动的镜像位置

					mAdapter = (DragGridAdapter) getAdapter();
					
					mAdapter.onLongClick(view);

					// Converted with the system display metrics; at density 3.0, 40dp is 120 px.
					mScrollThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Resources.getSystem().getDisplayMetrics());
				}

				// Returning false reports the long click as not consumed.
				return false;
			}
		});

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Each run scrolls 20 px over 50 ms in the direction in mScrollDown. It then replays onMove at
	 * the last finger position, so the hovered target updates as content slides under a still
	 * finger. It reposts itself every 50 ms while mScrolling stays true.
	 */
	private Runnable updateTimer = new Runnable() {

		final int offset = 1;
		final int DISTANCE = 20;
		final int DURATION = 50;
        @Override
        public void run() {
        	if (mScrollDown) {
                smoothScrollBy(DISTANCE, DURATION);
			} else {
				smoothScrollBy(-DISTANCE, DURATION);
			}
        	onMove(mLastX, mLastY);
            if (mScrolling) {
                mHandlerTime.postDelayed(this, DURATION);
            }
        }
    };

	/**
	 * Writes a debug message under the DragGridView tag.
	 */
	public void log(String log) {
		Log.d(TAG, log);
	}
}
