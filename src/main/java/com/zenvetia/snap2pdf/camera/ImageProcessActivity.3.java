package com.zenvetia.snap2pdf.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.modelview.ZoomLayout;

/**
 * 
 * obtain the initive that user do the image process operate
 * 
 */
public class ImageProcessActivity extends Activity {

	/**
	 * Overwritten in init from mChooseQuality; 50 stays only when that value is outside 0 to 2.
	 */
	private int mJpgQulity = 50;// JPEG compression quality
	/**
	 * Holds 0 to 3 and is read only when init runs; see the switch in init for the mapping.
	 */
	private int mChooseColors;// user selct color such as gray,black,color...
	/**
	 * Holds 0 to 2 and is read only when init runs; it decides mJpgQulity.
	 */
	private int mChooseQuality;// user selct quality such as low,middle,high
	private PopupWindow mColorsPopWindow;// when user select the set colors
											// view will popwindow this view, some
											// control to methods included
	private PopupWindow mQulityPopWindow;// when user select the set quality
											// view will popwindow this view,
											// some control to methods
	private LinearLayout mColorsGrayBtn;// the colors of the gray that used
	private LinearLayout mColorsBlackBtn;// the colors of the black that used
	private LinearLayout mColorsColorBtn;// the colors of the color that used
	private LinearLayout mColorsSolidBackgroundBtn;// the colors of the Solid
													// background that used
	private ImageView mColorsGrayIVBtn;
	private ImageView mColorsBlackIVBtn;
	private ImageView mColorsColorIVBtn;
	private ImageView mColorsSolidBackgroundIVBtn;
	private TextView mColorsGrayTVBtn;
	private TextView mColorsBlackTVBtn;
	private TextView mColorsColorTVBtn;
	private TextView mColorsSolidBackgroundTVBtn;
	private LinearLayout mQulityLowBtn;// the quality of the low that used
	private LinearLayout mQulityNormalBtn;// the quality of the normal that used
	private LinearLayout mQulityHighBtn;// the quality of the high that used
	private ImageView mQulityLowIVBtn;
	private ImageView mQulityNormalIVBtn;
	private ImageView mQulityHighIVBtn;
	private TextView mQulityLowTVBtn;
	private TextView mQulityNormalTVBtn;
	private TextView mQulityHighTVBtn;
	private ImageView mTurnLeftBtn;// on the menu, user select turn left view
	private ImageView mTurnRightBtn;// on the menu, user select turn right view
	private ZoomLayout mZoomLayout;
	private ProgressDialog mImageProcessDialog;
	private FrameLayout mFr;
	private LinearLayout mImageRotateView;
	private CornerView mCornerView;
	/**
	 * Call this only after setContentView. The activity-level findViewById calls here and for the
	 * zoom layout return null otherwise. mChooseColors and mChooseQuality are read once, so set
	 * them before this call. Changing them later does not update the popups or mJpgQulity.
	 */
	public void init(){
		mImageProcessDialog = new ProgressDialog(ImageProcessActivity.this);

		mImageProcessDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
		// The progress dialog cannot be dismissed with the back key. Code must dismiss it, or it
		// stays on screen.
		mImageProcessDialog.setCancelable(false);
		mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mFr = (FrameLayout) findViewById(R.id.FrameLayout_image_process);
		mImageRotateView = (LinearLayout) findViewById(R.id.linearLayout_image_process_view_two);
		mTurnLeftBtn = (ImageView) findViewById(R.id.imageView_turn_left);
		mTurnRightBtn = (ImageView) findViewById(R.id.imageView_turn_right);

		LayoutInflater mMyInflater = (LayoutInflater) ImageProcessActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// No parent is given, so the root layout parameters of the inflated view are ignored. The
		// PopupWindow constructor supplies the size.
		View menuView = mMyInflater.inflate(
				R.layout.image_process_colors_popwindow_layout, null);

		// One dimension sets both width and height, so the colors popup is a fixed square. The
		// quality popup below wraps its content instead.
		mColorsPopWindow = new PopupWindow(
				menuView,
				(int) getResources().getDimension(
						R.dimen.image_process_pup_width_and_height),
				(int) getResources().getDimension(
						R.dimen.image_process_pup_width_and_height));
		// Focusable lets the popup take key input away from the activity while it is showing.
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

		// mChooseColors is not in button order: 0 marks solid background, 1 gray, 2 black and 3
		// color. Global.mWhichShow is set to the same number. Any other value leaves the icons as
		// inflated and leaves Global.mWhichShow unchanged.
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
			// Case 0 highlights the solid background entry, not gray.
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
			
			// Global.mWhichShow always ends equal to mChooseColors for every handled case.
			Global.mWhichShow = 3;
			break;
		default:
			break;
		}
		
		// Each button is measured before any window is shown, so its measured width and height can
		// be read before layout.
		mColorsGrayBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsBlackBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsColorBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mColorsSolidBackgroundBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		// A transparent background is set together with setOutsideTouchable. Older platform
		// versions only dismiss a PopupWindow on outside touch or back key when it has a non-null
		// background.
		mColorsPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mColorsPopWindow.setOutsideTouchable(true);

		LayoutInflater mMyInflater1 = (LayoutInflater) ImageProcessActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView1 = mMyInflater1.inflate(
				R.layout.image_process_qulity_popwindow_layout, null);

		mQulityPopWindow = new PopupWindow(menuView1, ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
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

		// The quality buttons are measured for the same reason as the color buttons, before the
		// popup is laid out.
		mQulityLowBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mQulityNormalBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		mQulityHighBtn.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);

		mQulityPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mQulityPopWindow.setOutsideTouchable(true);

		// mChooseQuality picks the JPEG quality: 0 gives 30, 1 gives 50 and 2 gives 100. Any other
		// value keeps the current mJpgQulity, which starts at 50.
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
		
		// Each call to init starts a new CopyFilesAsyncTask. It runs after both popups are built
		// and before the widget actions are wired.
		new CopyFilesAsyncTask().execute();
		
		setWidghtAction();
		
		mZoomLayout = (ZoomLayout)ImageProcessActivity.this.findViewById(R.id.zoom_layout);
		// A ViewGroup skips its own onDraw by default. Clearing willNotDraw lets ZoomLayout draw
		// itself.
		mZoomLayout.setWillNotDraw(false);
		// The CornerView is built with this activity as context. It is not added to any layout in
		// this method.
		mCornerView = new CornerView(ImageProcessActivity.this);
	}
	 
	/**
	 * This method only delegates to super; nothing here is re-laid out for the new configuration.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
