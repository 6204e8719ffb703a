/*
 * Declares the page-size and orientation codes used by ExportPDFTask, loads the "ppharupdf" native
 * library when the class initializes, and exposes an instance native createPDF that has no DPI
 * argument.
 */
package com.zenvetia.libharupdf;

public class PPDF {

    public interface OutputType {
        int PAGE_SIZE_LETTER = 0;
        int PAGE_SIZE_LEGAL = 1;
        int PAGE_SIZE_A3 = 2;
        int PAGE_SIZE_A4 = 3;
        int PAGE_SIZE_A5 = 4;
        int PAGE_SIZE_B4 = 5;
        int PAGE_SIZE_B5 = 6;
    }

    public interface Orientation {
        int PORTRAIT = 0;
        int LANDSCAPE = 1;
    }
    private static boolean mLibLoadSuccess = false;

    static
    {
        // A load failure is caught and only recorded in mLibLoadSuccess, so class initialization
        // still completes.
        try {
            System.loadLibrary("ppharupdf");
            mLibLoadSuccess = true;
        } catch (UnsatisfiedLinkError | Exception e) {
            mLibLoadSuccess = false;
        }
    }

    public native int     createPDF(String strOutputPDFPath ,String[] JpgPaths, int pageSize, int isLandscape);
}
