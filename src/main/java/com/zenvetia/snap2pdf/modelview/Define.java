/*
 * Holds the app's shared constants: string keys, int codes for requests, results and callers, 26
 * language codes, and the zoom limits. MIN_SCALE equals STANDARD_SCALE (1.0), and MAX_SCALE and
 * MAX_HALF_SCALE are both 4 × 1.0 = 4.0. Nothing is computed at run time. Both sides of an
 * exchange must use the same constant, because only the value travels in a key or code, not the
 * field name.
 */
package com.zenvetia.snap2pdf.modelview;

public class Define {
	// 應用程式函數宣告類
	public static final class Pref {
		/**
		 * Each value equals its field name. Pref.RECOGNIZE_LANGUAGE has the same value as the
		 * top-level RECOGNIZE_LANGUAGE, so wherever one key space holds both, the two read and
		 * write the same entry.
		 */
		public final static String RECOGNIZE = "RECOGNIZE";
		/**
		 * REQUESTCODE (2001) is one above ON_ACTIVITY_REQUESTCODE.RECOGNIZE (2000), so the two
		 * codes never compare equal.
		 */
		public final static int REQUESTCODE = 2001;
		public final static String RECOGNIZE_ENGINE = "RECOGNIZE_ENGINE";
		public final static String RECOGNIZE_LANGUAGE = "RECOGNIZE_LANGUAGE";
		public final static String RECOGNIZE_TRANSLATION = "RECOGNIZE_TRANSLATION";
		public final static String RECOGNIZE_CONTENT = "RECOGNIZE_CONTENT";
		public final static String JUDGE_CODE_ID = "JUDGE_CODE_ID";

	}

	public static final class onActivity_Pref {
		/**
		 * None of these values equals a value in Pref, so both groups can share one key space
		 * without overlap.
		 */
		public final static String RECOGNIZE_STATUS = "RECOGNIZE_STATUS";
		public final static String RECOGNIZE_SETTING_ENGINE = "RECOGNIZE_SETTING_ENGINE";
		public final static String RECOGNIZE_SETTING_RECOG_LANGUAGE_MODE_NUMBER = "RECOGNIZE_SETTING_RECOG_LANGUAGE_MODE_NUMBER";
		public final static String RECOGNIZE_SETTING_TRANS_LANGUAGE = "RECOGNIZE_SETTING_TRANS_LANGUAGE";
	}

	public static final class onActivity_Recognize_Result_Action {
		/**
		 * Codes run from 0 to 4. JUST_SET_LANGUAGE (4) matches ResultCode.JUST_SET_LANGUAGE, but
		 * the rest do not line up with ResultCode: SAVE_RECOGNIZE_FILES is 1 while
		 * ResultCode.SAVE_FILE is 0, so the two groups are not interchangeable.
		 */
		public final static int CLEAN_RECOGNIZE_FILES = 0;
		public final static int SAVE_RECOGNIZE_FILES = 1;
		public final static int NONE = 2;
		public final static int CLOSE_RECOG_TRANS_WINDOW = 3;
		public final static int JUST_SET_LANGUAGE = 4;
	}

	public static final class onActivity_Recognize_Result_Stutas {
		/**
		 * HAS_CHANGE is 0, so an int field left at Java's default of 0 reads as HAS_CHANGE rather
		 * than NONE.
		 */
		public final static int HAS_CHANGE = 0;
		public final static int NONE = 1;
	}

