/*
 * Shows the focus state as this view's background, and places and shows one of three indicator
 * views held in static fields of `Camera`: `mDrawOne` while focusing, `mDrawThree` on success and
 * `mDrawTwo` on failure. Position comes from shared `Camera` state. For a one-shot auto focus or a
 * non-touch focus, the indicator goes near the middle of `Camera.mCropView`. For a touch focus, it
 * goes at the stored touch point in `Camera.m_static_touchFrame`. The success and failure paths
 * also send `focus_finish` to `Camera.mCameraHandler`. So those static fields must all be set
 * before any method here is called.
 */
package com.zenvetia.camera;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zenvetia.snap2pdf.R;

public class FocusRectangle extends View {
	float WRate;
	float HRate;

	public FocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces this view's background with the given drawable resource.
	 */
	private void setDrawable(int resid) {
		setBackgroundDrawable(this.getResources().getDrawable(resid));
	}

	public void showStart() {
		// This branch and the non-touch branch below place the indicator the same way: x is half
		// the crop view width minus a dimension, and y is half its height.
		if(Camera.mIsautoFocusOnce){
			Camera.setFocusRect(Camera.mDrawOne,
					Camera.mCropView.getWidth() / 2
							- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
					Camera.mCropView.getHeight() / 2);
		}else{
			if (!Camera.mIsTouchFocus) {
				Camera.setFocusRect(Camera.mDrawOne,
						Camera.mCropView.getWidth() / 2
								- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
						Camera.mCropView.getHeight() / 2);
	
			} else {
				// Clamps a touch near the right edge. With a width of 1080, any x above 980 is
				// replaced by 1080 minus the dimension. The clamped value is written back into the
				// shared array, so later calls see it too.
				if (Camera.m_static_touchFrame[0] > Camera.mCropView.getWidth() - 100)
					Camera.m_static_touchFrame[0] = Camera.mCropView
							.getWidth() - (int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
	
				// Both touch coordinates are shifted by the same dimension before placing the
				// indicator.
				Camera.setFocusRect(
						Camera.mDrawOne,
						Camera.m_static_touchFrame[0]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
						Camera.m_static_touchFrame[1]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
				// Only the touch path hides the other two indicators and shows this one. The
				// centred paths leave visibility as it was.
				Camera.mDrawThree.setVisibility(INVISIBLE);
				Camera.mDrawTwo.setVisibility(INVISIBLE);
				Camera.mDrawOne.setVisibility(VISIBLE);
			}
		}
		// The background changes on every path, whichever placement was used.
		setDrawable(R.drawable.focus_focusing);
	}

	public void showSuccess() {
		if(Camera.mIsautoFocusOnce){
			Camera.setFocusRect(Camera.mDrawThree,
					Camera.mCropView.getWidth() / 2
							- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
					Camera.mCropView.getHeight() / 2);
		}else{
			if (!Camera.mIsTouchFocus) {
				Camera.setFocusRect(Camera.mDrawThree,
						Camera.mCropView.getWidth() / 2
								- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
						Camera.mCropView.getHeight() / 2);
	
			} else {
				// Same right-edge clamp as in `showStart`, also written back into the shared touch
				// array.
				if (Camera.m_static_touchFrame[0] > Camera.mCropView.getWidth() - 100)
					Camera.m_static_touchFrame[0] = Camera.mCropView
							.getWidth() - (int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
	
				Camera.setFocusRect(
						Camera.mDrawThree,
						Camera.m_static_touchFrame[0]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
						Camera.m_static_touchFrame[1]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
				// Hides the focusing and failure indicators so only the success one shows.
				Camera.mDrawOne.setVisibility(INVISIBLE);
				Camera.mDrawTwo.setVisibility(INVISIBLE);
				Camera.mDrawThree.setVisibility(VISIBLE);
	
			}
		}
		
		setDrawable(R.drawable.focus_focused);
		// Tells the camera handler that focusing has ended. Failure sends the same message.
		Message msg = new Message();
		msg.what = R.id.focus_finish;
		Camera.mCameraHandler.sendMessage(msg);
	}

	public void showFail() {
		if(Camera.mIsautoFocusOnce){
			Camera.setFocusRect(Camera.mDrawTwo,
					Camera.mCropView.getWidth() / 2
							- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
					Camera.mCropView.getHeight() / 2);
		}else{
			if (!Camera.mIsTouchFocus) {
				Camera.setFocusRect(Camera.mDrawTwo,
						Camera.mCropView.getWidth() / 2
								- (int)getResources().getDimension(R.dimen.camera_focus_rect_space),
						Camera.mCropView.getHeight() / 2);
	
			} else {
				// Same clamp as in the other state methods.
				if (Camera.m_static_touchFrame[0] > Camera.mCropView.getWidth() - 100)
					Camera.m_static_touchFrame[0] = Camera.mCropView
							.getWidth() - (int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space);
	
				Camera.setFocusRect(
						Camera.mDrawTwo,
						Camera.m_static_touchFrame[0]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two),
						Camera.m_static_touchFrame[1]-(int)getResources().getDimension(R.dimen.camera_manually_focus_rect_space_two));
				// Hides the focusing and success indicators so only the failure one shows.
				Camera.mDrawOne.setVisibility(INVISIBLE);
				Camera.mDrawThree.setVisibility(INVISIBLE);
				Camera.mDrawTwo.setVisibility(VISIBLE);
	
			}
		}
		
		setDrawable(R.drawable.focus_focus_failed);
		Message msg = new Message();
		msg.what = R.id.focus_finish;
		Camera.mCameraHandler.sendMessage(msg);
	}

	/**
	 * Removes the state drawable and hides all three indicators, whichever placement path showed
	 * them.
	 */
	public void clear() {
		setBackgroundDrawable(null);
		Camera.mDrawOne.setVisibility(INVISIBLE);
		Camera.mDrawTwo.setVisibility(INVISIBLE);
		Camera.mDrawThree.setVisibility(INVISIBLE);
	}
}
