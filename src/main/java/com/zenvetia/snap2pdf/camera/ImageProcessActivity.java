/*
 * Lets the user choose a colour treatment, a JPEG quality and a rotation for one scanned page,
 * then commits the result, working on per-page temporary JPEG variants in Global.mDirectory.
 * Start-up reads the saved colour and quality choices, and CopyFilesAsyncTask makes sure the
 * directory exists and posts copy_load_pages. The handler then runs an ImageEditTask for the
 * chosen treatment or, for the untreated choice, posts image_processing_finish straight away. That
 * finish message either shows the matching variant in a PhotoView inside mFr or, once the finish
 * button has set mIsClickFinish, re-encodes it at low or normal quality, copies it into the page's
 * _tmp.jpg and deletes the variants. The whoCall extra decides the page and the exit: 1 edits the
 * page at position and returns a determine extra, while 2 edits the last page id, rebuilds
 * _pdf.jpg and _compress.jpg with PPJpeg and opens PagesView.
 */
package com.zenvetia.snap2pdf.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.imageprocessingsdk.ImageEditTask.IPType;
import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * this is activity which can do brightness color adjust and others case.
 * 
 * obtain the initive that user do the image process operate
 * 
 * Screen for adjusting a page image's colour mode, rotation and JPEG quality before it is stored.
 * The handlers here work on files under Global.mDirectory that are named after a page id.
 * Lets the user rotate a captured page, pick a JPEG quality and pick a color mode. Work is done on
 * a per-page working copy in Global.mDirectory.
 */
public class ImageProcessActivity extends Activity {
	/**
	 * Custom action-bar view inflated by setActionbar. It holds the colours, quality, previous,
	 * finish and cut buttons and is installed at MATCH_PARENT size.
	 */
	private LinearLayout mLinearLayoutNormal;
	/**
	 * Row holding the turn-left and turn-right buttons; onKeyDown makes it visible again when it
	 * leaves cut view.
	 */
	private LinearLayout mImageRotateView;
	/*
	 * TopView buttons
	 */
	private ImageView mColorsBtn;
	
	/**
	 * Toggles the quality popup; a long press shows a toast with the quality tip title instead.
	 */
	private ImageView mQulityBtn;
	/**
	 * Starts the commit: it sets mIsClickFinish and either hands the work to a ROTATE task or
	 * saves the shown variant at once.
	 */
	private ImageView mFinishBtn;

	/*
	 * Bottom buttons
	 */
	private ImageView mTurnLeftBtn;// on the menu, user select turn left view
	private ImageView mTurnRightBtn;// on the menu, user select turn right view
	private ImageView mPreviousBtn;
	/**
	 * Used here only as the anchor that both popups drop down under.
	 */
	private ImageView mCutPicBtn;
	/**
	 * May be null; setActionbar installs the custom view only when getActionBar returned a bar.
	 */
	private ActionBar mActionBar;

	// 色彩模式下的四個選項(彩色,灰階,純黑白,上色)
	private PopupWindow mColorsPopWindow;// when user select the set colors
											// view will popwindow this view, some
											// control to methods included

	private LinearLayout mColorsColorBtn;// the colors of the color that used
	private LinearLayout mColorsGrayBtn;// the colors of the gray that used
	private LinearLayout mColorsBlackBtn;// the colors of the black that used
	private LinearLayout mColorsSolidBackgroundBtn;// the colors of the Solid
													// background that used

	private ImageView mColorsColorIVBtn;
	/**
	 * Check-mark images of the colour popup; the chosen entry shows click_pw_btn and the other
	 * three show unclick_pw_btn.
	 */
	private ImageView mColorsGrayIVBtn;
	private ImageView mColorsBlackIVBtn;
	private ImageView mColorsSolidBackgroundIVBtn;

	/**
	 * Labels of the colour popup; the chosen entry uses colour pw_font_down and the others
	 * pw_font_up.
	 */
	private TextView mColorsColorTVBtn;
	private TextView mColorsGrayTVBtn;
	private TextView mColorsBlackTVBtn;
	private TextView mColorsSolidBackgroundTVBtn;

	// current select process color type
	private int mChooseColors;// user selct color such as gray,black,color...
	// 圖片原始資料
	// image color process photo info
	private PhotoInfo mPhotoInfo;
	/*
	 * Image process color type
	 */
	// image color process type
	private ImageEditTask.IPType mIPTyp;

	/**
	 * Preference store: it supplies the saved colour and quality indices in onCreate, records
	 * whether the tips were already shown, and receives the new choices when finish is pressed.
	 */
	private PreferenceInfoManager mInfo;

	// progress dialog shown while processing
	private ProgressDialog mImageProcessDialog;

	// 品質模式下的三個選項(普通,高,低)
	private LinearLayout mQulityNormalBtn;// the quality of the normal that used
	private LinearLayout mQulityHighBtn;// the quality of the high that used
	private LinearLayout mQulityLowBtn;// the quality of the low that used

	/**
	 * Check-mark images of the quality popup, using the same click_pw_btn and unclick_pw_btn
	 * scheme as the colour popup.
	 */
	private ImageView mQulityNormalIVBtn;
	private ImageView mQulityHighIVBtn;
	private ImageView mQulityLowIVBtn;

	/**
	 * Labels of the quality popup; the chosen entry uses pw_font_down and the others pw_font_up.
	 */
	private TextView mQulityNormalTVBtn;
	private TextView mQulityHighTVBtn;
	private TextView mQulityLowTVBtn;

	private PopupWindow mQulityPopWindow;// when user select the set quality
											// view will popwindow this view,
											// some control to methods
	// current select process quality type
	/**
	 * Holds 0 to 2 and is read only when init runs; it decides mJpgQulity.
	 * Index of the selected quality option, kept in step with mJpgQulity.
	 */
	// 0--Low 1--Normal 2--High
	private int mChooseQuality;// user selct quality such as low,middle,high

	/**
	 * Main-thread handler shared by this activity, the TipsManager, CopyFilesAsyncTask and every
	 * ImageEditTask started here. It reacts to copy_load_pages, image_processing_finish,
	 * image_processing_fail, copy_load_pages_for_clip and click_tips.
	 */
	private Handler mImageProcessActivityHandler;

	/**
	 * Gesture target. The touch code edits its public mScale, mZoomMatrix and mOffsetMatrix
	 * directly and then calls invalidate.
	 */
	private ZoomLayout mZoomLayout;
	/**
	 * Layout size captured at each ACTION_DOWN that is not a corner hit, and again on a double
	 * tap. It is the pan bound and supplies the zoom pivot.
	 */
	private int mZoomLayoutHeight;
	private int mZoomLayoutWidth;

	/**
	 * Finger spacing at the last zoom step, in pixels. The next ACTION_MOVE divides the new
	 * spacing by it to get the scale change.
	 */
	private float mOldDist;
	/**
	 * Midpoint of the two fingers at ACTION_POINTER_DOWN. Its x is the pivot x of every pinch
	 * zoom, while the pivot y is half the layout height in both pinch branches.
	 */
	private PointF mMidStart = new PointF();
	/**
	 * Set on each non-corner ACTION_DOWN to the raw touch point.
	 */
	private PointF mTouchStart = new PointF();
	/**
	 * Two-finger midpoint of the previous pan step. (0,0) means there was no previous step, which
	 * is why each pinch step resets it.
	 */
	private Point mPrevTouch = new Point();
	/**
	 * Time of the last non-corner ACTION_DOWN in milliseconds, or -1 before the first one. Two
	 * downs less than 250 ms apart count as a double tap.
	 */
	private long mLastTouchTime = -1;

	/**
	 * Last single-finger position in raw view pixels. An x of exactly 0 is treated as no previous
	 * position, so that move produces no pan.
	 */
	private int mLastXTouchPos;
	private int mLastYTouchPos;
	/**
	 * Set to 1 on ACTION_DOWN and to 0 on ACTION_UP. A value of 2 makes a move stop the parent
	 * from intercepting.
	 */
	private int mNumberPoints;

	/**
	 * Scratch matrix reused for every screen-to-image mapping. It is reset before each invert, so
	 * a matrix that cannot be inverted leaves identity instead of a stale result.
	 */
	private Matrix mInverse = new Matrix();
	/**
	 * Scratch x,y pair for getRealPoint, so mapping a touch allocates nothing per event.
	 */
	private float[] mTempXY = new float[2];
	/**
	 * Output of getRealPoint: the touch point in ZoomLayout content coordinates, truncated to
	 * whole pixels.
	 */
	private PointF mXYPoint = new PointF();

	/**
	 * One of EVENTTYPE_NONE, EVENTTYPE_DRAG or EVENTTYPE_ZOOM; it selects how zoomAndDragMove
	 * reads a move.
	 */
	private int mTouchMode = EVENTTYPE_NONE;
	/**
	 * Crop-corner overlay. Touches are hit-tested against it only while it is VISIBLE, and init
	 * leaves it INVISIBLE.
	 */
	private CornerView mCornerView;
	private boolean mIsHitCorner = false; // 是否有點到角落
	/**
	 * Four corner points as x,y pairs, eight ints in image coordinates. showClipCorner maps them
	 * into view space, and zoomAndDragUP writes them back after a corner drag.
	 */
	private int[] mCoreRect;

	// container of the photo view
	private FrameLayout mFr;
	/**
	 * When true, setActionbar builds nothing, and any key press in onKeyDown leaves cut view
	 * instead of getting its usual handling.
	 */
	private boolean misCutView = false;

	/**
	 * Created and added to mFr by the first image_processing_finish that is not a commit; later
	 * ones only reload its image. The rotate buttons and the colour entry call it directly.
	 */
	private PhotoView mPtv;
	// image file inputStream
	private FileInputStream mSourceFile;
	// image file outputStream
	private FileOutputStream mDestinationFile;

