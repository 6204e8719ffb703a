package com.zenvetia.snap2pdf.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.ImageEditTask.IPType;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * this is activity which can do brightness color adjust and others case.
 */
public class ImageProcessActivity extends Activity {
	/**
	 * Handler that drives the whole flow. Copy-ready, processing finished, processing failed, clip
	 * request and tip dismissal all arrive here as messages. It is created in onCreate, so it runs
	 * on the main thread's looper, and view changes made in it are safe.
	 */
	private Handler mImageProcessActivityHandler;
	/**
	 * Preview view, created lazily on the first finish message and added to mFr. Later results
	 * reload into this same view rather than adding another one.
	 */
	private PhotoView mPtv;
	// current select process color type
	private int mChooseColors;
	// current select process quality type
	private int mChooseQuality;
	// progress dialog shown while processing
	private ProgressDialog mImageProcessDialog;
	// image file inputStream
	private FileInputStream mSourceFile;
	// image file outputStream
	private FileOutputStream mDestinationFile;

	// container of the photo view
	private FrameLayout mFr;
	// who called this activity (1: returns a result, 2: opens the pages view when done)
	private int mWhoCall;
	// this page position
	private int mImagePreviewPosition;
	// this page note id
	private String mNoteID = null;
	// page ids
	private ArrayList<String> mPageId;
	// image color process type
	private IPType mIPTyp;
	// image color process photo info
	private PhotoInfo mPhotoInfo;
	// pdf format
	private int[] mPdfFormat = new int[2];
	// jpg quality
	private int mJpgQulity = 50;
	// user select what position in pages view
	private int mUserSelectPosition;
	// if click save button
	private boolean mIsClickFinish;
	// whether quality is being adjusted
	private boolean mIsAdjustQuality;
	// whether image has rotated
	private boolean mHasRotate;

	/**
	 * Persisted preferences. The stored color and quality choices and the one-time tip flag are
	 * read and written through it.
	 */
	private PreferenceInfoManager mInfo;

	// use for first launch imageProcess show tips
	private Handler mTipsHandler = new Handler();

