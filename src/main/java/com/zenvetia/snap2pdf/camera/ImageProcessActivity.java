package com.zenvetia.snap2pdf.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageProcessActivity extends Activity {
	private LinearLayout mLinearLayoutNormal;
	private LinearLayout mImageRotateView;
	/*
	 * TopView buttons
	 */
	private ImageView mColorsBtn;
	
	private ImageView mQulityBtn;
	private ImageView mFinishBtn;

	/*
	 * Bottom buttons
	 */
	private ImageView mTurnLeftBtn;
	private ImageView mTurnRightBtn;
	private ImageView mPreviousBtn;
	private ImageView mCutPicBtn;
	private ActionBar mActionBar;

	// 色彩模式下的四個選項(彩色,灰階,純黑白,上色)
	private PopupWindow mColorsPopWindow;

	private LinearLayout mColorsColorBtn;
	private LinearLayout mColorsGrayBtn;
	private LinearLayout mColorsBlackBtn;
	private LinearLayout mColorsSolidBackgroundBtn;

	private ImageView mColorsColorIVBtn;
	private ImageView mColorsGrayIVBtn;
	private ImageView mColorsBlackIVBtn;
	private ImageView mColorsSolidBackgroundIVBtn;

	private TextView mColorsColorTVBtn;
	private TextView mColorsGrayTVBtn;
	private TextView mColorsBlackTVBtn;
	private TextView mColorsSolidBackgroundTVBtn;

	private int mChooseColors;
	// 圖片原始資料
	private PhotoInfo mPhotoInfo;
	/*
	 * Image process color type
	 */
	private ImageEditTask.IPType mIPTyp;

	private PreferenceInfoManager mInfo;

	private ProgressDialog mImageProcessDialog;

	// 品質模式下的三個選項(普通,高,低)
	private LinearLayout mQulityNormalBtn;
	private LinearLayout mQulityHighBtn;
	private LinearLayout mQulityLowBtn;

	private ImageView mQulityNormalIVBtn;
	private ImageView mQulityHighIVBtn;
	private ImageView mQulityLowIVBtn;

	private TextView mQulityNormalTVBtn;
	private TextView mQulityHighTVBtn;
	private TextView mQulityLowTVBtn;

	private PopupWindow mQulityPopWindow;
	private int mChooseQuality;

	private Handler mImageProcessActivityHandler;

	private ZoomLayout mZoomLayout;
	private int mZoomLayoutHeight;
	private int mZoomLayoutWidth;

	private float mOldDist;
	private PointF mMidStart = new PointF();
	private PointF mTouchStart = new PointF();
	private Point mPrevTouch = new Point();
	private long mLastTouchTime = -1;

	private int mLastXTouchPos;
	private int mLastYTouchPos;
	private int mNumberPoints;

	private Matrix mInverse = new Matrix();
	private float[] mTempXY = new float[2];
	private PointF mXYPoint = new PointF();

	private int mTouchMode;
	private CornerView mCornerView;
	private boolean mIsHitCorner = false;
	private int[] mCoreRect;

	private FrameLayout mFr;
	private boolean misCutView = false;

	private PhotoView mPtv;
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;

	private boolean mHasClipImage;
	private boolean mHasRotate;
	private boolean mIsAdjustQuality;
	private boolean mIsClickFinish;

	private int mImagePreviewPosition;
	private int mUserSelectPosition;
	private int mWhoCall;
	private ArrayList<String> mPageId;

	private RectF mValidRegion = new RectF();
	private String mNoteID = null;
	private int[] mPdfFormat = new int[2];
	private int mJpgQulity = 50;

	/**
	 * Tips function
	 */
	private TipsManager mTipsManager = null;
	public TipsWindow mTipsWindow;

	private Handler mTipsHandler = new Handler();

	/**
	 * Builds the tip tour only once: the null check on mTipsManager turns any later run of this
	 * runnable into a no-op, so the tour is never rebuilt or replayed here.
	 */
	final Runnable tipsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTipsManager == null) {
				// The manager is handed mImageProcessActivityHandler rather than mTipsHandler, and
				// it keeps whatever value that field holds the first time this runs.
				mTipsManager = new TipsManager(mImageProcessActivityHandler);

				// strtitle, strname and idname are parallel arrays read with the same index, so
				// all three and the loop bound of 3 must change together.
				String [] strtitle = new String[3];
				strtitle[0] = getString(R.string.Tip_process_image_tips_title);
				strtitle[1] = getString(R.string.Tip_process_qulity_tips_title);
				strtitle[2] = getString(R.string.Tip_process_finish_tips_title);

				String [] strname = new String[3];
				strname[0] = getString(R.string.Tip_process_image_tips_content);
				strname[1] = getString(R.string.Tip_process_qulity_tips_content);
				strname[2] = getString(R.string.Tip_process_finish_tips_content);

				int [] idname = new int[3];
				// Targets follow the colors, quality, finish order, which must match the title and
				// content at the same index.
				idname[0] = R.id.imageView_colors;
				idname[1] = R.id.imageView_quality;
				idname[2] = R.id.imageView_finish;

				for (int i = 0; i < 3; i++) {
					// Each step gets its own TipsWindow, so after the loop mTipsWindow refers only
					// to the last one, the finish tip.
					mTipsWindow = new TipsWindow(ImageProcessActivity.this);
					mTipsWindow.setTitle(strtitle[i]);
					mTipsWindow.setDescription(strname[i]);
					mTipsWindow.setMainTarget(new ViewTarget(idname[i], ImageProcessActivity.this));
					mTipsWindow.setMainTargetVisible(true);
					mTipsWindow.setButtonDismiss(true);

					// Windows are added in index order (colors, quality, finish), and all of them
					// are added before play is called.
					mTipsManager.add(mTipsWindow);
				}

				// All sets ready now, we need to call play explicitly to begin
				// the tip
				mTipsManager.play();
			}
		}
	};

}