	// Define Recognize Engine
	public static class RECOGNIZE {
		/**
		 * Codes run without gaps from 0 (TRADITIONAL) to 25 (VIETNAM), 26 in all. Renumbering to
		 * insert one in the middle changes the meaning of every code after it.
		 */
		public static final int TRADITIONAL = 0;
		public static final int SIMPLIFIED = 1;
		public static final int CANTONESE = 2;
		public static final int ENGLISH = 3;
		public static final int JAPAN = 4;
		public static final int KOREA = 5;
		public static final int INDONESIA = 6;
		public static final int FRENCH = 7;
		public static final int GERMAN = 8;
		public static final int ITALY = 9;
		public static final int SPAN = 10;
		public static final int PORTUGAL = 11;
		public static final int HOLLAND = 12;
		public static final int CZECH = 13;
		public static final int DENMARK = 14;
		public static final int FINLAND = 15;
		public static final int HUNGARY = 16;
		public static final int NORWAY = 17;
		public static final int POLAND = 18;
		public static final int ROMANIA = 19;
		public static final int RUSSIAN = 20;
		public static final int SLOVAKIA = 21;
		public static final int SWEDEN = 22;
		public static final int ARABIC = 23;
		public static final int GREEK = 24;
		public static final int VIETNAM = 25;
	}

	// Define which cloud to export
	public static final class EXPORT_TYPE {
		/**
		 * EXPORT_TYPE, EXPORT_CALL and who_call_printer_Pref each number their cases 0, 1 and 2.
		 * The same int appears in several groups, so a value only has meaning together with the
		 * group it came from.
		 */
		public final static int EMAIL = 0;
		public final static int PHONE = 1;
		public final static int CLOUD = 2;
	}

	// Define export file
	public static final class EXPORT_CALL {
		public final static int ALL_NOTE = 0;
		public final static int MULTI_PAGE = 1;
		public final static int SINGLE_AGE = 2;
	}

	// Define who call printer
	public static final class who_call_printer_Pref {
		/**
		 * Values match EXPORT_CALL case for case: NOTE and ALL_NOTE are 0, MUTI_PAGE and
		 * MULTI_PAGE are 1, and SINGLE_PAGE and SINGLE_AGE are 2.
		 */
		public final static int NOTE = 0;
		public final static int MUTI_PAGE = 1;
		public final static int SINGLE_PAGE = 2;
	}

	// MENTION:Define Image Cut out and Scale Rate Define
 	public final static float  IMAGE_SCALERATE    =   2f;
	// the standard scale
	public final static float STANDARD_SCALE = 1.0f;
	// the min scale
	public final static float MIN_SCALE = STANDARD_SCALE;
	// the max scale
	public final static float MAX_SCALE = 4*STANDARD_SCALE;
	// the max half zoom scale
	public final static float MAX_HALF_SCALE = MAX_SCALE;

	// Define multi touch
	public static final class MULTI_TOUCH {
		/**
		 * NONE is 0, so an int state field that was never assigned starts as NONE.
		 */
		public final static int NONE = 0;
		public final static int DRAG = 1;
		public final static int ZOOM = 2;
	}

	// 图片色彩定义
	public static final class IMAGE_COLOR {
		public final static int Color = 0;
		public final static int Gray = 1;
		public final static int BlackWhite = 2;
	}
	// Define who call WebActivity
	public static final class VIEW_WEB_WHO_CALL {
		public final static int DESCRIPTION = 0;
		public final static int ABOUT = 1;
		public final static int PRIVACY = 2;
		public final static int MORE_PRODUCTS = 3;
	}

	// Define who call ImageProcess
	public static final class who_call_ImageProcess_Pref {
		/**
		 * These caller codes start at 1, so an int of 0 matches neither CAMERA_OR_IMPORT nor
		 * PAGE_VIEW.
		 */
		public final static int CAMERA_OR_IMPORT = 1;
		public final static int PAGE_VIEW = 2;
	}

	// Define who call CutImage
	public static final class who_call_cutImage_Pref {
		/**
		 * Also starts at 1. PAGE_VIEW is 2 here as in who_call_ImageProcess_Pref, and CAMERA
		 * shares the value 1 with CAMERA_OR_IMPORT.
		 */
		public final static int CAMERA = 1;
		public final static int PAGE_VIEW = 2;
	}

