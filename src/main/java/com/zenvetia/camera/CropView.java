/*
 * A transparent overlay view that outlines a four-cornered region, which need not be a rectangle.
 * Corner points arrive through `setCornerRect` as one flat int array. That call stores them,
 * enables drawing and schedules a redraw. Until an array passes the length check, `onDraw` draws
 * nothing.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenvetia.snap2pdf.R;

public class CropView extends View {

    private RectF mRectF ;
    private Paint mPaint;
    private Paint mLinePaint;
    private float mSize = 30.0f ;
    private float mHalfSize = mSize/2 ;

    private PointF mLeftTop ;
    private PointF mRightTop ;
    private PointF mRightBottom ;
    private PointF mLeftBottom ;
    
    /**
     * Stays false until `setCornerRect` accepts an array. This keeps `onDraw` from drawing edges
     * between the initial (0,0) points.
     */
    private boolean mCanDraw = false;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init() ;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped before layout gives the view a size, and before any corners are set.
        if (getWidth() == 0 || getHeight() == 0 || !mCanDraw)
            return ;
   
        
        // The four lines join the corners top, left, bottom, then right edge, so the outline
        // closes for any quadrilateral.
        canvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLinePaint);
        canvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLinePaint);
        canvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        canvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        
        
        Log.d("20160406devlog", "getWidth(): " + getWidth() + " getHeight(): " + getHeight());
       
    }

    /**
     * The points are allocated once; `setCornerRect` then updates them in place. The outline uses
     * a 5-pixel stroke, and background colour 0 is fully transparent, so whatever lies beneath
     * shows through.
     */
    private void init(){
        mRectF = new RectF() ;
        mLeftTop = new PointF() ;
        mRightTop = new PointF() ;
        mRightBottom = new PointF() ;
        mLeftBottom = new PointF() ;
        
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.image_cut_line));
        
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5);
        mLinePaint.setColor(getResources().getColor(R.color.image_cut_line));
        
        this.setBackgroundColor(0);
        
        Log.v("devtest", "done") ;
    }

    /**
     * Expects exactly 8 values as x,y pairs in the order left-bottom, right-bottom, left-top,
     * right-top. For example, `{0,100, 200,100, 0,0, 200,0}` outlines a box 200 wide and 100 tall.
     * A null array or any other length is ignored and the previous corners stay.
     */
    public void setCornerRect(int[] aRect) {
        
        if ( aRect == null || aRect.length != 8 )
            return ;

        mCanDraw = true;
        
        mLeftBottom.x = aRect[0] ;
        mLeftBottom.y = aRect[1] ;

        mRightBottom.x = aRect[2] ;
        mRightBottom.y = aRect[3] ;

        mLeftTop.x = aRect[4] ;
        mLeftTop.y = aRect[5] ;

        mRightTop.x = aRect[6] ;
        mRightTop.y = aRect[7] ;

        Log.d("20160401devLog", "0: " + aRect[0] + 
        		" 1: " + aRect[1] + 
        		" 2: " + aRect[2] + 
        		" aRect[3]: " + aRect[3] + 
        		" 4: " + aRect[4] + 
        		" 5: " + aRect[5] + 
        		" 6: " + aRect[6] + 
        		" 7: " + aRect[7] );
        
        // Requests a redraw so `onDraw` picks up the new corners.
        invalidate() ;
    }

}
