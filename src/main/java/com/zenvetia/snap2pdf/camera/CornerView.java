/*
 * Draws an editable four-cornered frame: four corner points and four edge-midpoint handles, joined
 * by stroked lines and marked with filled circles. The frame comes in and goes out as an
 * eight-float array through setCornerRect and getCornerRect, and setValidRegion bounds where
 * handles may be dragged. A drag uses three calls that share mHitDirect: isHitCorner picks the
 * handle under the touch, moveCorner moves it while keeping it inside the region and at least
 * mSpace from the opposite corners, and upCorner saves the result to the mLast* snapshot. For a
 * corner handle, upCorner instead restores the snapshot when the corner has crossed the diagonal
 * through its two neighbours. Midpoints are recomputed whenever their corners change, so they stay
 * on their edges.
 */
package com.zenvetia.snap2pdf.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;

/**
 * All geometry lives in view pixel coordinates in the PointF fields; the drag methods read and
 * write them directly and call invalidate so onDraw repaints from the current values.
 */
public class CornerView extends View {

    /**
     * Diameter in pixels of each drawn handle circle; the hit box in isHitCorner is twice this
     * wide, a 100 px square at this value of 50.
     */
    private float mSize = 50;
    /**
     * Set once in init from mSize (25 here) and used as the circle radius and, doubled, as the
     * hit-box half-width.
     */
    private float mHalfSize;
    /**
     * Set to true by every moveCorner call; it is public and nothing in this class sets it back to
     * false.
     */
    public boolean mIsMoveCorner = false;
    /**
     * Scratch rectangle reused by onDraw and isHitCorner so drawing and hit testing create no
     * objects per call; it carries no meaning between calls.
     */
    private RectF mTempRectF = new RectF();
    /**
     * Drag bounds, copied in by setValidRegion; moveCorner clamps the touch point into it and the
     * edge drags drop shifts that would leave it. It starts empty, so setValidRegion should run
     * before the first drag.
     */
    private RectF mValidRegion = new RectF();

    /**
     * Fill paint for the eight handle circles; mLinePaint draws the four frame edges as 5 px
     * strokes in the same color.
     */
    private Paint mPaint;
    private Paint mLinePaint;

    // X Y Axis
    private PointF mLeftTop;
    /**
     * The corners, with mLeftTop above, are changed in place through their x and y fields and are
     * only allocated in init.
     */
    private PointF mRightTop;
    private PointF mRightBottom;
    private PointF mLeftBottom;
    /**
     * Edge-midpoint handles for the top edge (LeftTop to RightTop), the left edge, the right edge
     * and the bottom edge, kept at the middle of their two corners.
     */
    private PointF mLeftTopAndRightTop;
    private PointF mLeftTopAndLeftBottom;
    private PointF mRightTopAndRightBottom;
    private PointF mLeftBottomAndRightBottom;
    private PointF mOldLeftTop = new PointF();
    /**
     * Snapshot of the last accepted frame, written by setCornerRect and by upCorner on success;
     * upCorner copies it back over the corners when a corner drag ends on the wrong side of the
     * diagonal.
     */
    private PointF mLastLeftTop;
    private PointF mLastRightTop;
    private PointF mLastRightBottom;
    private PointF mLastLeftBottom;
    /**
     * Touch coordinate recorded when the matching latch was set; the latch is released once the
     * finger moves back past this value, away from the blocked side.
     */
    private float mLRTMiddleOverTopY, mLRTMiddleOverBottomY, mLLLMiddleOverLeftX, mLLLMiddleOverRightX;
    /**
     * Latches for the top-edge and left-edge drags: while one is set, that drag's shift is forced
     * to zero, which holds the edge near the region border or near the opposite corners.
     */
    private boolean mLRTMiddleOverTop = false, mLRTMiddleOverBottom = false, mLLLMiddleOverLeft = false, mLLLMiddleOverRight = false;

    /**
     * Handle chosen by the last isHitCorner call; moveCorner and upCorner switch on it, and with
     * None neither of them moves any corner.
     */
    private Direct mHitDirect = Direct.None;
    /**
     * Minimum gap in pixels kept between a dragged corner or edge and the opposite corners, read
     * from a dimension resource and truncated to int.
     */
    private int mSpace;

    /**
     * Which handle a drag holds. isHitCorner sets LRTMiddle for the top-edge midpoint, LLLMiddle
     * for the left, RRRMiddle for the right and LRBMiddle for the bottom.
     */
    private enum Direct {
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom,
        LRTMiddle,
        LLLMiddle,
        RRRMiddle,
        LRBMiddle,
        None
    }

    /**
     * The three constructors do the same work in the same order: read mSpace from resources, then
     * run init.
     */
    public CornerView(Context context) {
        super(context);
        mSpace = (int) context.getResources().getDimension(R.dimen.corner_space);
        init();
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = (int) context.getResources().getDimension(R.dimen.corner_space);
        init();
    }

