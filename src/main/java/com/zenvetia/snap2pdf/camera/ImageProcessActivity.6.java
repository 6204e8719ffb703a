package com.zenvetia.snap2pdf.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;

import java.io.File;
import java.util.ArrayList;

public class ImageProcessActivity extends Activity {
    private static final int EVENTTYPE_NONE = 0;

    private static final int EVENTTYPE_ZOOM = 2;

    private static final int EVENTTYPE_DRAG = 1;

    private int mTouchMode = EVENTTYPE_NONE;

    private int mNumberPoints;

    private float mOldDist;

    private PointF mMidStart = new PointF();

    private PointF mTouchStart = new PointF();

    private Point mPrevTouch = new Point();

    private int mZoomLayoutWidth;

    private int mZoomLayoutHeight;

    private int mLastXTouchPos;

    private int mLastYTouchPos;

    /**
     * -1 means no earlier tap, so the first down can never count as a double tap.
     */
    private long mLastTouchTime = -1;

    private Matrix mInverse = new Matrix();

    private float[] mTempXY = new float[2];

    private PointF mXYPoint = new PointF();

    private int mWhoCall;

    private static final int AUTO_PROCESS = 1;

    private static final int FROM_Preview = 2;

    private boolean mIsAdjustQuality = false; // 是否調整品質

    private boolean mHasClipImage = false; // 是否有將圖剪裁過

    private PhotoInfo mPhotoInfo;

    private ZoomLayout mZoomLayout;

    private PhotoView mPtv;

    private LinearLayout mImageRotateView;

    private CornerView mCornerView;

    private ProgressDialog mImageProcessDialog;

    private ImageEditTask.IPType mIPTyp;

    private int mImagePreviewPosition;

    private ArrayList<String> mPageId;
    
    private int mUserSelectPosition;

    private int[] mCoreRect;

    private Handler mImageProcessActivityHandler;

    private boolean mIsHitCorner = false; // 是否有點到角落

    private boolean misCutView = false;

    private RectF mValidRegion = new RectF();

    private String mNoteID = null;

    /**
     * Passed unchanged to every ImageEditTask started here.
     */
    private int mJpgQulity = 50;

