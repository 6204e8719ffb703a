/*
 * Holds app-wide state for the whole process in static fields: flags, counters, paths, page-size
 * constants, stored key names and a shared category list that any class can read or change. When
 * Android creates the application object, onCreate builds the shared DBManger and PPDF instances,
 * so code that runs later can reach them through the static fields. getDocumentFormat turns a
 * page-format name and an orientation into half-scale width and height values. The activity
 * lifecycle callbacks do nothing.
 */
package com.zenvetia.snap2pdf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.zenvetia.libharupdf.PPDF;
import com.zenvetia.snap2pdf.mamager.DBManger;

import java.io.File;
import java.util.ArrayList;

/**
 * Extending MultiDexApplication lets the app's code span more than one dex file. Every field below
 * is static, so its value is shared by all users and outlives any single activity.
 */
public class Global extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * google play : 0
     */
    public static final int GOOGLE_Version = 0;

    /**
     * kddi version : 1
     */
    public static final int KDDI_Version = 1;

    /**
     * china version : 2
     */
    public static final int CN_Version = 2;

    public static boolean mGoogleVersionLitePicFull = false;

    public static final class LICENSE_MODE {
        public static final int PLAY = 0;
        public static final int ACTIVE_CODE = 1;
    }

    /* version code */
    public static final int DATA_VERSION = 1;

    /**
     * Holds one of GOOGLE_Version, KDDI_Version or CN_Version, and starts at 0, the Google Play
     * value.
     */
    public static int mWhichVersion = GOOGLE_Version;

    /* gobal string */
    public static String mSearchText = "";
    public static String mPrinterToken = "";
    public static String mSystemLanguage = "";
    public static String mSystemCountry = "";
    public static String mDrawerSelectCategory = "";
    public static String mPrinterErrorCode = "";

    /* gobal string array */
    public static String[] mImportImage = new String[1];

    /* global boolean */
    public static boolean mHasAdjustNoteOrPage = false;
    public static boolean mIsCategoryEdit = false;
    public static boolean mIsNotePageEdit = false;
    public static boolean mIsNotePageMovePage = false;

    public static int mCurrentCategorySelectIndex = 0;
    public static int mLoadingPictureProcessCount = 0;
    public static int mWhichShow = 0;
    public static int mMultiTakeCameraProcessSetting = 0;

    /* gobal object */
    private static ArrayList<CategoryData> mCategory = new ArrayList<>();
    /**
     * Both stay null until onCreate runs, so reading them before the application object exists
     * yields null.
     */
    public static DBManger mDBManger = null;
    public static PPDF PDFLib = null;

    /* global int */
    public static int mPrintFileCountNumber = 0;
    public static int mVersionCode = 0;
    public static int mCameraPreviewSizeH = 0;
    public static int mCameraPreviewSizeW = 0;
    public static int mCameraPictureSizeH = 0;
    public static int mCameraPictureSizeW = 0;
    public static int ExportType = 0;

    /**
     * VERTICAL (0) and HORIZONTAL (1) are the only orientation values getDocumentFormat matches;
     * any other value leaves its result at zero.
     */
    public static final int GOOGLE = 0;
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 0;

    /* Cloud job types */
    public static final int CLOUD_LOGIN_ID = 0;
    public static final int CLOUD_GET_ALL_INFO = 1;
    public static final int CLOUD_UP_LOAD = 2;
    public static final int CLOUD_CREATE_FOLDER = 3;
    public static final int CLOUD_LOGOUT = 4;

    public static final int BAIDU = 6;

    /**
     * These two codes differ (1001 and 1003), so a result handler can tell the two sources apart
     * by value.
     */
    public static final int INAPPBILLING_INTENT_REQUESTCODE = 1001;
    public static final int ACTIVE_CODE_MESSAGE = 1003;

    public static boolean mPrinting = false;

    /* gobal boolean */
    public static boolean mOldVersion = false;
    public static boolean mIsSearchViewOpen = false;
    public static boolean mLiteVersion = false;
    public static boolean mCameraLiteArriveLimit = false;
    public static boolean mIsPrinter = false;
    public static boolean mIsNotSelectCategory = false;
    public static boolean mHasDeleteCategory = false;
    public static boolean mIsImport = false;
    public static boolean mIsNoGmailAccount = false;
    public static boolean mIsDifferentGmailAccount = false;
    public static boolean mIsShowDrawer = false;
    public static boolean mImportFailCanNotFindPath = false;

    /* ImageProcess & CameraLibraryParameter */
    public static int mCount = 0;
    /**
     * mRecordClipRectF and mHasClickItem start as null, not as empty arrays, so a reader must
     * check for null before indexing.
     */
    public static int mRotateAngle = 0;
    public static int mWhatClipType = 0;
    public static float[] mRecordClipRectF = null;
    public static boolean mHasClickItem[];

    public static boolean mIsOpenIn = false;

    public static ArrayList<String> mPrinterFilePath = new ArrayList<>();
    public static ArrayList<String> mPrinterAllFilePath = new ArrayList<>();
    public static ArrayList<Integer> mMultiCameraImageProcessOrder = new ArrayList<Integer>();

    public static int mEngineMode = 0;

    public enum ExportFileType {PDF, TEXT, NONE}

    public static String TAG = "Snap2PDF_Zenvetia";

    /* Root path */
    public final static String WDSSDDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Snap2PDF";
    public static final String WDSSDDirLogPath = WDSSDDirPath + File.separator + "Log";
    public static final String WDSSDDirLogForPrinterPath = WDSSDDirPath + File.separator + "Printer_Log.txt";
    public final static String WDSSDDirPDFPath = WDSSDDirPath + File.separator + "PDF";

    /**
     * Unlike the empty strings above, these start as null.
     */
    public static String mDirectory;
    public static String mSelectedCategory;
    public static String mSDcardExportPath;
    public static String ExportPdfPath;

    public static String[] mLoadPicture;

    //PDF Format
    public static final String A3 = "A3";
    /**
     * Width and height pairs for each named format; getDocumentFormat uses half of each value,
     * truncated to an int.
     */
    public static final int A3_WIDTH = 3525;
    public static final int A3_HEIGHT = 4950;

    public static final String A4 = "A4";
    public static final int A4_WIDTH = 2480;
    public static final int A4_HEIGHT = 3508;

    public static final String A5 = "A5";
    public static final int A5_WIDTH = 1762;
    public static final int A5_HEIGHT = 2475;

    public static final String B4 = "B4";
    public static final int B4_WIDTH = 2962;
    public static final int B4_HEIGHT = 4162;

    public static final String B5 = "B5";
    public static final int B5_WIDTH = 2100;
    public static final int B5_HEIGHT = 2962;

    public static final String LETTER = "Letter";
    public static final int LETTER_WIDTH = 2550;
    public static final int LETTER_HEIGHT = 3300;

    public static final String LEGAL = "Legal";
    public static final int LEGAL_WIDTH = 2550;
    public static final int LEGAL_HEIGHT = 4200;

    public static final String TABLOID = "Tabloid";
    public static final int TABLOID_WIDTH = 1;
    public static final int TABLOID_HEIGHT = 1;

    /**
     * Key names kept in plain static strings; these are not final, so reassigning one changes the
     * name every reader sees from then on.
     */
    public static String ID = "_id";
    public static String CATEGORY = "Category";
    public static String CATEGORYNAME = "CategoryName";
    public static String CATEGORYORDER = "CategoryOrder";
    public static String NOTEID = "NoteId";
    public static String NOtENAME = "NoteName";
    public static String NOTESTYLE = "NoteStyle";
    public static String DESCRIPTION = "Description";
    public static String PAGEID = "PageId";
    public static String PAGEINDEX = "PageIndex";
    public static String PAGECOUNT = "PageCount";
    public static String CREATETIME = "CreateTime";
    public static String FIXTIME = "FixTime";
    public static String HASIMAGEPROCESS = "HasImageProcess";
    public static String KRYWORD = "KeyWord";
    public static String ORIENTATION = "Orientation";
    public static String PDFFORMAT = "PdfFormat";
    public static String COVERSTYLE = "CoverStyle";
    public static String RECOGNIZE = "Recognize";
    public static String EDIT_RECOGNIZE = "EditRecognize";
    public static String TRANSLATION_COGNIZE = "TranslationRecognize";
    public static String RECOGNIZE_LANGUAGE = "RecognizeLanguage";
    public static String TRANSLATION_LANGUAGE = "TranslationLanguage";
    public static String VERSION = "Version";

    public static boolean mSearchEnterEditMode = false;

    public static boolean mUseJNIOCRSDK_CLIENT = false;

    /**
     * Six drawable resource ids, so valid indexes run from 0 to 5.
     */
    public static int[] mDocumentStyle = {
            R.drawable.applegreen,
            R.drawable.oceanblue,
            R.drawable.orange,
            R.drawable.rubyred,
            R.drawable.romanticpurple,
            R.drawable.black_style};

    public static int mWindowWidth = 0;
    public static int mWindowHeight = 0;

    public static int mGridViewWidth = 0;
    public static int mRealWindowWidth = 0;

    public static boolean mGetAll = false;

    @Override
    public void onCreate() {
        // The superclass runs first, then the shared database manager is built with this
        // application as its context.
        super.onCreate();
        mDBManger = new DBManger(Global.this);

        // One PPDF instance is created here and shared through the static field.
        PDFLib = new PPDF();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes this object as an activity lifecycle listener once the application ends.
        unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Returns the same list instance each time, so changes a caller makes are seen by every other
     * caller. The list is created at class load; the null check builds a fresh empty list only if
     * the field is ever null.
     */
    public static ArrayList<CategoryData> getCategoryInstance() {
        if (mCategory == null) {
            mCategory = new ArrayList<>();
        }
        return mCategory;
    }

    /**
     * This and the callbacks below have empty bodies, so activity events cause no work here.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Slot 0 of the result is the width and slot 1 is the height, each half the size of the named
     * format. VERTICAL keeps the constant order; HORIZONTAL swaps it. Names must match exactly,
     * case included, and a null name throws NullPointerException at the first equals call. An
     * unknown name or orientation returns {0, 0}.
     */
    public static int[] getDocumentFormat(String documentSizeFormat, int orientation) {
        int[] formatHW = new int[2];
        if (documentSizeFormat.equals(LETTER)) {
            if (orientation == VERTICAL) {
                // Multiplying by 0.5 gives a double, and the cast drops any fraction: Letter
                // vertical gives 2550 * 0.5 = 1275 and 3300 * 0.5 = 1650, so the result is {1275,
                // 1650}.
                formatHW[0] = (int) (LETTER_WIDTH * 0.5);
                formatHW[1] = (int) (LETTER_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                // For a landscape page the height constant goes into slot 0, so Letter horizontal
                // is {1650, 1275}.
                formatHW[0] = (int) (LETTER_HEIGHT * 0.5);
                formatHW[1] = (int) (LETTER_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(LEGAL)) {
            if (orientation == VERTICAL) {
                formatHW[0] = (int) (LEGAL_WIDTH * 0.5);
                formatHW[1] = (int) (LEGAL_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (LEGAL_HEIGHT * 0.5);
                formatHW[1] = (int) (LEGAL_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(TABLOID)) {
            // Tabloid has no size set; the result stays zero
        } else if (documentSizeFormat.equals(A3)) {
            if (orientation == VERTICAL) {
                // A3 width is odd, so truncation matters: 3525 * 0.5 = 1762.5 becomes 1762, and
                // 4950 * 0.5 gives 2475.
                formatHW[0] = (int) (A3_WIDTH * 0.5);
                formatHW[1] = (int) (A3_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (A3_HEIGHT * 0.5);
                formatHW[1] = (int) (A3_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(A4)) {
            if (orientation == VERTICAL) {
                // A4 vertical gives {1240, 1754}; horizontal below gives {1754, 1240}.
                formatHW[0] = (int) (A4_WIDTH * 0.5);
                formatHW[1] = (int) (A4_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (A4_HEIGHT * 0.5);
                formatHW[1] = (int) (A4_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(A5)) {
            if (orientation == VERTICAL) {
                // A5 width is even: 1762 * 0.5 = 881, and 2475 * 0.5 = 1237.5 truncates to 1237.
                formatHW[0] = (int) (A5_WIDTH * 0.5);
                formatHW[1] = (int) (A5_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (A5_HEIGHT * 0.5);
                formatHW[1] = (int) (A5_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(B4)) {
            if (orientation == VERTICAL) {
                formatHW[0] = (int) (B4_WIDTH * 0.5);
                formatHW[1] = (int) (B4_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (B4_HEIGHT * 0.5);
                formatHW[1] = (int) (B4_WIDTH * 0.5);
            }
        } else if (documentSizeFormat.equals(B5)) {
            if (orientation == VERTICAL) {
                formatHW[0] = (int) (B5_WIDTH * 0.5);
                formatHW[1] = (int) (B5_HEIGHT * 0.5);
            } else if (orientation == HORIZONTAL) {
                formatHW[0] = (int) (B5_HEIGHT * 0.5);
                formatHW[1] = (int) (B5_WIDTH * 0.5);
            }
        }
        // The array is created zero-filled, so any case left unmatched above returns {0, 0}.
        return formatHW;
    }

    /**
     * Pairs a category name with one object; instances go into the shared list from
     * getCategoryInstance.
     */
    public static class CategoryData {
        public String mCategoryName;

        /**
         * Package-private, so only classes in this package can create a CategoryData. The name is
         * stored as given, with no check for null or duplicates.
         */
        CategoryData(String name) {
            this.mCategoryName = name;
        }
    }
}
