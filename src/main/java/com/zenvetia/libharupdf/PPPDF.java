/*
 * Static JNI binding to the "ppharupdf" library, whose createPDF takes an output path, JPEG paths,
 * a page size, an orientation and a DPI.
 */
package com.zenvetia.libharupdf;

public class PPPDF {

    /**
     * Same numeric values as PPDF.OutputType, so either set of codes can be passed as pageSize.
     */
    public static final short HPDF_PAGE_SIZE_LETTER = 0;
    public static final short HPDF_PAGE_SIZE_LEGAL = 1;
    public static final short HPDF_PAGE_SIZE_A3 = 2;
    public static final short HPDF_PAGE_SIZE_A4 = 3;
    public static final short HPDF_PAGE_SIZE_A5 = 4;
    public static final short HPDF_PAGE_SIZE_B4 = 5;
    public static final short HPDF_PAGE_SIZE_B5 = 6;

    static {
        // There is no catch here, unlike PPDF, so a loading error propagates out of class
        // initialization on first use.
        System.loadLibrary("ppharupdf");
    }

    public static native int createPDF(String strOutputPDFPath ,String[] JpgPaths, int pageSize, int isLandscape, int DPI);
}
