/*
 * Shows one image file fitted inside the view, centred and turned in 90-degree steps. The bitmap
 * is loaded lazily from mPath and drawn with a display matrix built as base, then zoom, then
 * offset. The zoom scales the image to fit the view while keeping its aspect ratio, and the offset
 * rotates it about the view centre and then adds the translation that centerImage computes.
 * onDraw, getImageLocation and mapPoint each rebuild the zoom and offset matrices the same way
 * from the current size and angle, so location and point mapping agree with what is drawn. Bitmap
 * lifetime is handled through resetBitmap, reLoadImage and uninit, each of which recycles the old
 * bitmap.
 */
package com.zenvetia.snap2pdf.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.utility.PPUtility;

public class PhotoView extends View {

    /**
     * Static, so they hold the size of the bitmap last loaded by onDraw in any instance.
     */
    public static int picWidth = 0;
    public static int picHeight = 0;

    /**
     * Nothing in this class modifies the base matrix, so it stays the identity here.
     */
    private Matrix mBaseMatrix = new Matrix();// base matrix
    private Matrix mOffsetMatrix = new Matrix();//  offset matrix for rotate and centering
    private Matrix mDisplayMatrix = new Matrix();//    display matrix for drawbitmap, universe matrix
    private Matrix mTempMatrix = new Matrix();
    private Matrix mZoomMatrix = new Matrix();