	private boolean mHasClipImage = false; // 是否有將圖剪裁過
	// whether image has rotated
	private boolean mHasRotate;
	// whether quality is being adjusted
	private boolean mIsAdjustQuality = false; // 是否調整品質
	// if click save button
	private boolean mIsClickFinish;

	// this page position
	private int mImagePreviewPosition;
	// user select what position in pages view
	private int mUserSelectPosition;
	// who called this activity (1: returns a result, 2: opens the pages view when done)
	private int mWhoCall;
	// page ids
	private ArrayList<String> mPageId;

	/**
	 * Copy of the image's on-screen rectangle, set by showClipCorner; the same rectangle is given
	 * to the corner view as its valid region.
	 */
	private RectF mValidRegion = new RectF();
	// this page note id
	private String mNoteID = null;
	// pdf format
	private int[] mPdfFormat = new int[2];
	// jpg quality
	/**
	 * Overwritten in init from mChooseQuality; 50 stays only when that value is outside 0 to 2.
	 * Only 30 and 50 cause the chosen variant to be re-encoded on finish; any other value copies
	 * it unchanged. The value is also handed to ImageEditTask.
	 * JPEG quality passed to ImageEditTask. It starts at 50, the Normal setting.
	 * Passed unchanged to every ImageEditTask started here.
	 */
	private int mJpgQulity = 50;// JPEG compression quality

	/**
	 * Tips function
	 */
	private TipsManager mTipsManager = null;
	/**
	 * Holds the last TipsWindow built by tipsRunnable; each window built is also added to
	 * mTipsManager.
	 */
	public TipsWindow mTipsWindow;

	// use for first launch imageProcess show tips
	private Handler mTipsHandler = new Handler();

