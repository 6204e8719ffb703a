/*
 * Shows one bitmap as a pannable image that can be zoomed by pinch, double tap or fixed steps.
 * Each draw builds a display matrix from three matrices: the base matrix fits and centers the
 * bitmap, the zoom matrix scales around a touch point, and the offset matrix holds pans and step
 * zooms. Before each draw, centerImage adds a correcting translation to the offset matrix.
 * loadBusinessCard decodes a downsampled file on a worker thread and posts to mHandler, which
 * gives the bitmap to the CardImage set through setComponentControl, so that call must come first.
 * The touch listener installed there sends show or hide messages to a tool handler, depending on
 * how far a touch moved.
 */
package com.zenvetia.snap2pdf.imageoperation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvetia.snap2pdf.R;

import java.io.File;
import java.util.ArrayList;

public class CardImage extends RelativeLayout {
	/**
	 * Pixel distance from touch-down, on either axis, at which a touch counts as a drag and the
	 * tools are hidden.
	 */
	private static final int MAX_DISTANCE = 50;
	private	int mLastXTouchPos = 0;
	private	int mLastYTouchPos = 0;
	/**
	 * 0 means no gesture, 1 a one-finger pan, 2 a pinch.
	 */
	private	int mTouchMode = 0;
	private int nNumberPoints = 0;
	/**
	 * True while zoomed in; while it is set, touch-down asks the parent not to intercept.
	 */
	private boolean mIsScale = false;
	private boolean mCanDoubleClick = true;
	private boolean mIsZoomIn = false;
	private float mOldDist = 0.0f;
	private float mNewDist = 0.0f;

	/**
	 * Zoom factor held in mZoomMatrix. Pinch keeps it within 1 to 4; double tap toggles it between
	 * 1 and 4.
	 */
	private float mScale = 1.0f;
	/**
	 * Margins left by the last setBaseMatrix fit; getOffsetX and getOffsetY report them.
	 */
	private float mOffsetDeltaY = 0.0f;
	private float mOffsetDeltaX = 0.0f;
	/**
	 * Time of the last single touch-down in milliseconds, or -1 before any touch. A second down
	 * within 250 ms counts as a double tap.
	 */
	public long mLastTouchTime = -1;
	private Bitmap mBitmap = null;
	private Bitmap mAnimationBitmap = null;
	private	Matrix mBaseMatrix = new Matrix();
	private	Matrix mOffsetMatrix = new Matrix();
	private	Matrix mDisplayMatrix = new Matrix();
	private	Matrix mZoomMatrix = new Matrix();
	private	Paint mPaint = new Paint();	
	private PointF mTouchStart = new PointF();
	private PointF mMidStart = new PointF();

	private Handler m_ShowHideToolHandler = null;
	private GestureDetector mDetector = new GestureDetector(new MyGestureDetector());
	private CardImage mCardImage = null;
	/**
	 * Passes the decoded bitmap from the worker thread to mHandler.
	 */
	private Bitmap mCardBitmap = null;
	/**
	 * Set while a load runs, so further loadBusinessCard calls are ignored; mHandler clears it.
	 */
	private boolean mIsLoading = false;
	/**
	 * True from touch-down until the finger moves MAX_DISTANCE; it decides whether touch-up shows
	 * the tools.
	 */
	private boolean mIsShowActionBar = true;
	private int mStartX = 0;    // 點擊的 初始點 位置
	private int mStartY = 0;