    /**
     * 顯示/隱藏 裁剪框
     */
    private void showClipCorner(boolean isShow) {
        // mCoreRect holds four corners as x,y pairs (8 ints) in original-image coordinates. They
        // are mapped to view coordinates before display. Nothing changes while the image location
        // is unknown.
        if (isShow) {
            RectF imageRectF = mPtv.getImageLocation();
            if (imageRectF != null) {
                float[] cornerBuf = new float[8];
                for (int each = 0; each < 8; each++) {
                    cornerBuf[each] = mCoreRect[each];
                }
                mPtv.mapPoint(cornerBuf);
                mCornerView.setCornerRect(cornerBuf);
                mValidRegion.set(imageRectF);
                mCornerView.setValidRegion(imageRectF);
                mCornerView.setVisibility(View.VISIBLE);
            }
        } else {
            mCornerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 取得相對於原圖的座標點
     */
    public void getRectCoor() {
        float[] imageRect = new float[8];
        // During a quality adjustment the previously recorded clip rectangle is reused and the
        // flag is cleared. Otherwise the on-screen corners are mapped back through the inverted
        // view matrix. The inversion must happen before the mapping.
        if (!mIsAdjustQuality) {
            mHasClipImage = true;
            /* 取得使用者設定的區域坐標 */
            mCornerView.getCornerRect(imageRect);
            mInverse.reset();
            /* 算出回推點的Matrix */
            mPtv.getImageViewMatrix().invert(mInverse);
            /* 把座標回推到原圖的座標系上 */
            mInverse.mapPoints(imageRect);
            Global.mRecordClipRectF = imageRect;
        } else {
            ImageEditTask.mDocOrBookCut = Global.mWhatClipType;
            imageRect = Global.mRecordClipRectF;
            mIsAdjustQuality = false;
        }
        // mImageProcessDialog is created by CopyFilesAsyncTask, so that task must have run before
        // this method.
        mImageProcessDialog.show();
        mIPTyp = ImageEditTask.IPType.CLIP;

        // AUTO_PROCESS names the temp file after the previewed page, FROM_Preview after the last
        // page. The PhotoInfo is built only once and then reused.
        switch (mWhoCall) {
            case AUTO_PROCESS:
                /* 建立指向暫存Image的PhotoInfo */
                if (mPhotoInfo == null) {
                    mPhotoInfo = new PhotoInfo(Global.mDirectory + "/"
                            + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process");
                }
                break;
            case FROM_Preview:
                /* 建立指向暫存Image的PhotoInfo */
                if (mPhotoInfo == null) {
                    mPhotoInfo = new PhotoInfo(Global.mDirectory + "/"
                            + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process");
                }
                break;
            default:
                break;
        }

        // Values 0 and 3 both give color 0. Any other value leaves color unchanged.
        switch (Global.mWhichShow) {
            case 0:
                mPhotoInfo.color = 0;
                break;
            case 1:
                mPhotoInfo.color = 1;
                break;
            case 2:
                mPhotoInfo.color = 2;
                break;
            case 3:
                mPhotoInfo.color = 0;
                break;
        }

        /* 用那一個Thread去做 */
        new ImageEditTask(this, mIPTyp, mPhotoInfo, imageRect, mImageProcessActivityHandler,
                mJpgQulity).execute();
    }

    /**
     * 放大縮小移動畫面
     */
    private void setZoomLayoutOnTouch() {
        mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer index, so secondary-finger downs and ups match the
                // POINTER cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mNumberPoints = 1;
                        zoomAndDragDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
                        break;
                    case MotionEvent.ACTION_UP:
                        zoomAndDragUP(MotionEvent.ACTION_UP);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mOldDist = getSpacing(event);
                        getMidPoint(mMidStart, event);
                        // Zoom mode needs fingers over 10 px apart, which keeps the divisor used
                        // in the pinch ratio well above zero.
                        if (mOldDist > 10f) {
                            mTouchMode = EVENTTYPE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        zoomAndDragMove(event);
                }
                mZoomLayout.invalidate();
                // Consuming every event keeps MOVE and UP events coming to this listener.
                return true;
            }
        });
    }

    /**
     * 取得實際的點
     */
    private void getRealPoint(MotionEvent event) {
        // The touch is mapped through the inverse display matrix and truncated to whole units. The
        // result lands in the shared mXYPoint, which each call overwrites.
        PointF dImgPnt;
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = event.getX();
        mTempXY[1] = event.getY();
        mInverse.mapPoints(mTempXY);
        dImgPnt = mXYPoint;
        dImgPnt.x = (int) mTempXY[0];
        dImgPnt.y = (int) mTempXY[1];
    }

    /**
     * 判斷要放大或拖曳
     */
    private void zoomAndDragDown(MotionEvent event) {
        /* 預設未點到角落 */
        mIsHitCorner = false;
        /* 取得實際的點 */
        getRealPoint(event);
        /* 該點有點到角落點 */
        if (mCornerView.getVisibility() == View.VISIBLE
                && mCornerView.isHitCorner(mXYPoint.x, mXYPoint.y)) {
            // A corner hit skips all pan, zoom and double-tap setup, so later moves only drag that
            // corner.
            mIsHitCorner = true;
        } else {
            mZoomLayoutWidth = mZoomLayout.getWidth();
            mZoomLayoutHeight = mZoomLayout.getHeight();
            int curXTouchPos = (int) event.getX();
            int curYTouchPos = (int) event.getY();
            mLastXTouchPos = curXTouchPos;
            mLastYTouchPos = curYTouchPos;
            mOldDist = getSpacing(event);
            mTouchStart.set(event.getX(), event.getY());
            mTouchMode = EVENTTYPE_DRAG;
            // While zoomed, the parent may not intercept, so pan gestures stay here. At base scale
            // the parent can take them.
            if (mZoomLayout.mIsScale) {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
            }
            long eventTime = System.currentTimeMillis();
            if (mLastTouchTime != -1) {
                long deltaTime = eventTime - mLastTouchTime;
                // Two downs within 250 ms toggle the zoom: any scale other than 1 returns to
                // mBaseScale, and a scale of 1 jumps to 4, centred on the layout. The time is
                // refreshed either way.
                if (deltaTime < 250) {
                    mZoomLayoutWidth = mZoomLayout.getWidth();
                    mZoomLayoutHeight = mZoomLayout.getHeight();
                    if (mZoomLayout.mScale != 1.f) {
                        mZoomLayout.mScale = mZoomLayout.mBaseScale;
                    } else {
                        mZoomLayout.mScale = 4.f;
                    }
                    mZoomLayout.mZoomMatrix.reset();
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
                            mZoomLayout.mScale,
                            mZoomLayoutWidth / 2,
                            mZoomLayoutHeight / 2);
                    mZoomLayout.invalidate();
                    mLastTouchTime = eventTime;
                } else {
                    mLastTouchTime = eventTime;
                }
            } else {
                mLastTouchTime = eventTime;
            }
        }
    }

