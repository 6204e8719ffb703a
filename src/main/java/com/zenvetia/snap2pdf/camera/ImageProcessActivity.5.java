package com.zenvetia.snap2pdf.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.ImageEditTask.IPType;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user rotate a captured page, pick a JPEG quality and pick a color mode. Work is done on
 * a per-page working copy in Global.mDirectory.
 */
public class ImageProcessActivity extends Activity {
	private TextView mQulityLowTVBtn;
	private TextView mQulityNormalTVBtn;
	private TextView mQulityHighTVBtn;
	private ImageView mQulityLowIVBtn;
	private ImageView mQulityNormalIVBtn;
	private ImageView mQulityHighIVBtn;
	private LinearLayout mQulityLowBtn;
	private LinearLayout mQulityNormalBtn;
	private LinearLayout mQulityHighBtn;
	private TextView mColorsGrayTVBtn;
	private TextView mColorsBlackTVBtn;
	private TextView mColorsColorTVBtn;
	private TextView mColorsSolidBackgroundTVBtn;
	private ImageView mColorsGrayIVBtn;
	private ImageView mColorsBlackIVBtn;
	private ImageView mColorsColorIVBtn;
	private ImageView mColorsSolidBackgroundIVBtn;
	private LinearLayout mColorsGrayBtn;
	private LinearLayout mColorsBlackBtn;
	private LinearLayout mColorsColorBtn;
	private LinearLayout mColorsSolidBackgroundBtn;
	private boolean mHasRotate;
	/**
	 * JPEG quality passed to ImageEditTask. It starts at 50, the Normal setting.
	 */
	private int mJpgQulity = 50;
	/**
	 * Index of the selected quality option, kept in step with mJpgQulity.
	 */
	private int mChooseQuality;// 0--Low 1--Normal 2--High
	private ArrayList<String> mPageId;
	private Handler mImageProcessActivityHandler;
	private IPType mIPTyp;
	private int mImagePreviewPosition;
	private PhotoView mPtv;
	private int mWhoCall;
	private PhotoInfo mPhotoInfo;
	private PopupWindow mQulityPopWindow;
	private PopupWindow mColorsPopWindow;
	private ImageView mTurnLeftBtn;
	private ImageView mTurnRightBtn;
	private boolean mIsAdjustQuality;
	private ProgressDialog mImageProcessDialog;

	/**
	 * Wires the rotate buttons, the quality popup options and the color popup options. Each color
	 * option except Color either reuses a cached result file or starts an ImageEditTask.
	 */
	private void setWidghtAction() {
		mTurnLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPtv.leftRotate();
				mIPTyp = IPType.ROTATE;
				// The view's angle is stored as an int after every turn, so the Color option can
				// restore the same orientation later.
				Global.mRotateAngle = (int) mPtv.getAngle();
				// Rotation is replayed by the Color option only once this flag is set.
				mHasRotate = true;
			}
		});
		mTurnRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPtv.rightRotate();
				Global.mRotateAngle = (int) mPtv.getAngle();
				mHasRotate = true;
			}

		});
		mQulityLowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the selection is updated, and only if it is still
				// showing.
				if (mQulityPopWindow.isShowing()) {
					mQulityPopWindow.dismiss();
				}
				// Only the chosen option gets click_pw_btn, the focus background and pw_font_down.
				// The others get unclick_pw_btn, the selector and pw_font_up, so exactly one
				// option in the group looks selected.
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
				// mChooseQuality and mJpgQulity move together: index 0, 1, 2 maps to JPEG quality
				// 30, 50, 100. The quality is read when an ImageEditTask is built, so it affects
				// only later processing runs.
				mChooseQuality = 0;
				// Low quality maps to 30.
				mJpgQulity = 30;
				mIsAdjustQuality = true;
			}
		});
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
				// Normal quality maps to 50, the same as the field's starting value.
				mJpgQulity = 50;
				mIsAdjustQuality = true;
			}
		});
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
				// High quality maps to 100, the top of the JPEG quality range.
				mJpgQulity = 100;
				mIsAdjustQuality = true;
			}
		});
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

				// The dialog is shown before either path runs, so a cached result and a fresh run
				// both start from the same state.
				mImageProcessDialog.show();
				// mWhichShow records the chosen mode before either the finish message or the task
				// starts. Values used here are 0 Solid Background, 1 Gray, 2 Black and White, 3
				// Color.
				Global.mWhichShow = 1;
				boolean fileIsExist = false;
				File tmpFile;
				// mWhoCall 1 works on the page at mImagePreviewPosition and 2 on the last entry of
				// mPageId. Any other value skips the file check, so fileIsExist stays false and
				// processing runs.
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

				// A cached result for this mode short-circuits to the same finish message without
				// running ImageEditTask. The check looks only at the file name, so a file saved at
				// an earlier JPEG quality is reused after the quality changes.
				if (fileIsExist) {// Deal with or not has been done
					Message gs = new Message();
					gs.what = R.id.image_processing_finish;
					mImageProcessActivityHandler.sendMessage(gs);
				} else {
					mIPTyp = IPType.GRAY;
					switch (mWhoCall) {
					case 1:
						// mPhotoInfo is built only once, from the page chosen on first use, and
						// later clicks reuse it with just the color field changed. Its path is the
						// working copy's name without ".jpg", the same file the Color option
						// reloads.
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
					// The color code goes with the mode: 1 gray, 2 black and white, 0 for the
					// LIGHT pass used by Solid Background.
					mPhotoInfo.color = 1;
					ImageEditTask task = new ImageEditTask(
							ImageProcessActivity.this, mIPTyp, mPhotoInfo,
							null, mImageProcessActivityHandler, mJpgQulity);
					task.execute();
				}
			}
		});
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
				// Color needs no processing pass. It shows the working copy directly, so no
				// progress dialog or task is started.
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
				// After reloading the unprocessed copy, the saved angle is applied again in
				// quarter turns. For example, 180 is two right turns, and 270 is one left turn
				// because that reaches the same orientation as three right turns. Only exactly 0,
				// 90, 180 or 270 match; any other value leaves the reloaded image as it is.
				if (mHasRotate) {
					int rotate = Global.mRotateAngle;
					switch (rotate) {
					case 0:
						break;
					case 90:
						// The view is hidden while the turns run and shown again after the last
						// one.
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
				// Set only after the reload and rotation steps.
				Global.mWhichShow = 3;
			}
		});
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
					// The IPType is set after mPhotoInfo is prepared here, while Gray and Black
					// and White set theirs before. Both orders finish before the task is built.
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
}
