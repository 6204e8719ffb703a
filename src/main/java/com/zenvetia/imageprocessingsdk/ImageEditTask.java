/*
 * Runs one image edit on a photo's files in the background, chosen by IPType: rotation, document
 * or book crop with a given or detected box, brightening, crop with brightening, or gray or
 * black-white conversion. Each path reads a JPEG from a PhotoInfo path, hands it to
 * ImageProcessingLib (mostly native routines that write their result back to a file), and most
 * paths then rebuild the gray or black-white copy to match PhotoInfo.color. The outcome is kept in
 * mbSuccess, which steps set and which the color conversion resets, and onPostExecute uses it to
 * post image_processing_finish or image_processing_fail to the handler. The PhotoInfo passed in is
 * changed: its angle is cleared once a rotation is applied.
 */
package com.zenvetia.imageprocessingsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zenvetia.dewsrc.JNISDK_DEWSRC;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileOutputStream;

public class ImageEditTask extends AsyncTask<Long, Integer, Long> {

	/**
	 * Shared by every task: CLIP reads this static, not the constructor's docOrBookCut argument,
	 * with 0 selecting the document crop and 1 the book crop; any other value makes clip do
	 * nothing and leaves mbSuccess false.
	 */
	public static int mDocOrBookCut = 0;
	private PhotoInfo mPhotoInfo;
	private String mFilePath;
	private byte[] mRawImage = null;
	/**
	 * Copied from PhotoInfo.angle at construction; rotate() clears PhotoInfo.angle, and the
	 * document crop and light clear it after a successful rotation, so a later task built from the
	 * same PhotoInfo does not rotate again.
	 */
	private int mAngle = 0;
	private int mColorType = 0;  //影像顏色 0:原圖， 1:灰階， 2:黑白
	private Bitmap mOutputBitmap;
	private float[] mRect;
	/**
	 * This outcome, not the value returned by doInBackground, decides which message onPostExecute
	 * sends.
	 */
	private boolean mbSuccess = false;
	private Context mContext = null;
	private int mDefaultJpgQuality;
	private IPType mIPType = IPType.LIGHT;
	private Handler mMessageHandler = null;
	
	public enum IPType{
		LIGHT,			//亮化
		CLIP,			//裁切
		AUTO_CLIP,      //自動裁切
		ROTATE,			//旋轉
		LIGHT_AND_CLIP,	//亮化和裁切
		GRAY,      // 轉成灰階
		BLACK_WHITE,   //轉成黑白
		NONE
	}
	
	public ImageEditTask(Context ct, IPType ipType, PhotoInfo photoInfo, float[] rect, Handler messageHandler, int docOrBookCut)
	{
		Log.d(Global.TAG, "ImageEditTask 進入影像處理 建構子　: " + ipType);
		mPhotoInfo =  photoInfo;
		mFilePath = photoInfo.colorPath;
		
		mIPType = ipType;
		mContext = ct;
		mRect = rect;
		mMessageHandler = messageHandler;
		mAngle = mPhotoInfo.angle;		
	    mDefaultJpgQuality = 100;
	    mColorType = photoInfo.color;
	}
	
	@Override
	protected Long doInBackground(Long... params) {		
		// Paths return 0 for success and 1 for failure, except clip, which returns 1 on every
		// path; the reported result still comes from mbSuccess.
		switch(mIPType)
		{
		case ROTATE:
			// Set before rotate() so that a zero angle, which does nothing, counts as success,
			// while a failed save of the bright copy can still clear it.
			mbSuccess = true;
			rotate();
			return Long.valueOf(0);
		case CLIP:			
			return clip(mRect, mDocOrBookCut);
		case LIGHT:
			return light();
		case LIGHT_AND_CLIP:
			Log.d(Global.TAG, "ImageEditTask doInBackground case LIGHT_AND_CLIP");
			return  autoClipAndLight(false);

		case AUTO_CLIP:
			return autoClipAndLight(true);
		case GRAY:
			// GRAY and BLACK_WHITE run the same code: the mode comes from PhotoInfo.color, not
			// from the IPType.
			return changeImageToGrayOrBlackWhite(mFilePath);
		case BLACK_WHITE:
			return changeImageToGrayOrBlackWhite(mFilePath);
		}	
		// Only NONE reaches here, and it reports success.
		mbSuccess = true;
		return Long.valueOf(0);
	}	
	