	public CardImage ( Context context, AttributeSet attrs ) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.TRANSPARENT);
		    
	    if ( mBitmap == null ) return;
	    mPaint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG|Paint.FILTER_BITMAP_FLAG);

	    // Runs before the draw so the matrix used below already has the clamping translation
	    // applied.
	    centerImage(true, true);

	    if ( !mBitmap.isRecycled() ) {
		    canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);	    	
	    }
	}
	
	public void setDoubleClick(boolean canDoubleClick) {
		mCanDoubleClick = canDoubleClick;
	}

	/**
	 * Always consumes the event and invalidates. Without a bitmap the event is consumed but has no
	 * effect.
	 */
	@Override
	public boolean onTouchEvent ( MotionEvent event ) {
		if ( this.mBitmap != null ) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			
	    	switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
		        case MotionEvent.ACTION_DOWN : {
					nNumberPoints = 1;


					mLastXTouchPos = x;
					mLastYTouchPos = y;
					mOldDist = CommonUtility.getSpacing(event);

					mTouchStart.set(event.getX(), event.getY());
					mTouchMode = 1;

					if (mIsScale)
						getParent().requestDisallowInterceptTouchEvent(true);
					else
						getParent().requestDisallowInterceptTouchEvent(false);

					// double click
					long now = System.currentTimeMillis();
					// A double tap toggles between 1x and 4x around the tap point. mLastTouchTime
					// is not updated on this path, so a third down within 250 ms of the first tap
					// toggles again.
					if(mLastTouchTime != -1 && now - mLastTouchTime < 250){
						if (mScale >= 4.0f) {
							mScale = 1.0f;
							mIsScale = false;
						} else {
							mScale = 4.0f;
							mIsScale = true;
						}
						mZoomMatrix.reset();
						// The zoom matrix is replaced, not accumulated, so the new pivot is the
						// tap point.
						mZoomMatrix.postScale(mScale, mScale, x, y);
						invalidate();
					} else {
						mLastTouchTime = now;
					}



					break;
		        }
		        case MotionEvent.ACTION_MOVE : {
					if (nNumberPoints == 2) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					if (mTouchMode == 1) {
						int isOffSetX = 0;
						int isOffSetY = 0;
						// A stored x of 0 is treated as having no previous position, so no offset
						// is applied.
						if ( mLastXTouchPos != 0 ) {
							isOffSetX = x - mLastXTouchPos;
							isOffSetY = y - mLastYTouchPos;
						}
						mLastXTouchPos = x;
						mLastYTouchPos = y;
						if (isOffSetX != 0 || isOffSetY != 0) {
							RectF matrixRectF = new  RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
							Matrix m = getImageViewMatrix();
							if ( m != null ) {
								m.mapRect(matrixRectF);
							}

							// Pans only when the mapped image is larger than the view on some
							// axis. Otherwise centerImage would undo the pan at the next draw.
							if (matrixRectF.width() > getWidth() || matrixRectF.height() > getHeight()) {
								mOffsetMatrix.postTranslate(isOffSetX, isOffSetY);
							}
						}

					} else if (mTouchMode == 2) {
						mNewDist = CommonUtility.getSpacing(event);
						// Scale changes only when the finger spacing has moved by more than 10 px.
						// Storing mOldDist makes each step multiply on top of the last; for
						// example, a spacing going from 200 to 300 at scale 1 gives 1.5, which is
						// then clamped to the range 1 to 4. The pivot stays at the midpoint
						// recorded when the second finger went down.
						float dist = Math.abs(mNewDist - mOldDist);
						if (mNewDist > 10f && dist > 10) {
							mIsScale = true;
							mScale = mScale * (mNewDist / mOldDist);
							if (mScale > 4.0f) {
								mScale = 4.0f;
								mIsScale = true;
							}
							if (mScale < 1.0f) {
								mScale = 1.0f;
								mIsScale = false;
							}
							mZoomMatrix.reset();
							mZoomMatrix.postScale(mScale, mScale, mMidStart.x, mMidStart.y);
							mOldDist = mNewDist;
							
						}
					}
		            break;
		        }
		        case MotionEvent.ACTION_UP : {
					getParent().requestDisallowInterceptTouchEvent(false);
					nNumberPoints = 0;
		            break;
		        }
		        case MotionEvent.ACTION_POINTER_DOWN : {
					nNumberPoints++;
					// Measures the first two pointers. Pinch mode starts only if they are more
					// than 10 px apart.
					mOldDist = CommonUtility.getSpacing(event);
					CommonUtility.getMidPoint(mMidStart,event);
					if (mOldDist > 10f) {
						mTouchMode = 2;
					}

		            break;
		        }
		    	case MotionEvent.ACTION_POINTER_UP: {
					// Returning to mode 0 stops the remaining finger from panning until a new
					// touch-down.
					mTouchMode = 0;
					nNumberPoints--;
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
		    	}
	    	}
		}
		invalidate();
		return true;
	}
	
	/**
	 * True only at the maximum zoom of 4.
	 */
	public boolean isScale() {
		return mScale >= 4.0f;
	}
	
	/**
	 * Changes only the factor: mZoomMatrix and mIsScale keep their values, so the image on screen
	 * does not change yet.
	 */
	public void resetScale() {
		mScale = 1.0f;

	}
    
	public void resetImage() {
		mScale = 1.0f;
		
		mBaseMatrix.reset();
		mOffsetMatrix.reset();
		mZoomMatrix.reset();
		// Rebuilds the fit from the current view size.
		setBaseMatrix(mBitmap, mBaseMatrix);
		invalidate();
	}
	
    public void setZoomIn(boolean isZoomIn) {
    	mIsZoomIn = isZoomIn;
    }
	
	public void resetCardImage(Bitmap bitmap) {
		if ( bitmap != null ) {
			if ( this.mBitmap != bitmap ) {
				// Recycles the old bitmap when it is replaced, so callers must not use it
				// afterwards.
				if ( this.mBitmap != null && this.mBitmap.isRecycled() == false ) {
					this.mBitmap.recycle();
					this.mBitmap = null;
				}
				this.mBitmap = bitmap;				
			}
			mBaseMatrix.reset();
			mOffsetMatrix.reset();
			mZoomMatrix.reset();
			setBaseMatrix(bitmap, mBaseMatrix);
			// When zoom-in mode is set, applies one 2x step on top of the fresh fit.
			if (mIsZoomIn) {
				setZoomIn();
			} else {
				invalidate();
			}
		}		
	}
			
	public void clear() {
		if ( mAnimationBitmap != null ) {
			mAnimationBitmap.recycle();
			mAnimationBitmap = null;
		}
		if ( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * Does not recycle the previous bitmap or reset mZoomMatrix. A null bitmap keeps the current
	 * one but resets the base matrix to identity, so it is drawn at its native size.
	 */
	public void setCardImage(Bitmap bitmap) {
		if ( bitmap != null ) {
			if ( mBitmap != bitmap ) {
				mBitmap = bitmap;
			}
			setBaseMatrix(bitmap, mBaseMatrix);
			mOffsetMatrix.reset();
			if (mIsZoomIn) {
				setZoomIn();
			} else {
				invalidate();
			}
		} else {
			mBaseMatrix.reset();
			invalidate();
		}
	}
		
	public boolean setZoomIn() {
		if (mBitmap != null) {
			// Scales the offset matrix around the view center. Repeated calls compound: two calls
			// give 4x.
			mOffsetMatrix.postScale(2.0f, 2.0f, getWidth() / 2f, getHeight() / 2f);
			invalidate();
			return true;
		}
		return false;
	}
	
	public boolean setZoomOut() {
		if (mBitmap != null) {
			mOffsetMatrix.postScale(0.5f, 0.5f, getWidth() / 2f, getHeight() / 2f);
			invalidate();
			return true;
		}
        return false;
  	}
	
	/**
	 * Fits the whole bitmap inside the view. For example, a 1080x1920 view and a 2160x1440 bitmap
	 * give scale min(0.5, 1.33) = 0.5, a 1080x720 image, deltaX 0 and deltaY 600. Before layout
	 * the view size is 0, so the scale is 0.
	 */
	private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
	    if(bitmap == null ) {
	    	return;
	    }
	    
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Fit the whole bitmap into the view and center it
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        float deltaX = (viewWidth - bitmap.getWidth() * scale) / 2.0F;
        float deltaY = (viewHeight - bitmap.getHeight() * scale) / 2.0F;
        mOffsetDeltaY = deltaY;
        mOffsetDeltaX = deltaX;

        matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(deltaX, deltaY);
	}
    /**
     * Maps the bitmap through the full matrix. On each axis where it is smaller than the view it
     * is centered; otherwise it is moved so no gap shows at an edge. For example, with view width
     * 1000, image width 800 and left 50, deltaX = 100 - 50 = 50. With image width 1500 and left
     * 20, deltaX = -20.
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
    	if(mBitmap != null ) {
    		float deltaX = 0f;
    	    float deltaY = 0f;
    	    
    	    float width = mBitmap.getWidth();
    	    float height =  mBitmap.getHeight();
    	    
    		RectF matrixRectF = new  RectF(
    	    	0, 0, width, height
    	    );
            
    		Matrix m = getImageViewMatrix();
    		m.mapRect(matrixRectF);

			if (mIsScale) {
				// When zoomed and an image edge lies exactly on the matching view edge (float
				// equality), the parent may intercept again.
				if (matrixRectF.right == getWidth() || matrixRectF.left == 0) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

    		width = matrixRectF.width();
            height = matrixRectF.height();

            if (horizontal) {
                int viewWidth = getWidth();
                if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2 - matrixRectF.left;
                } else if (matrixRectF.left > 0) {
                    deltaX = -matrixRectF.left;
                } else if (matrixRectF.right < viewWidth) {
                    deltaX = viewWidth - matrixRectF.right;
                }
            }

            if (vertical) {
                int viewHeight = getHeight();
                if (height < viewHeight) {
                    deltaY = (viewHeight - height) / 2 - matrixRectF.top;
                } else if (matrixRectF.top > 0) {
                    deltaY = -matrixRectF.top;
                } else if (matrixRectF.bottom < viewHeight) {
                    deltaY = getHeight() - matrixRectF.bottom;
                }
            }

            this.mOffsetMatrix.postTranslate(deltaX, deltaY);
    	}
    }
    
    protected Matrix getImageViewMatrix() {
        // The order is base, then zoom, then offset. The same mDisplayMatrix is reused on every
        // call, so callers must not keep it.
        mDisplayMatrix.set(mBaseMatrix);
    	mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }
    
    public int getOffsetX() {
    	return (int) Math.abs(mOffsetDeltaX);
    }
    
    public int getOffsetY() {
    	return (int) Math.abs(mOffsetDeltaY);
    }

    public int getMatrixHeight() {
    	// Uses only mScale and the raw bitmap size, leaving out the fit scale and offset zooms. It
    	// needs a bitmap to be set.
    	return (int) (mScale*mBitmap.getHeight()); 
    }

    public int getMatrixWidth() {
    	return (int) (mScale*mBitmap.getWidth());
    }
    
    public void gc() {
    	try {
    		if ( mBitmap != null ) {
    			if ( mBitmap.isRecycled() == false ) {
                	mBitmap.recycle();
                	mBitmap = null;
            	}
    		}
    		mBitmap = null;
    	} catch ( Exception e ) {
    		
    	}
    	
    	
    }

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    private static final int MIN_DISTANCE = 100;
	    private static final int MIN_VELOCITY = 1000;
	    
	    public MyGestureDetector ( ) {
	        super();
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	if (mCardImage.isScale()) {
	    		return super.onFling(e1, e2, velocityX, velocityY);
	    	}
	        if (Math.abs(velocityX) > MIN_VELOCITY) {
	        	if (e1.getX() - e2.getX() > MIN_DISTANCE) {
	        		if (e2.getX() < MIN_DISTANCE) {
	        		}
	             } else if (e2.getX() - e1.getX() > MIN_DISTANCE) {
	            	 if (e1.getX() < MIN_DISTANCE) {
	            		 
	            	 }
	             }
	        }
	        return super.onFling(e1, e2, velocityX, velocityY);
	    }
	}

	public void loadBusinessCard(final String aPath) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
	    Thread lTH = new Thread (new Runnable () {
	    	public void run () {
	    		try {
		    		// The list is filled on this worker thread while the UI thread may read it
		    		// elsewhere.
		    		mCardBitmap = loadBitmapFromFile(aPath);
					if ( m_PrevImageList != null && mCardBitmap != null ) {
						if ( m_PrevImageList.contains(mCardBitmap) == false ) {
							m_PrevImageList.add(mCardBitmap);
						}
					}
	    		} catch (Exception ex) {
	    			ex.printStackTrace();	    			 
	    		}
	    		// Posted even when decoding fails, so mIsLoading is always cleared.
	    		mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish).sendToTarget();
	    	}
	    });
	    lTH.start();
	}

	/**
	 * Created during construction with the no-argument constructor, so it runs on the looper of
	 * the thread that built the view. If mCardImage is null, the bitmap is not shown but loading
	 * still ends.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == R.id.udm_loadbusinesscard_finish ) {
				if ( mCardBitmap != null && mCardImage != null ) {
					mCardImage.resetScale();
					mCardImage.setCardImage(mCardBitmap);
				}
				mIsLoading = false;
			}
		}
	};

	/**
	 * List passed in by setComponentControl; each loaded bitmap is added at most once.
	 */
	private ArrayList<Bitmap> m_PrevImageList = null;


	/**
	 * The listener records the start point on down. A move or up whose larger axis distance
	 * reaches MAX_DISTANCE hides the tools; an up from a single pointer that stays under it shows
	 * them. For example, down at (100,100) and up at (130,140) gives max 40, so the tools are
	 * shown. It returns false, so onTouchEvent still runs. This overload leaves any tool handler
	 * set earlier in place.
	 */
	public void setComponentControl(final CardImage anImage)
	{
		mCardImage = anImage;
		if(mCardImage != null){
			mCardImage.requestFocus();
			mCardImage.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction() == MotionEvent.ACTION_UP){
						if(mIsShowActionBar){

							int x = (int) event.getX();
							int y = (int) event.getY();

							if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
								runShowHideToolHandler(false);
								mIsShowActionBar = false;
							}
							else{
								if (event.getPointerCount() == 1) {
									runShowHideToolHandler(true);
								}
							}

						}

					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE){
						int x = (int) event.getX();
						int y = (int) event.getY();

						if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
							runShowHideToolHandler(false);
							mIsShowActionBar = false;
						}

					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						mIsShowActionBar = true;
						mStartX = (int) event.getX();
						mStartY = (int) event.getY();

					}

					return false;
				}

			});
		}
	}


	/**
	 * Same listener as the other overloads; also stores the tool handler and the shared list
	 * filled by loadBusinessCard.
	 */
	public void setComponentControl(final ArrayList<Bitmap> aList, final CardImage anImage2, final Handler aToolHandler)
	{

		m_ShowHideToolHandler = aToolHandler;
		mCardImage = anImage2;
		m_PrevImageList = aList;

		if(mCardImage != null){
			mCardImage.requestFocus();

			mCardImage.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {

	    				if(event.getAction() == MotionEvent.ACTION_UP){
	    					if(mIsShowActionBar){

	    						int x = (int) event.getX();
	    						int y = (int) event.getY();

	    						if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
	    							runShowHideToolHandler(false);
	    							mIsShowActionBar = false;
	    						}
								else{
									if (event.getPointerCount() == 1) {
										runShowHideToolHandler(true);
									}
								}

	    					}

	    				}
	    				else if(event.getAction() == MotionEvent.ACTION_MOVE){
	    					int x = (int) event.getX();
    						int y = (int) event.getY();

    						if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
    							runShowHideToolHandler(false);
    							mIsShowActionBar = false;
    						}

	    				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
	    					mIsShowActionBar = true;
	    					mStartX = (int) event.getX();
    						mStartY = (int) event.getY();

	    				}

					return false;
				}

			});
		}
	}


	/**
	 * Same listener; sets the tool handler but leaves m_PrevImageList as it is.
	 */
	public void setComponentControl(final CardImage anImage, final Handler aToolHandler)
	{

		m_ShowHideToolHandler = aToolHandler;
		mCardImage = anImage;

		if(mCardImage != null){
			mCardImage.requestFocus();

			mCardImage.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {

	    				if(event.getAction() == MotionEvent.ACTION_UP){
	    					if(mIsShowActionBar){

	    						int x = (int) event.getX();
	    						int y = (int) event.getY();

	    						if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
	    							runShowHideToolHandler(false);
	    							mIsShowActionBar = false;
	    						}
								else{
									if (event.getPointerCount() == 1) {
										runShowHideToolHandler(true);
									}
								}

	    					}

	    				}
	    				else if(event.getAction() == MotionEvent.ACTION_MOVE){
	    					int x = (int) event.getX();
    						int y = (int) event.getY();

    						if(Math.max(Math.abs(x-mStartX), Math.abs(y-mStartY)) >= MAX_DISTANCE){
    							runShowHideToolHandler(false);
    							mIsShowActionBar = false;
    						}

	    				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
	    					mIsShowActionBar = true;
	    					mStartX = (int) event.getX();
    						mStartY = (int) event.getY();

	    				}

					return false;
				}

			});
		}
	}


	// Asks the tool handler to show (1) or hide (0) the tool menu
	private void runShowHideToolHandler(boolean aIsShow)
	{
		// Does nothing until a tool handler has been supplied.
		if(m_ShowHideToolHandler != null){
			final Message tmpMessage = new Message();
			if(aIsShow){
				tmpMessage.what = 1;
			}else{
				tmpMessage.what = 0;
			}
			m_ShowHideToolHandler.sendMessage(tmpMessage);
		}
	}

	/**
	 * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size chosen
	 * for the screen, in RGB_565 at 2 bytes per pixel. Returns null if the file is missing or
	 * decoding throws, including OutOfMemoryError.
	 */
	private Bitmap loadBitmapFromFile(String aPath)
	{
		Bitmap tmpBitmap = null;
		File localFile = new File(aPath);

		if(localFile.exists()){
			try
			{
				BitmapFactory.Options tmpBitmapFactoryOptions = new BitmapFactory.Options();
				tmpBitmapFactoryOptions.inJustDecodeBounds = true; // 不需要Bitmap，只需取得它的長寬
				tmpBitmap = android.graphics.BitmapFactory.decodeFile(aPath, tmpBitmapFactoryOptions);

				tmpBitmapFactoryOptions.inSampleSize = get2Square(getScale(tmpBitmapFactoryOptions, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));

				tmpBitmapFactoryOptions.inJustDecodeBounds = false; // 設定需要Bitmap
				tmpBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

				tmpBitmap = BitmapFactory.decodeFile(aPath, tmpBitmapFactoryOptions); // 產生Scale後的實際大小
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return tmpBitmap;
	}


	/**
	 * Compares long side with long side and short with short, so orientation does not matter, then
	 * takes the larger ceiling ratio. For example, a 4000x3000 image on a 1080x1920 screen gives
	 * ceil(2.08) = 3 and ceil(2.78) = 3, so the result is 3.
	 */
	private int getScale(BitmapFactory.Options bmpFac, int aFrameWidth, int aFrameHeight)
	{
		int reqWidth = aFrameWidth, reqHeight = aFrameHeight;
		// Raw height and width of image
		final int originalWidth = bmpFac.outWidth;
		final int originalHeight = bmpFac.outHeight;
		int inSampleSize = 1;

		final int widthRatio = (int) Math.ceil((float) Math.max(originalWidth, originalHeight) / (float) Math.max(reqWidth, reqHeight));
		final int heightRatio = (int) Math.ceil((float) Math.min(originalWidth, originalHeight) / (float) Math.min(reqWidth, reqHeight));
		// Choose the largest ratio as inSampleSize value, so that the
		// decoded image fits within the requested size.
		inSampleSize = Math.max(widthRatio, heightRatio);

		return inSampleSize;
	}

	/**
	 * Finds the first power of two, starting at 2, that is at least the input, then returns half
	 * of it. So 3 and 4 give 2, 5 gives 4, and 0, 1, 2 or a negative input gives 1. With 3, a
	 * 4000x3000 image decodes at 2000x1500.
	 */
	private int get2Square(int aNumber)
	{
		int tmp2Square = 0;
		double tmpRes = 1;
		int tmpIdx = 1;

		if (aNumber >= 0)
		{
			tmp2Square = (int) Math.pow(2, tmpIdx);
			while (tmp2Square < aNumber)
			{
				tmpIdx++;
				tmp2Square = (int) Math.pow(2, tmpIdx);
			}
			tmpRes = Math.pow(2, tmpIdx - 1);
		}

		return (int) tmpRes;
	}

}