	/**
	 * Builds one tip for each action-bar button (colours, quality, finish) and plays them in that
	 * order. The null check on mTipsManager makes any later run do nothing.
	 */
	final Runnable tipsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTipsManager == null) {
				mTipsManager = new TipsManager(mImageProcessActivityHandler);

				// The three arrays are index-aligned: entry i gives the title, the text and the
				// target view id of tip i.
				String [] strtitle = new String[3];
				strtitle[0] = getString(R.string.Tip_process_image_tips_title);
				strtitle[1] = getString(R.string.Tip_process_qulity_tips_title);
				strtitle[2] = getString(R.string.Tip_process_finish_tips_title);

				String [] strname = new String[3];
				strname[0] = getString(R.string.Tip_process_image_tips_content);
				strname[1] = getString(R.string.Tip_process_qulity_tips_content);
				strname[2] = getString(R.string.Tip_process_finish_tips_content);

				int [] idname = new int[3];
				idname[0] = R.id.imageView_colors;
				idname[1] = R.id.imageView_quality;
				idname[2] = R.id.imageView_finish;

				// Every tip gets a visible main target and a dismiss button; they are queued in
				// array order.
				for (int i = 0; i < 3; i++) {
					mTipsWindow = new TipsWindow(ImageProcessActivity.this);
					mTipsWindow.setTitle(strtitle[i]);
					mTipsWindow.setDescription(strname[i]);
					mTipsWindow.setMainTarget(new ViewTarget(idname[i], ImageProcessActivity.this));
					mTipsWindow.setMainTargetVisible(true);
					mTipsWindow.setButtonDismiss(true);

					mTipsManager.add(mTipsWindow);
				}

				// All sets ready now, we need to call play explicitly to begin
				// the tip
				mTipsManager.play();
			}
		}
	};

    /**
     * Touch modes stored in mTouchMode: none (0), single-finger drag (1) and pinch zoom (2).
     */
    private static final int EVENTTYPE_NONE = 0;

    private static final int EVENTTYPE_ZOOM = 2;

    private static final int EVENTTYPE_DRAG = 1;

    /**
     * Values of mWhoCall named for getRectCoor and onKeyDown: 1 edits the page at
     * mImagePreviewPosition, 2 edits the last id in mPageId.
     */
    private static final int AUTO_PROCESS = 1;

    private static final int FROM_Preview = 2;

	/**
	 * Reads the saved choices, the page list and the caller's extras, builds the handler, then
	 * sets up the action bar and calls init. The handler has to exist before init, because init
	 * starts CopyFilesAsyncTask, whose completion posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_process_layout);

		// The colour index is read with 0 to 3 in mind and the quality index with 0 to 2; init
		// maps both to UI state.
		mInfo = PreferenceInfoManager.getInstance(this);
		mChooseColors = mInfo.getImageProcessColors();
		mChooseQuality = mInfo.getImageProcessQuality();
		Bundle bundle = getIntent().getExtras();
		// ArrayPageId is required here, since the log line below calls size() on it.
		mPageId = (ArrayList<String>) getIntent().getSerializableExtra(
				"ArrayPageId");
		Log.d(Global.TAG, "ImageProcessActivity onCreate() mPageId.size(): " + mPageId.size());
		// whoCall 1 also supplies position, the page edited. whoCall 2 supplies noteID and
		// position, but then the edited page is the last id in the list and position is only
		// passed on, as selectIndex or back to CutImageActivity.
		if (bundle != null) {
			// whoCall values other than 1 and 2 match no case in the switches below.
			mWhoCall = bundle.getInt("whoCall");
			switch (mWhoCall) {
			case 1:
				mImagePreviewPosition = bundle.getInt("position");
				break;
			case 2:
				mNoteID = bundle.getString("noteID");
				mUserSelectPosition = bundle
						.getInt("position");
				break;
			}
		}

		// Runs on the main thread; every branch keys on msg.what and then on Global.mWhichShow and
		// mWhoCall.
		mImageProcessActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Shows or commits the variant for Global.mWhichShow. The four colour cases differ
				// only in file suffix: 0 uses _bright, 1 _gray, 2 _blackWhite and 3 the plain
				// _copy_tmp_for_image_process.jpg.
				if (msg.what == R.id.image_processing_finish) {
					Log.d(Global.TAG, "ImageProcessActivity mImageProcessActivityHandler 影像處理成功 Global.mWhichShow: " + Global.mWhichShow);
					// The tips are scheduled at most once: the flag is saved first, so later
					// finish messages skip this, and the start comes 500 ms later unless
					// click_tips or onDestroy removes it.
					if (!mInfo.getHasImageProcessTip()) {
						mInfo.setHasImageProcessTip(true);
						mTipsHandler.postDelayed(tipsRunnable, 500);
					}
					switch (Global.mWhichShow) {
					case 0:
						if (mFr != null) {
							// whoCall 1 works on mPageId.get(mImagePreviewPosition) throughout
							// this case.
							switch (mWhoCall) {
							case 1:
								// Preview path. The first time it builds the PhotoView full size
								// in mFr and installs the gesture listener; after that it reloads
								// the file into the existing view.
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId
																.get(mImagePreviewPosition)
														+ "_copy_tmp_for_image_process_bright.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition)
												+ "_copy_tmp_for_image_process_bright.jpg");
										// After a reload, the pending Global.mRotateAngle is
										// reapplied in quarter turns: 90 is one rightRotate, 180
										// two, 270 one leftRotate, and 0 or any other value adds
										// none. The view is kept invisible while the turns run.
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit path: make sure the directory exists, re-encode the
									// shown variant when the quality is 30 or 50, then copy it
									// into <id>_tmp.jpg. Quality 100 falls to the default case and
									// is copied unchanged.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										// Already true inside case 0; each colour case repeats the
										// same check on its own index.
										if (Global.mWhichShow == 0) {
											switch (mJpgQulity) {
											case 30:
												// loadBitmap reads the variant with 1 as its second
												// argument, and compress writes it back over the
												// same file at quality 30. A null bitmap leaves the
												// file as it was.
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_bright.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											// Same re-encode at quality 50.
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_bright.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											// The source is the variant after any re-encode.
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mImagePreviewPosition)
															+ "_copy_tmp_for_image_process_bright.jpg");
										}
										(new File(Global.mDirectory
												+ "/"
												+ mPageId.get(mImagePreviewPosition)
												+ "_tmp.jpg")).delete();
										// The old _tmp.jpg was deleted just above, so this
										// append-mode stream starts from an empty file and the
										// copy replaces the old page image instead of adding to
										// it.
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mImagePreviewPosition) + "_tmp.jpg"),
												true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									// copyFile moves the bytes from the variant into _tmp.jpg.
									// Afterwards all four variants of the page are deleted,
									// whichever one was chosen.
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);

									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									// whoCall 1 ends by returning determine=yes with RESULT_OK and
									// finishing.
									mImageProcessDialog.dismiss();
									Intent i = new Intent();
									Bundle extras = new Bundle();
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
							// whoCall 2 targets the last id in mPageId instead of a position; the
							// preview steps match case 1.
							case 2:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId.get(mPageId
																.size() - 1)
														+ "_copy_tmp_for_image_process_bright.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1)
												+ "_copy_tmp_for_image_process_bright.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Same commit as case 1 on the last page id, followed by a
									// rebuild of the page's derived images.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 0) {

											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_bright.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_bright.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}

												break;
											default:
												break;
											}
											// The source is the bright variant of the last page,
											// re-encoded above when the quality is 30 or 50.
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mPageId
																			.size() - 1)
															+ "_copy_tmp_for_image_process_bright.jpg");
										}
										(new File(
												Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg")).delete();
										// Opened in append mode, but the delete just before it
										// leaves an empty target.
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg"), true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									// _pdf.jpg and _compress.jpg are deleted here, so
									// PPJpeg.drawImage below rebuilds both from the new _tmp.jpg.
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_pdf.jpg").delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_compress.jpg").delete();
									// The note row supplies the page format: column 9 is read as
									// an int and column 10 as a string, and
									// Global.getDocumentFormat turns them into the two-element
									// mPdfFormat. The cursor is moved to its first row before the
									// reads.
									Cursor cursor = MainFragment.mGlobal.mDBManger
											.getTheNote(mNoteID);
									cursor.moveToNext();
									int iTag = cursor.getInt(9);
									String sType = cursor.getString(10);
									cursor.close();
									mPdfFormat = Global.getDocumentFormat(sType,
											iTag);
									// drawImage takes the new _tmp.jpg as input and writes the
									// _pdf.jpg and _compress.jpg paths using the note's format.
									PPJpeg.drawImage(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_tmp.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_pdf.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_compress.jpg",
											mPdfFormat);
									// whoCall 2 ends by opening PagesView for the note, with
									// selectIndex set to the position received at start, then
									// finishing.
									mImageProcessDialog.dismiss();
									Intent intent = new Intent();
									Bundle extras = new Bundle();
									extras.putString("noteID", mNoteID);
									extras.putInt("selectIndex",
											mUserSelectPosition);
									intent.putExtras(extras);
									intent.setClass(ImageProcessActivity.this,
											PagesView.class);
									ImageProcessActivity.this
											.startActivity(intent);
									ImageProcessActivity.this.finish();
								}

								break;
							}
						}

						break;
					// Gray variant: the same preview and commit steps with the _gray suffix.
					case 1:
						if (mFr != null) {
							switch (mWhoCall) {
							// Page at mImagePreviewPosition, as in the bright case.
							case 1:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId
																.get(mImagePreviewPosition)
														+ "_copy_tmp_for_image_process_gray.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition)
												+ "_copy_tmp_for_image_process_gray.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit of the gray variant: optional re-encode at 30 or 50,
									// copy into _tmp.jpg, then deletion of all variants.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 1) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_gray.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_gray.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mImagePreviewPosition)
															+ "_copy_tmp_for_image_process_gray.jpg");
										}
										(new File(Global.mDirectory
												+ "/"
												+ mPageId.get(mImagePreviewPosition)
												+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mImagePreviewPosition) + "_tmp.jpg"),
												true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									// If opening a stream failed, the exception was only printed
									// and the copy still runs with whatever streams the fields
									// hold.
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									// Dismissed before finish; the dismiss after the outer switch
									// runs again on the same dialog.
									mImageProcessDialog.dismiss();
									Intent i = new Intent();
									Bundle extras = new Bundle();
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
							// Gray variant for the last page id in the list.
							case 2:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId.get(mPageId
																.size() - 1)
														+ "_copy_tmp_for_image_process_gray.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1)
												+ "_copy_tmp_for_image_process_gray.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Gray commit for whoCall 2, which also rebuilds _pdf.jpg and
									// _compress.jpg below.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 1) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_gray.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_gray.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mPageId
																			.size() - 1)
															+ "_copy_tmp_for_image_process_gray.jpg");
										}
										(new File(
												Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg"), true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_pdf.jpg").delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_compress.jpg").delete();
									// Same format lookup from columns 9 and 10 of the note row.
									Cursor cursor = MainFragment.mGlobal.mDBManger
											.getTheNote(mNoteID);
									cursor.moveToNext();
									int iTag = cursor.getInt(9);
									String sType = cursor.getString(10);
									cursor.close();
									mPdfFormat = Global.getDocumentFormat(sType,
											iTag);
									PPJpeg.drawImage(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_tmp.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_pdf.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_compress.jpg",
											mPdfFormat);
									// Opens PagesView with the note id and selectIndex, then
									// finishes.
									mImageProcessDialog.dismiss();
									Intent intent = new Intent();
									Bundle extras2 = new Bundle();
									extras2.putString("noteID", mNoteID);
									extras2.putInt("selectIndex",
											mUserSelectPosition);
									intent.putExtras(extras2);
									intent.setClass(ImageProcessActivity.this,
											PagesView.class);
									ImageProcessActivity.this
											.startActivity(intent);

									ImageProcessActivity.this.finish();
								}
								break;
							}
						}
						break;
					// Black-and-white variant: the same steps with the _blackWhite suffix.
					case 2:
						if (mFr != null) {
							switch (mWhoCall) {
							// whoCall 1: the page at mImagePreviewPosition.
							case 1:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId
																.get(mImagePreviewPosition)
														+ "_copy_tmp_for_image_process_blackWhite.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition)
												+ "_copy_tmp_for_image_process_blackWhite.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit of the black-and-white variant for the page at the
									// position.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 2) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mImagePreviewPosition)
															+ "_copy_tmp_for_image_process_blackWhite.jpg");
										}
										(new File(Global.mDirectory
												+ "/"
												+ mPageId.get(mImagePreviewPosition)
												+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mImagePreviewPosition) + "_tmp.jpg"),
												true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									// Copies the chosen variant into the emptied _tmp.jpg.
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									mImageProcessDialog.dismiss();
									Intent i = new Intent();
									Bundle extras = new Bundle();
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
							// Black-and-white variant for the last page id.
							case 2:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory
														+ "/"
														+ mPageId.get(mPageId
																.size() - 1) + "_copy_tmp_for_image_process_blackWhite.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1)
												+ "_copy_tmp_for_image_process_blackWhite.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit for whoCall 2; in this case the dialog is dismissed
									// before the database read and the PDF rebuild instead of
									// after them.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 2) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mPageId
																			.size() - 1)
															+ "_copy_tmp_for_image_process_blackWhite.jpg");
										}
										(new File(
												Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg"), true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_pdf.jpg").delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_compress.jpg").delete();
									mImageProcessDialog.dismiss();
									Cursor cursor = MainFragment.mGlobal.mDBManger
											.getTheNote(mNoteID);
									cursor.moveToNext();
									int iTag = cursor.getInt(9);
									String sType = cursor.getString(10);
									cursor.close();
									mPdfFormat = Global.getDocumentFormat(sType,
											iTag);
									PPJpeg.drawImage(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_tmp.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_pdf.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_compress.jpg",
											mPdfFormat);
									// Hands over to PagesView with the note and the selected
									// index.
									Intent intent = new Intent();
									Bundle extras2 = new Bundle();
									extras2.putString("noteID", mNoteID);
									extras2.putInt("selectIndex",
											mUserSelectPosition);
									intent.putExtras(extras2);
									intent.setClass(ImageProcessActivity.this,
											PagesView.class);
									ImageProcessActivity.this
											.startActivity(intent);

									ImageProcessActivity.this.finish();
								}
								break;
							}
						}
						break;
					// Untreated choice: the plain copy _copy_tmp_for_image_process.jpg, with no
					// treatment suffix.
					case 3:
						if (mFr != null) {
							switch (mWhoCall) {
							// whoCall 1: the page at mImagePreviewPosition.
							case 1:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId
																.get(mImagePreviewPosition)
														+ "_copy_tmp_for_image_process.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition)
												+ "_copy_tmp_for_image_process.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit of the plain copy; at quality 30 or 50 the copy
									// itself is re-encoded before it is moved.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 3) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mImagePreviewPosition)
															+ "_copy_tmp_for_image_process.jpg");
										}
										(new File(Global.mDirectory
												+ "/"
												+ mPageId.get(mImagePreviewPosition)
												+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mImagePreviewPosition) + "_tmp.jpg"),
												true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mImagePreviewPosition)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									// This branch does not dismiss before finishing; the dismiss
									// after the outer switch closes the dialog.
									Intent i = new Intent();
									Bundle extras = new Bundle();
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
							// Plain copy for the last page id.
							case 2:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										mPtv = new PhotoView(
												ImageProcessActivity.this,
												(Global.mDirectory + "/"
														+ mPageId.get(mPageId
																.size() - 1) + "_copy_tmp_for_image_process.jpg"));
										LayoutParams vLayoutParams = new LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										mPtv.setLayoutParams(vLayoutParams);
										mFr.addView((View) mPtv);
										setZoomLayoutOnTouch();
									} else {
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1)
												+ "_copy_tmp_for_image_process.jpg");
										if (mHasRotate) {
											switch (Global.mRotateAngle) {
											case 0:
												break;
											case 90:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 180:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.rightRotate();
												mPtv.rightRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											case 270:
												mPtv.setVisibility(View.INVISIBLE);
												mPtv.leftRotate();
												mPtv.setVisibility(View.VISIBLE);
												break;
											}
										}
									}
								} else {
									// Commit of the plain copy for whoCall 2, followed by the PDF
									// image rebuild.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 3) {
											switch (mJpgQulity) {
											case 30:
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process.jpg",
																1);
												if (bitmap != null) {
													File fn;
													try {
														fn = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process.jpg");
														OutputStream fout = new FileOutputStream(
																fn);
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														bitmap.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												break;
											case 50:
												Bitmap bitmap2 = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process.jpg",
																1);
												if (bitmap2 != null) {
													File fn2;
													try {
														fn2 = new File(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mPageId
																						.size() - 1)
																		+ "_copy_tmp_for_image_process.jpg");
														OutputStream fout2 = new FileOutputStream(
																fn2);
														bitmap2.compress(
																Bitmap.CompressFormat.JPEG,
																50, fout2);
														fout2.close();
														bitmap2.recycle();
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
												break;
											default:
												break;
											}
											mSourceFile = new FileInputStream(
													Global.mDirectory
															+ "/"
															+ mPageId
																	.get(mPageId
																			.size() - 1)
															+ "_copy_tmp_for_image_process.jpg");
										}
										(new File(
												Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg")).delete();
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mPageId
																		.size() - 1)
														+ "_tmp.jpg"), true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_bright.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_gray.jpg")
											.delete();
									new File(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_copy_tmp_for_image_process_blackWhite.jpg")
											.delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_pdf.jpg").delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_compress.jpg").delete();
									// The dialog closes before the note lookup in this branch.
									mImageProcessDialog.dismiss();
									Cursor cursor = MainFragment.mGlobal.mDBManger
											.getTheNote(mNoteID);
									cursor.moveToNext();
									int iTag = cursor.getInt(9);
									String sType = cursor.getString(10);
									cursor.close();
									mPdfFormat = Global.getDocumentFormat(sType,
											iTag);
									PPJpeg.drawImage(
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_tmp.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_pdf.jpg",
											Global.mDirectory
													+ "/"
													+ mPageId
															.get(mPageId
																	.size() - 1)
													+ "_compress.jpg",
											mPdfFormat);
									// Opens PagesView for the note at the selected index.
									Intent intent = new Intent();
									Bundle extras2 = new Bundle();
									extras2.putString("noteID", mNoteID);
									extras2.putInt("selectIndex",
											mUserSelectPosition);
									intent.putExtras(extras2);
									intent.setClass(ImageProcessActivity.this,
											PagesView.class);
									ImageProcessActivity.this
											.startActivity(intent);

									ImageProcessActivity.this.finish();
								}
								break;
							}
						}
						break;
					}
					// Runs after every case above, including the commit paths that already
					// dismissed and finished, so the dialog closes in every finish case.
					mImageProcessDialog.dismiss();
				} else if (msg.what == R.id.image_processing_fail) {
					// The log line records which choice was active when processing failed.
					Log.d(Global.TAG, "ImageProcessActivity mImageProcessActivityHandler 影像處理失敗 Global.mWhichShow: " + Global.mWhichShow);
					Log.v("debugtest", "get fail");
					// Only the gray choice changes the preview on failure. It reloads
					// "_copy_tmp_for_image_process_gray.jpg" for the page being edited, so
					// mPtv must already exist there. For the other choices only the dialog is
					// dismissed.
					switch (Global.mWhichShow) {
					case 0:
						break;
					case 1:
						mPtv.reLoadImage(Global.mDirectory + "/"
								+ mPageId.get(mWhoCall == 2 ? mPageId.size() - 1 : mImagePreviewPosition)
								+ "_copy_tmp_for_image_process_gray.jpg");
						break;
					case 2:
						break;
					}
					mImageProcessDialog.dismiss();
				} else if (msg.what == R.id.copy_load_pages) {
					// First processing after start-up, posted by CopyFilesAsyncTask: it runs the
					// treatment for the colour choice that init restored.
					switch (mWhoCall) {
					case 1:
						switch (Global.mWhichShow) {
						case 0:
							// Index 0 maps to LIGHT, 1 to GRAY and 2 to BLACK_WHITE, each with the
							// matching PhotoInfo color value.
							mIPTyp = IPType.LIGHT;
							// mPhotoInfo points at the page's working copy path without an
							// extension. It is created once and reused, and only its color field
							// changes per request.
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 0;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						case 1:

							mIPTyp = IPType.GRAY;
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 1;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						case 2:
							mIPTyp = IPType.BLACK_WHITE;
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 2;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						// The untreated choice starts no task; the finish message is posted
						// straight away and shows the plain copy.
						case 3:
							Message msg2 = new Message();
							msg2.what = R.id.image_processing_finish;
							mImageProcessActivityHandler.sendMessage(msg2);
							break;
						}
						break;
					// Same dispatch for whoCall 2, with the PhotoInfo built on the last page id.
					case 2:
						switch (Global.mWhichShow) {
						case 0:
							mIPTyp = IPType.LIGHT;
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 0;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						case 1:
							mIPTyp = IPType.GRAY;
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 1;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						case 2:
							mIPTyp = IPType.BLACK_WHITE;
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId.get(mPageId.size() - 1) + "_copy_tmp_for_image_process"));
							}
							mPhotoInfo.color = 2;
							new ImageEditTask(ImageProcessActivity.this,
									mIPTyp, mPhotoInfo, null,
									mImageProcessActivityHandler, mJpgQulity)
									.execute(new Long[] {});

							break;
						case 3:
							Message msg2 = new Message();
							msg2.what = R.id.image_processing_finish;
							mImageProcessActivityHandler.sendMessage(msg2);
							break;
						}
						break;
					}
				} else if (msg.what == R.id.copy_load_pages_for_clip) {
					// Both branches call getRectCoor, which reads mIsAdjustQuality itself to
					// choose between the stored rectangle and the corner view.
					if (mIsAdjustQuality) {
						getRectCoor();
					} else {
						getRectCoor();
					}
				} else if (msg.what == R.id.click_tips) {
					// The TipsManager was built with this handler; click_tips removes a tips start
					// that is still pending.
					mTipsHandler.removeCallbacks(tipsRunnable);
				}
				// Passes every message on to the base Handler after the branches above.
				super.handleMessage(msg);
			}
		};

		/** Set ActionBar **/
		setActionbar();
		init();
	}

	/**
	 * Builds the progress dialog and both popups, marks the saved choices in them, and sets
	 * Global.mWhichShow and mJpgQulity from those choices. It then starts CopyFilesAsyncTask,
	 * which triggers the first processing run, and attaches the button listeners.
	 */
	public void init(){
		mImageProcessDialog = new ProgressDialog(ImageProcessActivity.this);

		mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
		mImageProcessDialog.setCancelable(false);
		mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// mFr hosts the PhotoView that the handler adds on its first preview.
		mFr = (FrameLayout) findViewById(R.id.FrameLayout_image_process);
		mImageRotateView = (LinearLayout) findViewById(R.id.linearLayout_image_process_view_two);
		mTurnLeftBtn = (ImageView) findViewById(R.id.imageView_turn_left);
		mTurnRightBtn = (ImageView) findViewById(R.id.imageView_turn_right);

		// The colour popup content is inflated without a parent and later given to the
		// PopupWindow.
		LayoutInflater mMyInflater = (LayoutInflater) ImageProcessActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = mMyInflater.inflate(
				R.layout.image_process_colors_popwindow_layout, null);

		// The colour popup is square; both sides come from image_process_pup_width_and_height.
		mColorsPopWindow = new PopupWindow(
				menuView,
				(int) getResources().getDimension(
						R.dimen.image_process_pup_width_and_height),
				(int) getResources().getDimension(
						R.dimen.image_process_pup_width_and_height));
		// A focusable popup takes key and touch focus while it shows.
		mColorsPopWindow.setFocusable(true);

		mColorsGrayBtn = (LinearLayout) menuView.findViewById(R.id.btn_gray);
		mColorsBlackBtn = (LinearLayout) menuView.findViewById(R.id.btn_black);
		mColorsColorBtn = (LinearLayout) menuView.findViewById(R.id.btn_Color);
		mColorsSolidBackgroundBtn = (LinearLayout) menuView
				.findViewById(R.id.btn_solid_background);
		mColorsGrayTVBtn = (TextView) menuView
				.findViewById(R.id.TextView_color_gray);
		mColorsBlackTVBtn = (TextView) menuView
				.findViewById(R.id.TextView_color_black);
		mColorsColorTVBtn = (TextView) menuView
				.findViewById(R.id.TextView_color_color);
		mColorsSolidBackgroundTVBtn = (TextView) menuView
				.findViewById(R.id.TextView_color_solid_background);
		
		mColorsGrayIVBtn = (ImageView) menuView.findViewById(R.id.iv_gray);
		mColorsBlackIVBtn = (ImageView) menuView.findViewById(R.id.iv_black);
		mColorsColorIVBtn = (ImageView) menuView.findViewById(R.id.iv_color);
		mColorsSolidBackgroundIVBtn = (ImageView) menuView
				.findViewById(R.id.iv_solid_background);

		// Maps the saved colour index to the highlighted entry and to Global.mWhichShow: 0 solid
		// background, 1 gray, 2 black, 3 colour. An index outside 0 to 3 highlights nothing and
		// leaves Global.mWhichShow as it was.
		switch (mChooseColors) {
		case 0:
			mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsSolidBackgroundIVBtn.setImageResource(R.drawable.click_pw_btn);
			
			mColorsGrayBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsBlackBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsColorBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsSolidBackgroundBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			
			mColorsGrayTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsBlackTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsColorTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsSolidBackgroundTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			Global.mWhichShow = 0;
			break;
		case 1:
			mColorsGrayIVBtn.setImageResource(R.drawable.click_pw_btn);
			mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsSolidBackgroundIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			
			mColorsGrayBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			mColorsBlackBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsColorBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsSolidBackgroundBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			
			mColorsGrayTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mColorsBlackTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsColorTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsSolidBackgroundTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			Global.mWhichShow = 1;
			break;
		case 2:
			mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsBlackIVBtn.setImageResource(R.drawable.click_pw_btn);
			mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsSolidBackgroundIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			
			mColorsGrayBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsBlackBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			mColorsColorBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsSolidBackgroundBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			
			mColorsGrayTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsBlackTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mColorsColorTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsSolidBackgroundTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			
			mColorsBlackTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			Global.mWhichShow = 2;
			break;
		case 3:
			mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mColorsColorIVBtn.setImageResource(R.drawable.click_pw_btn);
			mColorsSolidBackgroundIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			
			mColorsGrayBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsBlackBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mColorsColorBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			mColorsSolidBackgroundBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			
			mColorsGrayTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsBlackTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mColorsColorTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mColorsSolidBackgroundTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			
			Global.mWhichShow = 3;
			break;
		default:
			break;
		}
		
		// Measured with UNSPECIFIED specs, so the entries have measured sizes before the popup is
		// first shown.
		mColorsGrayBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsBlackBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsColorBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsSolidBackgroundBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		// A fully transparent ColorDrawable is set as the background and outside touches are
		// enabled, so a tap outside dismisses the popup.
		mColorsPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mColorsPopWindow.setOutsideTouchable(true);

		LayoutInflater mMyInflater1 = (LayoutInflater) ImageProcessActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView1 = mMyInflater1.inflate(
				R.layout.image_process_qulity_popwindow_layout, null);

		// The quality popup wraps its content, unlike the fixed-size colour popup.
		mQulityPopWindow = new PopupWindow(menuView1, ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable like the colour popup, so it takes focus while it is showing.
		mQulityPopWindow.setFocusable(true);

		mQulityLowBtn = (LinearLayout) menuView1.findViewById(R.id.btn_qulity_low);
		mQulityNormalBtn = (LinearLayout) menuView1
				.findViewById(R.id.btn_qulity_normal);
		mQulityHighBtn = (LinearLayout) menuView1
				.findViewById(R.id.btn_qulity_high);
		mQulityLowIVBtn = (ImageView) menuView1.findViewById(R.id.iv_qulity_low);
		mQulityNormalIVBtn = (ImageView) menuView1
				.findViewById(R.id.iv_qulity_normal);
		mQulityHighIVBtn = (ImageView) menuView1
				.findViewById(R.id.iv_qulity_high);
		mQulityLowTVBtn = (TextView) menuView1
				.findViewById(R.id.TextView_qulity_low);
		mQulityNormalTVBtn = (TextView) menuView1
				.findViewById(R.id.TextView_qulity_normal);
		mQulityHighTVBtn = (TextView) menuView1
				.findViewById(R.id.TextView_qulity_high);

		mQulityLowBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mQulityNormalBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mQulityHighBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		mQulityPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mQulityPopWindow.setOutsideTouchable(true);

		// Maps the saved quality index to a JPEG quality: 0 Low is 30, 1 Normal is 50, 2 High is
		// 100. Any other index keeps the field's starting value of 50 and highlights nothing.
		switch (mChooseQuality) {
		case 0:
			mQulityLowIVBtn.setImageResource(R.drawable.click_pw_btn);
			mQulityNormalIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mQulityHighIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			
			mQulityLowBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			mQulityNormalBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mQulityHighBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			
			mQulityLowTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mQulityNormalTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mQulityHighTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mJpgQulity = 30;
			break;
		case 1:
			mQulityLowIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mQulityNormalIVBtn.setImageResource(R.drawable.click_pw_btn);
			mQulityHighIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			
			mQulityLowBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mQulityNormalBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			mQulityHighBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			
			mQulityLowTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mQulityNormalTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mQulityHighTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mJpgQulity = 50;
			break;
		case 2:
			mQulityLowIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mQulityNormalIVBtn.setImageResource(R.drawable.unclick_pw_btn);
			mQulityHighIVBtn.setImageResource(R.drawable.click_pw_btn);
			
			mQulityLowBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mQulityNormalBtn
					.setBackgroundResource(R.drawable.image_process_pw_selector);
			mQulityHighBtn
					.setBackgroundResource(R.drawable.image_process_pw_focus);
			
			mQulityLowTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mQulityNormalTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_up));
			mQulityHighTVBtn.setTextColor(getResources().getColor(
					R.color.pw_font_down));
			mJpgQulity = 100;
			break;
		default:
			break;
		}
		
		// Its onPreExecute runs right here, replacing mImageProcessDialog with a new dialog that
		// it shows. Its onPostExecute posts copy_load_pages after init and onCreate have returned.
		new CopyFilesAsyncTask().execute();
		
		// Listeners are attached only now, after the popup entries and rotate buttons have been
		// found.
		setWidghtAction();
		
		// setWillNotDraw(false) makes the ZoomLayout's own drawing run on invalidate.
		mZoomLayout = (ZoomLayout)ImageProcessActivity.this.findViewById(R.id.zoom_layout);
		mZoomLayout.setWillNotDraw(false);
		// The CornerView is built with this activity as context. It is not added to any layout in
		// this method, and stays hidden so that touches never take it for a crop corner.
		mCornerView = new CornerView(ImageProcessActivity.this);
		mCornerView.setVisibility(View.INVISIBLE);
	}
	 
	/**
	 * Only defers to the superclass.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Builds the custom action bar (colours, quality, previous, finish) and wires its
	 * click and long-click handlers.
	 */
	private void setActionbar(){
		// Everything below depends on misCutView being false; otherwise the method only fetches
		// the action bar.
		mActionBar = getActionBar();
		if(!misCutView){
			mLinearLayoutNormal = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.image_process_action_bar, null);
			mColorsBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_colors);
			mPreviousBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_previous);
			mQulityBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_quality);
			mFinishBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_finish);
			mCutPicBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_cut_pic);
			// A long press shows the finish tip title as a toast instead of acting.
			mFinishBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The toast sits at the top right, pushed down by the action-bar height and in
					// from the right by a dimension.
					int actionBarHeight = PPUtility.getActionBarHeight(ImageProcessActivity.this);
					Toast toast = Toast.makeText(ImageProcessActivity.this, ImageProcessActivity.this.getString(R.string.Tip_process_finish_tips_title), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, (int)getResources().getDimension(R.dimen.multiple_page_view_action_bar_edit_mode_width), actionBarHeight);
					toast.show();
					return true;
				}
			});
			// Commit handler. The path depends on mWhoCall and on whether a rotation is pending.
			mFinishBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Stamps the note with the current Unix time before any saving starts.
					Global.mDBManger.updateFixTime(mNoteID, PPUtility.currentTimeToUnixTimestamp());
					// mIsClickFinish turns the next image_processing_finish into a commit instead
					// of a preview refresh.
					mImageProcessDialog.show();
					mIsClickFinish = true;
					// Saves mChooseQuality as the preference, not mJpgQulity, and the colour mode shown.
					mInfo.setImageProcessQuality(mChooseQuality);
					// The colour mode saved is the one currently shown.
					mInfo.setImageProcessColors(Global.mWhichShow);
					
					switch(mWhoCall)
					{
						case 1:
							// With a pending rotation the save is handed to a ROTATE task; its
							// finish message then runs the handler's commit branch.
							if(  mHasRotate )
							{
								mIPTyp = ImageEditTask.IPType.ROTATE;
								mPhotoInfo = new PhotoInfo( Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process" );
								
								// The untreated choice (3) is sent as 0, the same value used for
								// the brightness variant.
								switch( Global.mWhichShow )
								{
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
								// The pending angle moves into mPhotoInfo and Global.mRotateAngle
								// returns to 0 before the task starts.
								mPhotoInfo.angle = Global.mRotateAngle;
								Global.mRotateAngle = 0;
								new ImageEditTask( ImageProcessActivity.this, mIPTyp, mPhotoInfo, null, mImageProcessActivityHandler, mJpgQulity).execute(); 
								
							}
							else
							{
								// Without a rotation the commit runs here on the main thread,
								// following the same steps as the handler's commit branch.
								File mFDir =  new File( Global.mDirectory ); 
								if (! mFDir.exists() ) 
								    mFDir.mkdirs();
								try {
								// Picks and, at quality 30 or 50, re-encodes the variant of the
								// shown colour, then opens it as the copy source.
								switch( Global.mWhichShow )
								{
								case 0:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
									
									  
										// The bright variant becomes the copy source.
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process_bright.jpg" );
									break;
								case 1:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg", 1);
												if( mbit != null )
												{
													
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
									
									  
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)+ "_copy_tmp_for_image_process_gray.jpg" );
									break;
								case 2:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
										 
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)+ "_copy_tmp_for_image_process_blackWhite.jpg" );
									break;	
								case 3:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
										 
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)+ "_copy_tmp_for_image_process.jpg" );
									
									break;		
								}
									
								
									// Deleting _tmp.jpg first means the append-mode stream below
									// starts empty.
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_tmp.jpg" ).delete();
									
									mDestinationFile = new FileOutputStream( Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_tmp.jpg", true );
								} catch (FileNotFoundException e) {
									// If a file cannot be opened here, mIsClickFinish is cleared
									// and the dialog closed, and the activity stays open.
									e.printStackTrace();
									mIsClickFinish = false;
									mImageProcessDialog.dismiss();
									return;
								}
									// Copies the variant into _tmp.jpg, then removes all four
									// variants of the page.
									PPUtility.copyFile( mSourceFile , mDestinationFile );
								new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
								// whoCall 1 returns determine=yes with RESULT_OK and finishes.
								mImageProcessDialog.dismiss();
								Intent intent = new Intent();
								Bundle bdl = new Bundle();
								bdl.putString("determine", "yes");
								intent.putExtras(bdl);
								setResult(RESULT_OK, intent);
								finish();
						}
							
							break;
						// whoCall 2 uses the last id in mPageId and additionally rebuilds the
						// derived PDF images.
						case 2:
							// Same ROTATE hand-off as case 1, on the last page.
							if(mHasRotate )
							{
								mIPTyp = ImageEditTask.IPType.ROTATE;
								mPhotoInfo = new PhotoInfo(  Global.mDirectory + "/" +
															mPageId.get(mPageId.size()-1) + "_copy_tmp_for_image_process" );
								
								switch( Global.mWhichShow )
								{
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
								mPhotoInfo.angle = Global.mRotateAngle;
								Global.mRotateAngle = 0;
								new ImageEditTask( ImageProcessActivity.this, mIPTyp, mPhotoInfo, null, mImageProcessActivityHandler,mJpgQulity).execute(); 
								
							}
							else
							{
								File mFDir =  new File( Global.mDirectory ); 
								if (! mFDir.exists() ) 
								    mFDir.mkdirs();
							// Inline commit for the last page: choose the variant, re-encode it at
							// 30 or 50, and open it as the source.
							try {
								switch( Global.mWhichShow )
								{
								case 0:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
									
									  
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + 
												mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg" );
									break;
								case 1:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_gray.jpg", 1);
												if( mbit != null )
												{
													
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1) + "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + 
														mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_gray.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_gray.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
									
									  
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)+ "_copy_tmp_for_image_process_gray.jpg" );
									break;
								case 2:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_blackWhite.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + 
																mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_blackWhite.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + 
																mPageId.get(mPageId.size()-1) + "_copy_tmp_for_image_process_blackWhite.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
										 
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + 
												mPageId.get(mPageId.size()-1) + "_copy_tmp_for_image_process_blackWhite.jpg" );
									break;	
								case 3:
									switch(mJpgQulity)
									{
										case 30:
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														mbit.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
										case 50:
												Bitmap mbit2 = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg", 1);
												if( mbit2 != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit2.compress( CompressFormat.JPEG, 50, fOut);
														fOut.close();
														mbit2.recycle();
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											break;
									}
										 
										mSourceFile = new FileInputStream(  Global.mDirectory + "/" + 
												mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg" );
									break;		
								}
									
									// The target _tmp.jpg is removed before it is reopened in
									// append mode.
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_tmp.jpg" ).delete();
									
									mDestinationFile = new FileOutputStream( Global.mDirectory + "/" 
									+ mPageId.get(mPageId.size() - 1)  + "_tmp.jpg", true );
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									mIsClickFinish = false;
									mImageProcessDialog.dismiss();
									return;
								}
									// After the copy, the four variants and the old _pdf.jpg and
									// _compress.jpg are deleted.
									PPUtility.copyFile( mSourceFile , mDestinationFile );
								new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_pdf.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_compress.jpg" ).delete();
								// Reads columns 9 and 10 of the note row to get the page format,
								// as the handler's commit branch does.
								Cursor m_Cursor = Global.mDBManger.getTheNote( mNoteID );
								m_Cursor.moveToNext();
								int pageSize = m_Cursor.getInt(9);
								String pageName = m_Cursor.getString(10);
								m_Cursor.close();
								mPdfFormat = Global.getDocumentFormat(pageName, pageSize);
								
								// Rebuilds _pdf.jpg and _compress.jpg from the new _tmp.jpg with
								// the note's format.
								PPJpeg.drawImage( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_tmp.jpg",  Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_pdf.jpg", 
													Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_compress.jpg", mPdfFormat );
								mImageProcessDialog.dismiss();
								
								// Opens PagesView for the note with selectIndex, then finishes.
								Intent intent = new Intent();
			    				Bundle bdl = new Bundle();
			    				bdl.putString("noteID", mNoteID);
								bdl.putInt("selectIndex", mUserSelectPosition );
								intent.putExtras(bdl);
								intent.setClass(ImageProcessActivity.this, PagesView.class);
								ImageProcessActivity.this.startActivity(intent);
								finish();
							}
							break;
					}
		
				}

			});
			
			// A long press shows the quality tip title as a toast.
			mQulityBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int actionBarHeight = PPUtility.getActionBarHeight(ImageProcessActivity.this);
					Toast toast = Toast.makeText(ImageProcessActivity.this, ImageProcessActivity.this.getString(R.string.Tip_process_qulity_tips_title), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, (int)getResources().getDimension(R.dimen.multiple_page_view_action_bar_load_pic_width), actionBarHeight);
					toast.show();
					return true;
				}
			});
			// A tap while the popup shows closes it; otherwise it drops below mCutPicBtn, shifted
			// down by pop_process_view_height.
			mQulityBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					if (!mQulityPopWindow.isShowing()){
						int mOffsetY = (int)getResources().getDimension(R.dimen.pop_process_view_height) ;
						mQulityPopWindow.showAsDropDown(mCutPicBtn, 0 , mOffsetY);
					}
					else{
						mQulityPopWindow.dismiss();
					}
				}
			});
			
			// A long press shows the colour tip title as a toast.
			mColorsBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int actionBarHeight = PPUtility.getActionBarHeight(ImageProcessActivity.this);
					Toast toast = Toast.makeText(ImageProcessActivity.this, ImageProcessActivity.this.getString(R.string.Tip_process_image_tips_title), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, (int)getResources().getDimension(R.dimen.multiple_page_view_action_bar_camera_width), actionBarHeight);
					toast.show();
					return true;
				}
			});
			
			// Toggles the colour popup under the same anchor and offset as the quality popup.
			mColorsBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					if (!mColorsPopWindow.isShowing()){
						int mOffsetY = (int)getResources().getDimension(R.dimen.pop_process_view_height) ;
						mColorsPopWindow.showAsDropDown(mCutPicBtn, 0 , mOffsetY);
					}
					else{
						mColorsPopWindow.dismiss();
					}
				}
			});
			// Discards the edit without saving.
			mPreviousBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch(mWhoCall)
					{
						case 1:
									// Discards the working copies of the page at the position
									// and the pending rotation, then returns "no".
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
									Global.mRotateAngle = 0;
									Intent intent = new Intent();
									Bundle bdl = new Bundle();
									bdl.putString("determine", "no");
									intent.putExtras(bdl);
									setResult(RESULT_OK, intent);	
									finish();
							break;
						// whoCall 2 deletes the last page's variants and goes back to
						// CutImageActivity with whoCall 2, the note, the position and the same
						// page list, instead of returning a result.
						case 2:
									new File ( Global.mDirectory+ "/" + mPageId.get( mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get( mPageId.size()-1)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get( mPageId.size()-1)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
									
									Global.mRotateAngle = 0; 
									Intent intent2 = new Intent();
									Bundle bdl2 = new Bundle();
									bdl2.putString("noteID", mNoteID);
									bdl2.putInt("whoCall", 2);
									bdl2.putInt("position", mUserSelectPosition);
									intent2.putExtra("ArrayPageId", getPageIds() );
									intent2.putExtras(bdl2);
									intent2.setClass(ImageProcessActivity.this, CutImageActivity.class);
									startActivity(intent2);
									finish();
							break;
					}
				}
			});
			// Replaces the action bar contents with the custom layout and hides the icon, title
			// and home area.
			if( mActionBar != null)
			{
				mActionBar.setDisplayShowCustomEnabled(true);
				mActionBar.setCustomView(mLinearLayoutNormal, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				mActionBar.setIcon(new ColorDrawable(0x00000000));
				mActionBar.setDisplayShowTitleEnabled(false);
				mActionBar.setDisplayShowHomeEnabled(false);
			}
		}
		
	}

	/**
	 * Attaches the handlers of the rotate buttons and of every popup entry.
	 */
	private void setWidghtAction() {
		// Each turn reads the PhotoView's new angle into Global.mRotateAngle, which the reload
		// code and the finish button use; mHasRotate makes finish go through a ROTATE task.
		mTurnLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPtv.leftRotate();
				mIPTyp = IPType.ROTATE;
				Global.mRotateAngle = (int) mPtv.getAngle();
				mHasRotate = true;
			}
		});
		// Same as the left turn in the other direction; this handler leaves mIPTyp unchanged.
		mTurnRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPtv.rightRotate();
				Global.mRotateAngle = (int) mPtv.getAngle();
				mHasRotate = true;
			}

		});
		// Choosing a quality only changes state: mChooseQuality, mJpgQulity and mIsAdjustQuality.
		// No image is reprocessed until finish re-encodes the chosen variant.
		mQulityLowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mQulityPopWindow.isShowing()) {
					mQulityPopWindow.dismiss();
				}
				mQulityLowIVBtn.setImageResource(R.drawable.click_pw_btn);
				mQulityNormalIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mQulityHighIVBtn.setImageResource(R.drawable.unclick_pw_btn);

				mQulityLowBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mQulityNormalBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityHighBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityLowTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mQulityNormalTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mQulityHighTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				// Low: index 0, quality 30.
				mChooseQuality = 0;
				mJpgQulity = 30;
				mIsAdjustQuality = true;
			}
		});
		// Normal: index 1 and quality 50, both re-encoded on commit.
		mQulityNormalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mQulityPopWindow.isShowing()) {
					mQulityPopWindow.dismiss();
				}
				mQulityLowIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mQulityNormalIVBtn.setImageResource(R.drawable.click_pw_btn);
				mQulityHighIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mQulityLowBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityNormalBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mQulityHighBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityLowTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mQulityNormalTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mQulityHighTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mChooseQuality = 1;
				mJpgQulity = 50;
				mIsAdjustQuality = true;
			}
		});
		// High: index 2 and quality 100, which the commit copies without re-encoding.
		mQulityHighBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mQulityPopWindow.isShowing()) {
					mQulityPopWindow.dismiss();
				}
				mQulityLowIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mQulityNormalIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mQulityHighIVBtn.setImageResource(R.drawable.click_pw_btn);
				mQulityLowBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityNormalBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mQulityHighBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mQulityLowTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mQulityNormalTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mQulityHighTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mChooseQuality = 2;
				mJpgQulity = 100;
				mIsAdjustQuality = true;
			}
		});
		// Gray entry: shows the dialog and switches Global.mWhichShow to 1. An existing gray
		// variant is reused by posting the finish message directly; only a missing one starts a
		// GRAY task.
		mColorsGrayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mColorsPopWindow.isShowing()) {
					mColorsPopWindow.dismiss();
				}
				mColorsGrayIVBtn.setImageResource(R.drawable.click_pw_btn);
				mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsSolidBackgroundIVBtn
						.setImageResource(R.drawable.unclick_pw_btn);
				mColorsGrayBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mColorsBlackBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsColorBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsSolidBackgroundBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsGrayTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mColorsBlackTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsColorTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsSolidBackgroundTVBtn.setTextColor(getResources()
						.getColor(R.color.pw_font_up));

				// The dialog is closed by the finish or fail branch of the handler.
				mImageProcessDialog.show();
				Global.mWhichShow = 1;
				// The variant file doubles as a cache: once produced, it survives until commit,
				// previous or back deletes it.
				boolean fileIsExist = false;
				File tmpFile;
				switch (mWhoCall) {
				case 1:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mImagePreviewPosition)
							+ "_copy_tmp_for_image_process_gray.jpg");
					fileIsExist = tmpFile.exists();
					break;
				case 2:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mPageId.size() - 1)
							+ "_copy_tmp_for_image_process_gray.jpg");
					fileIsExist = tmpFile.exists();
					break;
				}

				if (fileIsExist) {// Deal with or not has been done
					Message gs = new Message();
					gs.what = R.id.image_processing_finish;
					mImageProcessActivityHandler.sendMessage(gs);
				} else {
					// mPhotoInfo is reused when it already exists, and its path stays on the same
					// page.
					mIPTyp = IPType.GRAY;
					switch (mWhoCall) {
					case 1:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mImagePreviewPosition)
									+ "_copy_tmp_for_image_process");
						}
						break;
					case 2:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mPageId.size() - 1)
									+ "_copy_tmp_for_image_process");
						}
						break;
					}
					// color 1 goes with GRAY, the same pairing as in copy_load_pages.
					mPhotoInfo.color = 1;
					ImageEditTask task = new ImageEditTask(
							ImageProcessActivity.this, mIPTyp, mPhotoInfo,
							null, mImageProcessActivityHandler, mJpgQulity);
					task.execute();
				}
			}
		});
		// Black entry: same steps as gray, with index 2, the _blackWhite variant and BLACK_WHITE.
		mColorsBlackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mColorsPopWindow.isShowing()) {
					mColorsPopWindow.dismiss();
				}
				mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsBlackIVBtn.setImageResource(R.drawable.click_pw_btn);
				mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsSolidBackgroundIVBtn
						.setImageResource(R.drawable.unclick_pw_btn);
				mColorsGrayBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsBlackBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mColorsColorBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsSolidBackgroundBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsGrayTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsBlackTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mColorsColorTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsSolidBackgroundTVBtn.setTextColor(getResources()
						.getColor(R.color.pw_font_up));

				mImageProcessDialog.show();
				Global.mWhichShow = 2;
				boolean fileIsExist = false;
				File tmpFile;
				switch (mWhoCall) {
				case 1:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mImagePreviewPosition)
							+ "_copy_tmp_for_image_process_blackWhite.jpg");
					fileIsExist = tmpFile.exists();
					break;
				case 2:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mPageId.size() - 1)
							+ "_copy_tmp_for_image_process_blackWhite.jpg");
					fileIsExist = tmpFile.exists();
					break;
				}
				if (fileIsExist) {// Deal with or not has been done
					Message gs = new Message();
					gs.what = R.id.image_processing_finish;
					mImageProcessActivityHandler.sendMessage(gs);
				} else {
					mIPTyp = IPType.BLACK_WHITE;
					switch (mWhoCall) {
					case 1:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mImagePreviewPosition)
									+ "_copy_tmp_for_image_process");
						}
						break;
					case 2:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mPageId.size() - 1)
									+ "_copy_tmp_for_image_process");
						}
						break;
					}
					mPhotoInfo.color = 2;
					ImageEditTask task = new ImageEditTask(
							ImageProcessActivity.this, mIPTyp, mPhotoInfo,
							null, mImageProcessActivityHandler, mJpgQulity);
					task.execute();
				}
			}
		});
		// Colour entry: the plain copy needs no task. It is reloaded at once, the pending rotation
		// is reapplied, and Global.mWhichShow is set to 3 afterwards, without the dialog.
		mColorsColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mColorsPopWindow.isShowing()) {
					mColorsPopWindow.dismiss();
				}
				mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsColorIVBtn.setImageResource(R.drawable.click_pw_btn);
				mColorsSolidBackgroundIVBtn
						.setImageResource(R.drawable.unclick_pw_btn);
				mColorsGrayBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsBlackBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsColorBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mColorsSolidBackgroundBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsGrayTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsBlackTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsColorTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_down));
				mColorsSolidBackgroundTVBtn.setTextColor(getResources()
						.getColor(R.color.pw_font_up));
				// Reloads the plain working copy of the page being edited.
				switch (mWhoCall) {
				case 1:
					mPtv.reLoadImage(Global.mDirectory
							+ "/"
							+ mPageId.get(mImagePreviewPosition)
							+ "_copy_tmp_for_image_process.jpg");
					break;
				case 2:
					mPtv.reLoadImage(Global.mDirectory
							+ "/"
							+ mPageId.get(mPageId.size() - 1)
							+ "_copy_tmp_for_image_process.jpg");
					break;
				}
				// Reapplies the pending turns as in the handler; values other than 0, 90, 180 and
				// 270 add none.
				if (mHasRotate) {
					int rotate = Global.mRotateAngle;
					switch (rotate) {
					case 0:
						break;
					case 90:
						mPtv.setVisibility(View.INVISIBLE);
						mPtv.rightRotate();
						mPtv.setVisibility(View.VISIBLE);
						break;
					case 180:
						mPtv.setVisibility(View.INVISIBLE);
						mPtv.rightRotate();
						mPtv.rightRotate();
						mPtv.setVisibility(View.VISIBLE);
						break;
					case 270:
						mPtv.setVisibility(View.INVISIBLE);
						mPtv.leftRotate();
						mPtv.setVisibility(View.VISIBLE);
						break;
					}
				}
				// Set only after the reload, unlike the other entries, which set it before their
				// work starts.
				Global.mWhichShow = 3;
			}
		});
		// Solid-background entry: index 0, the _bright variant and a LIGHT task with color 0,
		// reusing the variant when it already exists.
		mColorsSolidBackgroundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mColorsPopWindow.isShowing()) {
					mColorsPopWindow.dismiss();
				}
				mColorsGrayIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsBlackIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsColorIVBtn.setImageResource(R.drawable.unclick_pw_btn);
				mColorsSolidBackgroundIVBtn
						.setImageResource(R.drawable.click_pw_btn);
				mColorsGrayBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsBlackBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsColorBtn
						.setBackgroundResource(R.drawable.image_process_pw_selector);
				mColorsSolidBackgroundBtn
						.setBackgroundResource(R.drawable.image_process_pw_focus);
				mColorsGrayTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsBlackTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsColorTVBtn.setTextColor(getResources().getColor(
						R.color.pw_font_up));
				mColorsSolidBackgroundTVBtn.setTextColor(getResources()
						.getColor(R.color.pw_font_down));

				// The handler's finish or fail branch closes this dialog.
				mImageProcessDialog.show();
				Global.mWhichShow = 0;
				boolean fileIsExist = false;
				File tmpFile;
				switch (mWhoCall) {
				case 1:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mImagePreviewPosition)
							+ "_copy_tmp_for_image_process_bright.jpg");
					fileIsExist = tmpFile.exists();
					break;
				case 2:
					tmpFile = new File(Global.mDirectory
							+ "/"
							+ mPageId.get(mPageId.size() - 1)
							+ "_copy_tmp_for_image_process_bright.jpg");
					fileIsExist = tmpFile.exists();
					break;
				}
				if (fileIsExist) {
					Message gs = new Message();
					gs.what = R.id.image_processing_finish;
					mImageProcessActivityHandler.sendMessage(gs);
				} else {
					switch (mWhoCall) {
					case 1:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mImagePreviewPosition)
									+ "_copy_tmp_for_image_process");
						}
						break;
					case 2:
						if (mPhotoInfo == null) {
							mPhotoInfo = new PhotoInfo(Global.mDirectory
									+ "/"
									+ mPageId.get(mPageId.size() - 1)
									+ "_copy_tmp_for_image_process");
						}
						break;
					}
					// LIGHT is chosen only when the bright variant has to be produced.
					mIPTyp = IPType.LIGHT;
					// Brightness is set to normal color
					mPhotoInfo.color = 0;
					ImageEditTask task = new ImageEditTask(
							ImageProcessActivity.this, mIPTyp, mPhotoInfo,
							null, mImageProcessActivityHandler, mJpgQulity);
					task.execute();
				}
			}
		});
	}

    /**
     * 顯示/隱藏 裁剪框
     */
    private void showClipCorner(boolean isShow) {
        // Showing maps the eight stored image-space values of mCoreRect into view space through
        // the PhotoView and bounds the corner view by the image's location. Nothing is shown when
        // that location is null.
        if (isShow) {
            RectF imageRectF = mPtv.getImageLocation();
            if (imageRectF != null) {
                // A float copy is mapped, so mCoreRect itself stays in image coordinates.
                float[] cornerBuf = new float[8];
                for (int each = 0; each < 8; each++) {
                    cornerBuf[each] = mCoreRect[each];
                }
                // mapPoint converts the copy in place.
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
        // Picks the clip rectangle, then starts a CLIP task on the page's working copy with the
        // colour of the shown variant.
        float[] imageRect = new float[8];
        // A normal call reads the four corners from the corner view, maps them from view to image
        // coordinates with the inverse of the PhotoView matrix, and keeps the array in
        // Global.mRecordClipRectF for reuse.
        if (!mIsAdjustQuality) {
            mHasClipImage = true;
            /* 取得使用者設定的區域坐標 */
            mCornerView.getCornerRect(imageRect);
            // The reset matters: when a matrix cannot be inverted, invert leaves the target
            // untouched, so the points pass through as identity instead of through a stale matrix.
            mInverse.reset();
            /* 算出回推點的Matrix */
            mPtv.getImageViewMatrix().invert(mInverse);
            /* 把座標回推到原圖的座標系上 */
            mInverse.mapPoints(imageRect);
            // The global keeps this same array object.
            Global.mRecordClipRectF = imageRect;
        } else {
            ImageEditTask.mDocOrBookCut = Global.mWhatClipType;
            imageRect = Global.mRecordClipRectF;
            mIsAdjustQuality = false;
        }
        // The dialog stays up until the CLIP task's result reaches the handler.
        mImageProcessDialog.show();
        mIPTyp = ImageEditTask.IPType.CLIP;

        // mWhoCall values other than 1 and 2 leave mPhotoInfo as it was.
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

        // Same colour mapping as on finish: 3, the untreated choice, is sent as 0.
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
        // Every event is consumed by returning true, and the layout is invalidated after each one,
        // so matrix changes made by the helpers are drawn at once.
        mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index from the action, so secondary fingers reach
                // the POINTER cases.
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
                    // A second finger starts a zoom only when the fingers are more than 10 px
                    // apart. Example: fingers 8 px apart keep the current mode, while 40 px
                    // switches to EVENTTYPE_ZOOM.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mOldDist = getSpacing(event);
                        getMidPoint(mMidStart, event);
                        // The spacing and midpoint are stored either way.
                        if (mOldDist > 10f) {
                            mTouchMode = EVENTTYPE_ZOOM;
                        }
                        break;
                    // No break is needed; this is the last case.
                    case MotionEvent.ACTION_MOVE:
                        zoomAndDragMove(event);
                }
                mZoomLayout.invalidate();
                return true;
            }
        });
    }

    /**
     * 取得實際的點
     */
    private void getRealPoint(MotionEvent event) {
        // Maps the raw touch through the inverse of the ZoomLayout display matrix into content
        // coordinates. Example: a display matrix that maps content x to 2x+50 and y to 2y sends a
        // touch at (250, 100) to (100, 50).
        PointF dImgPnt;
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = event.getX();
        mTempXY[1] = event.getY();
        mInverse.mapPoints(mTempXY);
        // The result goes into mXYPoint through this alias; the int casts drop fractions, so 100.7
        // becomes 100.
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
            mIsHitCorner = true;
        } else {
            // A touch off the corners starts a one-finger drag: the layout size, start point and
            // spacing are recorded, and the parent may intercept only while the image is not
            // zoomed.
            mZoomLayoutWidth = mZoomLayout.getWidth();
            mZoomLayoutHeight = mZoomLayout.getHeight();
            int curXTouchPos = (int) event.getX();
            int curYTouchPos = (int) event.getY();
            mLastXTouchPos = curXTouchPos;
            mLastYTouchPos = curYTouchPos;
            mOldDist = getSpacing(event);
            mTouchStart.set(event.getX(), event.getY());
            mTouchMode = EVENTTYPE_DRAG;
            // mIsScale true means zoomed in, so the parent must not steal the drag.
            if (mZoomLayout.mIsScale) {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Double tap: a down within 250 ms of the previous one toggles zoom around the layout
            // centre. From scale 1 it jumps to 4; from any other scale it goes back to mBaseScale.
            // Example: downs at 1000 and 1200 ms differ by 200, so a scale of 1.0 becomes 4.0.
            long eventTime = System.currentTimeMillis();
            if (mLastTouchTime != -1) {
                long deltaTime = eventTime - mLastTouchTime;
                if (deltaTime < 250) {
                    mZoomLayoutWidth = mZoomLayout.getWidth();
                    mZoomLayoutHeight = mZoomLayout.getHeight();
                    // The check compares against exactly 1.0.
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
                    // The time is updated on every down, so three quick taps toggle twice.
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
        // A corner grab moves the corner to the mapped point, but only while the point lies within
        // 0 to width-1 and 0 to height-1 of the layout size.
        if (mIsHitCorner) {
            /* 取得實際的點 */
            getRealPoint(event);
            if (mXYPoint.x >= 0 && mXYPoint.y >= 0 && mXYPoint.x < mZoomLayout.getWidth() &&
                    mXYPoint.y < mZoomLayout.getHeight()) {
                mCornerView.moveCorner(mXYPoint.x, mXYPoint.y);
            }
        } else {
            // Raw positions are used for panning, not the mapped ones.
            int curXTouchPos = (int) event.getX();
            int curYTouchPos = (int) event.getY();
            if (mNumberPoints == 2) {
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
            }
            // One-finger pan by the change since the last move. The offset is applied only when
            // the layout rectangle, after the image transform, is wider or taller than the layout.
            // Example: 1000x800 at scale 2 maps to 2000x1600, so a 15 px move pans 15 px; at scale
            // 1 the move is ignored.
            if (mTouchMode == EVENTTYPE_DRAG) {
                int deltaX, deltaY;
                // A last x of 0 counts as no previous point and gives a zero step.
                if (mLastXTouchPos == 0) {
                    deltaX = deltaY = 0;
                } else {
                    deltaX = curXTouchPos - mLastXTouchPos;
                    deltaY = curYTouchPos - mLastYTouchPos;
                }
                mLastXTouchPos = curXTouchPos;
                mLastYTouchPos = curYTouchPos;

                // A zero step skips the matrix work.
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
            } else if (mTouchMode == EVENTTYPE_ZOOM) {
                // A pinch step counts only when the fingers are more than 10 px apart and their
                // spacing changed by more than 10 px since the last step; smaller changes fall
                // through to two-finger panning.
                float newDist = getSpacing(event);
                float changeDist = Math.abs(newDist - mOldDist);
                // Example: spacing 100 to 106 is a 6 px change, so it pans; 100 to 150 zooms.
                if (newDist > 10f && changeDist > 10f) {
                    mZoomLayout.mIsScale = true;
                    // Both branches add deltaScale - 1 to the scale. Example: spacing 100 to 150
                    // gives 1.5, so a scale of 1.0 becomes 1.5; 150 to 120 gives 0.8, so 1.5
                    // becomes 1.3.
                    float deltaScale = newDist / mOldDist;
                    if (deltaScale >= 1.0f)
                        mZoomLayout.mScale += (deltaScale - 1.0f);
                    else
                        mZoomLayout.mScale -= (1.0f - deltaScale);
                    // The scale is capped at 4.
                    if (mZoomLayout.mScale > 4.f) {
                        mZoomLayout.mScale = 4.f;
                        mZoomLayout.mIsScale = true;
                    }
                    mZoomLayout.mZoomMatrix.reset();
                    // Below mBaseScale the scale snaps back to it, mIsScale clears, and the matrix
                    // uses the separate mBaseScaleX and mBaseScaleY factors instead of one uniform
                    // factor.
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
                    // Saving the spacing makes each step relative to the previous one; clearing
                    // mPrevTouch makes the next pan step start fresh.
                    mOldDist = newDist;
                    mPrevTouch.x = 0;
                    mPrevTouch.y = 0;
                } else // dragging, with thumb and index finger
                {
                    // Two-finger pan moves by the change of the finger midpoint, with the same
                    // larger-than-layout test as the one-finger drag.
                    if (event.getPointerCount() == 2) {
                        int NewX = (int) (event.getX(0) + event.getX(1)) / 2;
                        int NewY = (int) (event.getY(0) + event.getY(1)) / 2;
                        // A stored (0,0) means no previous midpoint, so the first pan step only
                        // records one.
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
                        // The spacing is refreshed, so a pinch that follows a pan measures from
                        // the current distance.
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
        // The last finger up clears the point count, while a secondary finger up ends zoom mode;
        // both let the parent intercept again.
        switch (value) {
            case MotionEvent.ACTION_UP:
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                /* 觸碰點數為0 */
                mNumberPoints = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = EVENTTYPE_NONE;
                mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // After a corner drag the corner view's points are mapped back to image coordinates and
        // kept in mCoreRect, so showClipCorner can place them again later.
        if (mIsHitCorner) {
            float[] updatedRectF = new float[8];
            /* 取得使用者設定的區域坐標 */
            mCornerView.getCornerRect(updatedRectF);
            mInverse.reset();
            /* 算出回推點的Matrix */
            mPtv.getImageViewMatrix().invert(mInverse);
            /* 把座標回推到原圖的座標系上 */
            mInverse.mapPoints(updatedRectF);
            // The int casts truncate, so 120.9 is stored as 120.
            for (int each = 0; each < 8; each++) {
                mCoreRect[each] = (int) updatedRectF[each];
            }
        }
    }

    /**
     * With two or more pointers this returns the distance between the first two. Example: (10, 20)
     * and (40, 60) differ by 30 and 40, giving 50. With one pointer it returns that point's
     * distance from the view origin.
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
     * Needs at least two pointers, and stores the average of the first two. Example: (10, 20) and
     * (40, 60) give (25, 40).
     */
    public static void getMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

	/**
	 * Removes a pending tips start, so it cannot run after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		mTipsHandler.removeCallbacks(tipsRunnable);
		super.onDestroy();
	}

    /**
     * While in cut view, any key leaves it: the corner view hides, the rotate row comes back, the
     * action bar is rebuilt, and false reports the key as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This check runs before the key code is looked at.
        if (misCutView) {
            mCornerView.setVisibility(View.INVISIBLE);
            mImageRotateView.setVisibility(View.VISIBLE);
            misCutView = false;
            setActionbar();
            return false;
        }
        // Keys other than Back get the default handling unchanged.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Both branches delete the four temp variants of the page worked on and reset the
        // accumulated auto-correction angle. A missing file only makes delete return false.
        switch (mWhoCall) {
            // Returns determine=no to the caller.
            case AUTO_PROCESS:
                /* 把複製的暫存Image檔案刪除 */
                File f = new File(Global.mDirectory + "/"
                        + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process_bright.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process_gray.jpg");
                f.delete();
                f = new File(Global.mDirectory + "/"
                        + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process_blackWhite.jpg");
                f.delete();
                /* 將自動矯正的累計角度歸零 */
                Global.mRotateAngle = 0;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("determine", "no");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Goes back to CutImageActivity with the note, caller type 2, the position and the
            // page list.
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
        // The default key handling also runs after the work above, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Returns the same list object received in onCreate, not a copy.
     */
    private ArrayList<String> getPageIds(){
    	return this.mPageId;
    }

    /**
     * Prepares the first processing run: it shows a fresh progress dialog, makes sure
     * Global.mDirectory exists off the main thread, and when done posts copy_load_pages to the
     * activity handler.
     */
    class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Runs on the calling thread when execute is called, before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            // Replaces the dialog built in init; every later show and dismiss uses this new
            // instance.
            mImageProcessDialog = new ProgressDialog(ImageProcessActivity.this);
            mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
            mImageProcessDialog.setCancelable(false);
            mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mImageProcessDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Only directory creation happens in the background.
            File f = new File(Global.mDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The result is always "ok", so onPostExecute always sends copy_load_pages.
            return "ok";
        }

        /**
         * Runs on the main thread, where posting to the handler queues the first processing step.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                Message msg = new Message();
                msg.what = R.id.copy_load_pages;
                mImageProcessActivityHandler.sendMessage(msg);
            }
        }

        /**
         * Nothing here publishes progress, so this stays empty.
         */
        @Override
        protected void onProgressUpdate(Integer... a) {
        }
    }

}
