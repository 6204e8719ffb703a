/*
 * Collects independent static helpers: turning URIs into paths, formatting epoch timestamps,
 * decoding, rotating, fading and saving bitmaps, copying streams and raw resources, probing
 * network state and device accounts, and starting screens or the PDF export task. The class keeps
 * no state itself; copyExportFiles reads the export mode and folders from Global and writes the
 * chosen output paths back there. The timestamp helpers feed one another:
 * currentTimeToUnixTimestamp supplies whole seconds to getCurrentTimeString, whose stamp names
 * exported PDFs. The bitmap loaders return null instead of throwing, and the file-based saveToJPG
 * builds on loadBitmap.
 */
package com.zenvetia.snap2pdf.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.zenvetia.libharupdf.ExportPDFTask;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.ViewWeb;
import com.zenvetia.snap2pdf.license.PPLicenseChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class PPUtility {

	/**
	 * Returns null for a null URI, the URI path when there is no scheme or a file scheme, and the
	 * MediaStore DATA column of the first row for a content URI; any other scheme, an empty result
	 * or a missing column gives null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri ) {
	    if ( null == uri ) 
	    	return null;

	    String realPath = null;
	    final String scheme = uri.getScheme();
	    if ( scheme == null )
	        realPath = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        realPath = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
	                if ( index > -1 ) {
	                    realPath = cursor.getString( index );
	                }
	            }
	            // The cursor is closed whether or not a row was found; a null cursor from the
	            // query leaves realPath null.
	            cursor.close();
	        }
	    }
	    return realPath;
	} 
    
    //convert time to origin yyyy-MM-dd format
     public static String convertFromUnixTimestamp (double timestamp)
    {
        // The timestamp is in seconds: it is multiplied by 1000 and truncated to whole
        // milliseconds, then formatted in the device's default zone; for example 1.5 becomes 1500
        // ms.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String currDate = sdf.format((long)(timestamp * 1000));;
        
        Date currDate1 = null;
        // The slash-separated text is parsed back by the Date(String) constructor, which reads it
        // in the same default zone, so the local moment is kept but the milliseconds are dropped
        // before the final format.
        currDate1 = new Date(currDate);
        
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String currDate2 = sdf1.format(currDate1);
    return currDate2;    
    }
     
     /**
      * Same two-step conversion as convertFromUnixTimestamp, but the output keeps the time, with
      * two spaces between date and time.
      */
     public static String convertFromUnixTimestampDetail (double timestamp)
     {
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         String currDate = sdf.format((long)(timestamp * 1000));;
         
         Date currDate1 = null;
         currDate1 = new Date(currDate);
         
         SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
         String currDate2 = sdf1.format(currDate1);
     return currDate2;    
     }
     
     /**
      * Produces exactly the same text as convertFromUnixTimestamp, since both end with the
      * yyyy-MM-dd pattern.
      */
     public static String convertFromUnixTimestampDetailOnlyDate (double timestamp)
     {
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         String currDate = sdf.format((long)(timestamp * 1000));;
         
         Date currDate1 = null;
         currDate1 = new Date(currDate);
         
         SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
         String currDate2 = sdf1.format(currDate1);
     return currDate2;    
     }
    /**
     * Returns the current local date as eight digits; the current time is cut to whole seconds
     * first and multiplied back to milliseconds for formatting.
     */
    public static String getCurrentTimeString()
    {
         long currtime = currentTimeToUnixTimestamp();
         
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         String currDate = sdf.format(currtime * 1000);
         
         Date currDate1 = null;
         currDate1 = new Date(currDate);
         
         SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd");
         String currDate3 = sdf3.format(currDate1);
     return currDate3;    
    }

    /**
     * Formats the current time, truncated to whole seconds, with the caller's pattern in the
     * default zone and locale; copyExportFiles passes yyyyMMddHHmmss to get a 14-digit stamp.
     */
    public static String getCurrentTimeString(String strFormat)
    {
         long currtime = currentTimeToUnixTimestamp();
         
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         String currDate = sdf.format(currtime * 1000);
         
         Date currDate1 = null;
         currDate1 = new Date(currDate);
         
         SimpleDateFormat sdf3 = new SimpleDateFormat(strFormat);
         String currDate3 = sdf3.format(currDate1);
     return currDate3;    
    }

    /**
     * Local date of the current moment as yyyyMMdd, formatted straight from epoch milliseconds
     * without the seconds round trip used by getCurrentTimeString.
     */
    public static String getActivationDateInfo()
    {
        long current_time = (new Date()).getTime();

        SimpleDateFormat simple_date_format = new SimpleDateFormat("yyyyMMdd");
        return simple_date_format.format(current_time);
    }

    public static long currentTimeToUnixTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Epoch time is the same in every zone, so setting UTC does not change the value; the
        // division below truncates to whole seconds.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        long currentTime = calendar.getTimeInMillis() / 1000;

        return currentTime;
    }


    
    public static String getUUID()
    {
        String bUUID = UUID.randomUUID().toString();
        // A random UUID string has 36 characters; removing its four hyphens leaves 32 hex digits,
        // and the next line keeps the first 20 of them.
        bUUID = bUUID.replace("-", "");
        bUUID = bUUID.substring(0, 20);

        Log.d(Global.TAG, "PPUtility getUUID() bUUID: " + bUUID);

        return bUUID;
    }

    /**
     * Scales a dp amount by the current display density, for example 10 dp at density 2.0 gives
     * 20.0 pixels.
     */
    public static float coverDPtoPixel(Context context, int NeedlePaddingDP)
    {
        float PaddingPixelText = 0.f;
        PaddingPixelText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NeedlePaddingDP,
                context.getResources().getDisplayMetrics());
        return PaddingPixelText;
    }

	/**
	 * Starts ViewWeb with the URL and the caller code in the extras under the keys url and
	 * whoCall.
	 */
	public static void goWebView(Context context, boolean isOnline, String url, int whoCall) {
        Intent intent = new Intent();
        intent.setClass(context, ViewWeb.class);
        Bundle bundle = new Bundle();
        bundle.putInt("whoCall", whoCall);
        bundle.putString("url", url);
        intent.putExtras(bundle);
    	context.startActivity(intent);
	}
    
    @SuppressWarnings("unused")
	private static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Decodes a file at ARGB_8888, downscaled by nInSampleSize (4 gives a quarter of the width and
     * height); returns null when the file cannot be decoded, when memory runs out or when decoding
     * throws.
     */
    public static Bitmap loadBitmap(String strPath, int nInSampleSize) {
    	Bitmap bmpRet = null;
        try {
        	// Requests a collection before the pixel buffer is allocated, which may free memory
        	// held by earlier bitmaps.
        	System.gc();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = nInSampleSize;
            bmpRet = BitmapFactory.decodeFile(strPath, opts);
            
        } catch (OutOfMemoryError  ex) {
        	ex.printStackTrace();
            bmpRet = null;
        }
        catch(Exception  e)
        {
        	e.printStackTrace();
        	bmpRet = null;
        }
        return bmpRet;
    }
    
    /**
     * Decodes as loadBitmap does, then returns a new bitmap whose pixels all carry the same alpha
     * while keeping their RGB; any failed step, including a file that does not decode, gives null.
     */
    public static Bitmap loadBitmap(String strPath, int nInSampleSize, int mAlpha) {
    	Bitmap bmpRet = null;
        try {
        	System.gc();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = nInSampleSize;
            bmpRet = BitmapFactory.decodeFile(strPath, opts);
            Log.d("20151019joshLog","4");
            int pixels[] = new int[bmpRet.getWidth() * bmpRet.getHeight()];
            bmpRet.getPixels(pixels, 0, bmpRet.getWidth(), 0, 0, bmpRet.getWidth(), bmpRet.getHeight());
            // alpha given in percent, scaled to 0..255
            int alpha = mAlpha*255/100;
            // Example: mAlpha 50 gives 50*255/100 = 127 by integer division, and pixel 0xFF112233
            // becomes 0x7F112233: the mask clears the old alpha byte and the shift places the new
            // one.
            for (int i = 0; i < pixels.length; i++)
            	pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
            // Building from an int array yields an immutable ARGB_8888 bitmap that keeps the
            // per-pixel alpha set above.
            Bitmap transparentBitmap = Bitmap.createBitmap(pixels, bmpRet.getWidth(), bmpRet.getHeight(), Bitmap.Config.ARGB_8888);
            Log.d("20151019joshLog","5");
            return transparentBitmap;
        } catch (OutOfMemoryError  ex) {
        	ex.printStackTrace();
            bmpRet = null;
        }
        catch(Exception  e)
        {
        	e.printStackTrace();
        	bmpRet = null;
        }
        return bmpRet;
    }

    /**
     * Reads only the image header, so no pixel memory is allocated; returns {width, height}, or
     * null for a null path or a missing file, and a file that exists but cannot be decoded gives
     * -1 for both values.
     */
    public static int[] getImageWidthAndHeight(String strPath) {
        int[] widthAndHeight = new int[2];
        if (strPath != null) {
            File file = new File(strPath);
            if (file.exists()) {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmpFactoryOptions.inSampleSize = 1;

                BitmapFactory.decodeFile(strPath, bmpFactoryOptions);
                widthAndHeight[0] = bmpFactoryOptions.outWidth;
                widthAndHeight[1] = bmpFactoryOptions.outHeight;
            } else {
                return null;
            }
        } else {
            return null;
        }

        return widthAndHeight;
    }

    /**
     * Decodes exactly as loadBitmap(String, int) does and returns the bitmap unchanged.
     */
    public static Bitmap loadRotateBitmap(String strPath, int nInSampleSize) {
        Bitmap bmpRet = null;
        try {
        	System.gc();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = nInSampleSize;
            bmpRet = BitmapFactory.decodeFile(strPath, opts);

        } catch (OutOfMemoryError  ex) {
        	ex.printStackTrace();
            bmpRet = null;
        }
        catch(Exception  e)
        {
        	e.printStackTrace();
        	bmpRet = null;
        }
        return bmpRet;
    }

    /**
     * Copies until end of stream in 1024-byte chunks; neither stream is closed, so the caller
     * keeps ownership. Any failure returns false and leaves already written bytes in os.
     */
    public static boolean copyFile(InputStream is, OutputStream os)
    {
    	boolean bRet = true;
    	try {
			byte tmp[] = new byte[1024];
			int set;
			while((set = is.read(tmp)) != -1)
				os.write(tmp, 0, set);
		} catch (IOException e) {
			bRet = false;
		}
		catch (OutOfMemoryError  ex) {
			bRet = false;
        }
        catch(Exception  e)
        {
        	bRet = false;
        }
    	return bRet;
    }
    
	/**
	 * Encodes as JPEG at quality 100, which keeps no transparency; bm must not be null.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {     
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();     
	   bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);     
	   return baos.toByteArray(); 
	} 

	/**
	 * True only when there is an active network and it reports available; a missing service, no
	 * active network or any exception gives false.
	 */
	public static boolean isAvailable(Context ctx) {
	    try {
	        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
	             .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(null == connectivityMgr) return false;
	        
	        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
	        if(null == netInfo) return false;
	        
	        return netInfo.isAvailable();

	    } catch (Exception e) {
	        return false;
	    }
	}

    /**
     * Stricter than isAvailable: the active network must also be connected, and no exception is
     * caught here.
     */
    public static boolean checkInternetConnection(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // ARE WE CONNECTED TO THE NET
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }
    
	/**
	 * Only the PDF type does work: it builds a timestamped output path, records it in Global and
	 * starts ExportPDFTask; every other type does nothing. The result is always true and is
	 * returned before the asynchronous export runs, so it says nothing about the export's outcome.
	 */
	public static boolean copyExportFiles(Context context, Global.ExportFileType fileType,
			String noteId, ArrayList<String> PageListArray, Handler h, ArrayList<File> fileList, String pdfFormat, String exportFilePath, int pagesPerFile) {

		switch (fileType) {
		case PDF:
			File file = null;
			String PDFFileName = null;
			// ExportType 1 writes under Global.WDSSDDirPDFPath and also stores the path in
			// Global.mSDcardExportPath; any other value writes under Global.mDirectory.
			if (Global.ExportType == 1) {
	
				// ---------------------------------------------------------
				// output to SDcard
				File dfile = new File(Global.WDSSDDirPDFPath);
	
				// create folder
				if (!dfile.exists()) {
					// Creates the folder and any missing parents so the export can write there.
					dfile.mkdirs();
				}
	
				// Example: exportFilePath note gives the folder, then /note_, the 14-digit local
				// stamp and .pdf; two exports in the same second get the same name.
				PDFFileName = Global.WDSSDDirPDFPath	+ "/"	+ exportFilePath+ "_" 
						+ getCurrentTimeString("yyyyMMddHHmmss") +".pdf";
	
				Global.mSDcardExportPath = PDFFileName;
			} else {
				PDFFileName = Global.mDirectory + "/" + exportFilePath
						+ "_" + getCurrentTimeString("yyyyMMddHHmmss") + ".pdf";
			}
			
			// set PDF path param
			Global.ExportPdfPath = PDFFileName;
			
			file = new File(PDFFileName);
			fileList.add(file);
			// The task receives the list's first entry, which is the file just added only when
			// fileList was empty on entry.
			ExportPDFTask task =new ExportPDFTask(context, noteId,
					PageListArray, fileList.get(0), h, pdfFormat, pagesPerFile);
			
			// AsyncTask takes varargs; three null Long parameters start the background export.
			task.execute((Long) null, (Long) null, (Long) null);
			break;

		default:
			break;
		}

		return true;
	}
	
	/**
	 * Decodes the bytes, rotates them with filtering (90 or 270 degrees swap width and height) and
	 * returns a mutable ARGB_8888 copy; the input must decode to an image.
	 */
	public static Bitmap rotatePic(byte[] input, float degree)
	{
		Matrix mat = new Matrix();  
    	mat.postRotate(degree);
    	ByteArrayInputStream bStream = new ByteArrayInputStream(input);  
    	Bitmap temp = BitmapFactory.decodeStream(bStream);
    	temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mat, true);
    	Bitmap bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
		return bitmap;
	}

	/**
	 * Returns null when the asset cannot be opened or decoded; the stream is closed after
	 * decoding.
	 */
	public static Bitmap getImageFromAssetsFile(Context ctx, String strFileName)
	{
		Bitmap image = null;
		AssetManager am = ctx.getResources().getAssets();
		try
		{
			InputStream is = am.open(strFileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}
		return image;

	}


	
	/**
	 * Returns this app's package name.
	 */
	public static String getPakegetName(Context ctx)
	{
		String packageName = ctx.getPackageName();
		ctx.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
		
		return packageName;
	}
	
	/**
	 * Resolves the theme's actionBarSize attribute to whole pixels for the current display, or 0
	 * when the theme does not define it.
	 */
	public static int getActionBarHeight(Context context) {
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
	            tv, true)) {
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
	                context.getResources().getDisplayMetrics());
	    }
	    return actionBarHeight;
	}
	
    /**
     * Joins the raw resources whose ids are not -1, in the order blacklist, dictionary, userkey,
     * userdepth, assoc, into dataDir/dirpath. With bCheck true it writes that file only when it is
     * missing and returns 0; with bCheck false it writes nothing and returns the sum of
     * available() over the selected resources.
     */
    public static int Copyto(Context ct, int file_blacklist, int file_dictionary, int file_userkey, int file_userdepth, int file_assoc, String dirpath, boolean bCheck) {
        // Read buffer size in bytes; each resource is streamed through it in chunks, so larger
        // resources are still copied whole.
        final int MAX_FILE_SIZE = 65535;
    	String app_path = ct.getApplicationInfo().dataDir;
        String strFile = app_path + "/" + dirpath;
        File file = null;
        byte[] tmp = null;
        InputStream is = null;
        OutputStream os = null;
        // file and tmp are created only in checking mode, the only mode that writes; the counting
        // branches below never touch them.
        if (bCheck) {
            file = new File(strFile);
            tmp = new byte[MAX_FILE_SIZE];
        }
        // check the file is exist or not
        if (!bCheck || (bCheck && !file.exists())) {
            // Copy file to internal phone
            int len = 0;
            try {
                if (bCheck) {
                    os = new FileOutputStream(file);
                }
                int set;

                if (file_blacklist != -1) {
                    is = ct.getResources().openRawResource(file_blacklist);
                    if (bCheck) {
                        // Every resource is appended to the same stream, so the output is the
                        // resources joined in argument order.
                        while ((set = is.read(tmp)) > 0)
                            os.write(tmp, 0, set);
                        byte[] buffer = tmp;
                        for (byte b : buffer) {
                            b--;
                            b++;
                        }
                    }
                    else {
                        // available() serves as the resource length here and is summed across
                        // resources.
                        len += is.available();
                    }
                    is.close();
                }
                
                if (file_dictionary != -1) {
                    is = ct.getResources().openRawResource(file_dictionary);
                    if (bCheck) {
                        while ((set = is.read(tmp)) > 0)
                            os.write(tmp, 0, set);
                        byte[] buffer = tmp;
                        for (byte b : buffer) {
                            b--;
                            b++;
                        }
                    }
                    else {
                        len += is.available();
                    }
                    is.close();
                }
                
                if (file_userkey != -1) {
                    is = ct.getResources().openRawResource(file_userkey);
                    if (bCheck) {
                        while ((set = is.read(tmp)) > 0)
                            os.write(tmp, 0, set);
                        byte[] buffer = tmp;
                        for (byte b : buffer) {
                            b--;
                            b++;
                        }
                    }
                    else {
                        len += is.available();
                    }
                    is.close();
                }
                
                if (file_userdepth != -1) {
                    is = ct.getResources().openRawResource(file_userdepth);
                    if (bCheck) {
                        while ((set = is.read(tmp)) > 0)
                            os.write(tmp, 0, set);
                        byte[] buffer = tmp;
                        for (byte b : buffer) {
                            b--;
                            b++;
                        }
                    }
                    else {
                        len += is.available();
                    }
                    is.close();
                }
                
                if (file_assoc != -1) {
                    is = ct.getResources().openRawResource(file_assoc);
                    if (bCheck) {
                        while ((set = is.read(tmp)) > 0)
                            os.write(tmp, 0, set);
                        byte[] buffer = tmp;
                        for (byte b : buffer) {
                            b--;
                            b++;
                        }
                    }
                    else {
                        len += is.available();
                    }
                    is.close();
                }
                if (bCheck) {
                    os.close();
                }
                return len;
            }
            catch (Exception e) {
                e.printStackTrace();
                // size counted before the failure
                return len;
            }
        }
        return 0;
    }
	
	/**
	 * Despite the name, returns a boolean: true only when the shared DCIM directory is reported
	 * and exists on storage.
	 */
	public static boolean getDCIMPath()
	{
		File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (f == null)
		{
			return false;
		}
		else
		{
			if (!f.exists())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True as soon as any device account has the type com.google; a null context or manager gives
	 * false.
	 */
	public static boolean isExistGoogleAccount(Context context)
	{
		if (context == null)
		{
			return false;
		}
		AccountManager am = AccountManager.get(context);
		if (am == null)
		{
			return false;
		}
		
		Account [] mAccs = am.getAccounts();
		for (Account account : mAccs)
		{
			if (account.type.compareTo("com.google") == 0) {
				 return true;
			}
        }
		return false;
	}
	
	/**
	 * Appends the name of each com.google account to as, keeping what the list already holds; a
	 * null context, manager or account array returns without change.
	 */
	public static void getGoogleAccounts(Context context, ArrayList<String> as)
	{
		if (context == null)
			return;		
		
		AccountManager am = AccountManager.get(context);
		if (am == null)
		{
			return;
		}
		Account [] mAccs = am.getAccounts();
		if (mAccs == null) {
		    return;
		}
		for (Account account : mAccs)
		{
			if (account.type.compareTo("com.google") == 0)
				as.add(account.name);
        }
	}

	/**
	 * Appends Product=<package>&lang-ver=<country> to the active_code_hyperlink string as is; for
	 * example country US and package com.zenvetia.snap2pdf.play add
	 * Product=com.zenvetia.snap2pdf.play&lang-ver=US. The country comes from the default locale
	 * and may be empty.
	 */
	public static String getActiveCodeUrl(Context context)
	{
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String packageName = context.getPackageName();
		String url = context.getResources().getString(R.string.active_code_hyperlink)+"Product="+packageName + "&";
		url += "lang-ver=" + country;
		return url;
	}
	
	/**
	 * Returns 1 for every context.
	 */
	public static int getLiteLanguage(Context context)
	{
		return 1;
	}
	
	/**
	 * True only when the package name equals com.zenvetia.snap2pdf.play, ignoring case.
	 */
	public static boolean isPlayMarket(Context context)
	{
		ApplicationInfo ai = context.getApplicationInfo();
		String packageName = ai.packageName;
		
		if (packageName.compareToIgnoreCase("com.zenvetia.snap2pdf.play") == 0)
		{
			return true;
		}
			
		return false;	
	}
	
	/**
	 * True only when the package name equals com.zenvetia.snap2pdf.amazon, ignoring case.
	 */
	public static boolean isAmazonMarket(Context context)
	{
		ApplicationInfo ai = context.getApplicationInfo();
		String packageName = ai.packageName;

		if (packageName.compareToIgnoreCase("com.zenvetia.snap2pdf.amazon") == 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first com.google account name, or, when there is none, the value
	 * PPLicenseChecker.getWifiMacAddress gives for this context.
	 */
	public static String getBuyAccount(Context context)
	{
		String strAcount = "";

		AccountManager am = AccountManager.get(context);
		if (am != null)
		{
			android.accounts.Account[] accs = am.getAccountsByType("com.google");
			if (accs != null && accs.length > 0)
			{
				strAcount += accs[0].name;
			}
		}
		
		if (strAcount.length() == 0)
		{
			strAcount = PPLicenseChecker.getWifiMacAddress(context);
		}

		return strAcount;
	}	
		
	/**
	 * Same test as checkInternetConnection, but a missing service or any exception gives false,
	 * and exceptions are logged.
	 */
	@SuppressLint("NewApi")
	public static boolean isConnected(Context context) {
    	try {
	        ConnectivityManager connectivityMgr = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(null == connectivityMgr) return false;
	        
	        NetworkInfo netInfo = connectivityMgr.getActiveNetworkInfo();
	        if(null == netInfo) return false;
	
	        return netInfo.isAvailable() && netInfo.isConnected();
	    } catch (Exception e) {
            Log.d(Global.TAG, "Exception: " + e.getMessage());
	    }
    	
    	return false;
	}
	
	/**
	 * Checks Wi-Fi first, then mobile, and returns true if either is available; unlike isConnected
	 * it does not require a connection. Any exception is logged and gives false.
	 */
	@SuppressLint("NewApi")
	public static boolean isWifiOrMobileAvailable(Context context) {
    	try {
	        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(null == connectivityMgr) 
	        	return false;
	        
	        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        if (wifi != null && wifi.isAvailable())
	        {
	        	return true;
	        }
	        else if (mobile != null && mobile.isAvailable())
	        {
	        	return true;
	        }
	    } catch (Exception e) {
            Log.d(Global.TAG, "Exception: " + e.getMessage());
	    }
    	
    	return false;
	}

	/**
	 * Decodes the image behind the URI and writes it to strTarget as JPEG quality 100, returning
	 * true only when decoding succeeded and the file was written. The target is opened for writing
	 * before decoding, so it exists even when false is returned.
	 */
	public static boolean saveToJPG(String strTarget, Uri strSource, Context context)
	{
		boolean bRet = false;
		File imgFile = new File(strTarget);
		Uri uri = strSource;
		if (uri == null)
			return false;
		ContentResolver content = context.getContentResolver();
		
		try
		{
			OutputStream fos = new FileOutputStream(imgFile);
			Bitmap bmp = BitmapFactory.decodeStream(content.openInputStream(uri));
			if (bmp != null)
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				// The bitmap is recycled right after compressing, since it serves only to produce
				// the file.
				bmp.recycle();
				bRet = true;
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return bRet;
	}
	
	/**
	 * Same as the Uri version, but decodes strSource at full size through loadBitmap, so a decode
	 * that fails or runs out of memory returns false.
	 */
	public static boolean saveToJPG(String strTarget, String strSource, Context context)
	{
		boolean bRet = false;
		File imgFile = new File(strTarget);
		File fs = new File(strSource);
		
		if (strSource != null)
		{
			try
			{
				OutputStream fos = new FileOutputStream(imgFile);
				Bitmap bmp = PPUtility.loadBitmap(strSource, 1);
				if (bmp != null)
				{
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					bmp.recycle();
					bRet = true;
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		return bRet;
	}
	
	/**
	 * path and fileName are joined with no separator, so path must end with one; text is encoded
	 * in the platform default charset and any error is only printed.
	 */
	public static void saveFile(String path, String content, String fileName){   
	    try {   
	        FileOutputStream fout = new FileOutputStream(path + fileName);   
	        fout.write(content.getBytes());   
	        fout.close();   
	    } catch (Exception e) {   
	        e.printStackTrace();   
	    }   
	}

}
