/*
 * Builds and versions the app's SQLite file through the SQLiteOpenHelper contract: the framework
 * calls onCreate when no file exists and onUpgrade when the stored schema number is below
 * DATABASE_VERSION. The table statements are held as strings that those two callbacks run, and
 * getInstance hands out one shared helper built from the first context it receives.
 */
package com.zenvetia.snap2pdf.mamager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the NoteDB file holding the Note, Page, Recognize, Category and DATAVERSION tables.
 * Files made at version 1 get DATAVERSION through the upgrade path.
 */
public class DataBase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "NoteDB";
	/**
	 * Raising this number makes the framework call onUpgrade on existing files with their stored
	 * number; a file at 2 opened with 3 reaches onUpgrade with oldVersion 2, which the current
	 * branch skips.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String NOTE = "Note";
	public static final String PAGE = "Page";
	public static final String CATEGORY = "Category";
	public static final String RECOGNIZE = "Recognize";
	public static final String DATAVERSION = "DATAVERSION";

	/**
	 * Run from both onCreate and onUpgrade, so a fresh file and an upgraded version 1 file end
	 * with the same DATAVERSION columns; neither path inserts a row.
	 */
	private final String CREAT_DATA_DATE = "CREATE TABLE " 
        	   + DATAVERSION 
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " Version INTEGER not null);";

	private final String CREAT_NOTE = "CREATE TABLE " 
			+ NOTE
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "Category TEXT not null, "
			+ " NoteId TEXT not null, "
			+ " NoteName TEXT not null, "
			+ " NoteStyle INTEGER not null, " 				//記事本的style
			+ " CreateTime DOUBLE not null, " 				// 建立的時間(ms)
			+ " FixTime DOUBLE not null, " 					// 編輯過的時間(ms)
			+ " Description TEXT not null, " 				// 描述
			+ " KeyWord TEXT not null, " 					// 搜尋時的關鍵字
			+ " Orientation INTEGER not null, " 			// 直向或横向
			+ " PdfFormat TEXT not null, " 					// pdf格式
			+ " CoverStyle INTEGER, "
			+ " reservedTwo TEXT, " 						// 保留欄
			+ " reservedThree TEXT);"; 						// 保留欄

	/**
	 * Page repeats the NoteId and Category text values that Note holds rather than pointing at
	 * Note's _id.
	 */
	private final String CREAT_PAGE = "CREATE TABLE " 
			+ PAGE
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " NoteId TEXT not null, "
			+ " PageId TEXT not null, "
			+ " PageIndex INTEGER not null, "
			+ "Category TEXT not null, "						//第一層目錄
			+ " HasImageProcess INTEGER not null, "				//有無用ImageProcess
			+ " CreateTime DOUBLE not null, " 				    //建立的時間(ms)
			+ " FixTime DOUBLE not null, " 						//編輯過的時間(ms)
			+ " Recognize INTEGER not null, "    
			+ " reservedTwo TEXT, " 							// 保留欄
			+ " reservedThree TEXT, " 		     				// 保留欄
			+ " reservedFour TEXT, " 							// 保留欄
			+ " reservedFive TEXT, " 							// 保留欄
			+ " reservedSix TEXT);"; 							// 保留欄

	private final String CREAT_RECOGNIZE = "CREATE TABLE " 
			+ RECOGNIZE
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " PageId TEXT not null, "
			+ " EditRecognize TEXT not null, " 		// 使用者編輯辨識結果
			+ " TranslationRecognize TEXT not null, "// 翻譯辨識結果
			+ " RecognizeLanguage INTEGER not null, "
			+ " TranslationLanguage TEXT not null);";  	

	private final String CREAT_CATEGORY = "CREATE TABLE " 
			+ CATEGORY
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ " CategoryName TEXT not null, "
			+ " CreateTime DOUBLE not null, "		// 建立的時間(ms)
			+ " CategoryOrder INTEGER not null);";

	private static DataBase mInstance;

	/**
	 * Later calls get the helper built from the first caller's context, whatever context they
	 * pass.
	 */
	public static DataBase getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DataBase(context);
		}
		return mInstance;
	}

	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREAT_NOTE);
		db.execSQL(CREAT_PAGE);
		db.execSQL(CREAT_RECOGNIZE);
		db.execSQL(CREAT_CATEGORY);
		db.execSQL(CREAT_DATA_DATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only files below version 2 lack DATAVERSION; every other table keeps its columns and
		// rows.
		if (oldVersion < 2) {
			Log.d("20151207devlog", "oldVersion: " + oldVersion);
			db.execSQL(CREAT_DATA_DATE);
		}
	}
}
