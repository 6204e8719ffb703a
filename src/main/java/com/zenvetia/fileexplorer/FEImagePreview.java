/*
 * Shows one bitmap with touch panning and zooming by composing three matrices. A base matrix fits
 * the image inside the view, a zoom matrix is set by double-tap or pinch, and an offset matrix
 * collects pans. Each onDraw first calls centerImage, which shifts the offset so a small image
 * stays centred and a large one keeps its edges against the view borders. onTouchEvent updates the
 * matrices and invalidates. While the image is zoomed, it stops the parent from intercepting
 * touches, so a drag pans the image instead.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FEImagePreview extends RelativeLayout
{
    private int mLastXTouchPos=0;
    private int mLastYTouchPos=0;

    private Context mContext;

    // Member variables for drawing surface
    private Bitmap mBitmap = null;

    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Applied after mBaseMatrix. Each double-tap or pinch step rebuilds it from scratch rather
     * than adding to it.
     */
    private Matrix mZoomMatrix = new Matrix();

    private Paint mPaint = new Paint();

    /**
     * 0 means idle, 1 a one-finger drag, and 2 a pinch that started with the fingers more than 10
     * px apart.
     */
    private int mTouchMode = 0;
    private PointF mTouchStart = new PointF();
    private PointF mMidStart = new PointF();
    private float mOldDist = 0f;
    private float mNewDist = 0f;
    /**
     * Double-tap toggles this between 1.0 and 2.0, and pinching keeps it within 1.0 to 2.0.
     */
    private float mScale = 1.0f;
    private boolean mIsScale = false;

    /**
     * Time of the first tap of a possible double-tap; stays -1 until a touch arrives.
     */
    public long mLastTouchTime = -1;

    private Bitmap mAnimationBitmap = null;

    private boolean mIsZoomIn = false;
    /**
     * Counts fingers down, so that a two-finger move can claim the touch stream from the parent.
     */
    private int nNumberPoints=0;

    public FEImagePreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;

    }
    
    /**
    * Called to show the preview.
    * 
    * @param canvas Current canvas.
    */
    @Override
    protected void onDraw(Canvas canvas)
	{
    	super.onDraw(canvas);

    	canvas.drawColor(mContext.getResources().getColor(R.color.Image_Preview_Background_Color));

    	 //don't has image to display
    	if(mBitmap == null)
    		return;

   		mPaint.setFlags(Paint.FILTER_BITMAP_FLAG
   						| Paint.DITHER_FLAG
   						| Paint.ANTI_ALIAS_FLAG);

   		//Center the image in the view
   		centerImage(true, true);

        // centerImage above corrects the offset before the matrix is read, so every frame is drawn
        // centred or edge-aligned. A bitmap recycled elsewhere is skipped rather than drawn.
        if (!mBitmap.isRecycled())
        {
            canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
        }
	}

    /*
     * Handles panning, pinch zoom and double-tap zoom; always consumes the event
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	if (mBitmap == null)
    	{
    	    invalidate();
    	    return true;
    	}

        long tm = 0;
    	int x = (int) event.getX();
    	int y = (int) event.getY();
    	int nAction = event.getAction();

    	switch(nAction & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            	nNumberPoints = 1;
            	mLastXTouchPos=x;
            	mLastYTouchPos=y;
                mOldDist = FECommonUtility.getSpacing(event);
                mTouchStart.set(event.getX(), event.getY());
                mTouchMode = 1;

                // While zoomed, the parent may not intercept, so this gesture can pan; at 1.0 the
                // parent may take it.
                if(mIsScale)
                {
                	getParent().requestDisallowInterceptTouchEvent(true);
                }
                else
                {
                	getParent().requestDisallowInterceptTouchEvent(false);
                }

                tm = System.currentTimeMillis();
                // Two downs less than 250 ms apart toggle the zoom about the view centre: 2.0 or
                // more returns to 1.0, and anything less jumps to 2.0. The second tap leaves
                // mLastTouchTime unchanged, so a third quick tap toggles again.
                if(mLastTouchTime == -1 || tm-mLastTouchTime>=250) //touch has 250 mini-second
                {
                    mLastTouchTime = tm;
                }
                else
                {
                    //Zoom In / Out
                    if(mScale >= 2.0f)
                    {
                        mScale = 1.0f;
                        mIsScale = false;
                    }
                    else
                    {
                        mScale = 2.0f;
                        mIsScale = true;
                    }

                    mZoomMatrix.reset();
                    mZoomMatrix.postScale(mScale, mScale, getWidth()/2, getHeight()/2);
                    invalidate();
                }

                float[] xy1 = {x, y};
                mDisplayMatrix.mapPoints(xy1);
                break;

            case MotionEvent.ACTION_UP:
            	getParent().requestDisallowInterceptTouchEvent(false);
            	nNumberPoints=0;
                break;
                
            // Lifting one finger of a pinch sets mode 0, so the remaining finger does not pan
            // until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = 0;
                nNumberPoints--;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
            	nNumberPoints++;
                mOldDist = FECommonUtility.getSpacing(event);
                FECommonUtility.getMidPoint(mMidStart, event);
                // Pinching starts only once the fingers are more than 10 px apart.
                if(mOldDist > 10f)
                    mTouchMode = 2;
                break;

            case MotionEvent.ACTION_MOVE:
            	if (nNumberPoints==2)
            	{
            		getParent().requestDisallowInterceptTouchEvent(true);            		
            	}
                if(mTouchMode == 1)
                {
                    int dx = 0, dy = 0;
                    // A last position of 0 counts as no previous point, so that move produces no
                    // delta.
                    if(mLastXTouchPos==0)
                    {
                        dx = dy = 0;
                    }
                    else
                    {
                        dx = x-mLastXTouchPos;
                        dy = y-mLastYTouchPos;
                    }

                    mLastXTouchPos=x;
                    mLastYTouchPos=y;

                    if(dx!=0 || dy!=0)
                    {
                        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                        Matrix m = getImageViewMatrix();

                        if(m!=null)
                        {
                            m.mapRect(rect);
                        }

                        // Pans only when the mapped image is wider or taller than the view;
                        // centerImage would undo any shift of an image that fits.
                        if(rect.width()>getWidth()||rect.height()>getHeight())
                            mOffsetMatrix.postTranslate(dx, dy);
                    }
                }
                else if(mTouchMode == 2)
                {
                    mNewDist = FECommonUtility.getSpacing(event);
                    float ddist = Math.abs(mNewDist - mOldDist);
                    // Steps of 10 px or less are ignored, and mOldDist advances only after an
                    // applied step, so small movements add up until they pass the threshold.
                    if (mNewDist > 10f && ddist > 10f)
                    {
                        mIsScale = true;

                        // Example: spacing going from 100 to 120 px gives ratio 1.2, raising
                        // mScale from 1.0 to 1.2. The 4.0 cap is followed by the 2.0 cap, so 2.0
                        // is the most that is reached.
                        float tmpScale = mNewDist / mOldDist;
                        mScale += (tmpScale - 1);
                        if (mScale > 4.0f)
                        {
                            mScale = 4.0f;
                            mIsScale = true;
                        }

                        if (mScale < 1.0f)
                        {
                            mScale = 1.0f;
                            mIsScale = false;
                        }

                        if (mScale >= 2.0f)
                            mScale = 2.0f;

                        mZoomMatrix.reset();
                        // Zooms about the pinch midpoint horizontally but about the view centre
                        // vertically.
                        mZoomMatrix.postScale(mScale, mScale, mMidStart.x, getHeight() / 2);
                        mOldDist = mNewDist;
                    }
                }
                break;
        }

        invalidate();
        return true;

    }
    
    public boolean isScale()
    {
        // True only at the 2.0 level, which both double-tap and pinch use as their limit.
        return (mScale >= 2.0f);
    }

    public void resetScale()
    {
        // Only mScale changes; mZoomMatrix keeps its scale until the next double-tap or pinch
        // rebuilds it.
        mScale = 1.0f;
    }

    public void clear()
    {
        // Recycles both bitmaps this view holds, so neither may be used elsewhere afterwards.
        if (mAnimationBitmap != null)
        {
            mAnimationBitmap.recycle();
            mAnimationBitmap = null;
        }

        if (mBitmap != null)
        {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    // set the bitmap to display
    public void setCardImage(final Bitmap bitmap)
    {
        if (bitmap != null)
        {
            // The view takes ownership of the new bitmap and recycles the one it replaces, so
            // callers must not keep using the old one.
            if (mBitmap != bitmap)
            {
                if (mBitmap != null && !mBitmap.isRecycled())
                {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                mBitmap = bitmap;
            }

            // mBaseMatrix fits the image into the view
            setBaseMatrix(bitmap, mBaseMatrix);
            // A new image drops any previous pan, while mZoomMatrix is kept as it is.
            mOffsetMatrix.reset();
            if (mIsZoomIn)
            {
                setZoomIn();
            }
            else
            {
                invalidate();
            }
        }
        else
        {
            // A null argument resets only the base matrix; the previous mBitmap is kept.
            mBaseMatrix.reset();
            invalidate();
        }

        return;
    }

    // help method of setCardImage
    public boolean setZoomIn()
    {
        if (mBitmap != null)
        {
            // The scale factor for the main matrix (mBaseMatrix) is set in setBaseMatrix()
            // The zoom-in scale is applied to the offset matrix (mOffsetMatrix) here.
            // The matrices are combined in getImageViewMatrix() which is called by onDraw().
            mOffsetMatrix.postScale(2.0f, 2.0f, getWidth() / 2f, getHeight()/2f);
            invalidate();
            return true;
        }

        return false;
    }

    // help method of setCardImage
    private void setBaseMatrix(Bitmap bitmap, Matrix matrix)
    {
    	if(bitmap == null)
    		return;
    	
       	float width = getWidth();
       	float height = getHeight();

       	// Uses the smaller ratio so the whole image fits, then centres the leftover space. For
       	// example, a 540x540 bitmap in a 1080x1920 view gives scale 2, size 1080x1080, dx 0 and dy
       	// 420. The view must already be laid out, or its width and height are 0.
       	float wRatio = width/bitmap.getWidth();
       	float hRatio = height/bitmap.getHeight();

       	float scale = Math.min(wRatio, hRatio);

       	float dx = (width-bitmap.getWidth()*scale)/2;
        float dy = (height-bitmap.getHeight()*scale)/2;

        matrix.reset();
        matrix.setScale(scale,scale);
        matrix.postTranslate(dx,dy);
    }
    
    protected void centerImage(boolean horizontal, boolean vertical)
    {
    	if (mBitmap==null)
    	{
    		return;
    	}

        float dx=0, dy=0;
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();

        RectF rect = new RectF(0, 0, w, h);
        getImageViewMatrix().mapRect(rect);
        // Once a zoomed image's edge meets the view border, the parent may intercept again and
        // take over further drags.
        if(mIsScale && (rect.right == getWidth() || rect.left == 0))
        {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        float height = rect.height();
        float width  = rect.width();

        if (horizontal)
        {
            float viewWidth = getWidth();
            // Example: a 500 px wide image in a 1080 px view with its left edge at 100 gets dx =
            // 290 - 100 = 190. A wider image is shifted only to close a gap at its left or right
            // edge.
            if (width < viewWidth)
            {
                dx = (viewWidth - width)/2 - rect.left;
            }
            else if (rect.left > 0)
            {
                dx = -rect.left;
            }
            else if (rect.right < viewWidth)
            {
                dx = viewWidth - rect.right;
            }
        }

        if (vertical)
        {
            float viewHeight = getHeight();
            if (height < viewHeight)
            {
                dy = (viewHeight - height)/2 - rect.top;
            }
            else if (rect.top > 0)
            {
                dy = -rect.top;
            }
            else if (rect.bottom < viewHeight)
            {
                dy = getHeight() - rect.bottom;
            }
        }

        mOffsetMatrix.postTranslate(dx, dy);
    }
    
    protected Matrix getImageViewMatrix()
    {
      	  // The final matrix will be a compilation of the base (original) matrix modified
      	  // by the zoom and pan matrices used for touch handling view animation.
    	  mDisplayMatrix.set(mBaseMatrix);
    	  // The zoom is applied after the base fit and the pan last, so offsets are screen pixels
    	  // that the zoom does not scale. The same mDisplayMatrix object is overwritten on each
    	  // call.
    	  mDisplayMatrix.postConcat(mZoomMatrix);
    	  mDisplayMatrix.postConcat(mOffsetMatrix);
    	  return mDisplayMatrix;
    }
}