	private void rotate()
	{
		if(mAngle != 0)
		{
			File brightFile = new File(mPhotoInfo.brightPath);
			if(brightFile.exists()) {
				//1. 旋轉亮化圖
				Bitmap bmp = PPUtility.loadBitmap(mPhotoInfo.brightPath, 1);
				mOutputBitmap = ImageProcessingLib.rotateImage(bmp, mAngle);
				if (null != mOutputBitmap) {
					try {
						File pictureFile = new File(mPhotoInfo.brightPath);   
				        FileOutputStream  fos = new FileOutputStream(pictureFile);
				        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQuality, fos);  
				        fos.close();  
				       	mOutputBitmap.recycle();   
					} catch (Exception e) {
						e.printStackTrace();
						mbSuccess = false;
					}  				
				} 
			}
			//end 1			
			
			
			//2. 旋轉原圖及影像處理暫存圖
			String[] srcName = mFilePath.split("_copy");
			
			//2.1 對原圖做旋轉
			mRawImage = ImageProcessingLib.getJpegBuffer(srcName[0]+".jpg");			
			// The original and the processing temp file sit beside the working copy under the part
			// of the path before "_copy": for "/d/p1_copy.jpg" they are "/d/p1.jpg" and
			// "/d/p1_tmp_for_image_process.jpg", each rotated from its bytes and written back to
			// the same path.
			JNISDK_DEWSRC.RotateImage(mRawImage, mAngle, (srcName[0]+".jpg").getBytes());
			
			//2.2 對影像處理暫存圖做旋轉
			mRawImage = ImageProcessingLib.getJpegBuffer(srcName[0]+"_tmp_for_image_process.jpg");
			JNISDK_DEWSRC.RotateImage(mRawImage, mAngle, (srcName[0]+"_tmp_for_image_process.jpg").getBytes());
			//end 2
			
			//旋轉影像並存檔
			mPhotoInfo.angle = 0;			
			// The working color file is rotated last and written back over itself at quality 100.
			Bitmap bmp = PPUtility.loadBitmap(mFilePath, 1);
			mOutputBitmap = ImageProcessingLib.rotateImage(bmp, mAngle);
			bmp.recycle();
			if (null != mOutputBitmap){	
				try {
					mPhotoInfo.angle = 0;
					File pictureFile = new File(mFilePath);   
			        FileOutputStream  fos = new FileOutputStream(pictureFile);  
			        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQuality, fos);  
			        fos.close();  
			        mOutputBitmap.recycle();   					        

			        
					// Rebuilds the gray or black-white copy from the rotated color file. The
					// task succeeds only if the bright copy and this conversion both did.
					boolean bBrightOk = mbSuccess;
					changeImageToGrayOrBlackWhite(mFilePath);
					mbSuccess = mbSuccess && bBrightOk;
				} catch (Exception e){
						mbSuccess = false;
						e.printStackTrace();	
				}
			}
		}	
	}
	
	
	private long clip(float[] rect, int docOrBookCut)
	{
		switch(docOrBookCut)
		{
		case 0:	//0 , 自動裁切 與 手動裁切共用
			// Document crop: with no rect given, HoughTrans_Color detects the box on the color
			// image into eight ints, which are widened to float for clipImage.
			mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
			int[] bRecF = new int[8];
			if(rect == null && mRawImage != null)
			{
				JNISDK_DEWSRC.HoughTrans_Color(mRawImage, 1, bRecF);
			}
			
			if (null != mRawImage ){	
				if(rect == null)
				{
					float[] dstBRecF = new float[8];
					for (int i = 0; i < bRecF.length; i++){
						dstBRecF[i] = (float)bRecF[i];
					}
					mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, dstBRecF, mFilePath);
				}else
					mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, rect, mFilePath);
				
				// No cropped bitmap means failure; mbSuccess is still false at this point.
				if(null == mOutputBitmap){
					return 1;
				}
				
				// If rotation fails, the unrotated crop is saved and PhotoInfo.angle is kept, so
				// the angle is not lost.
				if (mAngle != 0) {
					Bitmap bitmap = ImageProcessingLib.rotateImage(mOutputBitmap,
							mAngle);
					if (bitmap != null) {
						mOutputBitmap.recycle();
						mOutputBitmap = bitmap;
						mPhotoInfo.angle = 0;
					}
				}
								
				try {
					File pictureFile = new File(mFilePath);   
			        FileOutputStream  fos = new FileOutputStream(pictureFile);  
			        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQuality, fos);  
			        fos.close();  			        
			       	mOutputBitmap.recycle();   
					// Set before the conversion, which restarts mbSuccess from false, so the
					// task's outcome becomes the conversion's outcome.
					mbSuccess = true;
					changeImageToGrayOrBlackWhite(mFilePath);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
			break;
		case 1:				
			// Book crop: the same box source as case 0 but kept as ints, and clipForBook writes
			// straight to mFilePath without any rotation or decoding in Java.
			mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);	
			int[] nOutBox = new int[8];
			bRecF = new int[8];
			int nOK = -1;
			if(rect == null && mRawImage != null)
			{
				JNISDK_DEWSRC.HoughTrans_Color(mRawImage, 1, bRecF);
			}
				
			if(rect == null)
			{
				float[] dstBRecF = new float[8];
				for (int i = 0; i < bRecF.length; i++){
					dstBRecF[i] = (float)bRecF[i];
				}
				nOutBox[0] = (int)dstBRecF[0];
				nOutBox[1] = (int)dstBRecF[1];
				nOutBox[2] = (int)dstBRecF[2];
				nOutBox[3] = (int)dstBRecF[3];
				nOutBox[4] = (int)dstBRecF[4];
				nOutBox[5] = (int)dstBRecF[5];
				nOutBox[6] = (int)dstBRecF[6];
				nOutBox[7] = (int)dstBRecF[7];
			}
			else
			{
				nOutBox[0] = (int)rect[0];
				nOutBox[1] = (int)rect[1];
				nOutBox[2] = (int)rect[2];
				nOutBox[3] = (int)rect[3];
				nOutBox[4] = (int)rect[4];
				nOutBox[5] = (int)rect[5];
				nOutBox[6] = (int)rect[6];
				nOutBox[7] = (int)rect[7];
			}

            				
			nOK = ImageProcessingLib.clipForBook(mRawImage, nOutBox, mFilePath);				
			// A negative native result leaves mbSuccess false.
			if(nOK >=0) {
				mbSuccess = true;
				changeImageToGrayOrBlackWhite(mFilePath);
			}
			break;
		}		
		return Long.valueOf(1);
	}
	
	
	private long light()
	{
		mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);		
		if (null != mRawImage){			
			int[] nOutBox = new int[8];
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// Only the dimensions are read, so no pixel memory is allocated for this decode.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inSampleSize = 1;
			BitmapFactory.decodeFile(mFilePath, opts);
			
			
			// The box spans the whole image, so nothing is cropped: for an 800x600 image the
			// points are (0,600), (800,600), (0,0) and (800,0).
			nOutBox[0] = 0;
			nOutBox[1] = opts.outHeight;
			nOutBox[2] = opts.outWidth;
			nOutBox[3] = opts.outHeight;
			nOutBox[4] = 0;
			nOutBox[5] = 0;
			nOutBox[6] = opts.outWidth;
			nOutBox[7] = 0;
			
			for(int i=0; i<nOutBox.length; i++)
			{
				Log.d(Global.TAG, "ImageEditTask light() bRecF["+i+"]: " + nOutBox[i] );
			}
			
			// The result goes to the bright copy; the color file stays unchanged and no gray or
			// black-white copy is rebuilt.
			mOutputBitmap = ImageProcessingLib.lightImage(mRawImage, nOutBox, mPhotoInfo.brightPath);
			if (mAngle != 0) {
				Bitmap bitmap = ImageProcessingLib.rotateImage(mOutputBitmap,
						mAngle);
				if (bitmap != null) {
					mOutputBitmap.recycle();
					mOutputBitmap = bitmap;
					mPhotoInfo.angle = 0;
				}
			}
			
			FileOutputStream  fos = null;
			try {
				File pictureFile = new File(mPhotoInfo.brightPath);   
		        fos = new FileOutputStream(pictureFile);  
		        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQuality, fos);  
		        fos.close();  		        
		       	mOutputBitmap.recycle();   				        
				mbSuccess = true;
				return Long.valueOf(0);
			} catch (Exception e){
				// A null bitmap from lightImage makes compress throw, so that case also ends here,
				// with the stream closed and the task failed.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ignored) {
					}
				}
					e.printStackTrace();	
			}
		}		
		mbSuccess = false;
		return Long.valueOf(1);
	}
	
	private long autoClipAndLight(boolean bJustAutoClip)
	{
		Log.d(Global.TAG, "ImageEditTask 裁切和亮化");
		mRawImage = ImageProcessingLib.getJpegBuffer(mFilePath);
		if (null != mRawImage){			
			int[] nOutBox = new int[8];
			float[] dstBRecF = new float[8];

			// The box is detected automatically; the native return code is not checked and the
			// array is used as filled.
			ImageProcessingLib.getClipRect(mRawImage, nOutBox);
			for (int i = 0; i < nOutBox.length; i++){
				Log.d(Global.TAG, "ImageEditTask 裁切和亮化 outRect["+i+"]: " + nOutBox[i] );	
				dstBRecF[i] = (float)nOutBox[i];
			}
						
			if (bJustAutoClip){				
				// AUTO_CLIP only uses clipImage, while the other branch uses clipAndLight, which
				// passes lightImage's native flags with the detected box instead of the whole
				// image.
				mOutputBitmap = ImageProcessingLib.clipImage(mRawImage, dstBRecF, mFilePath);
				try {
					File pictureFile = new File(mFilePath);   
			        FileOutputStream  fos = new FileOutputStream(pictureFile);  
			        mOutputBitmap.compress(Bitmap.CompressFormat.JPEG, mDefaultJpgQuality, fos);  
			        fos.close();  			        
			       	mOutputBitmap.recycle();   
					mbSuccess = true;
					changeImageToGrayOrBlackWhite(mFilePath);
					return Long.valueOf(0);						        
				} catch (Exception e){
					e.printStackTrace();			
				}				
			}else {				
				if (ImageProcessingLib.clipAndLight(mRawImage, nOutBox, mFilePath) >= 0){
					mbSuccess = true;
					changeImageToGrayOrBlackWhite(mFilePath);
					return Long.valueOf(0);
				}			
			}
		}
		
		mbSuccess = false;
		Log.d(Global.TAG, "ImageEditTask 裁切和亮化 mbSuccess: " + mbSuccess);		
		return Long.valueOf(1);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	Function: 	changeImageToGrayOrBlackWhite	
	/**
	* @brief 	轉成灰階或黑白
	* @param	filePath filePath圖檔路徑
	* @post 	無
	* @return 	0:成功, 1:失敗
	* @note		
	*/
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////// 
	private long changeImageToGrayOrBlackWhite(String filePath)
	{
		// Cleared first, so a success the caller set earlier is replaced by this call's outcome;
		// color 0, or any value other than 1 and 2, succeeds without reading the file.
		mbSuccess = false;
		//"#1 影像顏色 0:原圖， 1:灰階， 2:黑白
		int ColorMode = 0;
		String colorDestPath = "";
		if (mColorType == 1) {
			ColorMode = 1;
			colorDestPath = mPhotoInfo.grayPath;
		}
		else if (mColorType == 2) {
			ColorMode = 2;
			colorDestPath = mPhotoInfo.blackWhitePath;
		}
		else {
			mbSuccess = true;
			return Long.valueOf(0);
		}
		// Reads the given file and writes the converted copy to the PhotoInfo gray or black-white
		// path; the source file is only read.
		mRawImage = ImageProcessingLib.getJpegBuffer(filePath);		
		if (null != mRawImage){			
			
			long nOK = 0;
			nOK = ImageProcessingLib.convertImageColor(mRawImage, colorDestPath, ColorMode);
			if (nOK >= 0) {
				mbSuccess = true;
				return Long.valueOf(0);
			}
		}
		return Long.valueOf(1);
	}
	
	@Override
	protected void onPostExecute(Long result) {
		// after BG executing in the doInBackground(), we update the UI
		if (mFilePath.toString().contains("copy")) {

		} else {
			// This bookkeeping runs only for paths that do not contain "copy".
			String dir = Global.mDirectory + "/";
			// The name is the last path segment minus its last eight characters:
			// "/d/scan01_001.jpg" gives "scan01"; a segment shorter than eight characters makes
			// substring throw.
			String name = mFilePath.split("/")[mFilePath.split("/").length - 1]
					.substring(
							0,
							mFilePath.split("/")[mFilePath.split("/").length - 1]
									.length() - 8) + "";
			String account =
					PreferenceInfoManager.getInstance(mContext).getGmailAccountName();
			if(account == null || account.equals("")){
				account = "default@example.com";
			}

			// Both output buffers are sized from the name length: two extra chars for the encoded
			// name, one for the protection code.
			char[] charEncodeName = new char[name.length() + 2];
			JNISDK_LITE.EncodeID(name.toCharArray(), name.length(), charEncodeName);

			char[] ProtectionCode = new char[(name.length() + 1) ];
			JNISDK_LITE.Protection(dir.getBytes(), account.getBytes(), 7, name.toCharArray(), name.length(), charEncodeName, charEncodeName.length, ProtectionCode, 1);

			// Global.mCount is refreshed from the same directory after the Protection call above.
			Global.mCount = JNISDK_LITE.GetCount(dir.getBytes(), 1);

			Log.v("devtest", Global.mCount + dir + account + " " + name + " " + charEncodeName);
		}

		Log.d(Global.TAG, "ImageEditTask 影像處理結束");
		// With no handler the outcome is only logged.
		if (mMessageHandler != null)		
		{
			if(mbSuccess)
			{
				Log.d(Global.TAG, "ImageEditTask onPostExecute: 成功");
				mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);	
			}
			else
			{
				Log.d(Global.TAG, "ImageEditTask onPostExecute: 失敗");
				mMessageHandler.sendEmptyMessage(R.id.image_processing_fail);
			}
		}		     
	}
}
