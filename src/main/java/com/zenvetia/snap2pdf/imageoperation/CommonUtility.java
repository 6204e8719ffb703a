/*
 * Static helpers: finger spacing and midpoint, read from a MotionEvent for pinch zoom; a mapping
 * from slash-separated region IDs to short codes; and the build date formatted as text.
 */
package com.zenvetia.snap2pdf.imageoperation;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import com.zenvetia.snap2pdf.BuildConfig;
import com.zenvetia.snap2pdf.Global;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtility {
    
	/**
	 * With two or more pointers, returns the distance between the first two; for example,
	 * (100,100) and (400,500) give 500. With one pointer it returns that point's distance from the
	 * view origin, not 0.
	 */
	public static float getSpacing(MotionEvent event) {
       float x = event.getX();
       float y = event.getY();
       if (event.getPointerCount() > 1) {
   	    // ...Calculate the spacing between the two points
   	   float f_x = event.getX(0) - event.getX(1);
	       float f_y = event.getY(0) - event.getY(1);
	       x = f_x;
	       y = f_y;
       }
       float spacing = (float)Math.sqrt(x * x + y * y);
       return spacing;
    }

    /**
     * Reads pointer index 1, so at least two pointers must be down.
     */
    public static void getMidPoint(PointF thePoint, MotionEvent event) {
       // ...Calculate the mid point of the first two fingers
       float m_x = (event.getX(0) + event.getX(1)) / 2;
       float m_y = (event.getY(0) + event.getY(1)) / 2;
       thePoint.set(m_x, m_y);
    }
    /**
     * Checks the first segment; for Asia it checks the second, which must exist. It returns a code
     * on a substring match, for example "Asia/Taipei" gives "TW", and otherwise the input
     * unchanged.
     */
    public static String convertIDToCode(String anId)
    {
    	String[] tmpTR = anId.split("/");
    	
    	if(tmpTR[0].contains("ROC"))
    		return "TW";
    	else if(tmpTR[0].contains("Hongkong"))
    		return "HK";
    	else if(tmpTR[0].contains("PRC"))
    		return "CN";
    	else if(tmpTR[0].contains("Singapore"))
    		return "SG";
    	else if(tmpTR[0].contains("Asia"))
    	{
    		if(tmpTR[1].contains("Taipei"))
    			return "TW";
    		else if(tmpTR[1].contains("Hong_Kong"))
    			return "HK";
    		else if(tmpTR[1].contains("Macao"))
    			return "HK";
    		else if(tmpTR[1].contains("Macau"))
    			return "HK";
    		else if(tmpTR[1].contains("Choibalsan"))
    			return "CN";
    		else if(tmpTR[1].contains("Chongqing"))
    			return "CN";
    		else if(tmpTR[1].contains("Harbin"))
    			return "CN";
    		else if(tmpTR[1].contains("Shanghai"))
    			return "CN";
    		else if(tmpTR[1].contains("Singapore"))
    			return "SG";
    		else if(tmpTR[1].contains("Kuala_Lumpur"))
    			return "SG";
    		
    	}
    	else if(tmpTR[0].contains("America") || tmpTR[0].contains("US") || tmpTR[0].contains("Canada"))
    		return "US";
    	
    	return anId;
    }
    public static String getBuildTime(Context aContext)
	{
		String lResult = "";
		try
		{	
			// On any exception the error is logged and an empty string is returned.
			Date lBuildDate = BuildConfig.buildTime;
			SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat ("yyyyMMdd");			
			lResult = lSimpleDateFormat.format(lBuildDate);
		}
		catch (Exception ex)
		{
			Log.d(Global.TAG, "CommonUtility getBuildTime() e: " + ex);
		}

		return lResult;
	}
}