    public CornerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSpace = (int) context.getResources().getDimension(R.dimen.corner_space);
        init();
    }

    /**
     * Allocates the points and paints. It runs from the constructor, before layout, when getWidth
     * and getHeight still return 0, so the right and bottom start points get negative coordinates
     * such as -25; working positions arrive through setCornerRect, which also resets every
     * midpoint.
     */
    private void init() {
        mHalfSize = (mSize / 2);
        mLeftTop = new PointF();
        mRightTop = new PointF();
        mRightBottom = new PointF();
        mLeftBottom = new PointF();
        mLeftTopAndRightTop = new PointF();
        mLeftTopAndLeftBottom = new PointF();
        mRightTopAndRightBottom = new PointF();
        mLeftBottomAndRightBottom = new PointF();
        mLastLeftTop = new PointF();
        mLastRightTop = new PointF();
        mLastRightBottom = new PointF();
        mLastLeftBottom = new PointF();

        mLeftTop.set((mSize / 2), (mSize / 2));
        mRightTop.set((getWidth() - (mSize / 2)), (mSize / 2));
        mLeftBottom.set((mSize / 2), (getHeight() - (mSize / 2)));
        mRightBottom.set((getWidth() - (mSize / 2)), (getHeight() - (mSize / 2)));

        mLeftTopAndRightTop.set((mLeftTop.x + mRightTop.x) / 2, mSize / 2);
        mLeftTopAndLeftBottom.set(mSize / 2, (mLeftTop.y + mLeftBottom.y) / 2);
        mRightTopAndRightBottom.set(mRightTop.x, (mRightTop.y + mRightBottom.y) / 2);
        mLeftBottomAndRightBottom.set((mLeftTop.x + mRightTop.x) / 2, (mRightTop.y + mRightBottom.y) / 2);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.image_cut_line));

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5);
        mLinePaint.setColor(getResources().getColor(R.color.image_cut_line));

        // Transparent background so only the frame and handles cover whatever lies beneath the
        // view.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Draws the four edges first and the eight circles over them, midpoints before corners so a
     * corner circle covers an overlapping midpoint. Nothing is drawn while the view has zero width
     * or height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() != 0 && getHeight() != 0) {
            canvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLinePaint);
            canvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLinePaint);
            canvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLinePaint);
            canvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mLinePaint);

            // Each circle is the oval inscribed in a square of side mSize centred on the handle.
            mTempRectF.set(mLeftTopAndRightTop.x - mHalfSize, mLeftTopAndRightTop.y - mHalfSize, mLeftTopAndRightTop.x + mHalfSize, mLeftTopAndRightTop.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mLeftTopAndLeftBottom.x - mHalfSize, mLeftTopAndLeftBottom.y - mHalfSize, mLeftTopAndLeftBottom.x + mHalfSize, mLeftTopAndLeftBottom.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mRightTopAndRightBottom.x - mHalfSize, mRightTopAndRightBottom.y - mHalfSize, mRightTopAndRightBottom.x + mHalfSize, mRightTopAndRightBottom.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mLeftBottomAndRightBottom.x - mHalfSize, mLeftBottomAndRightBottom.y - mHalfSize, mLeftBottomAndRightBottom.x + mHalfSize, mLeftBottomAndRightBottom.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mLeftTop.x - mHalfSize, mLeftTop.y - mHalfSize, mLeftTop.x + mHalfSize, mLeftTop.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mRightTop.x - mHalfSize, mRightTop.y - mHalfSize, mRightTop.x + mHalfSize, mRightTop.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mLeftBottom.x - mHalfSize, mLeftBottom.y - mHalfSize, mLeftBottom.x + mHalfSize, mLeftBottom.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
            mTempRectF.set(mRightBottom.x - mHalfSize, mRightBottom.y - mHalfSize, mRightBottom.x + mHalfSize, mRightBottom.y + mHalfSize);
            canvas.drawOval(mTempRectF, mPaint);
        }
    }

    /**
     * Tests the touch against a square of side 2 × mSize (100 px here) around each handle and
     * records the first match in mHitDirect. Midpoints are tested before corners, so where boxes
     * overlap, as on a small frame, the edge handle wins. Example: with mLeftTop at (200, 300) its
     * box runs from (150, 250) to (250, 350), so a touch at (240, 340) selects LeftTop unless a
     * midpoint box also contains it.
     */
    public boolean isHitCorner(float x, float y) {
        mTempRectF.set((mLeftTopAndRightTop.x) - mHalfSize * 2, (mLeftTopAndRightTop.y) - mHalfSize * 2, (mLeftTopAndRightTop.x) + mHalfSize * 2, (mLeftTopAndRightTop.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.LRTMiddle;
            return true;
        }
        mTempRectF.set((mLeftTopAndLeftBottom.x) - mHalfSize * 2, (mLeftTopAndLeftBottom.y) - mHalfSize * 2, (mLeftTopAndLeftBottom.x) + mHalfSize * 2, (mLeftTopAndLeftBottom.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.LLLMiddle;
            return true;
        }
        mTempRectF.set((mRightTopAndRightBottom.x) - mHalfSize * 2, (mRightTopAndRightBottom.y) - mHalfSize * 2, (mRightTopAndRightBottom.x) + mHalfSize * 2, (mRightTopAndRightBottom.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.RRRMiddle;
            return true;
        }
        mTempRectF.set((mLeftBottomAndRightBottom.x) - mHalfSize * 2, (mLeftBottomAndRightBottom.y) - mHalfSize * 2, (mLeftBottomAndRightBottom.x) + mHalfSize * 2, (mLeftBottomAndRightBottom.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.LRBMiddle;
            return true;
        }
        mTempRectF.set((mLeftTop.x) - mHalfSize * 2, (mLeftTop.y) - mHalfSize * 2, (mLeftTop.x) + mHalfSize * 2, (mLeftTop.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.LeftTop;
            return true;
        }
        mTempRectF.set((mRightTop.x) - mHalfSize * 2, (mRightTop.y) - mHalfSize * 2, (mRightTop.x) + mHalfSize * 2, (mRightTop.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.RightTop;
            return true;
        }
        mTempRectF.set((mLeftBottom.x) - mHalfSize * 2, (mLeftBottom.y) - mHalfSize * 2, (mLeftBottom.x) + mHalfSize * 2, (mLeftBottom.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.LeftBottom;
            return true;
        }
        mTempRectF.set((mRightBottom.x) - mHalfSize * 2, (mRightBottom.y) - mHalfSize * 2, (mRightBottom.x) + mHalfSize * 2, (mRightBottom.y) + mHalfSize * 2);
        if (mTempRectF.contains(x, y)) {
            mHitDirect = Direct.RightBottom;
            return true;
        }
        // On a miss the previous handle is cleared, so a later moveCorner or upCorner moves
        // nothing.
        mHitDirect = Direct.None;
        return false;
    }

    /**
     * Loads the frame from src in the order left-bottom, right-bottom, left-top, right-top, each
     * as x then y, so src needs at least eight floats. It places the midpoints from the new
     * corners and copies the same values into the mLast* snapshot, making this frame the one
     * upCorner falls back to.
     */
    public void setCornerRect(float[] src) {
        mLeftBottom.x = src[0];
        mLeftBottom.y = src[1];
        mRightBottom.x = src[2];
        mRightBottom.y = src[3];
        mLeftTop.x = src[4];
        mLeftTop.y = src[5];
        mRightTop.x = src[6];
        mRightTop.y = src[7];
        mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
        mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
        mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
        mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
        mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
        mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
        mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
        mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;

        mLastLeftBottom.x = src[0];
        mLastLeftBottom.y = src[1];
        mLastRightBottom.x = src[2];
        mLastRightBottom.y = src[3];
        mLastLeftTop.x = src[4];
        mLastLeftTop.y = src[5];
        mLastRightTop.x = src[6];
        mLastRightTop.y = src[7];
        invalidate();
    }

    /**
     * Writes the corners into the caller's array in the same order setCornerRect reads them, so
     * the two round-trip; src must hold at least eight floats.
     */
    public void getCornerRect(float[] src) {
        src[0] = mLeftBottom.x;
        src[1] = mLeftBottom.y;
        src[2] = mRightBottom.x;
        src[3] = mRightBottom.y;
        src[4] = mLeftTop.x;
        src[5] = mLeftTop.y;
        src[6] = mRightTop.x;
        src[7] = mRightTop.y;
    }

    /**
     * Ends a drag for the handle in mHitDirect. For a corner it measures the corner against the
     * diagonal through its two neighbours with calculationPoints: a top corner passes when the
     * result is at least zero, a bottom corner when it is at most zero. A failing frame is
     * replaced by the mLast* snapshot and its midpoints recomputed; a passing frame, and the
     * result of any edge drag, becomes the new snapshot.
     */
    public void upCorner() {
        switch (mHitDirect) {
            case LeftTop: {
                // Example: LeftTop (0, 0), RightTop (100, 0) and LeftBottom (0, 100) give the
                // diagonal y = 100 - x and a result of 100, accepted; dragging LeftTop to (80, 80)
                // gives 20 - 80 = -60 and rolls the frame back.
                int checkCorner = calculationPoints(mRightTop.x, mRightTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTop.x, mLeftTop.y);
                Log.d(Global.TAG, "CornerView LeftTop checkCorner: " + checkCorner);
                // The int cast truncates, so a corner less than one pixel above or below the
                // diagonal at its x yields 0 and is accepted.
                if (checkCorner < 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            }
            case RightTop: {
                // Uses the other diagonal, LeftTop to RightBottom: with LeftTop (0, 0) and
                // RightBottom (100, 100) the line is y = x, and RightTop at (100, 0) gives 100 - 0
                // = 100, accepted.
                int checkCorner = calculationPoints(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y, mRightTop.x, mRightTop.y);
                Log.d(Global.TAG, "CornerView RightTop checkCorner: " + checkCorner);
                if (checkCorner < 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            }
            case LeftBottom: {
                // Same diagonal as RightTop but with the sign reversed, since a bottom corner
                // belongs below it: LeftBottom at (0, 100) gives 0 - 100 = -100, accepted, while a
                // positive result rolls back.
                int checkCorner = calculationPoints(mLeftTop.x, mLeftTop.y, mRightBottom.x, mRightBottom.y, mLeftBottom.x, mLeftBottom.y);
                Log.d(Global.TAG, "CornerView LeftBottom checkCorner: " + checkCorner);
                if (checkCorner > 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            }
            case RightBottom: {
                // Example: RightBottom at (100, 100) against the line y = 100 - x through RightTop
                // (100, 0) and LeftBottom (0, 100) gives 0 - 100 = -100, accepted.
                int checkCorner = calculationPoints(mRightTop.x, mRightTop.y, mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y);
                Log.d(Global.TAG, "CornerView RightBottom checkCorner: " + checkCorner);
                if (checkCorner > 0) {
                    mLeftBottom.x = mLastLeftBottom.x;
                    mLeftBottom.y = mLastLeftBottom.y;
                    mRightBottom.x = mLastRightBottom.x;
                    mRightBottom.y = mLastRightBottom.y;
                    mLeftTop.x = mLastLeftTop.x;
                    mLeftTop.y = mLastLeftTop.y;
                    mRightTop.x = mLastRightTop.x;
                    mRightTop.y = mLastRightTop.y;
                    mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                    mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                    mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                    mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                    mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                    mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                    mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                    mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                } else {
                    mLastLeftBottom.x = mLeftBottom.x;
                    mLastLeftBottom.y = mLeftBottom.y;
                    mLastRightBottom.x = mRightBottom.x;
                    mLastRightBottom.y = mRightBottom.y;
                    mLastLeftTop.x = mLeftTop.x;
                    mLastLeftTop.y = mLeftTop.y;
                    mLastRightTop.x = mRightTop.x;
                    mLastRightTop.y = mRightTop.y;
                }
                break;
            }
            // Edge drags are bounded while moving and are not checked again here; their frame is
            // saved as it stands.
            case LRTMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;
                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;
                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;
                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;
            case LLLMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;
                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;
                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;
                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;
            case RRRMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;
                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;
                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;
                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;
            case LRBMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;
                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;
                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;
                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;
        }
        // Redraws in every case, so a rollback shows at once.
        invalidate();
    }

    /**
     * Moves the handle in mHitDirect toward the touch point. The point is first clamped into
     * mValidRegion, one pixel inside its right and bottom edges, then each handle applies its own
     * limits to stay at least mSpace from the opposite corners. A corner handle moves that corner
     * and its two adjacent midpoints; an edge handle shifts both corners of its edge by one
     * amount, so the edge keeps its slant.
     */
    public void moveCorner(float moveX, float moveY) {
        // Example: with mValidRegion from (0, 0) to (1080, 1440), a touch at (1500, -20) becomes
        // (1079, 0).
        if (moveX <= mValidRegion.left)
            moveX = mValidRegion.left;
        if (moveX >= mValidRegion.right)
            moveX = mValidRegion.right - 1;
        if (moveY <= mValidRegion.top)
            moveY = mValidRegion.top;
        if (moveY >= mValidRegion.bottom)
            moveY = mValidRegion.bottom - 1;
        switch (mHitDirect) {
            // Keeps the top-left corner at least mSpace left of both right corners and above both
            // bottom corners. Example with mSpace 40, mRightTop.x 500 and mRightBottom.x 480:
            // moveX is capped at 440.
            case LeftTop:
                if (moveX > mRightTop.x - mSpace)
                    moveX = mRightTop.x - mSpace;
                if (moveX > mRightBottom.x - mSpace)
                    moveX = mRightBottom.x - mSpace;
                if (moveY > mLeftBottom.y - mSpace)
                    moveY = mLeftBottom.y - mSpace;
                if (moveY > mRightBottom.y - mSpace)
                    moveY = mRightBottom.y - mSpace;
                mLeftTop.x = moveX;
                mLeftTop.y = moveY;
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                invalidate();
                break;
            // Mirror of LeftTop: at least mSpace right of both left corners and above both bottom
            // corners.
            case RightTop:
                if (moveX < mLeftTop.x + mSpace)
                    moveX = mLeftTop.x + mSpace;
                if (moveX < mLeftBottom.x + mSpace)
                    moveX = mLeftBottom.x + mSpace;
                if (moveY > mLeftBottom.y - mSpace)
                    moveY = mLeftBottom.y - mSpace;
                if (moveY > mRightBottom.y - mSpace)
                    moveY = mRightBottom.y - mSpace;
                mRightTop.x = moveX;
                mRightTop.y = moveY;
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                mLeftTopAndRightTop.y = (mLeftTop.y + mRightTop.y) / 2;
                mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                invalidate();
                break;
            // At least mSpace left of both right corners and below both top corners.
            case LeftBottom:
                if (moveX > mRightTop.x - mSpace)
                    moveX = mRightTop.x - mSpace;
                if (moveX > mRightBottom.x - mSpace)
                    moveX = mRightBottom.x - mSpace;
                if (moveY < mLeftTop.y + mSpace)
                    moveY = mLeftTop.y + mSpace;
                if (moveY < mRightTop.y + mSpace)
                    moveY = mRightTop.y + mSpace;
                mLeftBottom.x = moveX;
                mLeftBottom.y = moveY;
                mLeftTopAndLeftBottom.x = (mLeftTop.x + mLeftBottom.x) / 2;
                mLeftTopAndLeftBottom.y = (mLeftTop.y + mLeftBottom.y) / 2;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                invalidate();
                break;
            // At least mSpace right of both left corners and below both top corners.
            case RightBottom:
                if (moveX < mLeftTop.x + mSpace)
                    moveX = mLeftTop.x + mSpace;
                if (moveX < mLeftBottom.x + mSpace)
                    moveX = mLeftBottom.x + mSpace;
                if (moveY < mLeftTop.y + mSpace)
                    moveY = mLeftTop.y + mSpace;
                if (moveY < mRightTop.y + mSpace)
                    moveY = mRightTop.y + mSpace;
                mRightBottom.x = moveX;
                mRightBottom.y = moveY;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                mLeftBottomAndRightBottom.y = (mLeftBottom.y + mRightBottom.y) / 2;
                mRightTopAndRightBottom.x = (mRightTop.x + mRightBottom.x) / 2;
                mRightTopAndRightBottom.y = (mRightTop.y + mRightBottom.y) / 2;
                invalidate();
                break;
            // Top-edge drag: both top corners move by the same diffy so the finger stays on the
            // top midpoint. moveY is first held mSpace above both bottom corners and no higher
            // than the region top.
            case LRTMiddle:
                if (moveY > mLeftBottom.y - mSpace)
                    moveY = mLeftBottom.y - mSpace;
                if (moveY > mRightBottom.y - mSpace)
                    moveY = mRightBottom.y - mSpace;
                if (moveY < this.mValidRegion.top) {
                    Log.d(Global.TAG, "CornerView LRTMiddle if (y < mValidRegion.top)");
                    moveY = this.mValidRegion.top;
                }
                // The cast applies to the sum and integer division then halves it, so diffy is
                // moveY minus the mean of the two top y values, rounded toward zero. Example:
                // mLeftTop.y 100, mRightTop.y 120 and moveY 90 give (-10 + -30) / 2 = -20, lifting
                // both corners by 20 so their mean goes from 110 to 90.
                int diffy = (int) ((moveY - mLeftTop.y) + (moveY - mRightTop.y)) / 2;
                Log.d(Global.TAG, "CornerView LRTMiddle diffy: " + diffy + " mLeftTopAndRightTop.y: " + mLeftTopAndRightTop.y);

                // The whole shift is dropped, not shortened, if it would take either corner above
                // the region or within mSpace of either bottom corner.
                if ((mRightTop.y + diffy < mValidRegion.top) || (mLeftTop.y + diffy < mValidRegion.top)) {
                    diffy = 0;
                }
                if ((mRightTop.y + diffy > mLeftBottom.y - mSpace) || (mRightTop.y + diffy > mRightBottom.y - mSpace) ||
                        (mLeftTop.y + diffy > mLeftBottom.y - mSpace) || (mLeftTop.y + diffy > mRightBottom.y - mSpace)) {
                    diffy = 0;
                }
                // Top latch: while set, no shift happens until the finger moves lower on screen
                // than the y where the latch was set.
                if (mLRTMiddleOverTop) {
                    if (moveY > mLRTMiddleOverTopY) {
                        Log.d(Global.TAG, "CornerView LRTMiddle if(y > mLRTMiddleOverTopY) ");
                        mLRTMiddleOverTop = false;
                    } else
                        diffy = 0;
                } else {
                    // (moveY - mLeftTop.y) < (moveY - mRightTop.y) holds exactly when mLeftTop.y >
                    // mRightTop.y, so the higher of the two top corners is the one tested; within
                    // 20 px of the region top it sets the latch at this moveY and drops the move.
                    if ((moveY - mLeftTop.y) < (moveY - mRightTop.y)) {
                        if ((mRightTop.y - 20) < mValidRegion.top) {
                            Log.d(Global.TAG, "CornerView LRTMiddle 擋超出上面 右邊貼近上 y: " + moveY + " mRightTop.y: " + mRightTop.y + " mValidRegion.top: " + mValidRegion.top);
                            mLRTMiddleOverTop = true;
                            mLRTMiddleOverTopY = moveY;
                            diffy = 0;
                        }
                    } else {
                        if ((mLeftTop.y - 20) < mValidRegion.top) {
                            mLRTMiddleOverTop = true;
                            mLRTMiddleOverTopY = moveY;
                            diffy = 0;
                        }
                    }
                }
                // Bottom latch: released when the finger moves above the latched y. Otherwise it
                // is set when the lower top corner plus 20 px passes the higher bottom corner
                // minus mSpace. Example with mSpace 40: a lower top corner at 400 and a higher
                // bottom corner at 450 give 420 > 410, so the move is dropped and the latch set.
                if (mLRTMiddleOverBottom) {
                    if (moveY < mLRTMiddleOverBottomY)
                        mLRTMiddleOverBottom = false;
                    else
                        diffy = 0;
                } else {
                    if ((moveY - mLeftTop.y) < (moveY - mRightTop.y)) {
                        if (mLeftBottom.y < mRightBottom.y) {
                            if ((mLeftTop.y + 20) > (mLeftBottom.y - mSpace)) {
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = moveY;
                                diffy = 0;
                            }
                        } else {
                            if ((mLeftTop.y + 20) > (mRightBottom.y - mSpace)) {
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = moveY;
                                diffy = 0;
                            }
                        }
                    } else {
                        if (mLeftBottom.y < mRightBottom.y) {
                            if ((mRightTop.y + 20) > (mLeftBottom.y - mSpace)) {
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = moveY;
                                diffy = 0;
                            }
                        } else {
                            if ((mRightTop.y + 20) > (mRightBottom.y - mSpace)) {
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = moveY;
                                diffy = 0;
                            }
                        }
                    }
                }
                // Each corner's getCorrespondX call passes the corner's own new y as the query,
                // equal to the first point's y, so it returns the corner's current x whenever the
                // two points differ; the top corners therefore move straight up or down.
                mLeftTop.y = mLeftTop.y + diffy;
                mLeftTop.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTop.y);
                mRightTop.y = mRightTop.y + diffy;
                mRightTop.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTop.y);
                // Each side midpoint takes the mean y of its corners and the side line's x at that
                // y, which keeps it on a slanted side; the top midpoint takes the mean x and the
                // top line's y there.
                mLeftTopAndLeftBottom.y = (mLeftBottom.y + mLeftTop.y) / 2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
                mRightTopAndRightBottom.y = (mRightBottom.y + mRightTop.y) / 2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                mLeftTopAndRightTop.y = getCorrespondY(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLeftTopAndRightTop.x);
                invalidate();
                break;
            // Left-edge drag: both left corners shift by the same diffx, computed like diffy as
            // moveX minus the mean of their x values, truncated toward zero. The shift is dropped
            // if either corner would leave the region on the left or come within mSpace of either
            // right corner.
            case LLLMiddle:
                if (moveX > mRightTop.x - mSpace)
                    moveX = mRightTop.x - mSpace;
                if (moveX > mRightBottom.x - mSpace)
                    moveX = mRightBottom.x - mSpace;
                int diffx = (int) ((moveX - mLeftTop.x) + (moveX - mLeftBottom.x)) / 2;
                if ((mLeftTop.x + diffx < mValidRegion.left) || (mLeftBottom.x + diffx < mValidRegion.left)) {
                    diffx = 0;
                }
                if ((mLeftTop.x + diffx > mRightTop.x - mSpace) || (mLeftTop.x + diffx > mRightBottom.x - mSpace) ||
                        (mLeftBottom.x + diffx > mRightTop.x - mSpace) || (mLeftBottom.x + diffx > mRightBottom.x - mSpace)) {
                    diffx = 0;
                }
                // Left latch: while set, no shift until the finger moves right of the latched x.
                // Otherwise the left-more corner, picked by the same difference comparison as in
                // the top-edge case, is tested, and within 20 px of the region's left edge it sets
                // the latch at this moveX and drops the move.
                if (mLLLMiddleOverLeft) {
                    if (moveX > mLLLMiddleOverLeftX) {
                        mLLLMiddleOverLeft = false;
                    } else {
                        diffx = 0;
                    }
                } else if ((moveX - mLeftTop.x) < (moveX - mLeftBottom.x)) {
                    if ((mLeftBottom.x - 20) < mValidRegion.left) {
                        mLLLMiddleOverLeft = true;
                        mLLLMiddleOverLeftX = moveX;
                        diffx = 0;
                    }
                } else {
                    if ((mLeftTop.x - 20) < mValidRegion.left) {
                        mLLLMiddleOverLeft = true;
                        mLLLMiddleOverLeftX = moveX;
                        diffx = 0;
                    }
                }
                // The right latch stops the left edge before it comes within 20 px plus mSpace of
                // the nearer right corner. It is released when the finger moves back left of the
                // latched x.
                if (mLLLMiddleOverRight) {
                    if (moveX < mLLLMiddleOverRightX)
                        mLLLMiddleOverRight = false;
                    else
                        diffx = 0;
                } else {
                    // The test pairs the right-more left corner with the left-more right corner,
                    // each picked by comparing their x values.
                    if ((moveX - mLeftTop.x) < (moveX - mLeftBottom.x)) {
                        if (mRightBottom.x < mRightTop.x) {
                            if ((mLeftTop.x + 20) > (mRightBottom.x - mSpace)) {
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = moveX;
                                diffx = 0;
                            }
                        } else {
                            if ((mLeftTop.x + 20) > (mRightTop.x - mSpace)) {
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = moveX;
                                diffx = 0;
                            }
                        }
                    } else {
                        if (mRightBottom.x < mRightTop.x) {
                            if ((mLeftBottom.x + 20) > (mRightBottom.x - mSpace)) {
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = moveX;
                                diffx = 0;
                            }
                        } else {
                            if ((mLeftBottom.x + 20) > (mRightTop.x - mSpace)) {
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = moveX;
                                diffx = 0;
                            }
                        }
                    }
                }
                // Only x values change, so the top and bottom midpoints keep their y and the left
                // midpoint takes the side line's x at its unchanged y.
                mLeftTop.x = mLeftTop.x + diffx;
                mLeftBottom.x = mLeftBottom.x + diffx;
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
                invalidate();
                break;
            // Right-edge drag: moveX is held mSpace right of both left corners and diffxr is moveX
            // minus the mean x of the right corners, truncated toward zero. A shift that brings
            // either right corner within mSpace of a left corner is dropped, and so is one that
            // takes the right-more corner past the region's right edge.
            case RRRMiddle:
                if (moveX < mLeftTop.x + mSpace)
                    moveX = mLeftTop.x + mSpace;
                if (moveX < mLeftBottom.x + mSpace)
                    moveX = mLeftBottom.x + mSpace;
                int diffxr = (int) ((moveX - mRightTop.x) + (moveX - mRightBottom.x)) / 2;
                if (mRightTop.x + diffxr < mLeftTop.x + mSpace || mRightTop.x + diffxr < mLeftBottom.x + mSpace) {
                    Log.d(Global.TAG, "CornerView RRRMiddle a mRightTop.x+diffx: " + (mRightTop.x + diffxr) + " mLeftTop.x: " + mLeftTop.x + " mLeftBottom.x: " + mLeftBottom.x);
                    diffxr = 0;
                } else if (mRightBottom.x + diffxr < mLeftTop.x + mSpace || mRightBottom.x + diffxr < mLeftBottom.x + mSpace) {
                    Log.d(Global.TAG, "ornerView RRRMiddle a mRightBottom.x+diffx: " + (mRightBottom.x + diffxr) + " mLeftTop.x: " + mLeftTop.x + " mLeftBottom.x: " + mLeftBottom.x);
                    diffxr = 0;
                }
                // The ternary tests mRightTop when it lies further right than mRightBottom, since
                // (moveX - a) < (moveX - b) means a > b.
                if (((moveX - mRightTop.x) < (moveX - mRightBottom.x)) ? (mRightTop.x + diffxr > mValidRegion.right) : (mRightBottom.x + diffxr > mValidRegion.right)) {
                    diffxr = 0;
                }
                // This nested conditional only keeps diffxr or sets it to 0; which spacing test
                // applies depends on which right corner is further right and on whether mLeftTop.x
                // is less than mRightTop.x.
                diffxr = ((moveX - mRightTop.x) < (moveX - mRightBottom.x)) ? ((mLeftTop.x < mRightTop.x) ? ((mRightBottom.x + diffxr < mLeftTop.x + mSpace) ? 0 : diffxr) : ((mRightBottom.x + diffxr < mRightTop.x + mSpace) ? 0 : diffxr)) :
                        ((mLeftTop.x < mRightTop.x) ? ((mRightTop.x + diffxr < mLeftTop.x + mSpace) ? 0 : diffxr) : ((mRightTop.x + diffxr < mRightTop.x + mSpace) ? 0 : diffxr));
                // This edge has no latch; a refused move leaves the corners in place until a later
                // touch point yields an acceptable shift.
                mRightTop.x = mRightTop.x + diffxr;
                mRightBottom.x = mRightBottom.x + diffxr;
                mLeftTopAndRightTop.x = (mLeftTop.x + mRightTop.x) / 2;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);
                invalidate();
                break;
            // Bottom-edge drag: moveY is held mSpace below both top corners and diffyb is moveY
            // minus the mean y of the bottom corners, truncated toward zero. The shift is dropped
            // if either bottom corner would pass the region's bottom or come within mSpace of a
            // top corner.
            case LRBMiddle:
                if (moveY < mLeftTop.y + mSpace)
                    moveY = mLeftTop.y + mSpace;
                if (moveY < mRightTop.y + mSpace)
                    moveY = mRightTop.y + mSpace;
                int diffyb = (int) ((moveY - mLeftBottom.y) + (moveY - mRightBottom.y)) / 2;
                if ((mLeftBottom.y + diffyb > mValidRegion.bottom) || (mRightBottom.y + diffyb > mValidRegion.bottom)) {
                    diffyb = 0;
                }
                if ((mLeftBottom.y + diffyb < mLeftTop.y + mSpace) || (mLeftBottom.y + diffyb < mRightTop.y + mSpace) ||
                        (mRightBottom.y + diffyb < mLeftTop.y + mSpace) || (mRightBottom.y + diffyb < mRightTop.y + mSpace)) {
                    diffyb = 0;
                }
                // The two conditionals here again only keep diffyb or set it to 0, choosing which
                // corner to test by which bottom corner is lower and which top corner is higher.
                diffyb = ((moveY - mLeftBottom.y) < (moveY - mRightBottom.y)) ? ((mLeftBottom.y + diffyb > mValidRegion.bottom) ? 0 : diffyb) : ((mRightBottom.y + diffyb > mValidRegion.bottom) ? 0 : diffyb);

                diffyb = ((moveY - mLeftBottom.y) < (moveY - mRightBottom.y)) ? ((mRightTop.y < mLeftTop.y) ? ((mRightBottom.y + diffyb < mRightTop.y + mSpace) ? 0 : diffyb) : ((mRightBottom.y + diffyb < mLeftTop.y + mSpace) ? 0 : diffyb)) :
                        ((mRightTop.y < mLeftTop.y) ? ((mLeftBottom.y + diffyb < mRightTop.y + mSpace) ? 0 : diffyb) : ((mLeftBottom.y + diffyb < mRightTop.y + mSpace) ? 0 : diffyb));

                // The new bottom y is passed to getCorrespondX both as the side's end point and as
                // the query y, and the result replaces the corner's x.
                mLeftBottom.y = mLeftBottom.y + diffyb;
                mLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftBottom.y);

                mRightBottom.y = mRightBottom.y + diffyb;
                mRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightBottom.y);
                // The bottom midpoint takes the mean x and the bottom line's y there; the side
                // midpoints are then placed at their mean y on each side line.
                mLeftBottomAndRightBottom.x = (mLeftBottom.x + mRightBottom.x) / 2;
                mLeftBottomAndRightBottom.y = getCorrespondY(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLeftBottomAndRightBottom.x);
                Log.d(Global.TAG, "Cornerview LRBMiddle mLeftBottom.x: " + mLeftBottom.x + " mLeftBottom.y: " + mLeftBottom.y + " mRightBottom.x: " + mRightBottom.x + " mRightBottom.y: " + mRightBottom.y + " mLeftBottomAndRightBottom.x: " + mLeftBottomAndRightBottom.x);
                mLeftTopAndLeftBottom.y = (mLeftBottom.y + mLeftTop.y) / 2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLeftTopAndLeftBottom.y);
                mRightTopAndRightBottom.y = (mRightBottom.y + mRightTop.y) / 2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mRightTopAndRightBottom.y);
                invalidate();
                break;
        }
        // Set even when mHitDirect is None and nothing moved.
        mIsMoveCorner = true;
    }

    /**
     * RectF.set copies the four values, so later changes to the caller's rectangle do not move the
     * bounds.
     */
    public void setValidRegion(RectF region) {
        mValidRegion.set(region);
    }

    /**
     * Returns the y of the line through (x1, y1) and (x2, y2) at the given x. Example: (0, 100)
     * and (200, 140) at x 100 give slope 0.2 and y 120.
     */
    public float getCorrespondY(float x1, float y1, float x2, float y2, float x) {
        float getY;

        if (x1 != x2) {
            if (y1 != y2) {
                getY = ((y2 - y1) / (x2 - x1)) * (x - x1) + y1;
                Log.d(Global.TAG, "Cornerview getCorrespondY if (y1 != y2)  getY: " + getY);
            } else {
                // For a horizontal line y2 - y1 is 0, so the expression below returns y1 for any
                // x.
                getY = 0;
                Log.d(Global.TAG, "Cornerview getCorrespondY if (y1 == y2)  getY: " + getY);
                getY = (y2 - y1) * (x - x1) + y1;
            }
        } else {
            getY = 0;
            Log.d(Global.TAG, "Cornerview getCorrespondY if (x1 == x2)  getY: " + getY);
            getY = (x - x1) / (x2 - x1) + y1;
        }
        return getY;
    }

    /**
     * Returns, truncated to int, the line's y at x minus y, for the line through (value1, value2)
     * and (value3, value4). It is positive when the point lies above the line on screen and
     * negative when below; upCorner uses only its sign.
     */
    public int calculationPoints(float value1, float value2, float value3, float value4, float x, float y) {
        float m;
        m = (value4 - value2) / (value3 - value1);
        return (int) (m * x - y + (value2 - (m * value1)));
    }

    /**
     * Returns the x of the line through (x1, y1) and (x2, y2) at the given y. Example: (100, 0)
     * and (120, 200) at y 100 give 100 × 20 / 200 + 100 = 110.
     */
    public float getCorrespondX(float x1, float y1, float x2, float y2, float y) {
        float getX;
        if (x1 != x2) {
            if (y1 != y2) {
                getX = (y - y1) * (x2 - x1) / (y2 - y1) + x1;
            } else
                getX = (y - y1) * (x2 - x1) + x1;
        } else
            getX = (y - y1) / (y2 - y1) + x1;
        return getX;
    }
}