    /**
     * 拖曳
     */
    private void zoomAndDragMove(MotionEvent event) {
        if (mIsHitCorner) {
            /* 取得實際的點 */
            getRealPoint(event);
            // Corner moves outside 0..width-1 by 0..height-1 are ignored, leaving the corner at
            // its last accepted spot.
            if (mXYPoint.x >= 0 && mXYPoint.y >= 0 && mXYPoint.x < mZoomLayout.getWidth() &&
                    mXYPoint.y < mZoomLayout.getHeight()) {
                mCornerView.moveCorner(mXYPoint.x, mXYPoint.y);
            }
        } else {
            int curXTouchPos = (int) event.getX();
            int curYTouchPos = (int) event.getY();
            if (mNumberPoints == 2) {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mTouchMode == EVENTTYPE_DRAG) {
                int deltaX, deltaY;
                // A stored X of 0 counts as "no previous sample", so the first move after a reset
                // produces no jump.
                if (mLastXTouchPos == 0) {
                    deltaX = deltaY = 0;
                } else {
                    deltaX = curXTouchPos - mLastXTouchPos;
                    deltaY = curYTouchPos - mLastYTouchPos;
                }
                mLastXTouchPos = curXTouchPos;
                mLastYTouchPos = curYTouchPos;

                if (deltaX != 0 || deltaY != 0) {
                    RectF bmpRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                    Matrix totalTransform = mZoomLayout.getImageViewMatrix();
                    if (totalTransform != null) {
                        totalTransform.mapRect(bmpRect);
                    }
                    // Panning is allowed only while the transformed layout rectangle is larger
                    // than the layout in either direction. At fit size nothing moves.
                    if (bmpRect.width() > mZoomLayoutWidth ||
                            bmpRect.height() > mZoomLayoutHeight) {
                        mZoomLayout.mOffsetMatrix.postTranslate(deltaX, deltaY);
                    }
                }
            } else if (mTouchMode == EVENTTYPE_ZOOM) {
                float newDist = getSpacing(event);
                float changeDist = Math.abs(newDist - mOldDist);
                // A pinch step applies only when the fingers are over 10 px apart and the spacing
                // moved by over 10 px. The scale changes additively by the spacing ratio: 200 to
                // 260 px gives ratio 1.3 and scale +0.3, while 200 to 140 px gives ratio 0.7 and
                // scale -0.3.
                if (newDist > 10f && changeDist > 10f) {
                    mZoomLayout.mIsScale = true;
                    float deltaScale = newDist / mOldDist;
                    if (deltaScale >= 1.0f)
                        mZoomLayout.mScale += (deltaScale - 1.0f);
                    else
                        mZoomLayout.mScale -= (1.0f - deltaScale);
                    if (mZoomLayout.mScale > 4.f) {
                        mZoomLayout.mScale = 4.f;
                        mZoomLayout.mIsScale = true;
                    }
                    mZoomLayout.mZoomMatrix.reset();
                    // Scale is clamped to the range mBaseScale to 4. At the lower bound the base
                    // X/Y scales are used and mIsScale is cleared. The pivot is the first pinch
                    // midpoint on X and the layout's vertical centre on Y.
                    if (mZoomLayout.mScale < mZoomLayout.mBaseScale) {
                        mZoomLayout.mScale = mZoomLayout.mBaseScale;
                        mZoomLayout.mIsScale = false;
                        mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mBaseScaleX,
                                mZoomLayout.mBaseScaleY,
                                mMidStart.x,
                                mZoomLayoutHeight / 2);
                    } else
                        mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
                                mZoomLayout.mScale,
                                mMidStart.x,
                                mZoomLayoutHeight / 2);
                    // The next pinch step is measured from this spacing, and the (0,0) midpoint
                    // marks "no previous midpoint", so a later two-finger pan starts without a
                    // jump.
                    mOldDist = newDist;
                    mPrevTouch.x = 0;
                    mPrevTouch.y = 0;
                } else // dragging, with thumb and index finger
                {
                    if (event.getPointerCount() == 2) {
                        // The sum is truncated to int before halving, so midpoints are whole
                        // pixels.
                        int NewX = (int) (event.getX(0) + event.getX(1)) / 2;
                        int NewY = (int) (event.getY(0) + event.getY(1)) / 2;
                        // The first two-finger sample only records the midpoint, so the view never
                        // jumps by the full distance from (0,0).
                        if (mPrevTouch.x != 0 || mPrevTouch.y != 0) {
                            int deltaX = NewX - mPrevTouch.x;
                            int deltaY = NewY - mPrevTouch.y;
                            if (deltaX != 0 || deltaY != 0) {
                                RectF bmpRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                                Matrix totalTransform = mZoomLayout.getImageViewMatrix();
                                if (totalTransform != null) {
                                    totalTransform.mapRect(bmpRect);
                                }
                                if (bmpRect.width() > mZoomLayoutWidth ||
                                        bmpRect.height() > mZoomLayoutHeight) {
                                    mZoomLayout.mOffsetMatrix.postTranslate(deltaX, deltaY);
                                }
                            }
                        }
                        mPrevTouch.x = NewX;
                        mPrevTouch.y = NewY;
                        // The spacing is kept current so that a later pinch step compares against
                        // the present finger distance, not the one from the gesture start.
                        mOldDist = getSpacing(event);
                    }
                }
            }
        }
    }

    /**
     * 拖曳重繪
     */
    private void zoomAndDragUP(int value) {
        switch (value) {
            case MotionEvent.ACTION_UP:
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                /* 觸碰點數為0 */
                mNumberPoints = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one finger of a pinch lifts, the remaining finger neither pans nor zooms
                // until the next down.
                mTouchMode = EVENTTYPE_NONE;
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // This runs on both kinds of up. It writes the dragged corners back into mCoreRect in
        // original-image coordinates, truncated to int.
        if (mIsHitCorner) {
            float[] updatedRectF = new float[8];
            /* 取得使用者設定的區域坐標 */
            mCornerView.getCornerRect(updatedRectF);
            mInverse.reset();
            /* 算出回推點的Matrix */
            mPtv.getImageViewMatrix().invert(mInverse);
            /* 把座標回推到原圖的座標系上 */
            mInverse.mapPoints(updatedRectF);
            for (int each = 0; each < 8; each++) {
                mCoreRect[each] = (int) updatedRectF[each];
            }
        }
    }

    /**
     * With one pointer this returns the touch's distance from the view origin, not zero. With
     * more, it uses only pointers 0 and 1: a 3 by 4 px offset gives 5.
     */
    public static float getSpacing(MotionEvent event) {
        float xDist = event.getX();
        float yDist = event.getY();
        if (event.getPointerCount() > 1) {
            xDist = event.getX(0) - event.getX(1);
            yDist = event.getY(0) - event.getY(1);
        }
        return (float) Math.sqrt(xDist * xDist + yDist * yDist);
    }

    /**
     * Requires at least two pointers. It is called only on a secondary-finger down.
     */
    public static void getMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key press while cropping only leaves crop mode and shows the rotate view again.
        if (misCutView) {
            mCornerView.setVisibility(View.INVISIBLE);
            mImageRotateView.setVisibility(View.VISIBLE);
            misCutView = false;
            setActionbar();
            return false;
        }
        // Both branches delete the four temp variants named after the last page ID and reset the
        // accumulated auto-correction angle. A missing file only makes delete return false.
        switch (mWhoCall) {
            case AUTO_PROCESS:
                /* 把複製的暫存Image檔案刪除 */
                File f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_bright.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_gray.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_blackWhite.jpg");
                f.delete();
                /* 將自動矯正的累計角度歸零 */
                Global.mRotateAngle = 0;
                // AUTO_PROCESS reports back to its caller with "determine" set to "no".
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("determine", "no");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case FROM_Preview:
                /* 把複製的暫存Image檔案刪除 */
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process.jpg");
                f.delete();
                
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_bright.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_gray.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process_blackWhite.jpg");
                f.delete();
                /* 將自動矯正的累計角度歸零 */
                Global.mRotateAngle = 0;
                /* 回到CutImageActivity */
                intent = new Intent();
                bundle = new Bundle();
                bundle.putString("noteID", mNoteID);
                bundle.putInt("whoCall", FROM_Preview);
                bundle.putInt("position", mUserSelectPosition);
                intent.putExtra("ArrayPageId", getPageIds());
                intent.putExtras(bundle);
                intent.setClass(this, CutImageActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private ArrayList<String> getPageIds(){
    	// Returns the field itself, so the receiver sees the same list.
    	return this.mPageId;
    }

    class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Built on the UI thread and not cancelable. It stays visible after this task
            // finishes.
            mImageProcessDialog = new ProgressDialog(ImageProcessActivity.this);
            mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
            mImageProcessDialog.setCancelable(false);
            mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mImageProcessDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            File f = new File(Global.mDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground always returns "ok", so the load message is always sent.
            if (result.equals("ok")) {
                Message msg = new Message();
                msg.what = R.id.copy_load_pages;
                mImageProcessActivityHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... a) {
        }
    }
}
