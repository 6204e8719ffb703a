package com.zenvetia.snap2pdf.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.snap2pdf.Global;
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
 * Screen for adjusting a page image's colour mode, rotation and JPEG quality before it is stored.
 * The handlers here work on files under Global.mDirectory that are named after a page id.
 */
public class ImageProcessActivity extends Activity
{
	private ActionBar mActionBar;
	private LinearLayout mLinearLayoutNormal;
	private ImageView mColorsBtn;
	private ImageView mPreviousBtn;
	private ImageView mFinishBtn;
	private ImageView mCutPicBtn;
	private ImageView mQulityBtn;
	/**
	 * Passed on as "selectIndex" to PagesView, or as "position" to CutImageActivity.
	 */
	private int mUserSelectPosition;


	private PhotoInfo mPhotoInfo;
	private ImageEditTask.IPType mIPTyp;
	private boolean mIsClickFinish;
	/**
	 * Index into mPageId, used only by the mWhoCall 1 finish path. The mWhoCall 2 paths always use
	 * the last entry instead.
	 */
	private int mImagePreviewPosition;
	/**
	 * Only 1 and 2 are handled by finish and previous. With any other value, finish stops after
	 * its common first steps and previous does nothing.
	 */
	private int mWhoCall;
	/**
	 * When true, finish hands the page to ImageEditTask instead of copying a prepared colour
	 * variant.
	 */
	private boolean mHasRotate;
	private int mChooseQuality;
	private PopupWindow mQulityPopWindow;
	private PopupWindow mColorsPopWindow;
	private FileOutputStream mDestinationFile;
	private FileInputStream mSourceFile;
	private boolean misCutView = false;
	private String mNoteID = null;
	private PreferenceInfoManager mInfo;
	/**
	 * Overwritten on the mWhoCall 2 finish path with the result of Global.getDocumentFormat,
	 * before it is passed to PPJpeg.drawImage.
	 */
	private int[] mPdfFormat = new int[2];
	private Handler mImageProcessActivityHandler;
	private ArrayList<String> mPageId;
	private ProgressDialog mImageProcessDialog;
	/**
	 * Only 30 and 50 cause the chosen variant to be re-encoded on finish; any other value copies
	 * it unchanged. The value is also handed to ImageEditTask.
	 */
	private int mJpgQulity = 50;
	
