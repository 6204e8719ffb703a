/*
 * Static helpers that move images between files, byte arrays and Bitmaps, and wrap the native
 * JNISDK_DEWSRC routines behind the crop, brighten, detect and color-conversion steps of
 * ImageEditTask. The native routines take JPEG bytes and write their result to the given path,
 * which serves as both input and output path. lightImage and clipImage then decode that file into
 * an RGB_565 Bitmap, while the other wrappers pass the native int back for the caller to test. The
 * Bitmap and buffer helpers report failure as null rather than throwing.
 */
package com.zenvetia.imageprocessingsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zenvetia.dewsrc.JNISDK_DEWSRC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageProcessingLib {
	public static byte[] bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// Quality 100, the same as the saves in ImageEditTask.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		return baos.toByteArray();  
	}
	
	public static Bitmap rotateImage(Bitmap originalBitmap, int angle)
	{
		if (null == originalBitmap || originalBitmap.isRecycled()) {
			return null;			
		}
		//rotate image		
		Matrix m = new Matrix();
		m.postRotate(angle);
		Bitmap tmpBitmap = null;
		try {
			// Filtering smooths the resampled pixels; the source bitmap is not recycled here, so
			// the caller owns both bitmaps.
			tmpBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
		}catch (OutOfMemoryError error){
			// Running out of memory yields null, which callers treat as no rotation.
			return null;
		}
		return tmpBitmap;
	}	
	
	public static Bitmap bytes2Bitmap(byte[] buffer)
	{
		// An empty array returns null, and so do decode errors and running out of memory.
		if (0 == buffer.length) {
			return null;
		}		
		try {
			return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	public static byte[] getJpegBuffer(String filePath)
	{
		File rawFile = new File(filePath);
		byte[] buffer = null;						
		if(rawFile.exists())
		{
			try {
	            FileInputStream fin = new FileInputStream(rawFile);  
				try {
					// The buffer is sized by available(); a missing or unreadable file, or running
					// out of memory, yields null.
					byte[] tmp = new byte[fin.available()];
					fin.read(tmp);
					buffer = tmp;
				} finally {
					fin.close();
				}
			} catch (OutOfMemoryError e){
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();					
			}
		}
		return buffer;
	}
	
	public static Bitmap lightImage(byte[] buffer, int[] bRecF, String filePath)
	{
		Bitmap outputBitmap = null;

		try {
			// The result is decoded only when the native call returns a positive value; otherwise
			// null is returned.
			int nOK = JNISDK_DEWSRC.daqdewarping(buffer, 1, bRecF, 1, 1, 0, filePath.getBytes(), filePath.getBytes());
			if(nOK > 0)
			{
				try {
					System.gc();
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inJustDecodeBounds = false;
					// RGB_565 uses two bytes per pixel instead of four, and inSampleSize 1 keeps
					// the full size.
					o2.inPreferredConfig = Bitmap.Config.RGB_565;
					o2.inSampleSize = 1;
					outputBitmap = BitmapFactory.decodeFile(filePath, o2);
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();				
		}
		return outputBitmap;
	}
	
	public static Bitmap clipImage(byte[] buffer, float[] bRecF, String filePath)
	{
		Bitmap outputBitmap = null;

		try {
			int[] piOutBox = new int[8];

			// The cast truncates toward zero: 12.9 becomes 12.
			piOutBox[0] = (int)bRecF[0];
			piOutBox[1] = (int)bRecF[1];
			piOutBox[2] = (int)bRecF[2];
			piOutBox[3] = (int)bRecF[3];
			piOutBox[4] = (int)bRecF[4];
			piOutBox[5] = (int)bRecF[5];
			piOutBox[6] = (int)bRecF[6];
			piOutBox[7] = (int)bRecF[7];

			// Differs from lightImage only in the fifth argument, 0 instead of 1.
			int nOK = JNISDK_DEWSRC.daqdewarping(buffer, 1, piOutBox, 1, 0, 0, filePath.getBytes(), filePath.getBytes());
			if(nOK > 0)
			{
				try {
					System.gc();
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inJustDecodeBounds = false;
					o2.inPreferredConfig = Bitmap.Config.RGB_565;
					o2.inSampleSize = 1;
					outputBitmap = BitmapFactory.decodeFile(filePath, o2);
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outputBitmap;
	}

	public static int getClipRect(byte[] buffer, int[] rect)
	{		
		// Fills rect with eight values; the int returned is the native status.
		return JNISDK_DEWSRC.HoughTrans_Color(buffer, 1, rect);
	}	
	
	public static int clipAndLight(byte[] buffer, int[] rect, String filePath)
	{
		// Same arguments as lightImage, but the written file is not decoded.
		return JNISDK_DEWSRC.daqdewarping(buffer, 1, rect, 1, 1, 0, filePath.getBytes(), filePath.getBytes());
	}
	
	public static int clipForBook(byte[] buffer, int[] rect,  String filePath)
	{	
		// Passes 2 where clipImage passes 1 as the fourth argument, and decodes nothing.
		return JNISDK_DEWSRC.daqdewarping(buffer, 1, rect, 2, 0, 0, filePath.getBytes(), filePath.getBytes());
	}
	
	//1 : 灰階圖,
	//2 : 黑白圖
	public static int convertImageColor(byte[] buffer, String dstPath, int covertType)		
	{
		// The converted image is written to dstPath; the source is passed only as bytes.
		return JNISDK_DEWSRC.ConvertImageColor(buffer, 1, covertType, dstPath.getBytes());
	}	
		
}
