package com.zenvetia.snap2pdf.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zenvetia.snap2pdf.R;

/**
 * A ListView whose rows can be moved by dragging their R.id.drag_handle view (or the whole row
 * when it has none). A floating copy of the row follows the finger; on release the DropListener
 * gets the adapter positions the row came from and went to, and reorders the data itself. A
 * press that does not move stays a tap for the OnItemClickListener.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	private DropListener mDropListener;

	private int mTouchSlop;
	// Row pressed on its handle, waiting for the finger to move far enough to start a drag.
	private int mCandidatePos = INVALID_POSITION;
	private int mDownY;
	private int mDragPos = INVALID_POSITION;
	private int mDropPos = INVALID_POSITION;
	private Bitmap mFloatBitmap;
	private int mFloatTop;
	private int mGrabOffset;
	private final Paint mFloatPaint = new Paint();

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFloatPaint.setAlpha(180);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	/**
	 * Moves the checked state of row from to row to and shifts the rows in between by one, the
	 * same way the data moved, so the checked item stays with its row.
	 */
	public void moveCheckState(int from, int to) {
		SparseBooleanArray checked = getCheckedItemPositions();
		if (checked == null || from == to) {
			return;
		}
		int low = Math.min(from, to);
		int high = Math.max(from, to);
		boolean[] moved = new boolean[high - low + 1];
		for (int i = low; i <= high; i++) {
			int src = i == to ? from : (from < to ? i + 1 : i - 1);
			moved[i - low] = checked.get(src, false);
		}
		// Clear first, then set: in single-choice mode setting a row clears the others.
		for (int i = low; i <= high; i++) {
			if (!moved[i - low]) {
				setItemChecked(i, false);
			}
		}
		for (int i = low; i <= high; i++) {
			if (moved[i - low]) {
				setItemChecked(i, true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mCandidatePos = handleHit((int) ev.getX(), (int) ev.getY());
			mDownY = (int) ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDragIfMoved(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		if (mDragPos == INVALID_POSITION) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mCandidatePos = handleHit((int) ev.getX(), y);
				mDownY = y;
			}
			if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !startDragIfMoved(ev)) {
				return super.onTouchEvent(ev);
			}
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo(y);
			break;
		case MotionEvent.ACTION_UP:
			dragTo(y);
			endDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag(false);
			break;
		}
		return true;
	}

	/** Position of the row whose drag handle is under (x, y), or INVALID_POSITION. */
	private int handleHit(int x, int y) {
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION) {
			return INVALID_POSITION;
		}
		View row = getChildAt(pos - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.drag_handle);
		if (handle == null) {
			return pos;
		}
		Rect r = new Rect();
		handle.getHitRect(r);
		// The handle may sit inside nested layouts of the row: walk its offsets up to the row.
		for (View p = (View) handle.getParent(); p != row && p != null; p = (View) p.getParent()) {
			r.offset(p.getLeft(), p.getTop());
		}
		r.offset(row.getLeft(), row.getTop());
		return r.contains(x, y) ? pos : INVALID_POSITION;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (mCandidatePos == INVALID_POSITION || Math.abs((int) ev.getY() - mDownY) <= mTouchSlop) {
			return false;
		}
		View row = getChildAt(mCandidatePos - getFirstVisiblePosition());
		if (row == null) {
			mCandidatePos = INVALID_POSITION;
			return false;
		}
		mFloatBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mFloatBitmap));
		mGrabOffset = mDownY - row.getTop();
		mDragPos = mCandidatePos;
		mDropPos = mCandidatePos;
		mCandidatePos = INVALID_POSITION;
		// The list stops treating the gesture as a press or a scroll.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	private void dragTo(int y) {
		mFloatTop = y - mGrabOffset;
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos != INVALID_POSITION) {
			mDropPos = pos;
		} else if (getChildCount() > 0 && y < getChildAt(0).getTop()) {
			mDropPos = getFirstVisiblePosition();
		} else if (getChildCount() > 0 && y >= getChildAt(getChildCount() - 1).getBottom()) {
			mDropPos = getLastVisiblePosition();
		}
		// Near an edge the list scrolls so rows out of sight can be reached.
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 2, 50);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 2, 50);
		}
		invalidate();
	}

	private void endDrag(boolean drop) {
		int from = mDragPos;
		int to = mDropPos;
		mDragPos = INVALID_POSITION;
		mDropPos = INVALID_POSITION;
		mFloatBitmap = null;
		invalidate();
		if (drop && from != to && to != INVALID_POSITION && mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatBitmap != null) {
			canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
		}
	}
}
