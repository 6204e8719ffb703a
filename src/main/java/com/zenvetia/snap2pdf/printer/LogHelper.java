/*
 * Pulls fields out of a print service's JSON reply by plain string splitting and logs the reply in
 * 80-character blocks. logResultStream joins the reply lines, and logResultString stores success,
 * errorCode, message and a formatted createTime in static fields, posts printer_result to
 * Printer.mPrinterHandler, then logs the text. A missing key or a layout the splits don't expect
 * throws to the caller before the message is posted.
 */
package com.zenvetia.snap2pdf.printer;

import android.os.Message;
import android.util.Log;

import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.utility.DateTimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

public class LogHelper {

    private static final int BLOCK_SIZE = 80;
    public static final String LOG_TAG = "CloudPrint";
    /**
     * Overwritten one by one as each reply is parsed; if parsing throws partway, earlier fields
     * hold the new reply and later ones the previous.
     */
    public static String mSucessResult = null;
    public static String mErrorCodeResult = null;
    public static String mMeaasgeResult = null;
    public static String mCreateTime = null;
    
    public static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void logResultString(String submitResult) {
    	log("submitResult=" + submitResult);
    	
    	// For text containing "success":true, the comma split keeps ":true and the colon split
    	// gives true.
    	String [] resultSplit = submitResult.split("success");
    	String [] resultCode1 = resultSplit[1].split(",");
    	String [] successResult = resultCode1[0].split(":");
    	mSucessResult = successResult[1];
    	
    	resultSplit = submitResult.split("errorCode");
    	resultCode1 = resultSplit[1].split(",");
    	String [] errorCodeResult = resultCode1[0].split(":");
    	mErrorCodeResult = errorCodeResult[1];

    	resultSplit = submitResult.split("message");
    	resultCode1 = resultSplit[1].split(",");
    	String [] meaasgeResult = resultCode1[0].split(":");
    	// For "message":"Job added" the colon split gives "Job added" and the quote split gives
    	// Job added; text after a comma or colon in the message is cut off.
    	String [] meaasgeResult1 = meaasgeResult[1].split("\"");
    	mMeaasgeResult = meaasgeResult1[1];

    	resultSplit = submitResult.split("createTime");
    	resultCode1 = resultSplit[1].split(",");
    	String [] createTimeResult = resultCode1[0].split(":");
    	String [] createTimeResult1 = createTimeResult[1].split("\"");
    	String createTimeResultUnix = createTimeResult1[1];
    	// createTime must be a quoted run of digits; unquoted it throws
    	// ArrayIndexOutOfBoundsException above, and non-digits make Long.valueOf throw
    	// NumberFormatException.
    	long unxiTime = Long.valueOf(createTimeResultUnix);
    	mCreateTime = DateTimeUtils.convertUnixTimeToString(unxiTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());

    	Message msg = new Message();
		msg.what = R.id.printer_result;
		Printer.mPrinterHandler.sendMessage(msg);
    	
    	// The first 4000 and last 1600 characters are logged, so a reply shorter than 5600
    	// characters has an overlap logged twice; a 1000-character reply is logged in full by
    	// both.
    	logResultStringBegin(submitResult);
    	logResultStringEnd(submitResult);
    }

    private static void logResultStringBegin(String stringInput) {
        final int length = stringInput.length();
        int limit = 4000;
        if (limit > length) limit = length;
        int offset = 0;

        // For a 170-character input the blocks start at 0, 80 and 160, the last holding 10
        // characters; longer input stops after the block at 3920.
        while (offset < limit) {
            int count = BLOCK_SIZE;
            if (offset + count > length) {
                count = length - offset;
            }
            final String substring = stringInput.substring(offset, offset + count);
            log(String.format("submitResult[%d]:%s", offset, substring));
            offset += count;
        }
    }
    
    // only print last 1600 characters
    private static void logResultStringEnd(String stringInput) {
        final int length = stringInput.length();
        // For a 5000-character input logging starts at 3400 and takes 20 blocks of 80.
        int offset = length - 1600;
        if(offset < 0) offset = 0;
        
        while (offset < length) {
        	int count = BLOCK_SIZE;
            if (offset + count > length) {
                count = length - offset;
            }
            final String substring = stringInput.substring(offset, offset + count);
            log(String.format("submitResult[%d]:%s", offset, substring));
            offset += count;
        }
    }
    
    /**
     * Lines are joined without newlines. A read error reaches the caller and nothing is parsed.
     * The stream is not closed here.
     */
    public static void logResultStream(InputStream resultStream) throws IOException {
        StringBuilder retval = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(resultStream));
        String line = null;
        while ((line = reader.readLine()) != null) {
            retval.append(line);
        }
        // Exceptions from parsing in logResultString also reach the caller.
        logResultString(retval.toString());
    }
}
