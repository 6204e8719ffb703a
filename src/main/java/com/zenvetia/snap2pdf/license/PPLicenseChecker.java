/*
 * Runs the client side of a license check: it builds a plain-text request, sends it as an HTTP
 * POST and turns the reply into one int status. getUrlData writes the request body as
 * newline-separated key:value pairs. doServerChecker checks its arguments, encodes the body
 * through the native JNISDK_LITE encoder and posts it. It reads the whole reply and gets the
 * status from an "ng" error code, from the native decoder run on a hex reply, or from one of the
 * local -500x codes. getWifiMacAddress and getMACAddress return a device hardware address as hex
 * digits with the colons removed.
 */
package com.zenvetia.snap2pdf.license;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Global;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class PPLicenseChecker {
    public final static String URL = "http://license-server.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_TOKEN";

    private final static String PARAM_CMD = "cmd";
    public final static String PARAM_CMD_QUERY = "query";
    public final static String PARAM_CMD_REGISTER = "register";

    public final static int PARAM_DTYPE_IPHONE = 1;
    public final static int PARAM_DTYPE_ANDROID = 2;
    public final static int PARAM_DTYPE_WP7 = 4;
    public final static int PARAM_DTYPE_WP8 = 8;

    private static final String PARAM_HWID = "hwid";
    private static final String PARAM_SNID = "snid";
    private static final String PARAM_DTYPE = "dtype";
    private static final String PARAM_EMAIL = "email";

    private static final String PARAM_RET_HWID = "hwid";
    private static final String PARAM_RET_CODE = "code";

    public static final int RET_REGISTER_OK = 1; // 1
    public static final int RET_REGISTER_SN_ERR = -21; // -21
    public static final int RET_CODE_REGISTER_SVR_ERR = -24; // -24
    public static final int RET_REGISTER_PLATFORM_ERR = -30; // -30

    public static final int RET_QUERY_ACTIVED = 3; // 3
    public static final int RET_DEVID_NOFOUND = -25; // -25

    public static final int RET_UNKNOW_ERR = -1; // -1 ERR
    public static final int RET_NOFOUND = -11; // -11 ERR

    public static final int RET_PARAM_ERR = -2; // -2 ERR
    public static final int RET_SNID_ERR = -3; // -3 ERR
    public static final int RET_QUOTA_ERR = -4; // -4 ERR

    public static final int RET_LICENSE_CHECKER_UNKNOW_ERROR = -5000;  //-5000 unknow error
    public static final int RET_LICENSE_CHECKER_DATA_NULL_ERROR = -5001;  //-5001 if aURL or aData is null
    public static final int RET_LICENSE_CHECKER_DATA_LENGTH_ERROR = -5002;  //-5002 if aURL or aData length is zero
    public static final int RET_LICENSE_CHECKER_TIMEOUT_ERROR = -5003;  //-5003 if aData sent is timeout
    public static final int RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR = -5004;  //-5004 receive data is null
    public static final int RET_LICENSE_CHECKER_URL_NULL_ERROR = -5005;  //-5005 if url is null

    /**
     * Always returns a status instead of throwing: a server error code, the native decoder's
     * result or a local -500x code. Any IOException other than a timeout leaves the starting value
     * of -5000. aKey and aPath are only used when the reply is hex, and they must not be null on
     * that path.
     */
    public int doServerChecker(String aURL, String aData, String aKey, String aPath) {
        int doSuccess = RET_LICENSE_CHECKER_UNKNOW_ERROR;
        if(aURL == null || aData == null){
            doSuccess = RET_LICENSE_CHECKER_DATA_NULL_ERROR;  //-5001 if aURL or aData is null
            Log.d(Global.TAG, "doServerChecker doSuccess = RET_LICENSE_CHECKER_DATA_NULL_ERROR");
            return doSuccess;
        }
        int aDataLength = aData.length();
        // This length check comes after the null check, so aData.length() is never called on null.
        if (aURL.length() <= 0 || aDataLength <= 0) {
            doSuccess = RET_LICENSE_CHECKER_DATA_LENGTH_ERROR;  //-5002 if aURL or aData length is zero
            Log.d(Global.TAG, "doServerChecker doSuccess = RET_LICENSE_CHECKER_DATA_LENGTH_ERROR");
            return doSuccess;
        }

        try{
            int count = 0;
            //Connect to server and send aData for checking
            URL url = new URL(aURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con != null) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setUseCaches(false);
                // Only the connect timeout is set, so a slow read after connecting has no limit
                // from this code.
                con.setConnectTimeout(5*1000);
                //Encode data to binary to URL string formate
                byte[] postData = new byte[(aDataLength*2)+10];
                int result = JNISDK_LITE.UrlEasyEncodeEx_Bin(aData.getBytes(), aData.getBytes().length, postData, 9);

                // A result of zero or less goes to the else branch and is reported as -5005.
                if(result > 0) {
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Content-Length is the encoded size, not the length of aData.
                    con.setRequestProperty("Content-Length", String.valueOf(result));
                    // Only the first result bytes are copied, so the unused tail of postData is
                    // never sent.
                    byte[] postDatatmp = new byte[result];
                    for (int i = 0; i < result; i++)
                        postDatatmp[i] = postData[i];
                    //send aData
                    try {
                        // Calling getOutputStream opens the connection, so a connect timeout
                        // appears here as the SocketTimeoutException caught below.
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.write(postDatatmp);
                        //Get server response aData
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF8"));
                        String inputLine;

                        String getData = "";
                        while ((inputLine = in.readLine()) != null) {
                            getData += inputLine;
                        }
                        //parse server response aData
                        //Check server response aData is Hex
                        int isHex = 0;
                        //Check response message
                        if (getData.length() >= 2 && getData.charAt(0) == 'n' && getData.charAt(1) == 'g') {
                            //Get query ret code
                            String getErrCode = "";
                            count = getData.length();
                            for (int i = 3; i < count; i++)
                                getErrCode += getData.charAt(i);

                            try{
                                // If the reply is just "ng" or "ng:", getErrCode is empty,
                                // Integer.valueOf throws, and the status becomes -5005.
                                doSuccess = Integer.valueOf(getErrCode);
                            } catch(NumberFormatException e){
                                doSuccess = RET_LICENSE_CHECKER_URL_NULL_ERROR;
                                Log.d(Global.TAG, " NumberFormatException e: "+e);
                            }
                            Log.d(Global.TAG, "doServerChecker doSuccess = Integer.valueOf(getErrCode) doSuccess: "+doSuccess);

                        } else {
                            //check response message is Hex
                            if (getData != null && getData.length() > 0) {
                                count = getData.getBytes().length;
                                // An odd length cannot form byte pairs, so isHex stays 0 and the
                                // status is -5000.
                                if (count % 2 == 0) {  //Hex value
                                    isHex = 1;
                                    for (int i = 0; i < count; i++) {
                                        int _char = getData.getBytes()[i];
                                        if ((_char >= 'a' && _char <= 'f') || (_char >= 'A' && _char <= 'F') ||
                                                (_char >= '0' && _char <= '9')) {
                                        } else {
                                            isHex = 0;
                                            break;
                                        }

                                    }
                                }

                                if (isHex == 1) {
                                    // The pairs need only count/2 bytes, so this buffer is larger
                                    // than it has to be.
                                    byte[] getDataHex = new byte[(count * 2) + 10];
                                    int getDataHexLen = 0;
                                    for (int i = 0; i < count; i += 2) {
                                        // Each pair becomes one byte, high digit first. For
                                        // example, "4F" gives 4<<4 = 0x40, then OR 0xF gives 0x4F.
                                        byte cHex = (byte) (Hex2Value(getData.getBytes()[i]) << 4 & 0xf0);
                                        cHex |= Hex2Value(getData.getBytes()[i + 1]) & 0x0f;
                                        getDataHex[getDataHexLen] = cHex;
                                        getDataHexLen++;
                                    }

                                    // The native decoder's return value becomes the method's
                                    // result unchanged.
                                    doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin(aPath.getBytes(), getDataHex, getDataHexLen, aKey.toCharArray(), 9);
                                    Log.d(Global.TAG, "doServerChecker doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin(aPath.getBytes(), getData, count, aKey.toCharArray()," +
                                            "JNISDK_LITE.WDS_PLAY_VERSION) doSuccess: "+doSuccess);

                                } else {
                                    doSuccess = RET_LICENSE_CHECKER_UNKNOW_ERROR;  //-5000 unknow error
                                }
                            } else {
                                doSuccess = RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR;  //-5004 receive data is null
                                Log.d(Global.TAG, "doServerChecker doSuccess = RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR");
                            }
                        }

                        // The reader is closed only when reading and parsing finish without an
                        // exception.
                        in.close();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        doSuccess = RET_LICENSE_CHECKER_TIMEOUT_ERROR;  //-5003 if aData sent is timeout
                        Log.d(Global.TAG, "doServerChecker doSuccess = RET_LICENSE_CHECKER_TIMEOUT_ERROR");
                    }
                }
                else {
                    // encoding the request data failed
                    doSuccess = RET_LICENSE_CHECKER_URL_NULL_ERROR;
                    Log.d(Global.TAG, "doServerChecker doSuccess = RET_LICENSE_CHECKER_URL_NULL_ERROR");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doSuccess;
    }
    public static String getWifiMacAddress(Context aContext){
        String macAddr;
        WifiManager wifiManager = (WifiManager)aContext.getSystemService(Context.WIFI_SERVICE);
        // An address from WifiManager is uppercased. If WifiManager gives none, the code tries
        // wlan0 and then eth0 through getMACAddress.
        if (wifiManager.getConnectionInfo().getMacAddress() != null) {
            macAddr = wifiManager.getConnectionInfo().getMacAddress().toUpperCase();
        } else {
            macAddr = getMACAddress("wlan0");

            if(macAddr.length() == 0){
                macAddr = getMACAddress("eth0");
            }
        }

        // The colons are removed whichever source gave the address, for example "AA:BB:CC" becomes
        // "AABBCC".
        if(macAddr.indexOf(":") != -1){
            String[] macArray = macAddr.split(":");
            macAddr = "";
            for(String curMac:macArray){
                macAddr += curMac;
            }
        }
        return macAddr;
    }

    /**
     * Returns the first interface whose name matches interfaceName ignoring case, or the very
     * first interface when interfaceName is null. It returns "" when nothing matches, when the
     * matched interface has no hardware address, or when any exception is thrown.
     */
    public static String getMACAddress(String interfaceName) {
        String resultMac="";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }

                byte[] mac = intf.getHardwareAddress();
                // The search stops at the first matching interface even when that interface has no
                // address; it does not go on to later interfaces.
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);

                resultMac =  buf.toString();
                // Splitting on ":" and joining the parts strips the colons, so "00:1A:2B" becomes
                // "001A2B".
                if( resultMac.indexOf(":") != -1){
                    String[] macArray = resultMac.split(":");
                    resultMac = "";
                    for(String curMac:macArray){
                        resultMac += curMac;
                    }
                }
                return resultMac;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Always writes five lines in a fixed order, each as key:value followed by a newline. For
     * example, ("query","S","H",2,"E") gives "cmd:query\nsnid:S\nhwid:H\ndtype:2\nemail:E\n". A
     * null argument is written as the text "null" by string concatenation.
     */
    public static String getUrlData(String aCmd, String aSnID, String aHWID, int aDTYPE, String aEMAIL){
        //Build send aData
        String data = "";
        data += PARAM_CMD;
        data += ":";
        data += aCmd;
        data += "\n";
        data += PARAM_SNID;
        data += ":";
        data += aSnID;
        data += "\n";
        data += PARAM_HWID;
        data += ":";
        data += aHWID;
        data += "\n";
        data += PARAM_DTYPE;
        data += ":";
        data += aDTYPE;
        data += "\n";
        data += PARAM_EMAIL;
        data += ":";
        data += aEMAIL;
        data += "\n";

        return data;
    }
    // converts an ASCII hex/letter character to its numeric value
    private int Hex2Value(byte a_Char)
    {
        // Digits map to 0–9 and letters map from 10 upward, so 'a' and 'A' give 10 and 'f' gives
        // 15. Any other byte is returned unchanged. doServerChecker checks that every character is
        // hex before calling this, so letters past 'f' never reach it from there.
        int ret = a_Char;

        if(ret >= '0' && ret <= '9')
            ret -= '0';
        else
        if(ret >= 'a' && ret <= 'z')
            ret = (byte)(ret - 'a' + 10);
        else
        if(ret >= 'A' && ret <= 'Z')
            ret = (byte)( ret - 'A' + 10);

        return ret;
    }
}
