package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {

	private int 						mAdapterLayout;

	/**
	 * Only these two mode values are declared. They are instance constants, not static ones.
	 */
	private final int 					DIR_MODE = 0;
	private final int 					FILE_MODE = 1;
	private final String 				TAG = "FileExplorerLog";    
	/**
	 * The extension includes the leading dot.
	 */
	private String 						mFileExtension = ".jpg";
	/**
	 * The trailing slash lets a file name be appended directly. This runs when the activity object
	 * is constructed, before onCreate.
	 */
	private String 						mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Unlike the internal card path above, this path has no trailing slash, so a separator must be
	 * added before appending a name.
	 */
	private String						mDCIMInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	private String						mDCIMExternalPath = "";
	private String						mExternalSDCardPath = "";
	/**
	 * A new activity starts in FILE_MODE until something switches it.
	 */
	private int 						mMode = FILE_MODE;
	private int							mFileListSize = 0;
	private int							mExternalFileListSize = 0;
	private int							mCountItem = 0;
	private int							mExternalCountItem = 0;
	private int							mDefaultLanguage = 0;
	private boolean						mIsHiddenInternalFile = false;								
	private boolean						mInternalCheckAll = false;
	private boolean						mExternalCheckAll = false;
	private boolean						mIsInternalTop = false;										// internal directory is at top
	private boolean						mIsExternalTop = false;										// external directory is at top
	private boolean						mIsInternalDown = false;       								// refresh internal directory 
	private boolean						mIsExternalDown = false; 									// refresh external directory
	private boolean						mIsNameDesc = false;										// sort for name
	private boolean						mIsDateDesc = false;										// sort for date
	private boolean						mIsExNameDesc = false;										// sort for name
	private boolean						mIsExDateDesc = false;										// sort for date
	private boolean						mHasFile = false;											// if the internal directory has jpg file
	private boolean						mHasExternalDCIM = false;									// if the external directory has DCIM 
	private boolean						mIsDeflautDialog = false;									// if the language of dialog is defalut;
	private boolean						mHasGetIntent = false;
	
	public int							mCheckAllDrawable;											// drawable for check all
	public int							mReverseCheckAllDrawable;									// drawable for reverse check all
	private int							mSortIconDrawable;											// drawable for sort
	private int							mStaticTrianglePositionDrawable;                            // drawable for positive sort triangle
	private int							mStaticTriangleNagativeDrawable;                            // drawable for nagative sort triangle
	
	/**
	 * Static fields like this one belong to the class, not to one activity. They keep their values
	 * when the activity is recreated within the same process, so each new instance sees whatever
	 * the last one left.
	 */
	public static int					mChooseMode; 
	
	/**
	 * This holds exactly two slots, one per sort choice. They stay null until assigned.
	 */
	private dialogItem[] 				mDialogItemForSort = new dialogItem[2];						// for dialog of sort
	public Handler						mShowClickBoxHandler = null;

	private FEPref						mFEPref;
	private File 						mExternalSelectFile;
	private File 						mExternalMainPathFile;
	private File						mSelectFile;
	private File						mMainPathFile;
	
	private Dialog						mShowLimitDialog;
	private Dialog						mShowSortDialog;

	private ActionBar					mActionBar; 

	private PopupWindow 				mLanguagePopWindow;
	private View						mLanguagePopWindow_layout;

	private FrameLayout					mLoadFrame;

	private ListView 					mInternalSDListViewShowFile;
	private ListView					mExternalSDListViewShowFile;
	private ListView					mLanguagePopWindowListView;

	private TextView					mNoFile;
	private TextView					mTitleTV;
	private TextView					mFilednameTV;
	private TextView					mFiledateTV;
	private TextView				    mFileCount;
	private TextView					mExNoFile;
	private TextView					mTextViewItemCount;
	private TextView					mTextViewExItemCount;
	private TextView					mTextViewInternalBarPathTitle;
	private TextView					mTextViewExternalBarPathTitle;
	private TextView					mENGTV; 

	private LinearLayout 				mLinearInternalSDListView;
	private LinearLayout 				mLinearExternalSDListView;
	private LinearLayout 				mLinearLayoutLoad;
	private LinearLayout				mENGBtn;
	private LinearLayout				mLoadBtn;

	private LanguageAdapter 			mLanguageAdapter;
	private FEExternalFileAdapter 		mFEExternalFileAdapter;
	private FileAdapter 				mFileAdapter;
	private ListAdapter					mAdapter;
	private ListAdapter					mExternalAdapter;

	private ImageView					mViewZoomBtn;
	private ImageView					mSortBtn;
	private ImageView					mPreviousBtn;
	private ImageView					mCheckAllBtn;
	private ImageView					mExViewZoomBtn;
	private ImageView					mExSortBtn;
	private ImageView					mExCheckAllBtn;

	private ArrayList<String> 			mFilterFile;
	private ArrayList<String> 			mExternalFilterFile;
	private ArrayList<Integer> 			mDatabaseLanguage;
	private ArrayList<Byte>		 		mDatabaseByteLanguage;
	private byte						mDefaultByteLanguage;
	private boolean						mHasSetMaxCount;
	private int							mForSetProgress;
	private int							mExternalForSetProgress;
	private int							mExternalFileNumber;
	private int							mInternalFileNumber;
	private int							mExternalCheckFileNumber;
	private int							mInternalCheckFileNumber;
	private boolean						mDynamicTextSize;
	private boolean						mHasTakeFile;
	private boolean						mIsInternalFirstSetAdapter;
	private boolean						mIsExternalFirstSetAdapter;
	private int							mWhich;
	public int mMaxCount;
	/**
	 * Static and shared by every instance, like mChooseMode.
	 */
	public static int mInternalFileNumberMaxCount; 
	public static int mExternalFileNumberMaxCount; 
	public static int mGlobalDirIconDrawable;
	public static int mGlobalFileIconDrawable;
	public static int mGlobalJpgBackgroundDrawable;
	/**
	 * These static limit flags start false only when the class loads, not each time an activity is
	 * created.
	 */
	public static boolean mHasCheckAllLimit = false;
	public static boolean mHasCheckExAllLimit = false;
	
	/**
	 * toString returns the label, so an ArrayAdapter showing these items displays the text.
	 */
	public class dialogItem {
		public String text;
		dialogItem(String s) {
			text = s;
		}
		@Override
		public String toString() {
			return text;
		}
	}

	private ArrayList<fileItem>			mExternalFileItemsArrayListTempForDir 	= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mExternalFileItemsArrayListTempForFile 	= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mFileItemsArrayListTempForDir 			= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mFileItemsArrayListTempForFile 			= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mFileItemsArrayList 					= new ArrayList<fileItem>();
	private ArrayList<fileItem> 		mExternalFileItemsArrayList 			= new ArrayList<fileItem>();
	private ArrayList<String>			mTraversedDirectories = new ArrayList<String>();
	private ArrayList<String>			mExternalTraversedDirectories = new ArrayList<String>();

	
	/**
	 * This inner class is not static, so every item keeps a reference to the activity. Because it
	 * also holds a Bitmap, a long item list keeps all its images in memory. toString returns
	 * fileName, which an adapter uses as the row text. The date is kept twice: as display text in
	 * date and as a number in dataTime.
	 */
	public class fileItem {
		public long dataTime;
		public String path;
		public String fileName;
		public String type;
		public boolean setCheck;
		public String date;
		public Bitmap iv;

		fileItem(String path, String fileName, String dateAndTime, Bitmap iv,
				long dataTime, String type, boolean setCheck) {
			this.path = path;
			this.fileName = fileName;
			this.date = dateAndTime;
			this.iv = iv;
			this.dataTime = dataTime;
			this.type = type;
			this.setCheck = setCheck;
		}
		@Override
		public String toString() {
			return fileName;
		}
	}
	
	/**
	 * This is also an inner class tied to the activity instance. It pairs a chosen path with a
	 * list position and a sort string.
	 */
	public class chooseFilePath {
		public String usr_choosePath;
		public int mPosition;
		public String mforSortString;
		
		chooseFilePath(String path, int position, String forSortString) {
			usr_choosePath = path;
			mPosition = position;
			mforSortString = forSortString;
		}
	}
	
	/**
	 * This list is public and mutable, and it starts empty.
	 */
	public ArrayList<chooseFilePath> mAllFilePath = new ArrayList<chooseFilePath> ();

}
