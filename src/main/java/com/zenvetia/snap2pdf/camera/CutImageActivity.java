/*
 * Lets the user adjust a four-corner crop outline over a page photo and then starts a CLIP edit on
 * a temporary copy of that photo. onCreate reads the caller mode ("whoCall" 1 or 2) and the page
 * ids, builds a Handler and calls init(), which starts CopyFilesAsyncTask to copy the page JPEG to
 * a "_copy_tmp_for_image_process.jpg" file. When the copy posts copy_load_pages, the handler gets
 * the starting corners from JNISDK_DEWSRC.HoughTrans_Color, stacks a PhotoView and a CornerView in
 * the frame, and installs layout and touch listeners. The touch listener either drags a corner or
 * pans and zooms the ZoomLayout. The finish button leads through copy_load_pages_for_clip to
 * getRectCoor(), which hands image-space corners to an ImageEditTask; the handler then reacts to
 * image_processing_finish or image_processing_fail.
 */
package com.zenvetia.snap2pdf.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.dewsrc.JNISDK_DEWSRC;
import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.ImageProcessingLib;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;
import com.zenvetia.snap2pdf.utility.PPUtility;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CutImageActivity extends Activity {
	/**
	 * Used only in mode 2; it is passed on as "position" to ImageProcessActivity and as
	 * "selectIndex" when returning to PagesView.
	 */
	private int mUserSelectPosition;
	/**
	 * Finger spacing at the start of a pinch, updated after every applied zoom step, so that
	 * newDist / mOldDist gives the step's scale ratio.
	 */
	private float mOldDist;
	/**
	 * 0 = no gesture, 1 = one-finger drag (set on ACTION_DOWN), 2 = pinch (set when a second
	 * finger lands more than 10 px from the first).
	 */
	private int mTouchMode;
	private LinearLayout mLinearLayoutClip;// action bar item
	private ZoomLayout mZoomLayout;
	private ImageView mCutDocBtn;
	private ImageView mCutBookBtn;
	private PreferenceInfoManager mInfo;
	private Handler mCutProcessActivityHandler;
	private ImageView mCutPreviousBtn;
	private ImageView mCutFinishBtn;

	private ProgressDialog mImageProcessDialog;

	/**
	 * Set only in mode 2 and sent back with every exit toward PagesView or ImageProcessActivity.
	 */
	private String mNoteID = null;

	/**
	 * Stays null until the first copy_load_pages message; the null check there keeps a later copy
	 * (after a "no" result) from adding a second PhotoView and CornerView.
	 */
	private PhotoView mPtv;

	/**
	 * Makes the first laid-out frame call showClipCorner(true); later layouts only remap the
	 * corners.
	 */
	private boolean mIsFirst = true;

	private ArrayList<String> mPageId;
	private ImageEditTask.IPType mIPTyp;
	/**
	 * Index into mPageId for mode 1; mode 2 always works on the last id in the list instead.
	 */
	private int mImagePreviewPosition;
	/**
	 * Both streams are opened in CopyFilesAsyncTask.doInBackground and handed to
	 * PPUtility.copyFile.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;
	/**
	 * Built once in getRectCoor() from the temporary copy's path without its ".jpg" extension, and
	 * reused for later clips.
	 */
	private PhotoInfo mPhotoInfo;
	/**
	 * 1 or 2, read from the "whoCall" extra; it picks the page id, the result message routing and
	 * the exit path. Other values leave most switches doing nothing.
	 */
	private int mWhoCall;
	private ActionBar mActionBar;

	/**
	 * Eight ints holding four x,y corner pairs in bitmap pixels. They start from HoughTrans_Color
	 * and are overwritten when the user releases a dragged corner, so each relayout remaps the
	 * user's edit rather than the detected outline.
	 */
	private int[] mCoreRect;
	private FrameLayout mFr;
	private CornerView mCornerView;
	/**
	 * Layout size captured on each ACTION_DOWN; the pan checks and the zoom pivot use these
	 * values, not the live size.
	 */
	private int mZoomLayoutWidth;
	private int mZoomLayoutHeight;
	/**
	 * The bitmap's on-screen rectangle, also given to CornerView as the area its corners may
	 * occupy.
	 */
	private RectF mValidRegion = new RectF();
	/**
	 * Set on ACTION_DOWN when the touch lands on a corner. While it is true, moves drag that
	 * corner and no pan or zoom is done.
	 */
	private boolean mIsHitCorner = false;
	/**
	 * Scratch matrix shared by getRealPoint, getRectCoor and zoomAndDragUP; each resets it before
	 * inverting into it.
	 */
	private Matrix mInverse = new Matrix();
	private float[] mTempXY = new float[2];
	private PointF mXYPoint = new PointF();
	private PointF mTouchStart = new PointF();
	/**
	 * Time of the previous ACTION_DOWN in milliseconds; -1 means there was none, so the first tap
	 * can never count as a double tap.
	 */
	private long mLastTouchTime = -1;
	// Touch Pick
	private int mLastXTouchPos;
	private int mLastYTouchPos;
	
	private PointF mMidStart = new PointF();
	private int nNumberPoints;
	/**
	 * Previous two-finger midpoint while panning in pinch mode; (0,0) means unset. It is reset
	 * after each zoom step so that the next pan does not jump.
	 */
	private Point mPrevTouch = new Point();
	/**
	 * JPEG quality handed to ImageEditTask.
	 */
	private int mJpgQulity = 50;
	/**
	 * Request code that onActivityResult matches when ImageProcessActivity returns in mode 1.
	 */
	public final int CutImageForResult = 5;// image process activity result back
	private TipsManager mTipsManager = null;
	private Handler mTipsHandler = new Handler();
	/**
	 * Must be set in onCreate before setActionbar() runs, because that method copies it into the
	 * custom title view.
	 */
	private String mActionBarTitle = "";
	public TipsWindow mTipsWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_image_layout);
		Log.d(Global.TAG, "CutImageActivity onCreate");
		mInfo = PreferenceInfoManager.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		// Read without a null check; the log line below dereferences it, so callers must supply
		// "ArrayPageId".
		mPageId = (ArrayList<String>) getIntent().getSerializableExtra(
				"ArrayPageId");
		Log.d(Global.TAG, "CutImageActivity mPageId.size(): " + mPageId.size());
		if (bundle != null) {
			mWhoCall = bundle.getInt("whoCall");
			switch (mWhoCall) {
			case 1: // Camera(take one) Activity
				mActionBarTitle = getString(R.string.Menu_image_preview);
				mImagePreviewPosition = bundle.getInt("position");
				Log.d(Global.TAG, "CutImageActivity mImagePreviewPosition: "
						+ mImagePreviewPosition);
				break;
			case 2: // PagesView Activity
				mActionBarTitle = getString(R.string.Com_actionbar_crop_title_one);
				mNoteID = bundle.getString("noteID");
				mUserSelectPosition = bundle.getInt("position");
				break;
			default:
				break;
			}
		}

		// Every message is handled here on the main thread: copy_load_pages builds the editing
		// views, copy_load_pages_for_clip starts the clip, and image_processing_finish/fail and
		// click_tips end the progress dialog or the pending tip.
		mCutProcessActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.copy_load_pages) {
					switch (mWhoCall) {
					case 1: // Camera(take one) Activity
						if (mPtv == null) {
							// Corner detection reads the original page JPEG, not the temporary
							// copy made by CopyFilesAsyncTask.
							byte[] jpgBuffer = ImageProcessingLib
									.getJpegBuffer(Global.mDirectory
											+ "/"
											+ mPageId.get(mImagePreviewPosition)
											+ ".jpg");

							// The detector writes eight values into this array, which later code
							// treats as four x,y points in bitmap coordinates.
							mCoreRect = new int[8];
							JNISDK_DEWSRC.HoughTrans_Color(jpgBuffer, 1,
									mCoreRect);
							mPtv = new PhotoView(CutImageActivity.this,
									Global.mDirectory
											+ "/"
											+ mPageId
													.get(mImagePreviewPosition)
											+ ".jpg");

							final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT);
							mPtv.setLayoutParams(lp);

							// Children are drawn in the order they are added, so the CornerView
							// added next is drawn over the photo.
							mFr.addView(mPtv);
							mCornerView = new CornerView(CutImageActivity.this);
							if (mCornerView != null) {
								mCornerView.setVisibility(View.VISIBLE);
								final FrameLayout.LayoutParams lpi = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								lp.leftMargin = 0;
								lp.topMargin = 0;
								mCornerView.setLayoutParams(lpi);
								mFr.addView(mCornerView);
							}

							// This listener fires after each layout pass. The w > 0 check skips
							// passes made before the view has a size, when getImageLocation would
							// have nothing to map onto.
							mZoomLayout
									.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
										@Override
										public void onLayoutChange(View v,
												int left, int top, int right,
												int bottom, int oldLeft,
												int oldTop, int oldRight,
												int oldBottom) {
											int w = right - left;
											if (w > 0) {
												if (mCornerView.getVisibility() == View.VISIBLE) {
													if (mIsFirst) {
														mIsFirst = false;
														showClipCorner(true);
													} else {
														// Later layouts (for example after rotation)
														// re-project mCoreRect through the PhotoView's
														// current mapping, so the corners keep their place
														// on the image.
														RectF bitmapRect = mPtv
																.getImageLocation();
														if (bitmapRect != null) {
															float[] corners = new float[8];
															for (int i = 0; i < 8; i++) {
																corners[i] = mCoreRect[i];
															}

															mPtv.mapPoint(corners);
															mCornerView
																	.setCornerRect(corners);
															mValidRegion
																	.set(bitmapRect);
															mCornerView
																	.setValidRegion(bitmapRect);
														}
													}
												}
											}
										}

									});
							// The touch listener is attached only now, because its callbacks use
							// mCornerView, mPtv and mCoreRect, which exist only from this point.
							setZoomLayoutOnTouch();
						}
						// Closes the spinner that CopyFilesAsyncTask.onPreExecute opened.
						mImageProcessDialog.dismiss();
						break;
					// Same setup as mode 1, but for the last page id, which is the page just added
					// from PagesView.
					case 2: // PagesView Activity
						if (mPtv == null) {
							byte[] jpgBuffer = ImageProcessingLib
									.getJpegBuffer(Global.mDirectory
											+ "/"
											+ mPageId
													.get(mPageId.size() - 1)
											+ ".jpg");

							mCoreRect = new int[8];
							JNISDK_DEWSRC.HoughTrans_Color(jpgBuffer, 1,
									mCoreRect);
							mPtv = new PhotoView(CutImageActivity.this,
									Global.mDirectory
											+ "/"
											+ mPageId
													.get(mPageId.size() - 1)
											+ ".jpg");

							final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.MATCH_PARENT);
							mPtv.setLayoutParams(lp);

							mFr.addView(mPtv);
							mCornerView = new CornerView(CutImageActivity.this);
							if (mCornerView != null) {
								mCornerView.setVisibility(View.VISIBLE);
								final FrameLayout.LayoutParams lpi = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								lp.leftMargin = 0;
								lp.topMargin = 0;
								mCornerView.setLayoutParams(lpi);
								mFr.addView(mCornerView);
							}

							mZoomLayout
									.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
										@Override
										public void onLayoutChange(View v,
												int left, int top, int right,
												int bottom, int oldLeft,
												int oldTop, int oldRight,
												int oldBottom) {
											int w = right - left;
											if (w > 0) {
												if (mCornerView.getVisibility() == View.VISIBLE) {
													if (mIsFirst) {
														mIsFirst = false;
														showClipCorner(true);
													} else {
														RectF bitmapRect = mPtv
																.getImageLocation();
														if (bitmapRect != null) {
															float[] corners = new float[8];
															for (int i = 0; i < 8; i++) {
																corners[i] = mCoreRect[i];
															}

															mPtv.mapPoint(corners);
															mCornerView
																	.setCornerRect(corners);
															mValidRegion
																	.set(bitmapRect);
															mCornerView
																	.setValidRegion(bitmapRect);
														}
													}
												}
											}
										}

									});
							setZoomLayoutOnTouch();
						}
						mImageProcessDialog.dismiss();
						break;
					default:
						break;
					}
					// The preference is set before posting, so the tip is scheduled only on the
					// first load across launches; it shows 500 ms later unless click_tips or
					// onDestroy removes it first.
					if(!mInfo.getHasCutTip()){				
						mInfo.setHasCutTip(true);
						mTipsHandler.postDelayed(tipsRunnable, 500);		
					}
				} else if (msg.what == R.id.copy_load_pages_for_clip) {
					// Posted by CopyFilesForClipAsyncTask after the finish button is pressed.
					getRectCoor();
				} else if (msg.what == R.id.image_processing_finish) {
					switch (mWhoCall) { // Camera Activity
					// Mode 1 waits for a result with request code CutImageForResult and stays
					// open, so onActivityResult can either finish or make a new copy.
					case 1:
						Intent toImageProcess1 = new Intent();
						Bundle bundle1 = new Bundle();
						bundle1.putInt("whoCall", 1);
						bundle1.putInt("position", mImagePreviewPosition);
						toImageProcess1.putExtra("ArrayPageId", getPageIds());
						toImageProcess1.putExtras(bundle1);
						toImageProcess1.setClass(CutImageActivity.this,
								ImageProcessActivity.class);
						startActivityForResult(toImageProcess1, CutImageForResult);
						mImageProcessDialog.dismiss();
						break;
					// Mode 2 starts ImageProcessActivity without waiting for a result and closes
					// this screen.
					case 2: // PagesView Activity
						Intent toImageProcess = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("noteID", mNoteID);
						bundle.putInt("whoCall", 2);
						bundle.putInt("position", mUserSelectPosition);
						toImageProcess.putExtra("ArrayPageId", getPageIds());
						toImageProcess.putExtras(bundle);
						toImageProcess.setClass(CutImageActivity.this,
								ImageProcessActivity.class);
						startActivity(toImageProcess);
						mImageProcessDialog.dismiss();
						finish();
						break;
					}
				} else if (msg.what == R.id.image_processing_fail) {
					mImageProcessDialog.dismiss();
					// Undoes the FLAG_KEEP_SCREEN_ON that getRectCoor() added.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}else if(msg.what == R.id.click_tips){
					// Cancels the delayed tip if it has not run yet.
					mTipsHandler.removeCallbacks(tipsRunnable);							
				}
				super.handleMessage(msg);
			}
		};
		// init() starts the copy task before mZoomLayout is looked up. This works because
		// onPostExecute runs on the main thread only after onCreate returns, when every view field
		// has been set.
		init();
		setActionbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(Global.TAG, "CutImageActivity onResume()");

	}

	@Override
	protected void onDestroy() {
		// Removes a pending tip so it cannot run against a destroyed activity.
		mTipsHandler.removeCallbacks(tipsRunnable);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CutImageForResult) {
			String fromTakeOneView = "";
			
			// With no data the value stays "", so neither branch below runs and the screen stays
			// as it is. Data without extras would make getExtras() return null.
			if (data != null) {
				fromTakeOneView = data.getExtras().getString("determine");
			}

			// "yes" is passed up to this activity's own caller with RESULT_OK, and the crop screen
			// closes.
			if (fromTakeOneView.equals("yes")) {
				Intent intent = new Intent();
				Bundle bundle2 = new Bundle();
				bundle2.putString("determine", "yes");
				intent.putExtras(bundle2);
				setResult(RESULT_OK, intent);
				finish();
			} else if (fromTakeOneView.equals("no")) {
				Log.d(Global.TAG,
						"CutImageActivity onActivityResult fromTakeOneView.equals(no)");
				// The processing screen deleted the working copy: make it again for the next crop.
				new CopyFilesAsyncTask().execute();
			}

		}
	}

	private ArrayList<String> getPageIds() {
		Log.d(Global.TAG, "CutImageActivity getPageIds.size(): "
				+ mPageId.size());
		return mPageId;
	}

	/**
	 * Converts the CornerView's on-screen corners to bitmap pixels, stores them in
	 * Global.mRecordClipRectF and runs a CLIP ImageEditTask on the temporary copy; the handler is
	 * passed in so the task can report back.
	 */
	public void getRectCoor() {
		float[] mRealCorners = new float[8];
		mCornerView.getCornerRect(mRealCorners);
		mInverse.reset();
		// Inverting the PhotoView image matrix maps view points back to bitmap pixels. For
		// example, with a plain 0.5 scale, a corner at view (200,100) becomes pixel (400,200).
		mPtv.getImageViewMatrix().invert(mInverse);
		mInverse.mapPoints(mRealCorners);
		Global.mRecordClipRectF = mRealCorners;
		
		Log.d(Global.TAG, "CutImageActivity getRectCoor()");
		mImageProcessDialog.show();
		mIPTyp = ImageEditTask.IPType.CLIP;
		switch (mWhoCall) {
		case 1: // Camera Activity
			if (mPhotoInfo == null) {
				mPhotoInfo = new PhotoInfo(Global.mDirectory + "/"
						+ mPageId.get(mImagePreviewPosition)
						+ "_copy_tmp_for_image_process");
			}
			break;
		case 2: // PagesView Activity
			if (mPhotoInfo == null) {
				mPhotoInfo = new PhotoInfo(Global.mDirectory + "/"
						+ mPageId.get(mPageId.size() - 1)
						+ "_copy_tmp_for_image_process");
			}
			break;
		default:
			break;
		}
		// The clip is always requested with color set to 0.
		mPhotoInfo.color = 0;
		ImageEditTask imageEditTask = new ImageEditTask(this, mIPTyp,
				mPhotoInfo, mRealCorners, mCutProcessActivityHandler,
				mJpgQulity);

		// Keeps the display on while the task runs; the fail branch of the handler clears the flag
		// again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imageEditTask.execute();
	}

	/**
	 * Every touch on the ZoomLayout is sent by gesture phase to the down, move and up helpers, and
	 * the layout is redrawn after each event.
	 */
	private void setZoomLayoutOnTouch() {
		this.mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking removes the pointer index bits, so secondary-pointer events match
				// ACTION_POINTER_DOWN/UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					nNumberPoints = 1;

					zoomAndDragDown(event);
					break;
				}

				case MotionEvent.ACTION_POINTER_DOWN: {
					mOldDist = getSpacing(event);
					getMidPoint(mMidStart, event);

					// A second finger closer than 10 px to the first does not switch to pinch
					// mode, which keeps mOldDist from being near zero when it is later used as a
					// divisor.
					if (mOldDist > 10)
						mTouchMode = 2;
					break;
				}

				case MotionEvent.ACTION_POINTER_UP:
					zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
					break;

				case MotionEvent.ACTION_UP:
					zoomAndDragUP(MotionEvent.ACTION_UP);
					break;
				case MotionEvent.ACTION_MOVE: {
					zoomAndDragMove(event);
					break;
				}
				}

				mZoomLayout.invalidate();

				// Returning true consumes the whole gesture, so this listener receives later MOVE
				// and UP events.
				return true;
			}
		});
	}

	/**
	 * Averages the first two pointers; for example (100,200) and (300,400) give (200,300). The
	 * event must have at least two pointers.
	 */
	public static void getMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Maps the touch through the inverse of the ZoomLayout's display matrix into unzoomed layout
	 * coordinates, which CornerView uses for hit tests and moves. The result is truncated to whole
	 * pixels in mXYPoint.
	 */
	private void getRealPoint(MotionEvent event) {
		mInverse.reset();
		mZoomLayout.mDisplayMatrix.invert(mInverse);
		Log.d("CutImageTouchLog", "aEvent.getX(): " + event.getX()
				+ " aEvent.getY(): " + event.getY());
		mTempXY[0] = event.getX();
		mTempXY[1] = event.getY();
		mInverse.mapPoints(mTempXY);
		mXYPoint.x = (int) mTempXY[0];
		mXYPoint.y = (int) mTempXY[1];
		Log.d("CutImageTouchLog", "mTempXY[0]: " + mTempXY[0]
				+ " mTempXY[1]: " + mTempXY[1]);
	}

	/**
	 * With two or more pointers this is the distance between the first two; with one pointer it is
	 * the distance of that point from the view origin. For example, a difference of (30,40) gives
	 * 50.
	 */
	public static float getSpacing(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getPointerCount() > 1) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * ACTION_UP ends the corner drag and the gesture; ACTION_POINTER_UP only leaves pinch mode, so
	 * the finger left on screen does not pan until a new down.
	 */
	private void zoomAndDragUP(int action) {
		switch (action) {
		case MotionEvent.ACTION_UP:
			mCornerView.upCorner();
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			nNumberPoints = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mTouchMode = 0;
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Saves the dragged outline back into mCoreRect in bitmap pixels, so the next layout pass
		// re-projects the edited corners and not the detected ones.
		if (mIsHitCorner) {
			//get corner
			float[] rect = new float[8];
			mCornerView.getCornerRect(rect);
			mInverse.reset();
			mPtv.getImageViewMatrix().invert(mInverse);
			mInverse.mapPoints(rect);
			for (int i = 0; i < 8; i++) {
				mCoreRect[i] = (int) rect[i];
			}
		}
	}

	/**
	 * A corner drag moves the corner only while the mapped point lies inside the layout bounds;
	 * otherwise the event pans (mode 1) or zooms or pans with two fingers (mode 2).
	 */
	private void zoomAndDragMove(MotionEvent event) {
		if (mIsHitCorner) {
			getRealPoint(event);
			if (mXYPoint.x >= 0 && mXYPoint.y >= 0 && mXYPoint.x < mZoomLayout.getWidth()
					&& mXYPoint.y < mZoomLayout.getHeight()) {
				mCornerView.moveCorner(mXYPoint.x, mXYPoint.y);
			}

		} else {
			//get event x y for drag
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (nNumberPoints == 2) {
				mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
			}
			//Drag && Zoomy 
			if (mTouchMode == 1) {
				// Drag
				int xPos_offset = 0;
				int yPos_offset = 0;
				// On the first move after a down that left the position at 0, nothing is panned;
				// the point only becomes the reference.
				if (mLastXTouchPos == 0) {
					mLastXTouchPos = x;
					mLastYTouchPos = y;

				} else {

					xPos_offset = x - mLastXTouchPos;
					yPos_offset = y - mLastYTouchPos;

					mLastXTouchPos = x;
					mLastYTouchPos = y;
				}
				if (xPos_offset != 0 || yPos_offset != 0) {
					RectF drawable = new RectF(0, 0, mZoomLayoutWidth,
							mZoomLayoutHeight);
					Matrix matrix = mZoomLayout.getImageViewMatrix();
					if (matrix != null) {
						matrix.mapRect(drawable);
					}
					// Panning is applied only when the transformed layout is larger than the view
					// in some direction, that is, when zoomed in; at base scale the image stays
					// where it is.
					if (drawable.width() > mZoomLayoutWidth // image width >
																			// device
																			// width
							|| drawable.height() > mZoomLayoutHeight // image
																				// height
																				// >
																				// device
																				// height
					) {

						mZoomLayout.mOffsetMatrix.postTranslate(xPos_offset,
								yPos_offset);
					}
				}

			} else if (mTouchMode == 2) {
				// Zoomy
				float newDist = getSpacing(event);
				float deltaDist = Math.abs(newDist - mOldDist);
				//two finger down distant with 10 then do it
				if (newDist > 10 && deltaDist > 10) {
					mZoomLayout.mIsScale = true;
					// The ratio is added to the scale as a difference. For example, spacing 100 →
					// 150 gives factor 1.5, so a scale of 1.0 becomes 1.5; with 200 → 150 (factor
					// 0.75) it becomes 0.75 before the clamps below.
					float factor = newDist / mOldDist;
					mZoomLayout.mScale += (factor - 1);

					// Upper limit is 4x.
					if (mZoomLayout.mScale > 4.0f) {
						mZoomLayout.mScale = 4.0f;
						mZoomLayout.mIsScale = true;
					}

					mZoomLayout.mZoomMatrix.reset();
					// Below the base scale, the zoom snaps back to the base X/Y factors and
					// mIsScale is cleared, so later downs let the parent intercept touches again.
					if (mZoomLayout.mScale < mZoomLayout.mBaseScale) {
						mZoomLayout.mScale = mZoomLayout.mBaseScale;
						mZoomLayout.mIsScale = false;

						// The pivot is the pinch midpoint's x at the start of the gesture, but
						// always half the layout height for y.
						mZoomLayout.mZoomMatrix.postScale(
								mZoomLayout.mBaseScaleX,
								mZoomLayout.mBaseScaleY, mMidStart.x,
								mZoomLayoutHeight / 2);
					} else {
						mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
								mZoomLayout.mScale, mMidStart.x,
								mZoomLayoutHeight / 2);
					}

					// The current spacing becomes the new reference, so each step scales relative
					// to the last applied step.
					mOldDist = newDist;
					mPrevTouch.x = 0;
					mPrevTouch.y = 0;
				} else {
					if (event.getPointerCount() == 2) {
						int xPos_offset = 0;
						int yPos_offset = 0;
						// midpoint of the two fingers
						int x1 = (int) (event.getX(0) + event.getX(1)) / 2;
						int y1 = (int) (event.getY(0) + event.getY(1)) / 2;
						if (mPrevTouch.x != 0 || mPrevTouch.y != 0) {

							xPos_offset = x1 - mPrevTouch.x;
							yPos_offset = y1 - mPrevTouch.y;
						}
						mPrevTouch.x = x1;
						mPrevTouch.y = y1;
						if (xPos_offset != 0 || yPos_offset != 0) {
							RectF drawable = new RectF(0, 0, mZoomLayoutWidth,
									mZoomLayoutHeight);
							Matrix matrix = mZoomLayout.getImageViewMatrix();
							if (matrix != null) {
								matrix.mapRect(drawable);
							}

							if (drawable.width() > mZoomLayoutWidth // image width
																					// > device width
									|| drawable.height() > mZoomLayoutHeight // image
																						// height
																						// >
																						// device
																						// height
							) {

								mZoomLayout.mOffsetMatrix.postTranslate(
										xPos_offset, yPos_offset);
							}
						}
						// Updating the spacing while panning stops a later zoom step from treating
						// the pan distance as a pinch.
						mOldDist = getSpacing(event);
					}
				}
			}
		}
	}

	/**
	 * A corner hit takes priority: it only sets mIsHitCorner and returns, skipping the drag setup
	 * and the double-tap check.
	 */
	private void zoomAndDragDown(MotionEvent event) {
		mIsHitCorner = false;
		getRealPoint(event);
		if (mCornerView.getVisibility() == View.VISIBLE) {
			if (mCornerView.isHitCorner(mXYPoint.x, mXYPoint.y)) {
				mIsHitCorner = true;
				return;
			}
		}
		mZoomLayoutWidth = mZoomLayout.getWidth();
		mZoomLayoutHeight = mZoomLayout.getHeight();

		int x = (int) event.getX();
		int y = (int) event.getY();
		mLastXTouchPos = x;
		mLastYTouchPos = y;

		mOldDist = getSpacing(event);
		mTouchStart.set(event.getX(), event.getY());

		mTouchMode = 1;
		
		// While zoomed, the parent is told not to intercept, so pans are not taken over by an
		// enclosing scroller.
		if (mZoomLayout.mIsScale) {
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
		} else {
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
		}
	
		long curTime = System.currentTimeMillis();

		// double tap toggles between base scale and 4x
		if (mLastTouchTime != -1 && curTime - mLastTouchTime < 250) {
			mZoomLayoutWidth = mZoomLayout.getWidth();
			mZoomLayoutHeight = mZoomLayout.getHeight();

			if (mZoomLayout.mScale != 1.0f) {
				mZoomLayout.mScale = mZoomLayout.mBaseScale;
			} else {
				mZoomLayout.mScale = 4;
			}
			mZoomLayout.mZoomMatrix.reset();
			mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale,
					mZoomLayout.mScale, mZoomLayoutWidth / 2, mZoomLayoutHeight / 2);              
			mZoomLayout.invalidate();
			mLastTouchTime = curTime;

		} else {
			mLastTouchTime = curTime;
		}
	}

	/**
	 * true projects mCoreRect onto the view and shows the corners, doing nothing if the PhotoView
	 * has no image rectangle yet; false only hides the overlay.
	 */
	private void showClipCorner(boolean aValue) {
		if (aValue) {
			RectF bitmapRect = mPtv.getImageLocation();
			if (bitmapRect != null) {
				// map the detected corners onto the view
				float[] corners = new float[8];
				for (int i = 0; i < 8; i++) {
					corners[i] = mCoreRect[i];
				}
				mPtv.mapPoint(corners);
				mCornerView.setCornerRect(corners);
				mValidRegion.set(bitmapRect);
				mCornerView.setValidRegion(bitmapRect);
				mCornerView.setVisibility(View.VISIBLE);
			}
		} else {
			mCornerView.setVisibility(View.INVISIBLE);
		}
	}

	private void init() {
		mImageProcessDialog = new ProgressDialog(this);
		mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
		mImageProcessDialog.setCancelable(false);
		mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Log.d(Global.TAG, "CutImageActivity init()");
		mFr = (FrameLayout) findViewById(R.id.FrameLayout_cut_process);
		// The copy task runs before the views below are looked up; see the note in onCreate on why
		// the order still works.
		new CopyFilesAsyncTask().execute();
		
		mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);
		mZoomLayout.setWillNotDraw(false);
		// A placeholder; the copy_load_pages handler replaces it with the CornerView that is
		// actually added to the frame.
		mCornerView = new CornerView(this);

	}

	private void setActionbar() {

		mActionBar = getActionBar();
		LayoutInflater inflaterClip = LayoutInflater.from(this);
		mLinearLayoutClip = (LinearLayout) inflaterClip.inflate(
				R.layout.image_process_clip_action_bar, null);
		mCutPreviousBtn = (ImageView) mLinearLayoutClip
				.findViewById(R.id.imageView_cut_previous);
		mCutDocBtn = (ImageView) mLinearLayoutClip
				.findViewById(R.id.imageView_doc_cut);
		mCutBookBtn = (ImageView) mLinearLayoutClip
				.findViewById(R.id.imageView_book_cut);
		mCutFinishBtn = (ImageView) mLinearLayoutClip
				.findViewById(R.id.imageView_cut_finish);
		final TextView textImageProcess = (TextView) mLinearLayoutClip.findViewById(R.id.textview_image_process);
		textImageProcess.setText(mActionBarTitle);
		// The highlighted mode comes from the static ImageEditTask.mDocOrBookCut, so it carries
		// over from the previous use of this screen. Values other than 0 or 1 leave the default
		// icons.
		switch (ImageEditTask.mDocOrBookCut) {
			case 0: 
				mCutDocBtn.setImageResource(R.drawable.actionbar_doc_selector_focus);
				mCutBookBtn.setImageResource(R.drawable.actionbar_book_selector);												
				break;
			case 1: 
				mCutDocBtn.setImageResource(R.drawable.actionbar_doc_selector);
				mCutBookBtn.setImageResource(R.drawable.actionbar_book_selector_focus);
					break;
		}
		mCutFinishBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int height = PPUtility.getActionBarHeight(CutImageActivity.this);

				Toast cutFinishToast = Toast.makeText(CutImageActivity.this,
								getString(R.string.Com_details_ok),
								Toast.LENGTH_SHORT);
				cutFinishToast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources()
						.getDimension(R.dimen.multiple_page_view_action_bar_edit_mode_width),
						height);
				cutFinishToast.show();
				return true;
			}
		});
		mCutFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						//do copy files AsyncTask
					new CopyFilesForClipAsyncTask().execute();
	
			}
		});
		mCutBookBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int height = PPUtility.getActionBarHeight(CutImageActivity.this);

				Toast cutBookToast = Toast.makeText(CutImageActivity.this,
						getString(R.string.Menu_pref_camera_imagemode_entry_book),
						Toast.LENGTH_SHORT);
				cutBookToast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources()
						.getDimension(R.dimen.multiple_page_view_action_bar_load_pic_width),
						height);
				cutBookToast.show();
				return true;
			}
		});
		mCutBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCutDocBtn.setImageResource(R.drawable.actionbar_doc_selector);
				mCutBookBtn.setImageResource(R.drawable.actionbar_book_selector_focus);
				// The book/document choice is kept in two static fields,
				// ImageEditTask.mDocOrBookCut and Global.mWhatClipType, and the click handlers set
				// them together.
				ImageEditTask.mDocOrBookCut = 1;
				Global.mWhatClipType = 1;
			}
		});
		mCutDocBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int height = PPUtility.getActionBarHeight(CutImageActivity.this);

				Toast cutDocToast = Toast.makeText(CutImageActivity.this,
						getString(R.string.Menu_pref_camera_imagemode_entry_doc),
						Toast.LENGTH_SHORT);
				cutDocToast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources()
						.getDimension(R.dimen.multiple_page_view_action_bar_camera_width),
						height);
				cutDocToast.show();
				return true;
			}
		});
		mCutDocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCutDocBtn.setImageResource(R.drawable.actionbar_doc_selector_focus);
				mCutBookBtn.setImageResource(R.drawable.actionbar_book_selector);
				ImageEditTask.mDocOrBookCut = 0;
				Global.mWhatClipType = 0;
			}
		});
		// Leaving deletes the temporary copy. Mode 1 just finishes; mode 2 reopens PagesView on
		// the note and page the user came from.
		mCutPreviousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mWhoCall) { // Camera Activity
				case 1:
					File deleteFile1 = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mImagePreviewPosition)
							+ "_copy_tmp_for_image_process" + ".jpg");
					deleteFile1.delete();

					finish();
					break;
				case 2:
					File deleteFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mPageId.size() - 1)
							+ "_copy_tmp_for_image_process" + ".jpg");
					deleteFile.delete();

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("noteID", mNoteID);
					bundle.putInt("selectIndex", mUserSelectPosition);
					intent.putExtras(bundle);
					intent.setClass(CutImageActivity.this, PagesView.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		});

		// The custom bar replaces the title, icon and home display; without an action bar the
		// buttons are never shown.
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutClip,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Exists only to show the progress dialog before the clip; doInBackground returns "ok" at
	 * once.
	 */
	class CopyFilesForClipAsyncTask extends AsyncTask<Void, Integer, String> {
		protected void onPreExecute() {
			Log.d(Global.TAG,
					"CutImageActivity CopyFilesForClipAsyncTask");
			// Each run builds a new dialog and stores it in the shared field, which the handler
			// later dismisses.
			mImageProcessDialog = new ProgressDialog(CutImageActivity.this);
			mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mImageProcessDialog.setCancelable(false);
			mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mImageProcessDialog.show();
		}

		protected void onPostExecute(String result) { // onPostExecute()表result
														// 其運算結果
			if (result.equals("ok")) {
				Message msg = new Message();
				msg.what = R.id.copy_load_pages_for_clip;
				mCutProcessActivityHandler.sendMessage(msg);
			}
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected String doInBackground(Void... params) {
			return "ok";
		}
	}

	/**
	 * Copies the page JPEG to the temporary "_copy_tmp_for_image_process.jpg" file that the clip
	 * edits, then posts copy_load_pages. It runs from init() and again after a "no" result.
	 */
	class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String> { // 執行有時間性的動作
		protected void onPreExecute() {
			Log.d(Global.TAG,
					"CutImageActivity CopyFilesAsyncTask");
			mImageProcessDialog = new ProgressDialog(CutImageActivity.this);
			mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mImageProcessDialog.setCancelable(false);
			mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mImageProcessDialog.show();
		}

		protected void onPostExecute(String result) { // onPostExecute()表result
														// 其運算結果
			if (result.equals("ok")) {
				Message msg = new Message();
				msg.what = R.id.copy_load_pages;
				mCutProcessActivityHandler.sendMessage(msg);
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected String doInBackground(Void... params) { // 執行非同步任務
			File appPath = new File(Global.mDirectory);
			// mkdirs creates any missing parent folders as well.
			if (!appPath.exists()) { // 如果資料夾不存在，就建立新資料
				appPath.mkdirs();
			}
			try {
				switch (mWhoCall) {
				case 1: // Camera(take one) Activity
					mSourceFile = new FileInputStream(Global.mDirectory
							+ "/" + mPageId.get(mImagePreviewPosition) + ".jpg");
					// The output stream opens in overwrite mode, so an existing temporary file is
					// replaced, not extended.
					mDestinationFile = new FileOutputStream(
							Global.mDirectory
									+ "/"
									+ mPageId.get(mImagePreviewPosition)
									+ "_copy_tmp_for_image_process.jpg", false);
					break;
				case 2: // PagesView Activity
					mSourceFile = new FileInputStream(Global.mDirectory
							+ "/" + mPageId.get(mPageId.size() - 1) + ".jpg");
					mDestinationFile = new FileOutputStream(
							Global.mDirectory
									+ "/"
									+ mPageId.get(mPageId.size() - 1)
									+ "_copy_tmp_for_image_process.jpg", false);
					break;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The copy runs after the try block, so in modes 1 and 2 it uses the streams just
			// opened.
			PPUtility.copyFile(mSourceFile, mDestinationFile);

			// The result is "ok" whatever happened above, so copy_load_pages is posted in every
			// case.
			return "ok";
		}
	}
	
	/**
	 * Builds two tips once, for the document and book buttons in that order, sharing one title,
	 * and plays them; the TipsManager gets the activity handler, which the click_tips branch uses.
	 */
	final Runnable tipsRunnable=new Runnable() {
		public void run() {
			// The null check makes a second run of the runnable do nothing.
			if(mTipsManager==null){
				mTipsManager = new TipsManager(mCutProcessActivityHandler);
				String title[] = { getString(R.string.Tip_cut_tips_title),
						getString(R.string.Tip_cut_tips_title)};
				String content[] = { getString(R.string.Tip_cut_tips_content_document),
						getString(R.string.Tip_cut_tips_content_book) };
				int id[] = { R.id.imageView_doc_cut,
						R.id.imageView_book_cut};
					for (int i = 0; i < 2; i++) {
						mTipsWindow = new TipsWindow(CutImageActivity.this);
						mTipsWindow.setTitle(title[i]);
						mTipsWindow.setDescription(content[i]);
						mTipsWindow.setMainTarget(new ViewTarget(id[i], CutImageActivity.this));
						mTipsWindow.setMainTargetVisible(true);
						mTipsWindow.setButtonDismiss(true);
						mTipsManager.add(mTipsWindow);
					}
				mTipsManager.play();
			}			
		}
	};

	/**
	 * Back takes the same exit as the Previous button: delete the temporary copy and finish.
	 * Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// These are the same steps as the Previous button: mode 1 only deletes the copy and
		// finishes, and mode 2 also reopens PagesView with noteID and selectIndex.
		switch (mWhoCall) { // Camera Activity
		case 1:
			File deleteFile1 = new File(Global.mDirectory + "/"
					+ mPageId.get(mImagePreviewPosition)
					+ "_copy_tmp_for_image_process" + ".jpg");
			deleteFile1.delete();

			finish();
			break;
		case 2:
			File deleteFile = new File(Global.mDirectory + "/"
					+ mPageId.get(mPageId.size() - 1)
					+ "_copy_tmp_for_image_process" + ".jpg");
			deleteFile.delete();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("noteID", mNoteID);
			bundle.putInt("selectIndex", mUserSelectPosition);
			intent.putExtras(bundle);
			intent.setClass(CutImageActivity.this, PagesView.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