	/**
	 * Builds the custom action bar (colours, quality, previous, finish) and wires its
	 * click and long-click handlers.
	 */
	private void setActionbar(){
		mActionBar = getActionBar();
		// In cut view no custom bar is built, so the button fields stay null and the action bar
		// keeps its default content.
		if(!misCutView){
			mLinearLayoutNormal = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.image_process_action_bar, null);
			mColorsBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_colors);
			mPreviousBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_previous);
			mQulityBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_quality);
			mFinishBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_finish);
			mCutPicBtn = (ImageView)mLinearLayoutNormal.findViewById(R.id.imageView_cut_pic);
			mFinishBtn.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The toast sits just below the action bar, at the top-right, offset from the
					// right edge by the button's layout width.
					int actionBarHeight = PPUtility.getActionBarHeight(ImageProcessActivity.this);
					Toast toast = Toast.makeText(ImageProcessActivity.this, ImageProcessActivity.this.getString(R.string.Tip_process_finish_tips_title), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, (int)getResources().getDimension(R.dimen.multiple_page_view_action_bar_edit_mode_width), actionBarHeight);
					toast.show();
					// Returning true consumes the long press, so the click handler does not also
					// run.
					return true;
				}
			});
			mFinishBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The timestamp is updated before any branch, so even an unhandled mWhoCall
					// still marks the note as changed.
					Global.mDBManger.updateFixTime(mNoteID, PPUtility.currentTimeToUnixTimestamp());
					mImageProcessDialog.show();
					mIsClickFinish = true;
					// Saves mChooseQuality as the preference, not mJpgQulity.
					mInfo.setImageProcessQuality(mChooseQuality);
					
					switch(mWhoCall)
					{
						case 1:
							// Rotation is left to ImageEditTask; this branch neither copies files
							// nor calls finish itself.
							if(  mHasRotate )
							{
								mIPTyp = ImageEditTask.IPType.ROTATE;
								// Base path without extension; the per-mode variant files share
								// this prefix.
								mPhotoInfo = new PhotoInfo( Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process" );
								
								// Maps the shown mode to PhotoInfo.color: 0 and 3 both give 0, 1
								// gives 1, 2 gives 2. Other values leave color unset here.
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
								// Reset after the angle is copied into mPhotoInfo, so the same
								// angle is not applied again on a later edit.
								Global.mRotateAngle = 0;
								new ImageEditTask( ImageProcessActivity.this, mIPTyp, mPhotoInfo, null, mImageProcessActivityHandler, mJpgQulity).execute(); 
								
							}
							else
							{
								// Recreates the directory if it is missing, so the
								// FileOutputStream calls below can open their paths.
								File mFDir =  new File( Global.mDirectory ); 
								if (! mFDir.exists() ) 
								    mFDir.mkdirs();
								try {
								// The mode picks the variant file: 0 bright, 1 gray, 2 blackWhite,
								// 3 the plain copy. Each case re-encodes that file in place at
								// mJpgQulity, then opens it as the copy source.
								switch( Global.mWhichShow )
								{
								case 0:
									switch(mJpgQulity)
									{
										case 30:
												// The bitmap is fully decoded before the same path
												// is opened for writing. Opening the
												// FileOutputStream first would truncate the file
												// being read.
												Bitmap mbit = PPUtility.loadBitmap(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg", 1);
												if( mbit != null )
												{
													try {
														File file = new File(Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg");
														OutputStream fOut = new FileOutputStream(file);
														mbit.compress( CompressFormat.JPEG, 30, fOut);
														fOut.close();
														// Recycled right after writing, to release the pixel
														// memory of a full page.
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
									
								
									// The destination is opened in append mode, so the old
									// _tmp.jpg must be deleted first. Otherwise the new JPEG would
									// be written after the old bytes.
									new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_tmp.jpg" ).delete();
									
									mDestinationFile = new FileOutputStream( Global.mDirectory + "/" + mPageId.get(mImagePreviewPosition)  + "_tmp.jpg", true );
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
									PPUtility.copyFile( mSourceFile , mDestinationFile );
								// All four working copies are removed whichever mode was chosen.
								// Only _tmp.jpg remains for this page.
								new File ( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition) + "_copy_tmp_for_image_process.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mImagePreviewPosition)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
								Intent intent = new Intent();
								Bundle bdl = new Bundle();
								// "yes" tells the caller the edit was accepted; the previous
								// button returns "no".
								bdl.putString("determine", "yes");
								intent.putExtras(bdl);
								setResult(RESULT_OK, intent);
								finish();
						}
							
							break;
						case 2:
							if(mHasRotate )
							{
								mIPTyp = ImageEditTask.IPType.ROTATE;
								// mWhoCall 2 always works on the last page id in the list.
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
									
									// As in the mWhoCall 1 branch, delete before the append-mode
									// open so the copy starts from an empty file.
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_tmp.jpg" ).delete();
									
									mDestinationFile = new FileOutputStream( Global.mDirectory + "/" 
									+ mPageId.get(mPageId.size() - 1)  + "_tmp.jpg", true );
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
									PPUtility.copyFile( mSourceFile , mDestinationFile );
								new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
								// _pdf.jpg and _compress.jpg are built from _tmp.jpg, so they are
								// deleted here and rebuilt by PPJpeg.drawImage below.
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_pdf.jpg" ).delete();
								new File( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_compress.jpg" ).delete();
								// Columns 9 and 10 of the note row are read as page size and page
								// name. The row is read right after moveToNext, so the note must
								// exist.
								Cursor m_Cursor = Global.mDBManger.getTheNote( mNoteID );
								m_Cursor.moveToNext();
								int pageSize = m_Cursor.getInt(9);
								String pageName = m_Cursor.getString(10);
								m_Cursor.close();
								mPdfFormat = Global.getDocumentFormat(pageName, pageSize);
								
								// Rebuilds the two files deleted above from _tmp.jpg, using
								// mPdfFormat.
								PPJpeg.drawImage( Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1)  + "_tmp.jpg",  Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_pdf.jpg", 
													Global.mDirectory+ "/" + mPageId.get(mPageId.size() - 1) + "_compress.jpg", mPdfFormat );
								
								Intent intent = new Intent();
			    				Bundle bdl = new Bundle();
			    				bdl.putString("noteID", mNoteID);
								bdl.putInt("selectIndex", mUserSelectPosition );
								intent.putExtras(bdl);
								intent.setClass(ImageProcessActivity.this, PagesView.class);
								// Unlike mWhoCall 1, this path opens PagesView directly instead of
								// setting a result.
								ImageProcessActivity.this.startActivity(intent);
								finish();
							}
							break;
					}
		
				}

			});
			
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
			mQulityBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					// The same button toggles the pop-up: it opens below mCutPicBtn, offset by
					// pop_process_view_height, or closes if already showing.
					if (!mQulityPopWindow.isShowing()){
						int mOffsetY = (int)getResources().getDimension(R.dimen.pop_process_view_height) ;
						mQulityPopWindow.showAsDropDown(mCutPicBtn, 0 , mOffsetY);
					}
					else{
						mQulityPopWindow.dismiss();
					}
				}
			});
			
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
			
			mColorsBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					// The colour pop-up uses the same anchor and offset as the quality pop-up.
					if (!mColorsPopWindow.isShowing()){
						int mOffsetY = (int)getResources().getDimension(R.dimen.pop_process_view_height) ;
						mColorsPopWindow.showAsDropDown(mCutPicBtn, 0 , mOffsetY);
					}
					else{
						mColorsPopWindow.dismiss();
					}
				}
			});
			mPreviousBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch(mWhoCall)
					{
						case 1:
									// Discards the working copies of the last page id in mPageId
									// and the pending rotation, then returns "no".
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_bright.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_gray.jpg" ).delete();
									new File ( Global.mDirectory+ "/" + mPageId.get(mPageId.size()-1)  + "_copy_tmp_for_image_process_blackWhite.jpg" ).delete();
									Global.mRotateAngle = 0;
									Intent intent = new Intent();
									Bundle bdl = new Bundle();
									bdl.putString("determine", "no");
									intent.putExtras(bdl);
									setResult(RESULT_OK, intent);	
									finish();
							break;
						case 2:
									// Returns to CutImageActivity with the same note, position and
									// page list instead of setting a result.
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
			// getActionBar returns null when the window has no action bar, so the custom view is
			// only installed when one exists.
			if( mActionBar != null)
			{
				mActionBar.setDisplayShowCustomEnabled(true);
				mActionBar.setCustomView(mLinearLayoutNormal, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
				// A transparent drawable keeps the icon slot empty.
				mActionBar.setIcon(new ColorDrawable(0x00000000));
				mActionBar.setDisplayShowTitleEnabled(false);
				mActionBar.setDisplayShowHomeEnabled(false);
			}
		}
		
	}

}
