package com.zenvetia.lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stands for the maker's native lite-edition SDK (trial counter and licence codec), which can't
 * be had. Written from its callers, in Java; it loads no library.
 *
 * The trial counter: each kind (1 = camera shots, 2 = picture imports) has a free allowance of
 * FREE_COUNT uses. GetCount gives what is left of it, Protection uses one. The uses are kept in
 * the file LITE_FILE inside the folder the caller passes. A folder that can't hold that file, or a
 * file that can't be read, leaves nothing: no key, setting or date passes the trial.
 *
 * The licence codec (UrlEasyEncodeEx_Bin / ServerEasyDecodeEx_Bin) always refuses, so no
 * licence request is ever sent and no server answer is ever accepted.
 */
public class JNISDK_LITE {

    /** Free uses of each kind. */
    public static final int FREE_COUNT = 10;

    /** The file, in the folder passed, that keeps the uses of each kind. */
    public static final String LITE_FILE = ".lite_count";

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Returns what is left of the free allowance of kind (1 or 2) for the folder aDir ("dir/" as
     * bytes); 0 when it is used up, when the kind is unknown or when the folder can't keep count.
     */
    public static synchronized int GetCount(byte[] aDir, int kind) {
        int used = readUsed(new File(new String(aDir)), kind);
        return used < 0 ? 0 : Math.max(0, FREE_COUNT - used);
    }

    /**
     * Writes the mark of aID[0..aLen) into aOut (aLen + 2 chars): the id between the two hex
     * digits of its char sum.
     */
    public static void EncodeID(char[] aID, int aLen, char[] aOut) {
        int sum = checksum(aID, aLen);
        aOut[0] = HEX.charAt((sum >> 4) & 15);
        System.arraycopy(aID, 0, aOut, 1, aLen);
        aOut[aLen + 1] = HEX.charAt(sum & 15);
    }

    /**
     * Uses one of the free allowance of kind for the page aID, whose mark (from EncodeID) is
     * aEncID. aResult (aIDLen + 1 chars) gets '1' and the id when a use was recorded, '0' and the
     * id when not. Returns what is left after the use, -1 when nothing was left or the count
     * could not be kept, -2 when aEncID is not the mark of aID.
     */
    public static synchronized int Protection(byte[] aDir, byte[] aAccount, int aProduct, char[] aID, int aIDLen,
            char[] aEncID, int aEncLen, char[] aResult, int kind) {
        System.arraycopy(aID, 0, aResult, 1, aIDLen);
        aResult[0] = '0';
        char[] mark = new char[aIDLen + 2];
        EncodeID(aID, aIDLen, mark);
        if (aEncLen != mark.length || !new String(aEncID, 0, aEncLen).equals(new String(mark))) {
            return -2;
        }
        File dir = new File(new String(aDir));
        int used = readUsed(dir, kind);
        if (used < 0 || used >= FREE_COUNT || !writeUsed(dir, kind, used + 1)) {
            return -1;
        }
        aResult[0] = '1';
        return FREE_COUNT - used - 1;
    }

    /** Licence request encoder: always refuses (0 bytes), so no request is sent. */
    public static int UrlEasyEncodeEx_Bin(byte[] aData, int aLen, byte[] aOut, int aMode) {
        return 0;
    }

    /** Licence answer decoder: always refuses (-1, unknown error); no answer registers. */
    public static int ServerEasyDecodeEx_Bin(byte[] aPath, byte[] aData, int aLen, char[] aKey, int aMode) {
        return -1;
    }

    private static int checksum(char[] aID, int aLen) {
        int sum = 0;
        for (int i = 0; i < aLen; i++) {
            sum += aID[i];
        }
        return sum & 0xff;
    }

    /** Uses of kind recorded in dir, or -1 when the kind is unknown or dir can't keep count. */
    private static int readUsed(File dir, int kind) {
        if ((kind != 1 && kind != 2) || !dir.isDirectory()) {
            return -1;
        }
        File file = new File(dir, LITE_FILE);
        if (!file.exists()) {
            return 0;
        }
        Properties counts = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            counts.load(in);
            return Integer.parseInt(counts.getProperty(String.valueOf(kind), "0"));
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    private static boolean writeUsed(File dir, int kind, int used) {
        Properties counts = new Properties();
        for (int k = 1; k <= 2; k++) {
            counts.setProperty(String.valueOf(k), String.valueOf(k == kind ? used : readUsed(dir, k)));
        }
        try (OutputStream out = new FileOutputStream(new File(dir, LITE_FILE))) {
            counts.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
