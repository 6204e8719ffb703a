/*
 * Draws its content through one combined matrix applied in the order base, zoom, offset. The base
 * matrix is the canvas matrix captured on the first onDraw. The zoom matrix and the scale fields
 * are public for other code to set. The offset matrix collects the translations that centerImage
 * adds on each draw. Each onDraw re-centers first and then concatenates getImageViewMatrix onto
 * the canvas, so the offset follows the latest zoom.
 */
package com.zenvetia.snap2pdf.modelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout 	{

	private int mVirtualWidth = 0;
	private int mVirtualHeight = 0;
	/**
	 * Guards the one-time capture of mBaseMatrix in onDraw. Once it is true, the base stays fixed
	 * for the life of the view.
	 */
	private boolean isGetCanvas = false;
	public boolean mIsScale = false;
	// decision zoom factor in per event
	public float mScale = Define.STANDARD_SCALE; //ZoomLayout Total scale;
	public float mBaseScale = Define.STANDARD_SCALE;// ZoomLayout Image default scale;
	public float mBaseScaleX = Define.STANDARD_SCALE;// ZoomLayout Image default scale on the horizontal axis ;
	public float mBaseScaleY = Define.STANDARD_SCALE; // ZoomLayout Image default scale on the vertical axis;

	//ZoomLayout matrix
	public Matrix mBaseMatrix = new Matrix();
	public Matrix mOffsetMatrix = new Matrix();
	public Matrix mDisplayMatrix = new Matrix();
	public Matrix mZoomMatrix = new Matrix();

	/**
	 * Each constructor enables static transformations, so the ViewGroup per-child transformation
	 * hook is consulted when children are drawn.
	 */
	public ZoomLayout(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}
	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}
	public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isGetCanvas) {
            // Get view's default state matrix
            mBaseMatrix = canvas.getMatrix();
            isGetCanvas = true;
        }
        centerImage(true, true);
        // The concat comes after super.onDraw, so only the drawing that follows on this canvas
        // uses the transformed coordinates.
        canvas.concat(this.getImageViewMatrix());
    }
    
	// invalidate
	@Override
	public void invalidate() {
		super.invalidate();

	}
	
	/**
	 * Maps the view's own bounds through the current display matrix, then adds to mOffsetMatrix
	 * the shift that either centers a mapped size smaller than the view or pulls a gap at one edge
	 * flush. Example: view width 1000 with mapped left 100 and right 700 (width 600) gives deltaX
	 * = (1000 - 600)/2 - 100 = 100, moving the content to 200..800. With mapped width 2000 and
	 * left 50, deltaX = -50.
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {
        float deltaX = 0;
        float deltaY = 0;
        float AllWidth = this.getWidth();
        float AllHeight = this.getHeight();
        RectF rect = new RectF(0, 0, AllWidth, AllHeight);
        this.getImageViewMatrix().mapRect(rect);
        // While mIsScale is set, an edge sitting exactly at 0 or at the view width (exact float
        // equality) lets the parent intercept touches again.
        if(mIsScale) {
        	// When the image is the right side or left-most side ,allow ParentView to intercept event
            if(rect.right == this.getWidth() || rect.left == 0) {
            	this.getParent().requestDisallowInterceptTouchEvent(false);
          }
        }
        float width = rect.width();
        float height = rect.height();
        if(vertical) {
            float viewHeight = this.getHeight();
            if(height < viewHeight) {
            		deltaY = (viewHeight - height)/2 - rect.top;
            } else if (rect.top > 0) {
            		deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
            		deltaY = this.getHeight() - rect.bottom;
            }
        }
        if(horizontal) {
            float viewWidth = this.getWidth();
            if(width < viewWidth) {
            	deltaX = (viewWidth - width)/2 - rect.left;
            } else if (rect.left > 0) {
            	deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
            	deltaX = viewWidth - rect.right;
            }
        }
        // postTranslate accumulates, so once the content is aligned, later calls add a zero shift
        // instead of resetting the offset.
        mOffsetMatrix.postTranslate(deltaX, deltaY);
    }

	 /**
	  * Rebuilds the shared mDisplayMatrix on every call, so an object returned earlier changes
	  * whenever this is called again.
	  */
	 public Matrix getImageViewMatrix() {
	        mDisplayMatrix.set(mBaseMatrix);
	        mDisplayMatrix.postConcat(mZoomMatrix);
	        mDisplayMatrix.postConcat(mOffsetMatrix);
	        return mDisplayMatrix;
	    }

}