	// Define ResultCode
	public static final class ResultCode {
		/**
		 * NONE is 3 here, 2 in onActivity_Recognize_Result_Action and 1 in
		 * onActivity_Recognize_Result_Stutas, so each NONE can only be compared within its own
		 * group.
		 */
		public final static int SAVE_FILE = 0;
		public final static int CLEAN_RECOG_RECORD = 1;
		public final static int NO_FEIL = 2;
		public final static int NONE = 3;
		public final static int JUST_SET_LANGUAGE = 4;

	}
	// ON_ACTIVITY_REQUESTCODE
	public static final class ON_ACTIVITY_REQUESTCODE {
		public final static int RECOGNIZE = 2000;
	}
	// BUNDLE
	public final static String ACTIONBAR_LAYOUT = "ACTIONBAR_LAYOUT";
	/**
	 * Most values equal their field names. The camel-case ones differ, for example
	 * IS_VIEW_PAGE_ADD_PAGE ("isViewPageAddPage"), NOTE_ID ("noteID") and WHICH_CALL
	 * ("isWhichCall"). Code that reads an entry must use the exact value, including case.
	 */
	public final static String RECOGNIZE_LANGUAGE_SETTING_LAYOUT = "RECOGNIZE_LANGUAGE_SETTING_LAYOUT";
	public final static String RECOGNIZE_LANGUAGE_SETTING_RECOG_ADAPTER_LAYOUT = "RECOGNIZE_LANGUAGE_SETTING_RECOG_ADAPTER_LAYOUT";
	public final static String RECOGNIZE_LANGUAGE_SETTING_TRANS_ADAPTER_LAYOUT = "RECOGNIZE_LANGUAGE_SETTING_TRANS_ADAPTER_LAYOUT";
	public final static String RECOGNIZE_LANGUAGE_SETTING_RECOG_BROWSE_ADAPTER_LAYOUT = "RECOGNIZE_LANGUAGE_SETTING_RECOG_BROWSE_ADAPTER_LAYOUT";
	public final static String IS_VIEW_PAGE_ADD_PAGE = "isViewPageAddPage";
	public final static String PAGE_VIEW_ENTRY_BROWSE_MODE = "PAGE_VIEW_ENTRY_BROWSE_MODE";
	public final static String RECOGNIZE_MODE = "RECOGNIZE_MODE";
	public final static String RECOGNIZE_LANGUAGE = "RECOGNIZE_LANGUAGE";
	public final static String TRANSLATION_LANGUAGE = "TRANSLATION_LANGUAGE";
	public final static String ARRAY_NOTE_ID = "ArrayNoteId";
	public final static String NOTE_ID = "noteID";
	public final static String ARRAY_PAGE_ID = "ArrayPageId";
	public final static String POSITION = "position";
	public final static String NOTE_PAGE_SIZE = "NotePageSize";
	public final static String CATEGORY = "Category";
	public final static String BROWSE_MODE = "BROWSE_MODE";
	public final static String INSERT_PAGE_INDEX = "insertPageIndex";
	public final static String SELECT_INDEX = "selectIndex";
	/**
	 * MIN_DISTANCE and SENSOR_DISTANCE are both 10f but are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public final static float MIN_DISTANCE = 10f;
	public final static float SENSOR_DISTANCE = 10f;
	/**
	 * WHICH_CALL ("isWhichCall") and WHO_CALL ("whoCall") are different keys, so a value stored
	 * under one is not found under the other.
	 */
	public static final String WHICH_CALL = "isWhichCall";
	public static final String WHO_CALL = "whoCall";
	public final static String HAS_RECOGNIZE = "HasRecognize";
	public final static String HAS_IMAGE_PROCESS = "HasImageProcess";


	public final static String LANGUAGE_ENGINE = "LANGUAGE_ENGINE";

	/**
	 * These lowercase values are distinct from each other and, since case differs, from every
	 * uppercase value above.
	 */
	public final static String DETERMINE = "determine";
	public final static String SET = "set";
	public final static String URL = "url";
	public final static String BUY = "buy";
	public final static String FEED = "feed";
	public final static String DIR = "dir";
	public final static String ELSE = "else";
	public final static String ACTION = "action";



}