	/**
	 * Reads the page list and caller mode from the intent, then installs the message handler
	 * before the action bar and init() are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_process_layout);

		// Must be fetched before the handler is built, because the finish branch reads and sets
		// the tip flag through mInfo.
		mInfo = PreferenceInfoManager.getInstance(this);
		mChooseColors = mInfo.getImageProcessColors();
		mChooseQuality = mInfo.getImageProcessQuality();
		Bundle bundle = getIntent().getExtras();
		// The intent must carry "ArrayPageId". The log line below calls size() on it before the
		// bundle is checked, so a missing list throws here. Mode 2 always works on the last id in
		// this list.
		mPageId = (ArrayList<String>) getIntent().getSerializableExtra(
				"ArrayPageId");
		Log.d(Global.TAG, "ImageProcessActivity onCreate() mPageId.size(): " + mPageId.size());
		if (bundle != null) {
			// whoCall is 0 when absent. Then none of the mWhoCall switches below match, and finish
			// messages neither show nor save anything.
			mWhoCall = bundle.getInt("whoCall");
			switch (mWhoCall) {
			case 1:
				// Mode 1 indexes mPageId with this position, so it must lie in 0..size()-1.
				mImagePreviewPosition = bundle.getInt("position");
				break;
			case 2:
				// Mode 2 keeps the note id for the database lookup and the PagesView hand-off.
				// Here the position is not an index into mPageId; it is only passed on as
				// "selectIndex". With three ids, for example, the page edited is index 2 whatever
				// the position says.
				mNoteID = bundle.getString("noteID");
				mUserSelectPosition = bundle
						.getInt("position");
				break;
			}
		}

		// The handler is assigned before setActionbar() and init() run, so it is already non-null
		// when either of them uses mImageProcessActivityHandler.
		mImageProcessActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Finish branch. Global.mWhichShow picks the result file: 0 bright, 1 gray, 2
				// blackWhite, 3 the unprocessed copy. mIsClickFinish picks between refreshing the
				// preview and committing the result.
				if (msg.what == R.id.image_processing_finish) {
					Log.d(Global.TAG, "ImageProcessActivity mImageProcessActivityHandler 影像處理成功 Global.mWhichShow: " + Global.mWhichShow);
					// The flag is set before the tip is posted, so the tip is scheduled at most
					// once for as long as the stored flag stays true.
					if (!mInfo.getHasImageProcessTip()) {
						mInfo.setHasImageProcessTip(true);
						// Delayed by 500 ms. A click_tips message cancels it if it has not run
						// yet.
						mTipsHandler.postDelayed(tipsRunnable, 500);
					}
					switch (Global.mWhichShow) {
					case 0:
						// Nothing is shown or committed until the frame container exists.
						if (mFr != null) {
							switch (mWhoCall) {
							case 1:
								// Preview path: save has not been pressed, so the result is only
								// displayed.
								if (!mIsClickFinish) {
									if (mPtv == null) {
										// Path example: directory "/d" and page id "p1" give
										// "/d/p1_copy_tmp_for_image_process_bright.jpg".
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
										// Added only once; later results reuse this view through
										// reLoadImage.
										mFr.addView((View) mPtv);
										// Zoom touch handling is attached right after the view is
										// added, so it is set up only when the view is created.
										setZoomLayoutOnTouch();
									} else {
										// The new result is loaded into the same view. The user's
										// rotation is then reapplied below from
										// Global.mRotateAngle.
										mPtv.reLoadImage(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition)
												+ "_copy_tmp_for_image_process_bright.jpg");
										// 90 is one right turn, 180 is two right turns, and 270 is
										// one left turn, which equals three right turns. Angles
										// other than these four leave the image unrotated. The
										// view is hidden during the turns and shown again after
										// them.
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
									// Commit path, run after the save button. The directory is
									// created first so the files below can be opened in it.
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										if (Global.mWhichShow == 0) {
											// Only qualities 30 and 50 re-encode the result. Any
											// other mJpgQulity keeps the file exactly as the edit
											// produced it.
											switch (mJpgQulity) {
											case 30:
												// The bitmap is fully decoded before the
												// FileOutputStream below opens the same path,
												// because opening that stream truncates the file.
												Bitmap bitmap = PPUtility
														.loadBitmap(
																Global.mDirectory
																		+ "/"
																		+ mPageId
																				.get(mImagePreviewPosition)
																		+ "_copy_tmp_for_image_process_bright.jpg",
																1);
												// If decoding returns null, the file is left as it
												// was and the copy below still uses it.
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
														// Overwrites the result in place at JPEG quality 30.
														bitmap.compress(
																Bitmap.CompressFormat.JPEG,
																30, fout);
														fout.close();
														// Frees the pixel memory at once, since this bitmap
														// can hold a full page image.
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
														// Same in-place re-encode, at quality 50.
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
											// The chosen result becomes the copy source for the
											// page's "_tmp.jpg".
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
										// The old "_tmp.jpg" was deleted just before this line.
										// Opening in append mode therefore still starts from an
										// empty file; without that delete, the new image would be
										// appended after the old bytes.
										mDestinationFile = new FileOutputStream(
												(Global.mDirectory
														+ "/"
														+ mPageId
																.get(mImagePreviewPosition) + "_tmp.jpg"),
												true);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									// The copy must run before the deletes below, because its
									// source is one of the temporary files they remove.
									PPUtility.copyFile(mSourceFile,
											mDestinationFile);

									// All four temporary variants are removed whichever one was
									// chosen, so a later session does not pick up stale results.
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
									// Dismissed before finish() so the dialog is not left attached
									// to a finishing activity.
									mImageProcessDialog.dismiss();
									Intent i = new Intent();
									Bundle extras = new Bundle();
									// Mode 1 reports back through the activity result: RESULT_OK
									// with "determine" set to "yes".
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
							case 2:
								if (!mIsClickFinish) {
									if (mPtv == null) {
										// Mode 2 always previews the last page in mPageId, at
										// index size()-1.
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
									// Mode 2 commit runs the same re-encode, copy to "_tmp.jpg"
									// and cleanup as mode 1, on the last page, and then rebuilds
									// that page's derived images.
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
									// The derived "_pdf.jpg" and "_compress.jpg" are deleted so
									// drawImage below writes them fresh from the new "_tmp.jpg".
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_pdf.jpg").delete();
									new File(Global.mDirectory + "/"
											+ mPageId.get(mPageId.size() - 1)
											+ "_compress.jpg").delete();
									// Expects getTheNote to return at least one row for mNoteID.
									// moveToNext steps onto the first row before the columns are
									// read.
									Cursor cursor = MainFragment.mGlobal.mDBManger
											.getTheNote(mNoteID);
									cursor.moveToNext();
									// Columns are read by position: index 9 as an int tag and
									// index 10 as a type string. The note query must keep its
									// column order for this to hold.
									int iTag = cursor.getInt(9);
									String sType = cursor.getString(10);
									cursor.close();
									// Replaces the two-int default in mPdfFormat with the note's
									// document format.
									mPdfFormat = Global.getDocumentFormat(sType,
											iTag);
									// Rebuilds "_pdf.jpg" and "_compress.jpg" from "_tmp.jpg" in
									// that format. It has to run after the copy into "_tmp.jpg"
									// above.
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
									mImageProcessDialog.dismiss();
									Intent intent = new Intent();
									Bundle extras = new Bundle();
									// PagesView reopens the note and selects the entry at
									// mUserSelectPosition.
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
					// Gray result, "_copy_tmp_for_image_process_gray.jpg". The preview and commit
					// steps are the same as in the brightness branch.
					case 1:
						if (mFr != null) {
							switch (mWhoCall) {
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
									// Commit for the gray result: optional re-encode at 30 or 50,
									// copy into "_tmp.jpg", then removal of all four temporaries.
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
							case 2:
								// Mode 2 gray preview, again on the last page id.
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
									// Mode 2 gray commit. Besides the copy and cleanup, it also
									// regenerates the derived images from the note's format before
									// opening PagesView.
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
					// Black-and-white result, "_copy_tmp_for_image_process_blackWhite.jpg". The
					// steps match the brightness branch.
					case 2:
						if (mFr != null) {
							switch (mWhoCall) {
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
									// Mode 2 black-and-white commit. The same order applies: copy,
									// delete the temporaries, delete the derived images, then
									// drawImage.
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
									// Here the dialog is dismissed before the database read rather
									// than after drawImage.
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
					// Choice 3 uses the unprocessed working copy. No edit task runs for it (see
					// copy_load_pages), so the file shown and saved is the copy itself.
					case 3:
						if (mFr != null) {
							switch (mWhoCall) {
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
									File file = new File(Global.mDirectory);
									if (!file.exists()) {
										file.mkdirs();
									}
									try {
										// The re-encode at 30 or 50 applies to the unprocessed
										// copy too, so saving the original can still lower its
										// JPEG quality.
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
									// No dismiss in this branch. The dismiss after the switch runs
									// before this message's handling returns.
									Intent i = new Intent();
									Bundle extras = new Bundle();
									extras.putString("determine", "yes");
									i.putExtras(extras);
									ImageProcessActivity.this
											.setResult(RESULT_OK, i);
									ImageProcessActivity.this.finish();
								}
								break;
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
					// Runs after every finish message, including plain preview updates, so the
					// dialog does not stay up once a result has arrived.
					mImageProcessDialog.dismiss();
				} else if (msg.what == R.id.image_processing_fail) {
					Log.d(Global.TAG, "ImageProcessActivity mImageProcessActivityHandler 影像處理失敗 Global.mWhichShow: " + Global.mWhichShow);
					Log.v("debugtest", "get fail");
					// Only the gray choice changes the preview on failure. It reloads
					// "_tmp_for_image_process_gray.jpg" for the page at mImagePreviewPosition, so
					// mPtv must already exist there. For the other choices only the dialog is
					// dismissed.
					switch (Global.mWhichShow) {
					case 0:
						break;
					case 1:
						mPtv.reLoadImage(Global.mDirectory + "/"
								+ mPageId.get(mImagePreviewPosition)
								+ "_tmp_for_image_process_gray.jpg");
						break;
					case 2:
						break;
					}
					mImageProcessDialog.dismiss();
				} else if (msg.what == R.id.copy_load_pages) {
					// The working copy is ready, so the edit task for Global.mWhichShow starts
					// now. Its outcome comes back to this handler as a finish or fail message.
					switch (mWhoCall) {
					case 1:
						switch (Global.mWhichShow) {
						case 0:
							// PhotoInfo takes the base path without ".jpg". The finish branch then
							// reads base plus "_bright.jpg", "_gray.jpg" or "_blackWhite.jpg".
							mIPTyp = IPType.LIGHT;
							// Built only once and reused afterwards, with only color changed. The
							// page path therefore stays the one from the first run.
							if (mPhotoInfo == null) {
								mPhotoInfo = new PhotoInfo(
										(Global.mDirectory
												+ "/"
												+ mPageId
														.get(mImagePreviewPosition) + "_copy_tmp_for_image_process"));
							}
							// color 0, 1 and 2 line up with LIGHT, GRAY and BLACK_WHITE and with
							// the matching mWhichShow value.
							mPhotoInfo.color = 0;
							// mJpgQulity goes to the task as well as driving the re-encode on
							// save.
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
						case 3:
							// The original needs no processing. A finish message is queued through
							// the handler so the same display and save logic runs, after this
							// message returns rather than nested inside it.
							Message msg2 = new Message();
							msg2.what = R.id.image_processing_finish;
							mImageProcessActivityHandler.sendMessage(msg2);
							break;
						}
						break;
					case 2:
						switch (Global.mWhichShow) {
						case 0:
							mIPTyp = IPType.LIGHT;
							// Mode 2 builds the PhotoInfo from the last page id instead of a
							// position.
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
					// getRectCoor() runs whether or not quality is being adjusted.
					if (mIsAdjustQuality) {
						getRectCoor();
					} else {
						getRectCoor();
					}
				} else if (msg.what == R.id.click_tips) {
					// Cancels the tip still pending from the finish branch, if it has not run yet.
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

}
