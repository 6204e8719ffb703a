/*
 * Shows one image file, whose path arrives in the "filePath" intent extra, inside an
 * FEImagePreview view. onCreate builds the Handler. Each onResume wires the touch listener and
 * starts loadBusinessCard, which decodes the file on a worker thread at a size reduced to fit the
 * display. The worker then posts a message so the Handler installs the bitmap on the UI thread.
 * mCardBitmap is shared between these threads and is recycled on the back key and in onDestroy.
 */
package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

public class FEShowPicture extends Activity {
	private Handler mHandler = null;
	private String mFilePath = "";

	private GestureDetector mDetector = new GestureDetector(
			new MyGestureDetector());

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the gesture detector reports it handled the event, the action becomes a cancel
		// before normal dispatch, so child views drop the gesture.
		if (mDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	private FEImagePreview mFEImagePreview = null;
	/**
	 * Written by the worker thread and read by the Handler only after the finish message arrives.
	 */
	private Bitmap mCardBitmap = null;
	/**
	 * Set before the worker starts and cleared only by the Handler, so at most one decode runs at
	 * a time.
	 */
	private boolean mIsLoading = false;

	/**
	 * Stays true for a touch that has not moved 50 pixels or more from its ACTION_DOWN point
	 * (mStartX, mStartY).
	 */
	private boolean mIsShowActionBar = true;
	private int mStartX = 0;
	private int mStartY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fileexplorer_show_picture_layout);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		mFilePath = bundle.getString("filePath");

		initHandler();
	}

	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.udm_loadbusinesscard_finish) {
					// The bitmap is null when the file is missing or decoding threw; the preview
					// then keeps whatever it showed before.
					if (mCardBitmap != null && mFEImagePreview != null) {
						mFEImagePreview.resetScale();
						mFEImagePreview.setCardImage(mCardBitmap);
					}

					mIsLoading = false;
					setEnableComponent(false);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		setComponentControl();
		loadBusinessCard();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCardBitmap != null) {
			mCardBitmap.recycle();
			mCardBitmap = null;
		}
		if (mFEImagePreview != null) {
			mFEImagePreview.clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The bitmap is freed here, then the default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFEImagePreview != null) {
				mFEImagePreview.clear();
			}
			if (mCardBitmap != null) {
				mCardBitmap.recycle();
				mCardBitmap = null;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key is consumed so nothing reacts to it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadBusinessCard() {

		// onResume can fire again while a decode is still running; this skips a second thread.
		if (mIsLoading) {
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Detach the previous bitmap before decoding. The preview still shows it, and
				// recycles it when setCardImage hands it the new one.
				mCardBitmap = null;

				try {
					WindowManager mWm = (WindowManager)
							getSystemService(Context.WINDOW_SERVICE);
					Display display = mWm.getDefaultDisplay();

					mCardBitmap = loadBitmapFromFile(mFilePath,
							display.getHeight(), display.getWidth());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent even after a failure, so the Handler always clears mIsLoading.
				mHandler.obtainMessage(R.id.udm_loadbusinesscard_finish)
						.sendToTarget();
			}
		});

		mIsLoading = true;
		thread.start();
	}

	private void setEnableComponent(boolean enable) {
		mFEImagePreview = (FEImagePreview)
				findViewById(R.id.image_preview_layout);
		if (mFEImagePreview != null) {
			mFEImagePreview.setEnabled(enable);
		}
	}

	private void setComponentControl() {
		mFEImagePreview = (FEImagePreview)
				findViewById(R.id.image_preview_layout);
		if (mFEImagePreview != null) {
			mFEImagePreview.requestFocus();

			mFEImagePreview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (mIsShowActionBar == true) {
							int mx = Math.abs((int) event.getX() - mStartX);
							int my = Math.abs((int) event.getY() - mStartY);
							int change = Math.max(mx, my);

							if (change >= 50) {
								mIsShowActionBar = false;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

						int mx = Math.abs((int) event.getX() - mStartX);
						int my = Math.abs((int) event.getY() - mStartY);
						int change = Math.max(mx, my);

						if (change >= 50) {
							mIsShowActionBar = false;
						}
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mIsShowActionBar = true;
						mStartX = (int) event.getX();
						mStartY = (int) event.getY();
					}

					// Returning false leaves the preview's own touch handling in effect.
					return false;
				}
			});
		}
	}

	private Bitmap loadBitmapFromFile(String filePath, int imgHeight, int imgWidth)
			throws Exception {

		File asFile = new File(filePath);
		// A missing file yields null rather than an exception.
		if (asFile.exists() == false) {
			return null;
		}

		BitmapFactory.Options optionBmp = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight, without allocating pixels.
		optionBmp.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, optionBmp);

		int scale = getScale(optionBmp, imgHeight, imgWidth);
		int get2Squad = get2Square(scale);

		optionBmp.inSampleSize = get2Squad;
		optionBmp.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel, half of ARGB_8888.
		optionBmp.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactory.decodeFile(filePath, optionBmp);
	}

	private int getScale(BitmapFactory.Options options, int imgHeight, int imgWidth) {
		int heightTRatio;
		int widthTRatio;
		int heightRatio;
		int widthRatio;
		int realHeight = options.outWidth;
		int realWidth = options.outHeight;

		// Long sides and short sides are compared separately, so image and screen orientation do
		// not matter.
		heightRatio = Math.max(realHeight, realWidth);
		widthRatio = Math.min(realHeight, realWidth);

		heightTRatio = Math.max(imgHeight, imgWidth);
		widthTRatio = Math.min(imgHeight, imgWidth);

		float ratio = Math.max((float) heightRatio / heightTRatio,
				(float) widthRatio / widthTRatio);

		// Example: a 4000x3000 image on a 1920x1080 display gives ratios 2.08 and 2.78, so 3.
		// get2Square(3) then returns 2, and the image decodes at 2000x1500.
		return (int) Math.ceil(ratio);
	}

	// Largest power of two below the input, at least 1
	private int get2Square(int input) {
		if (input < 0) {
			return 1;
		}

		int ip = 1;
		int count = 1;

		// Example: input 5 stops at ip=3 because 8 is not below 5, so it returns 4. Input 4
		// returns 2.
		while ((int) Math.pow(2, ip) < input) {
			ip++;
		}
		count = (int) Math.pow(2, ip - 1);
		return count;
	}

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int MIN_DISTANCE = 100;
		private static final int MIN_VELOCITY = 1000;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {

			// While the preview is zoomed, flings are left to the default handling.
			if (mFEImagePreview.isScale()) {
				return super.onFling(e1, e2, velocityX, velocityY);
			}

			if (Math.abs(velocityX) > MIN_VELOCITY) {
				if (e1.getX() - e2.getX() > MIN_DISTANCE) {

				} else if (e2.getX() - e1.getX() > MIN_DISTANCE) {

				} else {

				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