    private Bitmap mBitmap = null;
    /**
     * Starts at 0 and is changed only by the rotate methods and the resets, so it is always 0, 90,
     * 180 or 270.
     */
    private float mAngle = 0.0f;
    private String mPath = "";
    public PhotoView(Context context, String path) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.image_cut_line_background));
        mPath = path;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            // Loaded lazily on the first draw at sample size 1. A missing file draws nothing.
            mBitmap = PPUtility.loadBitmap(mPath, 1);
            if (mBitmap == null) {
                return;
            }
            picWidth = mBitmap.getWidth();
            picHeight = mBitmap.getHeight();
        }
        // A view that has not been laid out yet would give a zero scale, so nothing is drawn.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (mBitmap.isRecycled()) {
            return;
        }
        float offsetX = getWidth() / 2;
        float offsetY = getHeight() / 2;
        float scale;
        // At 0 or 180 degrees the image keeps its orientation; the smaller of the two ratios wins,
        // so the whole image fits. A 3000x4000 bitmap in a 1080x1920 view gives 0.36 and 0.48, so
        // 0.36.
        if (mAngle == 0.0f || mAngle == 180.0f) {
            scale = (float) getWidth() / (float) mBitmap.getWidth();
            float tmp = (float) getHeight() / (float) mBitmap.getHeight();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            // Moving the centre to the origin, rotating, and moving it back turns the image about
            // the view centre.
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            // Must come after the zoom and offset are set, because centerImage measures the image
            // through the current display matrix and adds its correction to the offset.
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
        } else {
            // At 90 or 270 degrees the bitmap's width and height swap on screen, so each view side
            // is divided by the opposite bitmap side: the same 3000x4000 bitmap gives 1080/4000 =
            // 0.27 and 1920/3000 = 0.64, so 0.27.
            scale = (float) getWidth() / (float) mBitmap.getHeight();
            float tmp = (float) getHeight() / (float) mBitmap.getWidth();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, getImageViewMatrix(), null);
        }
    }

    /**
     * Maps the image rectangle through the current matrix and works out the shift that centres it
     * along each chosen axis. An image narrower than the view is centred, e.g. width 800 at left
     * 500 in a 1080 view gives deltaX 140 - 500 = -360. A wider image is only pulled in until no
     * gap shows at an edge.
     */
    protected void centerImage(boolean horizontal, boolean vertical, float imageWidth, float imageHeight) {
        float deltaX = 0, deltaY = 0;
        float dst_left = 0 ;
        float dst_top = 0 ;
        RectF rect = new RectF(dst_left, dst_top, imageWidth + dst_left, imageHeight + dst_top);
        final Matrix m = getImageViewMatrix();

        m.mapRect(rect);

        // When the image touches the right or left edge, the parent is allowed to intercept touch
        // events again.
        if (rect.right == getWidth() || rect.left == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        float height = rect.height();
        float width = rect.width();

        if (horizontal) {
            final int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        if (vertical) {
            final int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        // The shift goes into the offset matrix, so the next getImageViewMatrix call includes it.
        mOffsetMatrix.postTranslate(deltaX, deltaY);

    }

    /**
     * Get image current location in this view.
     * @return RectF
     */
    public RectF getImageLocation() {
        float offsetX;
        float offsetY;
        float scale;
        if (mBitmap == null) {
            // Loads lazily, as onDraw does; if the file cannot be loaded or the bitmap was
            // recycled, null is returned.
            mBitmap = PPUtility.loadBitmap(mPath, 1);
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }

        offsetX = getWidth() / 2;
        offsetY = getHeight() / 2;
        if (mAngle == 0.0f || mAngle == 180.0f) {
            scale = (float) getWidth() / (float) mBitmap.getWidth();
            float tmp = (float) getHeight() / (float) mBitmap.getHeight();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            scale = (float) getWidth() / (float) mBitmap.getHeight();
            float tmp = (float) getHeight() / (float) mBitmap.getWidth();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
        }

        RectF imageLocation = new RectF();
        // Refreshes mDisplayMatrix from the newly built zoom and offset before the corners are
        // mapped.
        getImageViewMatrix();
        // Maps two opposite corners of the bitmap into view coordinates; with 90-degree steps they
        // fix the on-screen bounds.
        float[] pt = {0, 0};
        mDisplayMatrix.mapPoints(pt);
        Log.d("getImageViewMatrix top:",  pt[1]+"");
        float[] pt1 = {0, 0};
        pt1[0] = mBitmap.getWidth();
        pt1[1] = mBitmap.getHeight();
        mDisplayMatrix.mapPoints(pt1);
        Log.d("getImageViewMatrix right:", pt1[0]+"");
        Log.d("getImageViewMatrix bottom:",  pt1[1]+"");

        float left = pt[0];
        float top = pt[1];
        float right = pt1[0];
        float bottom = pt1[1];

        // Rotation can put the mapped origin to the right of or below the far corner, e.g. at 180
        // degrees, so the values are swapped to keep left no greater than right and top no greater
        // than bottom.
        if (left > right) {
            float tmp1 = left;
            left = right;
            right = tmp1;
        }

        if (top > bottom) {
            float tmp2 = top;
            top = bottom;
            bottom = tmp2;
        }

        imageLocation.set(left, top, right, bottom);

        return imageLocation;
    }

    /**
     * get the matrix that set for draw bitmap , include base matrix, zoom matrix, offset matrix
     */
    public Matrix getImageViewMatrix() {
        // Writes into the shared mDisplayMatrix and returns it, so the result changes on the next
        // call.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    /**
     * get Virtua View Matrix
     */
    public Matrix getVirtuaViewMatrix() {
        float offsetX = getWidth() / 2;
        float offsetY = getHeight() / 2;
        Matrix matrix = new Matrix();
        if (mAngle != 0.0f) {
            matrix.reset();
            matrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            matrix.postRotate(-mAngle);
            matrix.postTranslate(offsetX, offsetY);
        }
        mTempMatrix.set(mBaseMatrix);
        mTempMatrix.postConcat(mZoomMatrix);
        mTempMatrix.postConcat(mOffsetMatrix);
        return mTempMatrix;
    }

    public void rightRotate() {
        // A step past 270 wraps to 0, which keeps the angle one of the four values onDraw checks.
        mAngle += 90;
        if (mAngle >= 360) {
            mAngle = 0;
        }
        invalidate();
    }

    public void leftRotate() {
        // Stepping below 0 wraps to 270.
        mAngle -= 90;
        if (mAngle < 0) {
            mAngle = 270;
        }
        invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    public Bitmap getBitmap() {
        // May still return null when the file cannot be loaded.
        if (mBitmap == null) {
            mBitmap = PPUtility.loadBitmap(mPath, 1);
        }
        return mBitmap;
    }

    private Bitmap decodeResourceToBitmap(Context context, int id, int sampleSize) {

        try {
            System.gc();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel; a sample size of 2 decodes at half width and half
            // height. Memory errors return null instead of throwing.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(context.getResources(), id, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public  void resetBitmap(Bitmap bitmap) {
        // The angle is reset and the old bitmap is recycled before the new one, which this view
        // then owns, is shown.
        mAngle = 0.0f;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        invalidate();
    }

    public void uninit() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Clearing the field makes the next draw reload from mPath.
        mBitmap = null;
    }

    public void reLoadImage(String path) {
        // Recycles and drops the current bitmap so the next onDraw loads the new path at angle 0.
        mPath = path;
        mAngle = 0.0f;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        invalidate();
    }

    /**
     * Maps the given points, laid out as x,y pairs, with the matrix
     * used to draw the image.
     * @param pts
     */
    public void mapPoint(float[] pts) {
        if (mBitmap == null) {
            mBitmap = PPUtility.loadBitmap(mPath, 1);
        }
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        float offsetX = getWidth() / 2;
        float offsetY = getHeight() / 2;
        float scale;
        if (mAngle == 0.0f || mAngle == 180.0f) {
            scale = (float) getWidth() / (float) mBitmap.getWidth();
            float tmp = (float) getHeight() / (float) mBitmap.getHeight();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            scale = (float) getWidth() / (float) mBitmap.getHeight();
            float tmp = (float) getHeight() / (float) mBitmap.getWidth();
            if (scale > tmp) {
                scale = tmp;
            }
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(offsetX, offsetY);
            centerImage(true, true, mBitmap.getWidth(), mBitmap.getHeight());
        }

        getImageViewMatrix();
        mDisplayMatrix.mapPoints(pts);
    }
}
