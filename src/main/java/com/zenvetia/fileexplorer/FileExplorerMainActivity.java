/*
 * Lets the user browse an internal storage folder and, when one is detected, an external one, pick
 * files matching a configured extension, and return their paths to the caller as an FEResult.
 * onCreate reads an FEPref from the launch Intent, runs initProperty, initDrawable, init and
 * setActionbar in that order, wires the listeners and starts ReadDataAsyncTask. Two AsyncTasks
 * fill the fileItem lists that the two adapters display, and every selection lives in the shared
 * mAllFilePath, keyed "listview <list> <position>". mMode 0 browses folder by folder, mMode 1
 * lists all matching files below the start; mChooseMode 0 collects a selection for Load,
 * mChooseMode 1 returns on the first file tapped.
 */
package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("deprecation")
public class FileExplorerMainActivity extends Activity {

	/**
	 * Row layout passed to both list adapters; initProperty leaves it 0 when the caller supplied
	 * none.
	 */
	private int 						mAdapterLayout;

	/**
	 * Names for the two values of mMode, though the code compares mMode with the literals 0 and 1;
	 * FILE_MODE is the value kept unless the caller asks for mode 0.
	 */
	private final int 					DIR_MODE = 0;
	private final int 					FILE_MODE = 1;
	private final String 				TAG = "FileExplorerLog";    
	/**
	 * Matched by judgeFileV2 against the lower-cased file name, so it must be written in lower
	 * case to match anything; null or empty accepts every file. isJpgExtension on this value
	 * decides whether a matching file is typed "image" or "file".
	 */
	private String 						mFileExtension = ".jpg";
	/**
	 * Current internal folder; init makes sure it ends with "/", and navigation appends "name/" or
	 * cuts at the last folder name, so row paths are built by plain concatenation.
	 */
	private String 						mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/";
	/**
	 * When mMainPathFile equals this path in mode 0, the internal list is filled by a recursive
	 * search with no folder rows instead of a one-level listing.
	 */
	private String						mDCIMInternalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	/**
	 * Set by init only when the external root has a DCIM folder; the external list then handles
	 * that folder the same way the internal list handles its DCIM.
	 */
	private String						mDCIMExternalPath = "";
	/**
	 * Path of the current external folder, taken from FEStorageOptions; init appends "DCIM" and
	 * "NoPath" to it directly, so it is expected to end with "/".
	 */
	private String						mExternalSDCardPath = "";
	/**
	 * Together with mChooseMode this picks one of four behaviours in every click handler:
	 * (mChooseMode, mMode) of (0, 0) browses folders with multi-select, (1, 0) browses folders and
	 * returns on tap, (0, 1) multi-selects from a flat list, (1, 1) returns on tap from a flat
	 * list.
	 */
	private int 						mMode = FILE_MODE;
	/**
	 * Number of matching files directly in the current folder, counted by
	 * setFileListLengthForCheckAll only while it is 0; every folder change resets it so the next
	 * call recounts.
	 */
	private int							mFileListSize = 0;
	private int							mExternalFileListSize = 0;
	/**
	 * Running count of checked rows per list, raised and lowered by the click handlers; when it
	 * equals the number of files found, the check-all icon switches to its checked form.
	 */
	private int							mCountItem = 0;
	private int							mExternalCountItem = 0;
	private int							mDefaultLanguage = 0;
	/**
	 * True while the external list is the one shown: closeInternal sets it and openInternal clears
	 * it, and the zoom buttons read it to decide which way to switch.
	 */
	private boolean						mIsHiddenInternalFile = false;								
	/**
	 * Whether every file of the current list is checked; the click handlers clear it as soon as
	 * one row is unchecked, and the check-all buttons use it to choose between checking and
	 * clearing.
	 */
	private boolean						mInternalCheckAll = false;
	private boolean						mExternalCheckAll = false;
	/**
	 * The top flags arm the end-of-list toast: they become true once the list scrolls away from
	 * its first row and false after the toast shows, so the prompt fires once per return to the
	 * top.
	 */
	private boolean						mIsInternalTop = false;										// internal directory is at top
	private boolean						mIsExternalTop = false;										// external directory is at top
	/**
	 * The same arming for the bottom of each list, based on whether the last row is on screen.
	 */
	private boolean						mIsInternalDown = false;       								// refresh internal directory 
	private boolean						mIsExternalDown = false; 									// refresh external directory
	/**
	 * Sort direction toggles: false means the next tap on that criterion sorts ascending, after
	 * which the flag flips; every load sets the date flags back to false after sorting newest
	 * first.
	 */
	private boolean						mIsNameDesc = false;										// sort for name
	private boolean						mIsDateDesc = false;										// sort for date
	private boolean						mIsExNameDesc = false;										// sort for name
	private boolean						mIsExDateDesc = false;										// sort for date
	/**
	 * Set by hasFile when a matching file exists anywhere below the scanned folder; cleared again
	 * at the end of every setFileListLengthForCheckAll call.
	 */
	private boolean						mHasFile = false;											// if the internal directory has jpg file
	private boolean						mHasExternalDCIM = false;									// if the external directory has DCIM 
	/**
	 * True selects the AlertDialog list built by loadDialog and shown through showDialog; false
	 * selects the custom dialog built by showSortDialog.
	 */
	private boolean						mIsDeflautDialog = false;									// if the language of dialog is defalut;
	/**
	 * Guards the Intent read in onCreate; each new activity instance starts with false, so the
	 * extras are read once per instance.
	 */
	private boolean						mHasGetIntent = false;
	
	/**
	 * Resource ids chosen by the caller or, when left 0, replaced with bundled defaults by
	 * initDrawable.
	 */
	public int							mCheckAllDrawable;											// drawable for check all
	public int							mReverseCheckAllDrawable;									// drawable for reverse check all
	private int							mSortIconDrawable;											// drawable for sort
	private int							mStaticTrianglePositionDrawable;                            // drawable for positive sort triangle
	private int							mStaticTriangleNagativeDrawable;                            // drawable for nagative sort triangle
	
	/**
	 * Static so other classes can read the current choose mode; initProperty assigns it on every
	 * launch that carries extras.
	 */
	public static int					mChooseMode; 
	
	/**
	 * Sort labels for the AlertDialog variant; index 0 sorts by name and 1 by date, matching the
	 * item index handled in onCreateDialog.
	 */
	private dialogItem[] 				mDialogItemForSort = new dialogItem[2];						// for dialog of sort
	/**
	 * Created by setHandler and passed to both adapters; its messages open the picture viewer or
	 * re-enable a list after a folder load.
	 */
	public Handler						mShowClickBoxHandler = null;

	/**
	 * Read from the launch Intent; init, setActionbar and onConfigurationChanged dereference it
	 * directly, so the activity has to be started with the FILE_EXPLORER_PREF extra.
	 */
	private FEPref						mFEPref;
	/**
	 * Scratch fields written by the FilenameFilter callbacks while a folder is listed.
	 */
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

	/**
	 * Text shown in place of a list when a load leaves that list empty.
	 */
	private TextView					mNoFile;
	private TextView					mTitleTV;
	private TextView					mFilednameTV;
	private TextView					mFiledateTV;
	private TextView				    mFileCount;
	private TextView					mExNoFile;
	/**
	 * Labels under each list bar; they show the folder path in mode 0 and a selection count in
	 * mode 1.
	 */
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

	/**
	 * The triangle buttons switch between the two lists; their icons swap direction whenever
	 * openInternal or closeInternal runs.
	 */
	private ImageView					mViewZoomBtn;
	private ImageView					mSortBtn;
	private ImageView					mPreviousBtn;
	private ImageView					mCheckAllBtn;
	private ImageView					mExViewZoomBtn;
	private ImageView					mExSortBtn;
	private ImageView					mExCheckAllBtn;

	/**
	 * Names kept from the last one-level listing: folders plus the files that pass judgeFileV2.
	 */
	private ArrayList<String> 			mFilterFile;
	private ArrayList<String> 			mExternalFilterFile;
	/**
	 * Parallel lists from FEPref: position i of the language popup shows the string resource
	 * mDatabaseLanguage.get(i) and selects the byte mDatabaseByteLanguage.get(i).
	 */
	private ArrayList<Integer> 			mDatabaseLanguage;
	private ArrayList<Byte>		 		mDatabaseByteLanguage;
	/**
	 * Language byte reported in the result; it starts at the caller's default and changes when a
	 * popup entry is tapped.
	 */
	private byte						mDefaultByteLanguage;
	/**
	 * True only when the caller passed a positive maxCount; every quota check and the count
	 * capping depend on it.
	 */
	private boolean						mHasSetMaxCount;
	/**
	 * Progress step, the listing size divided by 100: a folder of 250 entries gives 2, so progress
	 * is published only after more than 2 rows since the last report, while folders under 100
	 * entries give 0 and report on every file.
	 */
	private int							mForSetProgress;
	private int							mExternalForSetProgress;
	/**
	 * Remaining quota for a check-all: mMaxCount minus the selections already taken from the other
	 * list, clamped at 0; dialogForLimitPages shows it in its message.
	 */
	private int							mExternalFileNumber;
	private int							mInternalFileNumber;
	/**
	 * Matching files found by the last load of each list, reset in onPreExecute and raised once
	 * per file added; the click handlers compare the row counters with it.
	 */
	private int							mExternalCheckFileNumber;
	private int							mInternalCheckFileNumber;
	/**
	 * When false, fixed dimension resources are applied to the bar and action bar texts; when
	 * true, the layouts' own sizes stay.
	 */
	private boolean						mDynamicTextSize;
	/**
	 * Stops the recursion in hasFile once a matching file is found; setFileListLengthForCheckAll
	 * also reads it before clearing it at its end.
	 */
	private boolean						mHasTakeFile;
	/**
	 * Whether setAdapter has already run for each list; later loads only reset bitmaps and notify
	 * the existing adapter.
	 */
	private boolean						mIsInternalFirstSetAdapter;
	private boolean						mIsExternalFirstSetAdapter;
	/**
	 * Kept in a field because the limit dialog's positive button reads it when clicked, after
	 * dialogForLimitPages has returned.
	 */
	private int							mWhich;
	public int mMaxCount;
	/**
	 * Static copies of the limit, set to mMaxCount once a list's selection reaches it or a limited
	 * check-all is confirmed.
	 */
	public static int mInternalFileNumberMaxCount; 
	public static int mExternalFileNumberMaxCount; 
	/**
	 * Static icon ids that initProperty and initDrawable assign on each launch.
	 */
	public static int mGlobalDirIconDrawable;
	public static int mGlobalFileIconDrawable;
	public static int mGlobalJpgBackgroundDrawable;
	/**
	 * These static limit flags are cleared when an activity is created, so no launch inherits the
	 * limit of the one before.
	 */
	public static boolean mHasCheckAllLimit = false;
	public static boolean mHasCheckExAllLimit = false;
	
	/**
	 * Entry of the sort AlertDialog; toString returns the label so the ArrayAdapter displays it.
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

	/**
	 * Background loads fill these temp lists with folders and files kept apart; onPostExecute
	 * sorts them and appends folders first to the shown list.
	 */
	private ArrayList<fileItem>			mExternalFileItemsArrayListTempForDir 	= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mExternalFileItemsArrayListTempForFile 	= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mFileItemsArrayListTempForDir 			= new ArrayList<fileItem>();
	private ArrayList<fileItem>			mFileItemsArrayListTempForFile 			= new ArrayList<fileItem>();
	/**
	 * The lists the two adapters display; the load tasks only append to them, so each caller
	 * clears the list before starting a new load.
	 */
	private ArrayList<fileItem>			mFileItemsArrayList 					= new ArrayList<fileItem>();
	private ArrayList<fileItem> 		mExternalFileItemsArrayList 			= new ArrayList<fileItem>();
	/**
	 * Stack of folder names for each list, in mode 0 seeded with every segment of the start path;
	 * going up pops the last name and cuts it from the path, and an empty stack lets the back
	 * paths leave the activity.
	 */
	private ArrayList<String>			mTraversedDirectories = new ArrayList<String>();
	private ArrayList<String>			mExternalTraversedDirectories = new ArrayList<String>();

	
	/**
	 * One row of a list. type is "dir", "image" or "file"; setCheck is the checkbox state the
	 * click handlers read through getBooleanArray; dataTime is the modification time the date
	 * sorts compare, and date its formatted text.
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
	 * One selected file. mforSortString is "listview L P", where L is 0 for the internal list or 1
	 * for the external one and P the row position; "listview " is nine characters, so charAt(9)
	 * yields L, for example '1' for "listview 1 12".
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
	 * The selection in tap order, shared by reference with both adapters; its order is the order
	 * of the paths in the result.
	 */
	public ArrayList<chooseFilePath> mAllFilePath = new ArrayList<chooseFilePath> ();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHasCheckAllLimit = false;
		mHasCheckExAllLimit = false;
		// initProperty calls setContentView and inflates the action bar layout, so it has to
		// finish before init and setActionbar look up their views.
		if (!mHasGetIntent) {
			mHasGetIntent = true;

			if (getIntent().getExtras() != null) {
				mFEPref = (FEPref) getIntent().getSerializableExtra("FILE_EXPLORER_PREF");

				mDynamicTextSize = mFEPref.mDynamicTextSize;
				mIsDeflautDialog = mFEPref.mDafultDialog;// the default Dialog

				String usr_FilePath = mFEPref.mPath;
				String usr_Extension = mFEPref.mFileExtension;
				int usr_ChooseMode = mFEPref.mChooseMode;
				int usr_Mode = mFEPref.mMode;
				int usr_MaxCount = mFEPref.mMaxcount;
				int usr_MainLayout = mFEPref.mMainLayout;
				int usr_ActionBarLayout = mFEPref.mActionBarLayout;
				int usr_AdapterLayout = mFEPref.mAdapterLayout;
				int usr_SortDrawable = mFEPref.mSortDrawable;
				int usr_FileDrawable = mFEPref.mFileDrawable;
				int usr_FolderrDrawable = mFEPref.mDirDrawable;
				int usr_JpgDrawable = mFEPref.mJpgDrawable;
				int usr_CheckAllDrawable = mFEPref.mCheckAllDrawable;
				int usr_ReverseCheckAllDrawable = mFEPref.mReserveCheckAllDrawable;
				int usr_PositionDrawable = mFEPref.mTrianglePositionDrawable;
				int usr_NagativeDrawable = mFEPref.mTriangleNagativeDrawable;

				// Language fields are copied only when the caller enables identification;
				// otherwise they stay unset and setActionbar keeps the language button hidden.
				if (mFEPref.mIsIdentIdentification) {
					mDatabaseLanguage = mFEPref.mDatabaseLanguage;
					mDatabaseByteLanguage = mFEPref.mDatabaseByteLanguage;
					mDefaultLanguage = mFEPref.mDefulatLanguage;
					mDefaultByteLanguage = mFEPref.mDefulatByteLanguage;
				}

				initProperty(usr_FilePath, usr_Extension, usr_ChooseMode,
						usr_Mode, usr_MaxCount, usr_MainLayout,
						usr_ActionBarLayout, usr_AdapterLayout,
						usr_SortDrawable, usr_FileDrawable,
						usr_FolderrDrawable, usr_JpgDrawable,
						usr_CheckAllDrawable, usr_ReverseCheckAllDrawable,
						usr_PositionDrawable, usr_NagativeDrawable);
			}
		}

		// initDrawable fills defaults before init, because init hands these ids straight to the
		// image views.
		initDrawable();
		init();
		// // Set Actionbar layout
		setActionbar();

		// // If External folder path is not exist show Toast and back to
		// internal folder
		if (!mMainPathFile.exists()) {
			// Fallback when the start folder is missing: reset to the storage root and, in mode 0,
			// rebuild the folder stack from that path so going up works from there.
			Toast.makeText(
					FileExplorerMainActivity.this,
					FileExplorerMainActivity.this.getResources().getString(
							R.string.Data_FEcanNotFindExternalSD),
					Toast.LENGTH_SHORT).show();
			mInternalSDCardPath = Environment.getExternalStorageDirectory()
					+ "/";
			mMainPathFile = new File(mInternalSDCardPath);
			mTraversedDirectories.clear();
			if (mMode == 0) {
				traverseStartPath();
			}
		}

		// // In multi file mode show a prompt when a list reaches its top or bottom
		if (mMode == 1) {
			// // Internal folder ListView Scrolled Listener
			mInternalSDListViewShowFile
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Example: scrolling to row 5 sets mIsInternalTop; scrolling back to
							// row 0 shows the top toast once and clears the flag until the list
							// leaves row 0 again.
							if (firstVisibleItem == 0 && mIsInternalTop) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEtop),
										Toast.LENGTH_SHORT).show();
								mIsInternalTop = false;
							}
							if (firstVisibleItem != 0) {
								mIsInternalTop = true;
							}
							// firstVisibleItem plus visibleItemCount equals totalItemCount when
							// the last row is on screen; with 20 rows, a first visible row of 12
							// and 8 visible rows give 20.
							if ((firstVisibleItem + visibleItemCount) == totalItemCount
									&& mIsInternalDown) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEdown),
										Toast.LENGTH_SHORT).show();
								mIsInternalDown = false;
							}
							if ((firstVisibleItem + visibleItemCount) != totalItemCount) {
								mIsInternalDown = true;
							}
						}
					});

			// The same top and bottom prompts for the external list.
			mExternalSDListViewShowFile
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							if (firstVisibleItem == 0 && mIsExternalTop) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEtop),
										Toast.LENGTH_SHORT).show();
								mIsExternalTop = false;
							}
							if (firstVisibleItem != 0) {
								mIsExternalTop = true;
							}
							if ((firstVisibleItem + visibleItemCount) == totalItemCount
									&& mIsExternalDown) {
								Toast.makeText(
										FileExplorerMainActivity.this,
										FileExplorerMainActivity.this
												.getResources().getString(
														R.string.Com_FEdown),
										Toast.LENGTH_SHORT).show();
								mIsExternalDown = false;
							}
							if ((firstVisibleItem + visibleItemCount) != totalItemCount) {
								mIsExternalDown = true;
							}

						}
					});
		}

		// Change the internal folder to external folder
		mViewZoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to the external list: the first time its adapter does not exist yet,
				// so the list is loaded, but only if the external root exists; later switches
				// reuse the loaded rows.
				if (!mIsHiddenInternalFile) { // Check click status and open the
												// external folder
					if (mFEExternalFileAdapter == null) {
						if (mExternalMainPathFile != null
								&& mExternalMainPathFile.exists()) {
							setTitles(1);
							closeInternal(0);
							Log.d("20151112userloga", "3");
							new ExternalReadDataAsyncTask().execute();
						} else {
							Toast.makeText(
									FileExplorerMainActivity.this,
									FileExplorerMainActivity.this
											.getResources()
											.getString(
													R.string.Data_FEcanExternalSDEmpty),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.d("20151112userloga", "4");
						closeInternal(0);
					}
				} else { // Change the external folder to internal folder
					// The external list is already shown, so this button switches back to the
					// internal one.
					setTitles(0);
					openInternal(0);
				}

			}
		});

		// Change the external folder to internal folder
		mExViewZoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The external bar's button performs the same switch; once the external adapter
				// exists it calls closeInternal(1), which in mode (1, 1) also shows the external
				// sort button.
				if (!mIsHiddenInternalFile) { // Check click status and
												// close the internal folder
					if (mFEExternalFileAdapter == null) {
						if (mExternalMainPathFile != null
								&& mExternalMainPathFile.exists()) {
							closeInternal(0);
							Log.d("20151112userloga", "1");
							new ExternalReadDataAsyncTask().execute();
						} else {
							Toast.makeText(
									FileExplorerMainActivity.this,
									FileExplorerMainActivity.this
											.getResources()
											.getString(
													R.string.Data_FEcanExternalSDEmpty),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						closeInternal(1);
						Log.d("20151112userloga", "2");
					}
				} else { // Change the internal folder to external folder
					// Switching back from here is ignored until the external list has been loaded
					// once.
					if (mFEExternalFileAdapter != null) {
						setTitles(0);
						openInternal(1);
					}
				}
			}
		});

		mCheckAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// single file
				if ((mChooseMode == 0) && (mMode == 0)) {
					// Not everything is checked yet: with a limit, a check-all that would pass the
					// quota opens the limit dialog instead of checking.
					if (mInternalCheckAll == false) {
						if (mHasSetMaxCount) {
							// tmp counts the image and file rows of the current internal list,
							// folders excluded.
							int tmp = get_Internal_File_Size_For_MaxCount();
							if (!mAllFilePath.isEmpty()) { // has selected
								// The quota subtracts the selections taken from the external list;
								// mMaxCount 10 with 4 external selections leaves 6, so a folder of
								// 8 files opens dialogForLimitPages(0) while one of 5 is checked
								// directly. A count equal to the quota also opens the dialog.
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 0);
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;
								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}

								if (tmp < mInternalFileNumber) {
									internalCheckAllStatus(mInternalSDCardPath,
											0);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(0);
								}
							} else { // nothing selected yet
								// Nothing selected in either list: compare against the whole limit
								// and use dialog case 1.
								if (tmp < mMaxCount) {
									internalCheckAllStatus(mInternalSDCardPath,
											0);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(1);
								}
							}
						} else {
							// Without a limit everything is checked and the label shows the
							// select-all text.
							internalCheckAllStatus(
									getString(R.string.Menu_FEselect_all), 0);
							setFileCount(mAllFilePath.size());
						}
					} else {
						// Everything was checked, so this tap clears the internal selection and
						// resets the label to the path.
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);
						setFileCount(mAllFilePath.size());
					}

				} else if ((mChooseMode == 0) && (mMode == 1)) {
					// Multi file
					if (mInternalCheckAll == false) {
						if (mHasSetMaxCount) {

							// Mode 1 compares the number of files found by the recursive search,
							// mInternalCheckFileNumber, instead of counting rows.
							if (!mAllFilePath.isEmpty()) { // has selected
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 1);
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;
								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}

								if (mInternalCheckFileNumber < mInternalFileNumber) {
									internalCheckAllStatus(String
											.valueOf(mInternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(0);
								}
							} else { // has not selected

								if (get_Internal_File_Size_For_MaxCount() < mMaxCount) {
									internalCheckAllStatus(String
											.valueOf(mInternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(1);
								}
							}
						} else {
							internalCheckAllStatus(
									String.valueOf(mInternalCheckFileNumber), 1);
							setFileCount(mAllFilePath.size());
						}

					} else {
						// Mode 1 shows a count rather than a path, so the label is cleared.
						internalReverseCheckAllStatus("", 1);
						setFileCount(mAllFilePath.size());
					}
				}
			}
		});

		mExCheckAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// single file
				if ((mChooseMode == 0) && (mMode == 0)) {

					if (mExternalCheckAll == false) {

						if (mHasSetMaxCount) {

							// tmp : folder available item
							int tmp = get_External_File_Size_For_MaxCount();
							// The quota here subtracts the internal list's selections (marker 0);
							// dialog cases 2 and 3 mirror cases 0 and 1 for the external list.
							if (!mAllFilePath.isEmpty()) { // has selected
								mExternalFileNumber = search_Internal_And_External_All_File(
										0, 0);
								mExternalFileNumber = mMaxCount
										- mExternalFileNumber;
								if (mExternalFileNumber <= 0) {
									mExternalFileNumber = 0;
								}
								if (tmp < mExternalFileNumber) {
									externalCheckAllStatus(
											mExternalSDCardPath, 0);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(2);
								}
							} else {// nothing selected yet
								if (tmp < mMaxCount) {
									externalCheckAllStatus(mExternalSDCardPath,
											0);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(3);
								}
							}
						} else {
							externalCheckAllStatus(
									getString(R.string.Menu_FEselect_all), 0);
							setFileCount(mAllFilePath.size());
						}

					} else {
						externalReverseCheckAllStatus(mExternalSDCardPath);
						setFileCount(mAllFilePath.size());
					}

				} else if ((mChooseMode == 0) && (mMode == 1)) {

					// Multi file
					if (mExternalCheckAll == false) {

						if (mHasSetMaxCount) {

							if (!mAllFilePath.isEmpty()) { // has selected
								mExternalFileNumber = search_Internal_And_External_All_File(
										0, 1);
								mExternalFileNumber = mMaxCount
										- mExternalFileNumber;
								if (mExternalFileNumber <= 0) {
									mExternalFileNumber = 0;
								}

								if (mExternalCheckFileNumber < mExternalFileNumber) {
									externalCheckAllStatus(
											String.valueOf(mExternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(2);
								}
							} else {// nothing selected yet
								if (mExternalCheckFileNumber < mMaxCount) {
									externalCheckAllStatus(
											String.valueOf(mExternalCheckFileNumber),
											1);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(3);
								}
							}
						} else {
							externalCheckAllStatus(
									String.valueOf(mExternalCheckFileNumber), 1);
							setFileCount(mAllFilePath.size());
						}

					} else {
						externalReverseCheckAllStatus("");
						setFileCount(mAllFilePath.size());
					}

				}
			}
		});

		// The sort buttons use the AlertDialog variant when mIsDeflautDialog is set, after
		// loadDialog has built its adapter; 0 and 1000 belong to the internal list, 1 and 1001 to
		// the external one.
		mSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsDeflautDialog) {
					loadDialog(0);
					showDialog(1000);
				} else {
					showSortDialog(0);
				}
			}
		});

		mExSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsDeflautDialog) {
					loadDialog(1);
					showDialog(1001);
				} else {
					showSortDialog(1);
				}
			}
		});

		// External folder : click the list item
		mExternalSDListViewShowFile
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// ///////////////////////////// Single File
						// Mode///////////////////////////////////////
						if ((mChooseMode == 0) && (mMode == 0)) {

							// Rows that are not folders toggle their selection; folder rows open
							// the folder through externalClickDir.
							if ((mChooseMode == 0)
									&& !(mExternalFileItemsArrayList.get(position).type
											.equals("dir"))) { // clicked file, not a folder
								ArrayList<fileItem> boolean_array = mFEExternalFileAdapter
										.getBooleanArray();
								if (mExternalFileItemsArrayList.get(position).type
										.equals("image")
										|| mExternalFileItemsArrayList.get(position).type
												.equals("file")) {
									// With a limit, an already checked row is removed from the
									// selection and the check-all state is rolled back.
									if (mHasSetMaxCount) {
										if (boolean_array.get(position).setCheck) {
											removePath(1, position);
											mExternalCountItem--;
											// The call counts the selections still left from the
											// external list; at 0 the sort button returns, since
											// selection keys hold row positions that a sort would
											// move.
											if (search_Internal_And_External_All_File(
													1, 0) == 0) {
												mExSortBtn
														.setVisibility(View.VISIBLE);
												if (mExternalCheckAll
														&& mExCheckAllBtn
																.getVisibility() == View.VISIBLE) {
													mExCheckAllBtn
															.setImageResource(mReverseCheckAllDrawable);
													mExternalCheckAll = false;
												}
											} else {
												// Selections remain, so sorting stays hidden; a
												// check-all state is cleared either by showing the
												// hidden check-all button or by resetting its icon
												// and the path label.
												if (mExternalCheckAll
														&& mExCheckAllBtn
																.getVisibility() != View.VISIBLE) {
													mExternalCheckAll = false;
													mExCheckAllBtn
															.setVisibility(View.VISIBLE);
												} else if (mExternalCheckAll) {
													mExternalCheckAll = false;
													mTextViewExItemCount
															.setText(mExternalSDCardPath);
													mExCheckAllBtn
															.setImageResource(mReverseCheckAllDrawable);
												}
												mExSortBtn
														.setVisibility(View.INVISIBLE);
											}
											mFEExternalFileAdapter
													.setClickCheckBox(position);
										} else {
											// Adding past the limit is allowed: the entry is still
											// recorded and mHasCheckExAllLimit makes Load trim the
											// list to mMaxCount. Example: with a limit of 3 and 3
											// selected, a fourth tap records a fourth entry, the
											// counter still shows 3, and Load drops the fourth.
											if (mAllFilePath.size() >= mMaxCount) {
												mExternalFileNumberMaxCount = mMaxCount;
												mHasCheckExAllLimit = true;
											} else {
												mHasCheckExAllLimit = false;
											}
											mFEExternalFileAdapter
													.setClickCheckBox(position);
											if (mAllFilePath.size() >= mMaxCount
													|| mAllFilePath.size() <= mMaxCount) {
												mExSortBtn
														.setVisibility(View.INVISIBLE);
												String mpath = "listview 1 "
														+ position;
												mAllFilePath
														.add(new chooseFilePath(
																mExternalFileItemsArrayList
																		.get(position).path,
																position, mpath));
											}
											mExternalCountItem++;
											// externalClickStatus(1, 0) only updates the icon and
											// flag because the checkbox was toggled above; the
											// branch without a limit passes 0 so that
											// externalClickStatus toggles the checkbox itself and
											// sets the label.
											externalClickStatus(1, 0);
										}
									} else { // Don't set AllFeature_MaxCount
										// Without a limit, unchecking removes the entry, and the
										// sort button reappears once no external row is checked.
										if (boolean_array.get(position).setCheck) {
											if (mExternalCheckAll) {
												mExternalCheckAll = false;
											}
											removePath(1, position);
											mExternalCountItem--;
											if (mExternalCountItem == 0) {
												mExSortBtn
														.setVisibility(View.VISIBLE);
											}
										} else {
											mExSortBtn
													.setVisibility(View.VISIBLE);
											String mpath = "listview 1 " + position;
											mAllFilePath
													.add(new chooseFilePath(
															mExternalFileItemsArrayList
																	.get(position).path,
															position, mpath));
											mExternalCountItem++;
										}
										externalClickStatus(0, position);
									}

									// Both adapters are notified because both read the shared
									// mAllFilePath.
									InternalNotifyDataSetChanged();
									ExternalNotifyDataSetChanged();
								}
							} else {
								externalClickDir(position, 0);
							}
						} else if ((mChooseMode == 1) && (mMode == 0)) {// single return mode
							// Return mode: a tapped file ends the activity at once with its path,
							// while folders still navigate.
							if ((mChooseMode == 1)
									&& !(mExternalFileItemsArrayList.get(position).type
											.equals("dir"))) { // clicked file
								if (mExternalFileItemsArrayList.get(position).type
										.equals("image")
										|| mExternalFileItemsArrayList.get(position).type
												.equals("file")) {
									sucessReturn(1, position);
								}
							} else {
								externalClickDir(position, 1);
							}
						} else if ((mChooseMode == 0) && (mMode == 1)) { // selection
																			// muit-file
							ArrayList<fileItem> boolean_array = mFEExternalFileAdapter
									.getBooleanArray();
							// Flat multi-select follows the same add and remove rules, but its
							// label shows counts through externalClickStatus2; argument 0 leaves
							// the checkbox alone since it was toggled here, while 1 makes that
							// method toggle it.
							if (mHasSetMaxCount) {
								if (boolean_array.get(position).setCheck) {
									removePath(1, position);
									mExternalCountItem--;
									if (search_Internal_And_External_All_File(
											1, 1) == 0) {
										mExSortBtn
												.setVisibility(View.VISIBLE);
									} else {
										if (mExternalCheckAll
												&& mExCheckAllBtn
														.getVisibility() != View.VISIBLE) {

											mExternalCheckAll = false;
											mExCheckAllBtn
													.setVisibility(View.VISIBLE);
										} else if (mExternalCheckAll) {
											mExternalCheckAll = false;
											mExCheckAllBtn
													.setImageResource(mReverseCheckAllDrawable);
											mTextViewExItemCount
													.setText(getString(R.string.Com_FEall_file));
										}

									}
									mFEExternalFileAdapter
											.setClickCheckBox(position);
								} else {
									if (mAllFilePath.size() >= mMaxCount) {
										mExternalFileNumberMaxCount = mMaxCount;
										mHasCheckExAllLimit = true;
										mFEExternalFileAdapter
												.setClickCheckBox(position);
									} else {
										mHasCheckExAllLimit = false;
										mFEExternalFileAdapter
												.setClickCheckBox(position);

									}
									if (mAllFilePath.size() >= mMaxCount
											|| mAllFilePath.size() <= mMaxCount) {
										mExSortBtn
												.setVisibility(View.INVISIBLE);
										String mpath = "listview 1 " + position;
										mAllFilePath
												.add(new chooseFilePath(
														mExternalFileItemsArrayList
																.get(position).path,
														position, mpath));

									}
									mExternalCountItem++;
								}
								externalClickStatus2(0, 0);
							} else {// don't set AllFeature_MaxCount
								if (boolean_array.get(position).setCheck) {
									if (mExternalCheckAll) {
										mExternalCheckAll = false;
									}
									removePath(1, position);
									mExternalCountItem--;
									if (mExternalCountItem == 0) {
										mExSortBtn
												.setVisibility(View.VISIBLE);
									}
								} else {
									String mpath = "listview 1 " + position;
									mAllFilePath
											.add(new chooseFilePath(
													mExternalFileItemsArrayList
															.get(position).path,
													position, mpath));
									mExternalCountItem++;
								}
								externalClickStatus2(1, position);
							}
						} else if ((mChooseMode == 1) && (mMode == 1)) {
							// The flat list in return mode has no folder rows, so any tap returns
							// the file.
							sucessReturn(1, position);
						}
						// With a limit the counter never shows more than mMaxCount, even when more
						// entries were recorded.
						if (mHasSetMaxCount) {
							if (mAllFilePath.size() >= mMaxCount) {
								setFileCount(mMaxCount);
							} else {
								setFileCount(mAllFilePath.size());
							}
						} else {
							setFileCount(mAllFilePath.size());
						}
					}
				});

		mInternalSDListViewShowFile
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// ///////////////////////////// Single File
						// Mode///////////////////////////////////////
						if ((mChooseMode == 0) && (mMode == 0)) {
							// Mirrors the external handler with list marker 0 and the internal
							// counters, buttons and adapter.
							if ((mChooseMode == 0)
									&& !(mFileItemsArrayList.get(position).type
											.equals("dir"))) { // clicked file, not a folder
								ArrayList<fileItem> boolean_array = mFileAdapter
										.getBooleanArray();
								if (mFileItemsArrayList.get(position).type
										.equals("image")
										|| mFileItemsArrayList.get(position).type
												.equals("file")) {
									if (mHasSetMaxCount) {
										if (boolean_array.get(position).setCheck) {
											removePath(0, position);
											mCountItem--;
											// The call counts the internal selections left after
											// the removal.
											if (search_Internal_And_External_All_File(
													0, 0) == 0) {
												mSortBtn
														.setVisibility(View.VISIBLE);

												if (mInternalCheckAll
														&& mCheckAllBtn
																.getVisibility() == View.VISIBLE) {
													mCheckAllBtn
															.setImageResource(mReverseCheckAllDrawable);
													mInternalCheckAll = false;
												}
											} else {
												if (mInternalCheckAll
														&& mCheckAllBtn
																.getVisibility() != View.VISIBLE) {
													mInternalCheckAll = false;
													mCheckAllBtn
															.setVisibility(View.VISIBLE);
												} else if (mInternalCheckAll) {
													mCheckAllBtn
															.setImageResource(mReverseCheckAllDrawable);
													mTextViewItemCount
															.setText(mInternalSDCardPath);
													mInternalCheckAll = false;
												}
												mSortBtn
														.setVisibility(View.INVISIBLE);
											}
											mFileAdapter
													.setClickCheckBox(position);
										} else {
											if (mAllFilePath.size() >= mMaxCount) {
												mInternalFileNumberMaxCount = mMaxCount;
												mHasCheckAllLimit = true;
												mFileAdapter
														.setClickCheckBox(position);
											} else {
												mHasCheckAllLimit = false;
												mFileAdapter
														.setClickCheckBox(position);
											}
											if (mAllFilePath.size() >= mMaxCount
													|| mAllFilePath.size() <= mMaxCount) {
												mSortBtn
														.setVisibility(View.INVISIBLE);
												String mpath = "listview 0 "
														+ position;
												mAllFilePath
														.add(new chooseFilePath(
																mFileItemsArrayList
																		.get(position).path,
																position, mpath));

											}
											mCountItem++;
											// internalClickStatus(0, ...) leaves the checkbox
											// alone because setClickCheckBox already ran above;
											// the branch without a limit passes 1 so that it
											// toggles the checkbox and sets the label, the reverse
											// of the external convention.
											internalClickStatus(0, position);
										}

									} else { // don't set AllFeature_MaxCount
										if (boolean_array.get(position).setCheck) {
											if (mInternalCheckAll) {
												mInternalCheckAll = false;
											}
											removePath(0, position);
											mCountItem--;
											if (mCountItem == 0) {
												mSortBtn
														.setVisibility(View.VISIBLE);
											}
										} else {
											mSortBtn
													.setVisibility(View.VISIBLE);
											String mpath = "listview 0 " + position;
											mAllFilePath
													.add(new chooseFilePath(
															mFileItemsArrayList
																	.get(position).path,
															position, mpath));
											mCountItem++;
										}
										internalClickStatus(1, position);
									}

									InternalNotifyDataSetChanged();
									ExternalNotifyDataSetChanged();
								}
							} else {
								internalClickDir(position, 0);
							}
						} else if ((mChooseMode == 1) && (mMode == 0)) { // single return mode
							if ((mChooseMode == 1)
									&& !(mFileItemsArrayList.get(position).type
											.equals("dir"))) {
								if (mFileItemsArrayList.get(position).type
										.equals("image")
										|| mFileItemsArrayList.get(position).type
												.equals("file")) {
									mSortBtn.setVisibility(View.VISIBLE);
									sucessReturn(0, position);
								}
							} else {
								internalClickDir(position, 1);
							}
						} else if ((mChooseMode == 0) && (mMode == 1)) { // multi file, multi choose mode
							// Flat multi-select for the internal list; internalClickStatus2
							// follows the same 0 and 1 convention as externalClickStatus2.
							ArrayList<fileItem> boolean_array = mFileAdapter
									.getBooleanArray();
							if (mHasSetMaxCount) {
								if (boolean_array.get(position).setCheck) {
									removePath(0, position);
									mCountItem--;
									if (search_Internal_And_External_All_File(
											0, 1) == 0) {
										mSortBtn.setVisibility(View.VISIBLE);
										if (mInternalCheckAll
												&& mCheckAllBtn
														.getVisibility() == View.VISIBLE) {
											mCheckAllBtn
													.setImageResource(mReverseCheckAllDrawable);
											mInternalCheckAll = false;
										}
									} else {
										if (mInternalCheckAll
												&& mCheckAllBtn
														.getVisibility() != View.VISIBLE) {

											mInternalCheckAll = false;
											mCheckAllBtn
													.setVisibility(View.VISIBLE);
										} else if (mInternalCheckAll) {

											mInternalCheckAll = false;
											mCheckAllBtn
													.setImageResource(mReverseCheckAllDrawable);
											mTextViewItemCount
													.setText(getString(R.string.Com_FEall_file));
										}
									}
									mFileAdapter.setClickCheckBox(position);
								} else {
									if (mAllFilePath.size() >= mMaxCount) {
										mInternalFileNumberMaxCount = mMaxCount;
										mHasCheckAllLimit = true;
										mFileAdapter.setClickCheckBox(position);
									} else {
										mHasCheckAllLimit = false;
										mFileAdapter.setClickCheckBox(position);
									}
									if (mAllFilePath.size() >= mMaxCount
											|| mAllFilePath.size() <= mMaxCount) {
										mSortBtn.setVisibility(View.INVISIBLE);
										String mpath = "listview 0 " + position;
										mAllFilePath
												.add(new chooseFilePath(
														mFileItemsArrayList
																.get(position).path,
														position, mpath));
									}
									mCountItem++;
								}
								internalClickStatus2(0, 0);
							} else { // don't set AllFeature_MaxCount
								if (boolean_array.get(position).setCheck) {
									if (mInternalCheckAll) {
										mInternalCheckAll = false;
									}
									removePath(0, position);
									mCountItem--;
									if (mCountItem == 0) {
										mSortBtn.setVisibility(View.VISIBLE);
									}
								} else {
									String mpath = "listview 0 " + position;
									mAllFilePath
											.add(new chooseFilePath(
													mFileItemsArrayList
															.get(position).path,
													position, mpath));
									mCountItem++;
								}
								internalClickStatus2(1, position);
							}
						} else if ((mChooseMode == 1/*single return mode*/)
								&& (mMode == 1)) {
							sucessReturn(0, position);
						}
						if (mHasSetMaxCount) {
							if (mAllFilePath.size() >= mMaxCount) {
								setFileCount(mMaxCount);
							} else {
								setFileCount(mAllFilePath.size());
							}
						} else {
							setFileCount(mAllFilePath.size());
						}
					}
				});

		// Initial internal load; the external list is loaded only when the user first switches to
		// it.
		new ReadDataAsyncTask().execute();  
	}

	/**
	 * Appends the tapped row to mAllFilePath, then returns every recorded path in order as
	 * RESULT_OK without a language byte, and finishes.
	 */
	private void sucessReturn(final int lTypeList, final int lPosition) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		String forSortString = "listview " + lTypeList + " " + lPosition;
		if (lTypeList == 0) {
			mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(lPosition).path,
					lPosition, forSortString));
		} else {
			mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(lPosition).path,
					lPosition, forSortString));
		}
		String strPaths[] = new String[mAllFilePath.size()];
		for (int i = 0; i < mAllFilePath.size(); i++) {
			strPaths[i] = mAllFilePath.get(i).usr_choosePath;
		}
		bundle.putSerializable("FERESULT", new FEResult(strPaths));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish(); 
	}
	

	/**
	 * The null checks matter because each adapter is built only in its task's onPostExecute, and
	 * the external one not until that list is first opened.
	 */
	private void InternalNotifyDataSetChanged() {
		if (mFileAdapter != null) {
			mFileAdapter.notifyDataSetChanged();
		}
	}
	
	private void ExternalNotifyDataSetChanged() {
		if (mFEExternalFileAdapter != null) {
			mFEExternalFileAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the language popup for the new screen size; only in mode (0, 0), and it
		// re-shows the popup only if it was open before.
		if (mFEPref.mIsIdentIdentification) {
			// Rebuild the language popwindow for the new orientation
			float mPopWindowWidth = getWindowManager().getDefaultDisplay()
					.getWidth() / 2;
			// The popup width is half the display width; its wanted height is one item dimension
			// per language.
			float mListViewheight = this.getResources().getDimension(
					R.dimen.filexeplorer_language_listview_size_5dp)
					* mDatabaseLanguage.size();
			if (mFEPref.mChooseMode == 0 && mFEPref.mMode == 0) {
				boolean bIsShowing = false;
				switch ((getScrOrientation())) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mLanguagePopWindow != null
							&& mLanguagePopWindow.isShowing()) {
						mLanguagePopWindow.dismiss();
						bIsShowing = true;
					}
					// If the list is taller than the display minus the action bar, the bottom bar
					// and three popup offsets, the popup is fixed at that height and scrolls; 12
					// languages at 40 px give 480 px against 400 px free, so it gets 400.
					// Otherwise it wraps its content.
					if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this)
							- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
								(getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) 
										- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
					} else {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout,
								(int) mPopWindowWidth,
								ActionBar.LayoutParams.WRAP_CONTENT);
					}
					if (bIsShowing) {
						int pixHeight = (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, pixHeight);
					}
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					if (mLanguagePopWindow != null&& mLanguagePopWindow.isShowing()) {
						mLanguagePopWindow.dismiss();
						bIsShowing = true;
					}
					if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) 
							- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
								(getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this)
										- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
					} else {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
										ActionBar.LayoutParams.WRAP_CONTENT);
					}
					if (bIsShowing) {
						int pixHeight = (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						// In landscape the reopened popup is anchored with an x offset of the
						// whole display width.
						mLanguagePopWindow.showAsDropDown(mENGTV, getWindowManager().getDefaultDisplay().getWidth(), pixHeight);
					}
					break;
				default:
					break;
				}
				// A new PopupWindow does not carry over the old one's focus, background and
				// outside-touch settings, so they are set again here.
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLanguagePopWindow.setOutsideTouchable(true);
			}
		}
	}
	
	/**
	 * Falls back to comparing the display sides when the configuration reports no orientation;
	 * equal sides give ORIENTATION_SQUARE.
	 */
	private int getScrOrientation() {   
		int ori = getResources().getConfiguration().orientation;   
		// Undefined orientation: derive it from the display size
		if (ori == Configuration.ORIENTATION_UNDEFINED) { 
			Display d = getWindowManager().getDefaultDisplay();   
			if (d.getWidth() == d.getHeight())   {
			    ori = Configuration.ORIENTATION_SQUARE;   
			}else   {
			    ori = d.getWidth() < d.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;   
			}
		}
		return ori; 
	} 
	
	public static int getActionBarHeight(Context context) {
		// Resolves the theme's actionBarSize attribute to pixels; returns 0 when the theme does
		// not define it.
		int height = 0;
		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,tv, true))
		{
			height = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
		}
		return height;
	}
	
	private boolean checkClick(int type) {
		// True when mAllFilePath holds any entry from the given list (0 internal, 1 external),
		// read from the marker at charAt(9); any other type gives false.
		boolean lChecked = false;
		if (!mAllFilePath.isEmpty()) {
			for (int i = mAllFilePath.size() - 1; i >= 0; i--) {
				String ForSortString = mAllFilePath.get(i).mforSortString;
				switch (type) {
				case 0:// internal sd card
					if (ForSortString.charAt(9) == '0') {
						lChecked = true;
					}
					break;
				case 1:// external sd card
					if (ForSortString.charAt(9) == '1') {
						lChecked = true;
					}
					break;
				}
			}
		}
		return lChecked;
	}
	
	private void removePath(final int sdp, final int position) {
		// Deletes entries whose key equals "listview sdp position" exactly, so position 5 does not
		// match a key for position 50.
		String temp = "listview " + sdp + " " + position;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			if (mAllFilePath.get(i).mforSortString.equals(temp)) {
				mAllFilePath.remove(i);
			}
		}
	}
	
	private int showCheckItemNumber(int listView) {
		// Counts the entries from one list; "listview 0" is matched as a substring, which the key
		// format confines to the marker, so "listview 0 12" counts for list 0 and "listview 1 0"
		// does not.
		int j = 0;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			if (mAllFilePath.get(i).mforSortString.contains("listview "+listView)) {
				j++;
			}
		}
		return j;
	}
	
	private void emptyReturn() {
		// Leaving without a choice: the result is still RESULT_OK, but carries one empty path plus
		// the current language byte.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		String strPaths[] = new String[1];
		strPaths[0] = "";
		bundle.putSerializable("FERESULT", new FEResult(strPaths, mDefaultByteLanguage));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void setFileCount(final int updateCount) {
		// Shows the selection count, capped at mMaxCount when a limit is set; 7 selected with a
		// limit of 5 shows 5.
		if (mHasSetMaxCount) {
			if (updateCount > mMaxCount) {
				mFileCount.setText(String.valueOf(mMaxCount));
			} else {
				mFileCount.setText(String.valueOf(updateCount));
			}
		} else {
			mFileCount.setText(String.valueOf(updateCount));
		}
	}
	
	// Set the main interface.
	private void setActionbar() {
		// Every view used here lives in mLinearLayoutLoad, inflated by initProperty, so this
		// method must run after it.
		mActionBar = getActionBar();
		mTitleTV =  (TextView) mLinearLayoutLoad.findViewById(R.id.textview_image_process);
		mFileCount = (TextView) mLinearLayoutLoad.findViewById(R.id.textview_all_file_count);
		// Title depends on whether a directory has been entered
		if (mMode == 0) {
			if (mTraversedDirectories.isEmpty()) {
				mTitleTV.setText(getString(R.string.Menu_FEImport));
			} else {
				mTitleTV.setText(getString(R.string.Com_FEgoto_last));
			}
		}
		
		mPreviousBtn = (ImageView) mLinearLayoutLoad.findViewById(R.id.imageView_cut_previous);
		mENGBtn = (LinearLayout) mLinearLayoutLoad.findViewById(R.id.linearLayout_ENG);
		mENGBtn.setVisibility(View.GONE);
		mENGTV = (TextView) mLinearLayoutLoad.findViewById(R.id.textview_eng);
		mLoadBtn = (LinearLayout) mLinearLayoutLoad.findViewById(R.id.linearLayout_load);
		mLoadFrame = (FrameLayout) mLinearLayoutLoad.findViewById(R.id.frameLayout_load);
		if (!mDynamicTextSize) {
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_previous_title_size));
			mFileCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_all_file_count_size));
			mENGTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_language_title_size));
		}
		// Return mode has no Load step, so the load frame is hidden while keeping its space.
		if (mChooseMode == 1) {
			mLoadFrame.setVisibility(View.INVISIBLE);
		}
		// The language button appears only when identification is on; the popup lists
		// mDatabaseLanguage and is sized the same way as in onConfigurationChanged.
		if (mFEPref.mIsIdentIdentification) {
			mENGTV.setText(this.getString(mDefaultLanguage));
			mENGBtn.setVisibility(View.VISIBLE);
			
			mLanguagePopWindow_layout = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.file_explorer_language_popwindow_layout, null);
			// ListView and database for action bar spinner
			mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
			mLanguageAdapter = new LanguageAdapter(FileExplorerMainActivity.this, mDatabaseLanguage, mDynamicTextSize);
			mLanguagePopWindowListView.setAdapter(mLanguageAdapter);
			float mPopWindowWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
			float mListViewheight = this.getResources().getDimension(R.dimen.filexeplorer_language_listview_size_5dp) * mDatabaseLanguage.size();
			if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) - (int) this.getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
				mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth, (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) - (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) 
						- (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
			} else {
				mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth, ActionBar.LayoutParams.WRAP_CONTENT);
			}
			mLanguagePopWindow.setFocusable(true);
			mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
			mLanguagePopWindow.setOutsideTouchable(true);
			// *********************************************************************
			// The language list item click listener
			// *********************************************************************
			mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The chosen byte is what Load and emptyReturn put into the result.
					mENGTV.setText(FileExplorerMainActivity.this.getString(mDatabaseLanguage.get(position)));
					mDefaultByteLanguage = mDatabaseByteLanguage.get(position);
					mLanguagePopWindow.dismiss();
				}	
			});
			
			mENGBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int Y = FileExplorerMainActivity.getActionBarHeight(FileExplorerMainActivity.this);
					Toast toast = Toast.makeText(FileExplorerMainActivity.this, "ENG", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_action_bar_width_two), Y);
					toast.show();
					return true;
				}
			});
			
			mENGBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping opens the popup below the label, shifted down by one popup-process
					// height, or closes it when it is already open.
					if (mLanguagePopWindow != null && !mLanguagePopWindow.isShowing()) {
						int pixHeight = (int) (FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, pixHeight);
					} else {
						mLanguagePopWindow.dismiss();
					}
				}
			});
		}
		
		mLoadBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int Y = FileExplorerMainActivity.getActionBarHeight(FileExplorerMainActivity.this);
				Toast toast = Toast.makeText(FileExplorerMainActivity.this, FileExplorerMainActivity.this.getString(R.string.Menu_FEload), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.RIGHT,
						(int) FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_action_bar_width_one), Y);
				toast.show();
				return true;
			}
		});
		// After choosing the files, the import button returns the chosen paths to the caller.
		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				// With nothing selected the activity stays open and shows a prompt instead.
				if (!mAllFilePath.isEmpty()) {
					// Either limit flag trims the selection to its first mMaxCount entries,
					// walking back from the end; 12 entries with a limit of 10 lose indices 11 and
					// 10.
					if (mHasCheckAllLimit || mHasCheckExAllLimit) {
						for (int i = mAllFilePath.size() - 1; i >= mMaxCount; i--) {
							mAllFilePath.remove(i);
						}
						Toast.makeText(FileExplorerMainActivity.this,String.format(getResources().getString(R.string.Com_FEupperlimit), mMaxCount),Toast.LENGTH_SHORT).show();
					}
					String strPaths[] = new String[mAllFilePath.size()];
					for (int i = 0; i < mAllFilePath.size(); i++) {
						strPaths[i] = mAllFilePath.get(i).usr_choosePath;
					}
					// The language byte is added to the result only when identification is on.
					bundle.putSerializable("FERESULT", mFEPref.mIsIdentIdentification ? new FEResult(strPaths, mDefaultByteLanguage) : new FEResult(strPaths));
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(FileExplorerMainActivity.this, getResources().getString(R.string.Com_FEfile_explorer_select_file), Toast.LENGTH_SHORT).show();	
				}
			}
		});

		mPreviousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Internal sd card list is showing
				if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
					// Single choose only allow return last paths for files browser
					if (mChooseMode == 1) {
						// Return mode goes up one folder or, with an empty stack, leaves with an
						// empty result; in mode 0 the stack starts with every segment of the start
						// path, so going up can continue above the start folder.
						if (mTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							internalLastDir();
						}
						// Multi choose allow return last paths for files browser and reverse select current directory files
					} else if (mChooseMode == 0) {
						// With selections from this list the button first clears them; in mode 1
						// it then leaves, in mode 0 it goes up or leaves.
						if (checkClick(0)) {
							if (mChooseMode == 0&& mMode == 1) {
								internalReverseCheckAllStatus("", 0);
								setFileCount(mAllFilePath.size());
								emptyReturn();
							} else if (mChooseMode == 0&& mMode == 0) {
								internalReverseCheckAllStatus(mInternalSDCardPath, 0);
								setFileCount(mAllFilePath.size());
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							}
						} else {
							if (mChooseMode == 0
									&& mMode == 1) {
								emptyReturn();
							} else if (mChooseMode == 0&& mMode == 0) {
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							}
						}
					}
				} else {
					// Single choose only allow return last paths for files browser
					if (mChooseMode == 1) {
						if (mExternalTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							externalLastDir();
						}
						// Multi choose allow return last paths for files browser and reverse select current directory files
					} else if (mChooseMode == 0) {
						if (checkClick(1)) {
							if (mChooseMode == 0 && mMode == 0) {
								// Clearing the external list drops its limit flag here;
								// internalReverseCheckAllStatus clears the internal flag itself
								// when passed 0.
								mHasCheckExAllLimit = false;
								externalReverseCheckAllStatus(mExternalSDCardPath);
								setFileCount(mAllFilePath.size());
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							} else if (mChooseMode == 0&& mMode == 1) {
								externalReverseCheckAllStatus("");
								setFileCount(mAllFilePath.size());
								emptyReturn();

							}
						} else {
							if (mChooseMode == 0&& mMode == 0) {
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							} else if (mChooseMode == 0&& mMode == 1) {
								emptyReturn();
							}
						}
					}
				}
			}
		});

		// Set the internal settings to ActionBar
		if (mActionBar != null) {
			// Replaces the action bar content with the custom layout and hides its icon, title and
			// home.
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mLinearLayoutLoad, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(0));
			// disable actionBar title
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

    /*	counts the chosen paths whose list marker equals hardPathIndex */
    public int search_Internal_And_External_All_File(int hardPathIndex, int side/*0,1=int,ext*/)
    {
        // Every branch returns the same count, the entries whose marker equals hardPathIndex; side
        // only chooses which identical loop runs, and values outside 0 and 1 return 0. Example:
        // keys "listview 0 3", "listview 1 0" and "listview 1 4" with hardPathIndex 1 give 2.
        int result=0;
        String s=String.valueOf(hardPathIndex);

		/*	mforSortString is "listview <0|1> <index>", so charAt(9) is the list marker
			(0 = internal, 1 = external)
		*/
        if(side==1)
        {
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                {
                    result++;
                }
            }//for

            return result;
        }
        else if(side==0)
        {

            // The DCIM case counts exactly like the general internal branch below it.
            if(mMainPathFile.getPath().equals(mDCIMInternalPath) && hardPathIndex==0)
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;
                    }
                }//for
                return result;
            }

            if(hardPathIndex==0)//internal
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;
                    }

                }//for
                return result;
            }//if
            else if(hardPathIndex==1)//external
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;

                    }

                }//for
                return result;
            }//else if
        }//else if

        return 0;
    }//search_Internal_And_External_All_File


    private void setM_Internal_File_PathAll()
    {
        String aNewSortForDest="";
        // Existing internal entries are dropped first so no file is recorded twice; walking
        // backward keeps the indices of unvisited entries stable while items are removed.
        if(!mAllFilePath.isEmpty())//drop the internal entries first
        {
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                char aReverseChar;
                aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
                if(aReverseChar=='0')
                {
                    mAllFilePath.remove(i);
                }
            }
        }
        // add every image or file item of the internal list
        for(int i=0; i<mFileItemsArrayList.size(); i++)
        {
            // Each image or file row is appended with its row index as position, after the
            // external entries. Example: rows folder, a.jpg, b.jpg give keys "listview 0 1" and
            // "listview 0 2".
            if(mFileItemsArrayList.get(i).type.equals("image")  || mFileItemsArrayList.get(i).type.equals("file") )
            {
                aNewSortForDest="listview 0 "+i;
                mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(i).path ,
					i/*fileItem的Index*/,aNewSortForDest/*forSort*/)	 );
            }
        }
    }//setM_Internal_File_PathAll

    /*
	 * 作用、取得此次要載入的檔案內總共有多少檔案（lock dir），也就是將會要有幾個檔案內容要被顯示，以供
	 * 設定mMaxCount使用。
	 * */
    private int get_External_File_Size_For_MaxCount()
    {
        // Folders are excluded; unlike mExternalCheckFileNumber this reads the rows currently
        // displayed.
        int external_mMaxCount=0;
        for(fileItem f:mExternalFileItemsArrayList)
        {
            if(	f.type.equals("image")
                || f.type.equals("file")	 )
            {
                external_mMaxCount++;
            }
        }
        return external_mMaxCount;
    }//get_External_File_Size_For_MaxCount


    /*
		 * 作用、取得此次要載入的檔案內總共有多少檔案（lock dir），也就是將會要有幾個檔案內容要被顯示，以供
		 * 設定mMaxCount使用。
		 * */
    private int get_Internal_File_Size_For_MaxCount()
    {
        // Same count over the internal rows; the check-all handler compares it with the remaining
        // quota.
        int internal_mMaxCount=0;
        for(fileItem f:mFileItemsArrayList)
        {
            if(	f.type.equals("image")
                || f.type.equals("file")	 )
            {
                internal_mMaxCount++;
            }
        }
        return internal_mMaxCount;
    }//get_Internal_File_Size_For_MaxCount


    /* removes every internal entry ("listview 0 ...") */
    public void setM_Internal_File_PathReverseAll()
    {
        // Walks backward so removing an entry does not shift the entries still to be checked.
        for(int i=mAllFilePath.size()-1; i>=0; i--)
        {
            char aReverseChar;
            aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
            if(aReverseChar=='0')
            {
                mAllFilePath.remove(i);
            }
        }//for
    }//setM_Internal_File_PathReverseAll

    public void setM_External_File_PathAll()
    {
        // Same rebuild as setM_Internal_File_PathAll, for marker 1 and the external rows.
        String aNewSortForDest="";
        if(!mAllFilePath.isEmpty())//drop the external entries first
        {
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                char aReverseChar;
                aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
                if(aReverseChar=='1')
                {
                    mAllFilePath.remove(i);
                }
            }
        }

        for(int i=0; i<mExternalFileItemsArrayList.size(); i++)
        {
            if( mExternalFileItemsArrayList.get(i).type.equals("image")  || mExternalFileItemsArrayList.get(i).type.equals("file") )
            {
                aNewSortForDest="listview 1 "+i;

                mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(i).path , i,aNewSortForDest)	 );
            }
        }
    }//setM_External_File_PathAll

    public void setM_External_File_PathReverseAll()
    {
        // Entries from the internal list stay untouched.
        for(int i=mAllFilePath.size()-1; i>=0; i--)
        {
            char aReverseChar;
            aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
            if(aReverseChar=='1')
            {
                mAllFilePath.remove(i);
            }
        }//for
    }//setM_External_File_PathReverseAll


    private boolean judgeFileV2(String aLocalPathString)
    {
        // Example: with ".jpg", "IMG_1.JPG" matches because only the name is lower-cased, while an
        // extension written as ".JPG" matches no name.
        if(mFileExtension==null)
        {
            return true;
        }//if
        if(mFileExtension.isEmpty() )
        {
            return true;
        }//if
        if( aLocalPathString.toLowerCase().endsWith(mFileExtension) )
        {
            return true;
        }//if
        return false;
    }//judgeFileV2

    public void setHandler(){
        // Handler() binds to the thread that runs setHandler, the main thread via init in
        // onCreate, so messages are handled on the UI thread; for the picture messages arg1
        // carries the row position.
        mShowClickBoxHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 這裡設置了消息的處理方式
                if(msg.what == R.id.show_internal_pic){
                    // Only JPEG mode opens FEShowPicture, never for a folder row, and the filePath
                    // extra is added only while that list is visible.
                    if(  isJpgExtension()
                            && !mFileItemsArrayList.get(msg.arg1).type.equals("dir") ){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if(mInternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                            bundle.putString("filePath", mFileItemsArrayList.get(msg.arg1).path);
                        }

                        intent.putExtras(bundle);
                        intent.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                        startActivity(intent);
                    }

                }else if(msg.what == R.id.show_external_pic){
                    if(  isJpgExtension()
                            && !mExternalFileItemsArrayList.get(msg.arg1).type.equals("dir") ){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if(mExternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                            bundle.putString("filePath", mExternalFileItemsArrayList.get(msg.arg1).path);
                        }

                        intent.putExtras(bundle);
                        intent.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                        startActivity(intent);
                    }

                }else if(msg.what == R.id.check_external_dir){
                    // The folder-click methods disable a list; it is enabled again here once the
                    // load task posts its message.
                    mExternalSDListViewShowFile.setEnabled(true);
                }else if(msg.what == R.id.check_internal_dir){
                    mInternalSDListViewShowFile.setEnabled(true);
                }

                super.handleMessage(msg);
            }
        };
    }//setHandler

    /** Whether the explorer lists JPEG pictures: the extension is given with or without its dot. */
    private boolean isJpgExtension() {
        // The comparison is exact, so ".JPG" counts as not JPEG and its files get type "file".
        return mFileExtension.equals("jpg") || mFileExtension.equals(".jpg");
    }

    /** Adds the folders of mInternalSDCardPath to the traversed directories, outermost first. */
    private void traverseStartPath() {
        // Example: "/storage/emulated/0/" splits into "", "storage", "emulated" and "0"; the empty
        // piece from the leading slash is skipped.
        String[] split = mInternalSDCardPath.split("/");
        for(int i=0; i<split.length; i++)
        {
            if(split[i]==null)
                continue;
            if( split[i].equals("") )
                continue;

            mTraversedDirectories.add(split[i]);
        }//for
    }

    private void initProperty(String path, String fileExtension, int chooseMode, int mode, int maxCount
		, /*optional for layout change*/ int layoutId, int actionBarId, int AdapterLayoutId , int sortImage
		, int fileIcon , int dirIcon , int jpgBackground , int deselectAllPic , int selectAllPic
		,int positionTriangle,int nagativeTriangle)
    {
        // A null path falls back to the storage root; otherwise the caller's path is used as given
        // and init adds any missing trailing slash.
        if(path != null)
        {
            Log.d("20161107alexLog", "FileExplorerMainActivity initProperty path: " + path);
            mInternalSDCardPath = path;
        }
        else
        {
            Log.d("20161107alexLog", "FileExplorerMainActivity initProperty path == null ");
            mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/" ;
        }
        //split the start path into the traversed directories

        if( mode == 0 ){
            // Only folder mode keeps a folder stack, seeded with every segment of the start path.
            traverseStartPath();
        }//if

        if(fileExtension != null){
            mFileExtension = fileExtension;
        }

        mChooseMode = chooseMode;

        // mMode keeps FILE_MODE unless the caller asks for 0.
        if(mode == 0)
        {
            mMode = mode;
        }//if

        // A positive maxCount enables the limit; a negative one only shows a warning, and 0 leaves
        // the selection unlimited.
        if(maxCount > 0){//positive choose
            mMaxCount = maxCount;
            mHasSetMaxCount = true;
        }else if(maxCount < 0){
            Toast.makeText(this , getResources().getString(R.string.Com_FEsetMaxountWarn),Toast.LENGTH_SHORT).show();
        }//end if

        // setContentView happens here, so init's findViewById calls have to come later.
        if(layoutId != 0)
        {
            setContentView(layoutId);
        }
        else
        {
            setContentView(R.layout.activity_file_exploer_main);
        }//end setContentView;

        if(actionBarId != 0)
        {
            mLinearLayoutLoad = ( LinearLayout ) LayoutInflater.from(this).inflate(actionBarId, null );
        }
        else
        {
            mLinearLayoutLoad = ( LinearLayout ) LayoutInflater.from(this).inflate(R.layout.file_explorer_action_bar, null );
        }

        // For each resource argument 0 means the default: the field is set to 0 and initDrawable
        // later substitutes the bundled resource.
        if(AdapterLayoutId != 0)
            mAdapterLayout = AdapterLayoutId;
        else
            mAdapterLayout = 0;

        if(sortImage != 0)
            mSortIconDrawable=sortImage;
        else
            mSortIconDrawable=0;

        if(fileIcon != 0)
            mGlobalFileIconDrawable = fileIcon;
        else
            mGlobalFileIconDrawable = 0;

        if(dirIcon != 0)
        {

            mGlobalDirIconDrawable = dirIcon;
        }
        else
        {
            mGlobalDirIconDrawable = 0;// initDrawable() replace resid
        }

        if(jpgBackground != 0)
            mGlobalJpgBackgroundDrawable = jpgBackground;
        else
            mGlobalJpgBackgroundDrawable = 0;

        if(deselectAllPic != 0)
            mReverseCheckAllDrawable = deselectAllPic;
        else
            mReverseCheckAllDrawable = 0;

        if(selectAllPic != 0)
            mCheckAllDrawable = selectAllPic;
        else
            mCheckAllDrawable = 0;

        if(positionTriangle != 0)
            mStaticTrianglePositionDrawable = positionTriangle;
        else
            mStaticTrianglePositionDrawable = 0;

        if(nagativeTriangle != 0)
            mStaticTriangleNagativeDrawable = nagativeTriangle;
        else
            mStaticTriangleNagativeDrawable = 0;
    }//initProperty

    private void initDrawable ()
    {
        // Replaces each 0 left by initProperty, or by a launch without extras, with a bundled
        // drawable; ids chosen by the caller pass through.
        if(mCheckAllDrawable == 0)
            mCheckAllDrawable = R.drawable.all_n ;

        if(mReverseCheckAllDrawable==0 )
            mReverseCheckAllDrawable = R.drawable.uncheckall_n ;

        if(mGlobalDirIconDrawable == 0)
            mGlobalDirIconDrawable = R.drawable.directory_icon ;

        if(mGlobalFileIconDrawable == 0)
            mGlobalFileIconDrawable = R.drawable.file_icon ;

        if(mGlobalJpgBackgroundDrawable==0 )
            mGlobalJpgBackgroundDrawable = R.drawable.pic_icon ;

        if(mSortIconDrawable==0 )
            mSortIconDrawable = R.drawable.sort ;

        if(mStaticTrianglePositionDrawable==0)
            mStaticTrianglePositionDrawable = R.drawable.triangle_position;

        if(mStaticTriangleNagativeDrawable==0)
            mStaticTriangleNagativeDrawable = R.drawable.triangle_nagative;
    }//initDrawable

    private void init()
    {
        // aSDRoot is the storage root; in the branch with a caller path it is what the detected
        // external path is compared with.
        String aSDRoot = Environment.getExternalStorageDirectory() + "/" ;

        boolean aHasSetPath=false;

        // A caller path selects the second branch; both branches detect external storage and
        // differ in which internal root they compare it with and whether mInternalSDCardPath may
        // change.
        if(mFEPref.mPath == null  || mFEPref.mPath.equals("")){
            aHasSetPath=false;
        }else{
            aHasSetPath=true;
        }
        Log.d("20161107alexLog", "FileExplorerMainActivity aHasSetPath: "+aHasSetPath );
        if(!aHasSetPath )
        {

            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.d("20161107alexLog", "FileExplorerMainActivity mExternalSDCardPath: "+mExternalSDCardPath );

            String[] aExsplit = mExternalSDCardPath .split("/");
            String[] aInsplit = mInternalSDCardPath .split("/");
            boolean aCheckPath = false;

            for(int i=0;i<aExsplit.length;i++){
                Log.d("20161107alexLog", "FileExplorerMainActivity aExsplit["+i+"]: "+aExsplit[i] );
            }
            for(int i=0;i<aInsplit.length;i++){
                Log.d("20161107alexLog", "FileExplorerMainActivity aInsplit["+i+"]: "+aInsplit[i] );
            }

            // When the last segments of the detected external path and the internal root are
            // equal, the first path from getInternalSDcardPath replaces the internal root and the
            // comparison repeats below; "/storage/emulated/0/" against "/storage/emulated/0/"
            // compares "0" with "0".
            if( aExsplit.length != 0 && aInsplit.length != 0 ){
                if( aExsplit[aExsplit.length-1].equals( aInsplit[aInsplit.length-1]) ){
                    String[] aPaths = FEStorageOptions.getInternalSDcardPath(this);
                    if(aPaths != null  && aPaths.length >= 1){
                        aCheckPath = true;
                        mInternalSDCardPath = aPaths[0];
                    }
                }
            }

            Log.d("20161107alexLog", "FileExplorerMainActivity aCheckPath: "+aCheckPath );
            Log.d("20161107alexLog", "FileExplorerMainActivity mExternalSDCardPath: "+mExternalSDCardPath );
            Log.d("20161107alexLog", "FileExplorerMainActivity mInternalSDCardPath: "+mInternalSDCardPath );
            // If the names still match, the external root points at a nonexistent path so the
            // external bar is hidden; if they now differ, mExternalMainPathFile stays null and the
            // bar is hidden as well. Without the first match the detected path is used.
            if(aCheckPath){
                String[] aSplitA = mExternalSDCardPath.split("/");
                String[] aSplitB = mInternalSDCardPath.split("/");

                if(aSplitA[aSplitA.length-1].equals(aSplitB[aSplitB.length-1])){
                    mExternalMainPathFile  = new File(mExternalSDCardPath+"NoPath");//nonexistent path, hides the external bar
                }
            }else{
                mExternalMainPathFile  = new File(mExternalSDCardPath);
            }

            // A missing external root hides the whole external bar, so the external list cannot be
            // opened.
            if(mExternalMainPathFile  == null || !mExternalMainPathFile.exists() )
            {//無任何路徑檔案
                LinearLayout aExterBar = (LinearLayout)findViewById(R.id.linearLayout_external_bar);
                aExterBar.setVisibility(View.GONE);
            }
        }
        else//set Path
        {

            // Same detection, but the caller's internal path is kept and only the local copy of
            // the storage root can be swapped.
            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.d("20161107alexLog", "FileExplorerMainActivity 有指定路徑 mExternalSDCardPath: "+mExternalSDCardPath );
            String[] aExsplit = mExternalSDCardPath .split("/");
            String[] aInsplit = aSDRoot .split("/");
            boolean aCheckPath = false;

            if( aExsplit.length != 0 && aInsplit.length != 0 ){

                if( aExsplit[aExsplit.length-1].equals( aInsplit[aInsplit.length-1]) ){
                    String[] aPaths = FEStorageOptions.getInternalSDcardPath(this);
                    if(aPaths != null  && aPaths.length >= 1){
                        aCheckPath = true;
                        aSDRoot = aPaths[0];

                    }
                }
            }

            Log.d("20161107alexLog", "FileExplorerMainActivity 有指定路徑 aCheckPath: "+aCheckPath );
            if(aCheckPath){

                String[] aSplitA = mExternalSDCardPath.split("/");
                String[] aSplitB = aSDRoot.split("/");

                if(aSplitA[aSplitA.length-1].equals(aSplitB[aSplitB.length-1])){
                    mExternalMainPathFile  = new File(mExternalSDCardPath+"NoPath");//nonexistent path, hides the external bar
                }
            }else{
                mExternalMainPathFile  = new File(mExternalSDCardPath);
            }

            if(mExternalMainPathFile  == null || !mExternalMainPathFile.exists() )
            {
                LinearLayout aExterBar = (LinearLayout)findViewById(R.id.linearLayout_external_bar);
                aExterBar.setVisibility(View.GONE);
            }
        }//set Path

        Log.d("20161107alexLog", "FileExplorerMainActivity mMode: "+mMode);
        // In folder mode the external list starts inside DCIM when the external root has one, and
        // its folder stack is filled from the full path, so going up can leave DCIM.
        if(mMode == 0 && mExternalMainPathFile != null && mExternalMainPathFile.exists()){
            File aCheckExternalDCIM = new File(mExternalSDCardPath+"DCIM");
            Log.d("20161107alexLog", "FileExplorerMainActivity aCheckExternalDCIM.getAbsolutePath(): "+aCheckExternalDCIM.getAbsolutePath() );
            if(aCheckExternalDCIM.exists()){

                mDCIMExternalPath =mExternalSDCardPath+"DCIM";
                mHasExternalDCIM = true;
                mExternalSDCardPath = mDCIMExternalPath ;//setDCIM
                mExternalMainPathFile = new File(mExternalSDCardPath);
                Log.d("20150903alexloga", "b");
            }
            String[] aExSpilt =mExternalSDCardPath.split("/");
            for(int i=0; i<aExSpilt.length; i++)
            {


                if(aExSpilt[i]==null)
                {
                    continue;
                }
                if( aExSpilt[i].equals("") )
                {
                    continue;
                }
                mExternalTraversedDirectories.add(aExSpilt[i]);
            }//for
        }//if


        // Guarantees the trailing slash that the path concatenations elsewhere rely on; an empty
        // path is left unchanged.
        if( mInternalSDCardPath.length()!=0 && mInternalSDCardPath.charAt( (mInternalSDCardPath.length()-1) ) != '/')
        {
            mInternalSDCardPath += "/";
        }

        mMainPathFile = new File(mInternalSDCardPath);

        mTextViewItemCount = (TextView)findViewById(R.id.textView_item_count);
        mTextViewInternalBarPathTitle =(TextView) findViewById(R.id.textView_show_SD_bar);//title set path
        mTextViewExternalBarPathTitle =(TextView) findViewById(R.id.textView_show_ex_SD_bar);//title set path
        mTextViewExItemCount = (TextView) findViewById(R.id.textView_ex_item_count);

        // The external buttons start hidden with the unchecked icon; openInternal and
        // closeInternal decide their visibility later.
        mExCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_ex_clickAll);
        mExCheckAllBtn.setVisibility( View.INVISIBLE );
        mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);

        mExSortBtn = (ImageView) findViewById(R.id.imageView_ex_Sort);
        mExSortBtn.setImageResource(mSortIconDrawable);
        mExSortBtn.setVisibility( View.INVISIBLE );

        mExViewZoomBtn= (ImageView) findViewById(R.id.imageView_ex_view_zoom);
        mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);

        mCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_clickAll);
        mSortBtn = (ImageView) findViewById(R.id.imageView_Sort);
        mViewZoomBtn= (ImageView) findViewById(R.id.imageView_view_zoom);
        mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);

        mInternalSDListViewShowFile=(ListView) findViewById(R.id.listView_show);
        mExternalSDListViewShowFile=(ListView) findViewById(R.id.listView_ex_show);
        mLinearInternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_internalSD_listview);
        mLinearExternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_externalSD_listview);

        // The internal list is shown first; the external one is loaded on demand.
        mLinearExternalSDListView.setVisibility(View.GONE);

        mNoFile=(TextView) findViewById(R.id.textview_no_file);
        mExNoFile=(TextView) findViewById(R.id.textview_ex_no_file);

	/* fixed bar text size unless dynamic text size is on */
        if(!mDynamicTextSize)
        {
            mTextViewItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                           getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
            mTextViewExItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                             getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            mTextViewInternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			                            getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            mTextViewExternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
        }

        mCheckAllBtn.setVisibility( View.VISIBLE );
        mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);

        mSortBtn.setImageResource(mSortIconDrawable);




        // Return mode offers no check-all on either list.
        if(mChooseMode == 1)
        {
            mCheckAllBtn.setVisibility( View.INVISIBLE );
            mExCheckAllBtn.setVisibility( View.INVISIBLE );
        }//if

        // The handler has to exist before any load task posts to it and before the adapters are
        // built with it.
        setHandler();


    }//init

    protected void dialogForLimitPages(int which){//show the limit dialog before check all
        // Cases 0 and 2 apply when the other list already has selections and show the remaining
        // quota; cases 1 and 3 show the whole limit. OK checks every file anyway and sets the
        // limit flag, so Load later trims to mMaxCount; Cancel changes nothing.
        mWhich = which;
        String forLimitFile="";
        String limitFileForPre = getResources().getString(R.string.Tip_FElimit_for_import);

        switch (mWhich){
            case 0://need filter By internal
                forLimitFile = String.format(limitFileForPre,mInternalFileNumber);
                break;
            case 1://limit internal
                forLimitFile = String.format(limitFileForPre,mMaxCount);
                break;
            case 2://need filter by external
                forLimitFile = String.format(limitFileForPre,mExternalFileNumber);
                break;
            case 3://limit external
                forLimitFile = String.format(limitFileForPre,mMaxCount);
                break;
            default:
                break;
        }
        new AlertDialog.Builder(FileExplorerMainActivity.this)
                .setCancelable(true)
                .setMessage(forLimitFile)
                .setPositiveButton(R.string.Com_FEdetermine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mWhich){
                            case 0://need filter By internal
                                selectInternalDialogAll(0);
                                break;
                            case 1://limit internal
                                selectInternalDialogAll(1);
                                break;
                            case 2://need filter by external
                                selectExternalDialogAll(2);
                                break;
                            case 3://limit external
                                selectExternalDialogAll(3);
                                break;
                            default:
                                break;
                        }
                        // The count shown is capped by setFileCount.
                        int fileLength = mAllFilePath.size();
                        setFileCount(fileLength);//update select file count
                    }
                })
                .setNegativeButton(R.string.Com_FEcencal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void selectExternalDialogAll(int exAll){//only work for external
        // Checks every file of the external list even though this passes the quota;
        // mHasCheckExAllLimit makes the Load button trim the selection to mMaxCount.
        mExternalFileNumberMaxCount = mMaxCount;
        mExternalCountItem = mExternalCheckFileNumber;
        setM_External_File_PathAll();
        mHasCheckExAllLimit = true;
        mExSortBtn.setVisibility(View.INVISIBLE);
        mExternalCheckAll = true;//this is very important to judge the remaining
        mExCheckAllBtn.setImageResource(mCheckAllDrawable);

        // Case 2 clears the adapter's checks before checking them all again; case 3 checks
        // directly.
        if(exAll==2){//if need filter and is external
            mFEExternalFileAdapter.setRverseAllCheckList();//filter set false;
        }

        mFEExternalFileAdapter.setCheckAllCheckList();//make all show true;
        // The label shows the folder path in mode 0 and the number of files found in mode 1.
        if(mMode==0) {
            mTextViewExItemCount.setText(mExternalSDCardPath);
        }else{
            mTextViewExItemCount.setText(String.valueOf(mExternalCheckFileNumber));//total select file count
        }
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    private void selectInternalDialogAll(int inAll){//only work for internal
        // Internal twin of selectExternalDialogAll, with case 0 clearing the adapter first.
        mHasCheckAllLimit = true;
        mInternalCheckAll = true;//this is very important to judge the remaining
        mInternalFileNumberMaxCount = mMaxCount;
        mCountItem = mInternalCheckFileNumber;
        mSortBtn.setVisibility(View.INVISIBLE);
        mCheckAllBtn.setImageResource(mCheckAllDrawable);

        setM_Internal_File_PathAll();//set the total path

        if(inAll==0){//if need filter and is internal
            mFileAdapter.setRverseAllCheckList();//filter set false;
        }

        mFileAdapter.setCheckAllCheckList();//make all show true;

        if(mMode==0) {
            mTextViewItemCount.setText(mInternalSDCardPath);
        }else{
            mTextViewItemCount.setText(String.valueOf(mInternalCheckFileNumber));//total select file count
        }
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    private void hasFile(File mainFilePath){//marks whether any matching file exists below the path
        // Recursive probe for any matching file: it returns early once a hit is recorded, skips a
        // missing folder or one whose name starts with ".", and treats an unreadable folder as
        // empty.
        if(mHasFile){//a matching file was already found
            return;
        }
        File allFileNumber = mainFilePath;

        if( mHasTakeFile ){
            return;
        }

        if(!(allFileNumber.exists() && !(allFileNumber.getName().startsWith(".")) && !allFileNumber.getPath().isEmpty())){
            return;
        }
        final File[] allFileList = allFileNumber.listFiles();

        if(allFileList==null){
            return;
        }
        for (File file :allFileList) {
            if(file.isDirectory() ){
                hasFile(file);
            }else{
                if(judgeFileV2(file.getName())) {
                    mHasTakeFile = true;
                    mHasFile = true;
                }
            }
        }
    }

    public void searchInternalAllFile(File mainFilePath,final int inOrEx){//search all file
        // Collects every matching file below mainFilePath into the flat temp list of side inOrEx
        // (0 internal, 1 external) and raises that side's file counter; folders are not listed
        // themselves, and folders named with a leading "." are skipped with their contents. Runs
        // inside doInBackground.
        File allFileNumber = mainFilePath;

        if(!(allFileNumber.exists() && !(allFileNumber.getName().startsWith(".")) && !allFileNumber.getPath().isEmpty())){
            return;
        }
        final File[] allFileList = allFileNumber.listFiles();
        if(allFileList==null){
            return;
        }
        for (File file :allFileList) {
            if(file.isDirectory() ){
                searchInternalAllFile(file,inOrEx);
            }else{
                try{
                    if(judgeFileV2(file.getName())) {
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                        // The type follows the configured extension rather than each file, since
                        // judgeFileV2 already restricted the files to that extension.
                        if(isJpgExtension()) {
                            if (inOrEx == 0) {
                                mInternalCheckFileNumber++;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(),"image",false));
                            } else if (inOrEx == 1) {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(),"image",false));
                            }
                        }else{
                            if (inOrEx == 0) {
                                mInternalCheckFileNumber++;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(), "file",false)
                                );
                            } else if (inOrEx == 1) {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(), "file",false)
                                );
                            }
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(FileExplorerMainActivity.this, getResources().getString(R.string.Data_FEcanExternalSDEmpty), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setFileListLengthForCheckAll(int ExOrIn){//set file
        // Recomputes the check-all and sort button visibility for one list (0 internal, 1
        // external) from hasFile, the folder's matching-file count and the selection count, and
        // sets the progress step for that list's next load.
        if(ExOrIn==0) {
            if(mMainPathFile.exists()) {//check file has exist or not.
                hasFile(mMainPathFile);
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        mSelectFile = new File(dir, name);
                        return (mSelectFile.isFile() || mSelectFile.isDirectory()) && !mSelectFile.isHidden();
                    }
                };
                // Only direct children are listed; an unreadable folder yields null.
                String[] fileList = mMainPathFile.list(filter);

                if (fileList == null) {
                    Log.d("FileExplorerLog","fileList==null");
                    fileList  = new String[1];
                    fileList[0] = "123.cpp";//placeholder entry when listing fails
                } else {
                    Log.d("FileExplorerLog","fileList!=null");
                }

                ArrayList<String> listAll = new ArrayList<>();//all files

                // Counts only while the size is 0; folder changes reset it, so repeated calls for
                // the same folder do not count again.
                if (mFileListSize == 0) {//first into the application
                    for(String aFileList:fileList){
                        File file = new File(mMainPathFile,aFileList);
                        if(file.isDirectory()) {
                            listAll.add(aFileList);
                        }else{
                            if(judgeFileV2(aFileList)){
                                listAll.add(aFileList);
                                mFileListSize++;
                            }
                        }
                    }
                }

                // Without a limit the check-all button shows whenever there is something to check:
                // any match below the folder for DCIM and mode 1, direct matches for other
                // folders.
                if (!mHasSetMaxCount) {//no need CountPage
                    if(mChooseMode==0) {
                        if (mMode == 1) {
                            if(!mHasTakeFile) {
                                mCheckAllBtn.setVisibility(View.INVISIBLE);
                            }else{
                                mCheckAllBtn.setVisibility(View.VISIBLE);
                            }
                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                                if(!mHasTakeFile) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(mFileListSize == 0){
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    if (mChooseMode==0) {
                        // inAll is the number of internal selections; when it equals the number of
                        // files found the list is fully checked, and the button stays visible so
                        // it can clear them.
                        int inAll = search_Internal_And_External_All_File(0,1);
                        if (mMode == 1) {
                            if (mHasTakeFile && !mInternalCheckAll) {
                                if (mInternalCheckFileNumber == 0) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(inAll==mInternalCheckFileNumber && mFileListSize!=0){
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mSortBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                                if (mHasTakeFile && !mInternalCheckAll) {
                                    if ((mInternalCheckFileNumber) == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(inAll==mInternalCheckFileNumber && 0!=inAll){
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mSortBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                if (mFileListSize != 0 && !mInternalCheckAll) {
                                    if (mInternalCheckFileNumber == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                }else if(inAll==mInternalCheckFileNumber && mFileListSize!=0){
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                                else{
                                    if(mFileListSize == 0){
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mSortBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: 250 entries give a step of 2, and fewer than 100 give 0.
                mForSetProgress = listAll.size() / 100;
            }
        }else if(ExOrIn==1) {//external file
            // External twin; inAll counts the external markers, and when listing fails the size
            // stays 0 instead of using a placeholder name.
            if(mExternalMainPathFile!=null  && mExternalMainPathFile.exists()) {
                hasFile(mExternalMainPathFile);
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        mExternalSelectFile = new File(dir, name);
                        return (mExternalSelectFile.isFile() || mExternalSelectFile.isDirectory()) && !mExternalSelectFile.isHidden();
                    }
                };

                String[] fileList = mExternalMainPathFile.list(filter);
                ArrayList<String> listAll = new ArrayList<>();//all files

                if (mExternalFileListSize == 0 && fileList != null) {//first into the application
                    for (String aFileList : fileList) {
                        File file = new File(mExternalMainPathFile, aFileList);
                        if(file.isDirectory()) {
                            listAll.add(aFileList);
                        }else{
                            if(judgeFileV2(aFileList)){
                                listAll.add(aFileList);
                                mExternalFileListSize++;
                            }
                        }
                    }
                }

                if (mHasSetMaxCount) {
                    if (mChooseMode==0) {
                        int inAll = search_Internal_And_External_All_File(1,1);
                        if (mMode == 1) {
                            if (mHasTakeFile && !mExternalCheckAll) {
                                if (inAll == mExternalCheckFileNumber) {
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(inAll==mExternalCheckFileNumber && mExternalFileListSize!=0){
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (mMode == 0) {
                            if (mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
                                if (mHasTakeFile && !mExternalCheckAll) {
                                    if (inAll == mExternalCheckFileNumber) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(inAll==mExternalCheckFileNumber && 0!=inAll){
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }
                                }

                            } else {
                                if (mExternalFileListSize != 0 && !mExternalCheckAll) {
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }else if(inAll==mExternalCheckFileNumber && mExternalFileListSize!=0){
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                } else {
                                    if(mExternalFileListSize == 0){
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);//now no file
                                    }
                                }
                            }
                        }
                    }
                }else{//need no limit
                    if(mChooseMode == 0) {
                        if (mMode == 1) {
                            if(!mHasTakeFile) {
                                mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                mExSortBtn.setVisibility(View.INVISIBLE);
                            }else{
                                mExCheckAllBtn.setVisibility(View.VISIBLE);
                            }
                        } else if (mMode == 0) {
                            if (mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
                                if(!mHasTakeFile) {
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mExSortBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(mExternalFileListSize == 0){
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mExSortBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                mExternalForSetProgress = listAll.size() / 100;
            }
        }
        // Both probe flags are cleared so the next call starts a fresh search.
        mHasTakeFile = false;
        mHasFile = false;
    }

    public void loadDialog(int which) {
        // Builds the list adapter read by onCreateDialog: which 0 fills mAdapter for dialog 1000
        // and 1 fills mExternalAdapter for 1001, so it has to run before the matching showDialog
        // call.
        mDialogItemForSort[0] = new dialogItem(getResources().getString(R.string.Com_FEfilename));
        mDialogItemForSort[1] = new dialogItem(getResources().getString(R.string.Com_FEfiledate));

        switch (which){
            case 0:
                mAdapter = new ArrayAdapter<dialogItem>(this, android.R.layout.select_dialog_item, android.R.id.text1, mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                       return super.getView(position, convertView, parent);
                    }
                };
                break;
            case 1:
                mExternalAdapter = new ArrayAdapter<dialogItem>(this, android.R.layout.select_dialog_item, android.R.id.text1, mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return super.getView(position, convertView, parent);
                    }
                };
                break;
            default:
                break;
        }
    }

	public class FileNameSort implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	// String.compareTo is case-sensitive, so upper-case names come first: "Zoo" sorts
        	// before "apple".
        	if (item.fileName.compareTo(anotherOne.fileName) < 0) {
        		return -1;
        	} else if (item.fileName.compareTo(anotherOne.fileName) > 0){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    }  
  
    public class FileNameSortDesc implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	// Reverse of FileNameSort.
        	if (item.fileName.compareTo(anotherOne.fileName) > 0) {
        		return -1;
        	} else if (item.fileName.compareTo(anotherOne.fileName) < 0){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    } 
    
    public class FileDateSort implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	long x = "".equals(item.dataTime)? 0:item.dataTime;
        	long y = "".equals(anotherOne.dataTime)? 0:anotherOne.dataTime;
        	// Oldest first by modification time in milliseconds.
        	if (x > y) {
        		return 1;
        	} else if (x < y){
        		return -1;
        	} else {
        		return 0;
        	}
        }
    } 
    
    public class FileDateSortDesc implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	long x = "".equals(item.dataTime)? 0:item.dataTime;
        	long y = "".equals(anotherOne.dataTime)? 0:anotherOne.dataTime;
        	// Newest first; the load tasks use this order for their initial display.
        	if (x > y) {
        		return -1;
        	} else if (x < y){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    } 

	public void showSortDialog(final int which) {
        // Any earlier sort dialog is dismissed before a new one is built; which picks the list to
        // sort, 0 internal and 1 external.
        if (null != mShowSortDialog) {
            try{
                if(null != mShowSortDialog){
                	mShowSortDialog.dismiss();
                }
            } catch (Exception e) {}
        }
		mShowSortDialog = new Dialog(this,R.style.LodingDialog);
		mShowSortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowSortDialog.setContentView(R.layout.fileexplorer_sort_doc_dialog);
		mShowSortDialog.show();
		mShowSortDialog.setCancelable(true);
		LinearLayout linearLayoutOutSide = (LinearLayout) mShowSortDialog.findViewById(R.id.linearLayout_outside);
		LinearLayout linearLayoutfileName = (LinearLayout) mShowSortDialog.findViewById(R.id.linearLayout_filename);
		LinearLayout linearLayoutfileDate = (LinearLayout) mShowSortDialog.findViewById(R.id.linearLayout_filedate);
		mFilednameTV = (TextView) mShowSortDialog.findViewById(R.id.textView_filename);
		mFiledateTV = (TextView) mShowSortDialog.findViewById(R.id.textView_filedate);
		
		// The touch listeners only recolour a label while it is pressed and return false, so the
		// click listeners below still receive the tap.
		linearLayoutfileName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
					break;

				case MotionEvent.ACTION_UP:
					mFilednameTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		linearLayoutfileDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font_selector));
					break;

				case MotionEvent.ACTION_UP:
					mFiledateTV.setTextColor(getResources().getColor(R.color.fileexplorer_drawer_text_font));
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		// Tapping the outer area closes the dialog without sorting.
		linearLayoutOutSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowSortDialog.dismiss();
			}
		});

		linearLayoutfileName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the direction: the first name sort is ascending, the next
				// descending. Folders and files are sorted apart and rejoined folders first, then
				// resetBitmap runs before notifyDataSetChanged.
				switch (which) {
				case 0:
					if (!mIsNameDesc) {
						FileNameSort fns = new FileNameSort();
						ArrayList<fileItem> firstDir = splitContentDirAndFileInternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileInternal(1);
						Collections.sort(firstDir,fns);
						Collections.sort(lastFile,fns);
						resetInternalFileList(firstDir, lastFile);		
						mIsNameDesc = true;
					} else {
						FileNameSortDesc fnsd = new FileNameSortDesc();
						ArrayList<fileItem> firstDir = splitContentDirAndFileInternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileInternal(1);
						Collections.sort(firstDir,fnsd);
						Collections.sort(lastFile,fnsd);
						resetInternalFileList(firstDir, lastFile);
						mIsNameDesc = false;
					}
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
					break;
	
				case 1:
					if (!mIsExNameDesc) {
						FileNameSort fns = new FileNameSort();
						ArrayList<fileItem> firstDir = splitContentDirAndFileExternal(0);
				    	ArrayList<fileItem> lastFile = splitContentDirAndFileExternal(1);
				    	Collections.sort(firstDir,fns);
				    	Collections.sort(lastFile,fns);
				    	resetExternalFileList(firstDir, lastFile);
						mIsExNameDesc = true;
					} else {
						FileNameSortDesc fnsd = new FileNameSortDesc();
						ArrayList<fileItem> firstDir = splitContentDirAndFileExternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileExternal(1);
						Collections.sort(firstDir,fnsd);
						Collections.sort(lastFile,fnsd);
						resetExternalFileList(firstDir, lastFile);
						mIsExNameDesc = false;
					}
					mFEExternalFileAdapter.resetBitmap();
					mFEExternalFileAdapter.notifyDataSetChanged();
					break;
				}

				mShowSortDialog.dismiss();
			}
		});

		linearLayoutfileDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle for dates, using mIsDateDesc or mIsExDateDesc.
				switch (which) {
				case 0:
					if (!mIsDateDesc) {
						FileDateSort fds = new FileDateSort();
						ArrayList<fileItem> firstDir = splitContentDirAndFileInternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileInternal(1);
						Collections.sort(firstDir,fds);
						Collections.sort(lastFile,fds);
						resetInternalFileList(firstDir, lastFile);
						mIsDateDesc = true;
					} else {
						FileDateSortDesc fidsd = new FileDateSortDesc();
						ArrayList<fileItem> firstDir = splitContentDirAndFileInternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileInternal(1);
						Collections.sort(firstDir,fidsd);
						Collections.sort(lastFile,fidsd);
						resetInternalFileList(firstDir, lastFile);
						mIsDateDesc = false;
					}
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
					break;

				case 1:
					if (!mIsExDateDesc) {
						FileDateSort fds = new FileDateSort();
						ArrayList<fileItem> firstDir = splitContentDirAndFileExternal(0);
				    	ArrayList<fileItem> lastFile = splitContentDirAndFileExternal(1);
				    	Collections.sort(firstDir,fds);
				    	Collections.sort(lastFile,fds);
				    	resetExternalFileList(firstDir, lastFile);
						mIsExDateDesc = true;
					} else {
						FileDateSortDesc fidsd = new FileDateSortDesc();
						ArrayList<fileItem> firstDir = splitContentDirAndFileExternal(0);
						ArrayList<fileItem> lastFile = splitContentDirAndFileExternal(1);
						Collections.sort(firstDir,fidsd);
						Collections.sort(lastFile,fidsd);
						resetExternalFileList(firstDir, lastFile);
						mIsExDateDesc = false;
					}
					mFEExternalFileAdapter.resetBitmap();
					mFEExternalFileAdapter.notifyDataSetChanged();
					break;
				}

				mShowSortDialog.dismiss();
			}
		});
	}

	// A directory is accessible when it exists and its visible entries can be listed.
	private boolean checkHasPermissionToDir(String path) {
		// File.list returns null when the folder cannot be read, which makes the result false even
		// though the folder exists.
		File file = new File(path);
		boolean result;
		if (file.exists() && file.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						File file = new File(dir, name);
						if ((file.isFile() || file.isDirectory()) && !file.isHidden()) {
							return true;
						}
						return false;
					}
			   }) != null) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void internalClickDir(int aPosition, int aIsCheckAll) {
		// Opens the tapped folder of the internal list. aIsCheckAll 0 (multi-select) first drops
		// this list's selections and count, since their keys are row positions in the folder being
		// left; 1 (return mode) has none to drop.
		final String internalDirectory = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
		if (checkHasPermissionToDir(internalDirectory)) {
			if (0 == aIsCheckAll) {
				mCountItem = 0;
			}
			// The list stays disabled until the load task posts check_internal_dir.
			mInternalSDListViewShowFile.setEnabled(false);
			mTextViewItemCount.setText(mInternalSDCardPath);
			if (0 == aIsCheckAll) {
			    setM_Internal_File_PathReverseAll();
			}
			mSortBtn.setVisibility(View.VISIBLE);
			if (0 == aIsCheckAll) {
			    ExternalNotifyDataSetChanged();
			}
			Log.d("20150825devLoga","d internalClickDir: "+mInternalSDCardPath + " mFileItemsArrayList.get(aPosition).fileName: "+mFileItemsArrayList.get(aPosition).fileName);
			File select = new File(mInternalSDCardPath, mFileItemsArrayList.get(aPosition).fileName);
			if (select.isDirectory()) { // directory
				Log.d("20150825devLoga","select.isDirectory()");
				mFileListSize = 0; 
				mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
	            // Example: path "/storage/emulated/0/" and folder "DCIM" push "DCIM", set
	            // mMainPathFile to "/storage/emulated/0/DCIM" and the path to
	            // "/storage/emulated/0/DCIM/"; if that file path equals mDCIMInternalPath, the
	            // load searches it recursively.
	            mTraversedDirectories.add(mFileItemsArrayList.get(aPosition).fileName);
	            mMainPathFile = new File(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName);
	            mInternalSDCardPath = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
	            // Cleared here because the load task only appends.
	            mFileItemsArrayList.clear();
	            new ReadDataAsyncTask().execute();
			}
		} else {
			Toast.makeText(FileExplorerMainActivity.this, FileExplorerMainActivity.this.getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
		}
	}

	private void externalClickDir(int aPosition, int aIsCheckAll) {
		// External twin of internalClickDir.
		final String externalDirectory = mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName + "/";
		if (checkHasPermissionToDir(externalDirectory)) {
			if (0 == aIsCheckAll) {
				mExternalCountItem = 0;
			}
			mExternalSDListViewShowFile.setEnabled(false);
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mExSortBtn.setVisibility(View.VISIBLE);
			if (0 == aIsCheckAll) {
			    setM_External_File_PathReverseAll();
				InternalNotifyDataSetChanged();		
			}
			File select = new File(mExternalSDCardPath,mExternalFileItemsArrayList.get(aPosition).fileName);
			if (select.isDirectory()) { // directory
				mExternalFileListSize = 0;
	            mExternalTraversedDirectories.add(mExternalFileItemsArrayList.get(aPosition).fileName);
	            mExternalMainPathFile = new File(mExternalSDCardPath+mExternalFileItemsArrayList.get(aPosition).fileName);
	            mExternalSDCardPath = mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName + "/";
	            mExternalFileItemsArrayList.clear();
	            new ExternalReadDataAsyncTask().execute();
			}
		} else {
			Toast.makeText(FileExplorerMainActivity.this, FileExplorerMainActivity.this.getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
		}
	}

	private void internalClickStatus(int aIsCheckAll, int aPosition) {
		// Sets the check-all icon and flag from whether every file found is checked; with 5 files,
		// the fifth check turns it on. With aIsCheckAll 1 it also sets the label and toggles the
		// row's checkbox.
		if (mCountItem == mInternalCheckFileNumber) {
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
			if (1 == aIsCheckAll) {
				mTextViewItemCount.setText(getString(R.string.Menu_FEselect_all));
			}
		} else {
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			mInternalCheckAll = false;
			if (1 == aIsCheckAll) {
				mTextViewItemCount.setText(mInternalSDCardPath);
			}
		}
		if (1 == aIsCheckAll) {
			mFileAdapter.setClickCheckBox(aPosition);
		}
	}

	private void internalClickStatus2(int aIsCheckAll, int aPosition) {
		// Flat-mode version: with aIsCheckAll nonzero it toggles the checkbox, then refreshes both
		// lists and shows the number of internal selections, or nothing when there are none, so
		// the label written in the branches is replaced by that count.
		if (mCountItem == mInternalCheckFileNumber) {
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
		} else {
			mInternalCheckAll = false;
			mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if (0 == aIsCheckAll) {
			    mTextViewItemCount.setText(getString(R.string.Com_FEall_file));
			}
		}
		if (0 != aIsCheckAll) {
		    mFileAdapter.setClickCheckBox(aPosition);	
		}		
		InternalNotifyDataSetChanged();	
		ExternalNotifyDataSetChanged();
		int returnTotal = showCheckItemNumber(0);
		if (returnTotal == 0) {
			mTextViewItemCount.setText("");
		} else {
			mTextViewItemCount.setText(String.valueOf(returnTotal));
		}
	}

	private void externalClickStatus2(int aIsCheckAll, int aPosition) {
		// External twin of internalClickStatus2.
		if (mExternalCountItem == mExternalCheckFileNumber) {
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if (0 == aIsCheckAll) {
			    mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
			}
		} else {
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if (0 == aIsCheckAll) {
			    mTextViewExItemCount.setText(getString(R.string.Com_FEall_file));
			}
		}
		if (0 != aIsCheckAll) {
		    mFEExternalFileAdapter.setClickCheckBox(aPosition);
		}		
		InternalNotifyDataSetChanged();	
		ExternalNotifyDataSetChanged();
		int returnTotal = showCheckItemNumber(1);
		if (returnTotal == 0) {
			mTextViewExItemCount.setText("");
		} else {
			mTextViewExItemCount.setText(String.valueOf(returnTotal));
		}
	}

	private void externalClickStatus(int aIsCheckAll, int aPosition) {
		// Here aIsCheckAll 0 is the case that sets the label and toggles the checkbox, the reverse
		// of internalClickStatus.
		if (mExternalCountItem == mExternalCheckFileNumber) {
			mExCheckAllBtn.setImageResource(mCheckAllDrawable);
			mExternalCheckAll = true;
			if (0 == aIsCheckAll) {
				mTextViewExItemCount.setText(getString(R.string.Menu_FEselect_all));
			}
		} else {
			mExternalCheckAll = false;
			mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
			if (0 == aIsCheckAll) {
				mTextViewExItemCount.setText(mExternalSDCardPath);
			}
		}
		if (0 == aIsCheckAll) {
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
		}
	}

	private void setTitles(int aWhich) {
		// The title offers import when the chosen list's stack is empty and going back once it
		// holds a folder; aWhich picks whose stack is read.
		switch (aWhich) {
		case 0:
			if (mTraversedDirectories.isEmpty()) {
				mTitleTV.setText(getString(R.string.Menu_FEImport));
			} else {
				mTitleTV.setText(getString(R.string.Com_FEgoto_last));
			}
			break;

		case 1:
			if (mExternalTraversedDirectories.isEmpty()) {
				mTitleTV.setText(getString(R.string.Menu_FEImport));
			} else {
				mTitleTV.setText(getString(R.string.Com_FEgoto_last));
			}
			break;
		}
	}

	private void internalLastDir() {
		mCountItem = 0;
	    mFileListSize = 0;
	    // Callers check that the stack is not empty. The popped name is cut at its last
	    // occurrence: "/storage/emulated/0/DCIM/" with "DCIM" becomes "/storage/emulated/0/".
	    String dir = mTraversedDirectories.remove(mTraversedDirectories.size() - 1);
	    setTitles(0);
        mMainPathFile = new File(mMainPathFile.toString().substring(0, mMainPathFile.toString().lastIndexOf(dir)));
	    mInternalSDCardPath = mInternalSDCardPath.substring(0, mInternalSDCardPath.lastIndexOf(dir));
	    // smoothScrollBy(0, 0) stops any running fling before the rows are replaced.
	    mInternalSDListViewShowFile.smoothScrollBy(0, 0);
	    // Cleared because the load task only appends.
	    mFileItemsArrayList.clear();
	    new ReadDataAsyncTask().execute();
	}

	private void externalLastDir() {
		mExternalFileListSize = 0;
		mExternalCountItem = 0;
		String dir = mExternalTraversedDirectories.remove(mExternalTraversedDirectories.size() - 1);
		setTitles(1);
		// External twin; the null check covers a root that init never assigned.
		if (null != mExternalMainPathFile) {
			mExternalMainPathFile = new File(mExternalMainPathFile.toString().substring(0,mExternalMainPathFile.toString().lastIndexOf(dir)));
		}
		mExternalSDCardPath = mExternalSDCardPath.substring(0, mExternalSDCardPath.lastIndexOf(dir));
		mExternalSDListViewShowFile.smoothScrollBy(0, 0);
		mExternalFileItemsArrayList.clear();
		new ExternalReadDataAsyncTask().execute();
	}

	private void externalCheckAllStatus(String aSDCard, int aIsCheckAll) {
		// Checks every file of the external list: the count becomes the number found, the adapter
		// marks all rows (its search variant in mode 1), and the selection keys with marker 1 are
		// rebuilt.
		mExternalCheckAll = true;
		mExternalCountItem = mExternalCheckFileNumber;
		mTextViewExItemCount.setText(aSDCard);
		mExSortBtn.setVisibility(View.INVISIBLE);
		if (1 == aIsCheckAll) {
			mFEExternalFileAdapter.setSearchCheckAllCheckList();
		} else {
			mFEExternalFileAdapter.setCheckAllCheckList();
		}		
		mExCheckAllBtn.setImageResource(mCheckAllDrawable);
		setM_External_File_PathAll();
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
	}

	private void externalReverseCheckAllStatus(String aSDCard) {
		// Clears the external list's checks and selection entries; entries from the internal list
		// stay.
		mExternalCountItem = 0;
		mExSortBtn.setVisibility(View.VISIBLE);
		mTextViewExItemCount.setText(aSDCard);
		mFEExternalFileAdapter.setRverseAllCheckList();
		setM_External_File_PathReverseAll();
		mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		mExternalCheckAll = false;
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
	}

	private void internalCheckAllStatus(String aSDCard, int aIsCheckAll) {
		// aIsCheckAll 1 selects the adapter's search variant, the one used in mode 1.
		mCountItem = mInternalCheckFileNumber;
		mInternalCheckAll = true;
		mTextViewItemCount.setText(aSDCard);
		mSortBtn.setVisibility(View.INVISIBLE);
		if (1 != aIsCheckAll) {
			mFileAdapter.setCheckAllCheckList();
		} else {
			mFileAdapter.setSearchCheckAllCheckList();
		}		
		mCheckAllBtn.setImageResource(mCheckAllDrawable);
		setM_Internal_File_PathAll();
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
	}

	private void internalReverseCheckAllStatus(String aSDCard, int aIsCheckAll) {
		// aIsCheckAll 0 also drops the internal limit flag.
		if (0 == aIsCheckAll) {
			mHasCheckAllLimit = false;
		}
		mInternalCheckAll = false;
		mCountItem = 0;
		mSortBtn.setVisibility(View.VISIBLE);
		mTextViewItemCount.setText(aSDCard);
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		mFileAdapter.setRverseAllCheckList();
		setM_Internal_File_PathReverseAll();
		InternalNotifyDataSetChanged();
		ExternalNotifyDataSetChanged();
	}

	// kind 0 returns the directories, kind 1 returns the images and files
	private ArrayList<fileItem> splitContentDirAndFileInternal(final int kind) {
		// Keeps list order and the same fileItem objects, so a checkbox state moves with its row
		// when the list is sorted.
		ArrayList<fileItem> list = new ArrayList<fileItem>();
		for (int index = 0; index < mFileItemsArrayList.size(); index++) {
			switch (kind) {
			case 0:
				if (mFileItemsArrayList.get(index).type.equals("dir")) {
					list.add(mFileItemsArrayList.get(index));
				}
				break;
			case 1:
				if (mFileItemsArrayList.get(index).type.equals("image")
						|| mFileItemsArrayList.get(index).type.equals("file")) {
					list.add(mFileItemsArrayList.get(index));
				}
				break;
			default:
				break;
			}
		}
		return list;
	}

	// kind 0 returns the directories, kind 1 returns the images and files
	private ArrayList<fileItem> splitContentDirAndFileExternal(final int kind) {
		ArrayList<fileItem> list = new ArrayList<fileItem>();
		for (int index = 0; index < mExternalFileItemsArrayList.size(); index++) {
			switch (kind) {
			case 0:
				if (mExternalFileItemsArrayList.get(index).type.equals("dir")) {
					list.add(mExternalFileItemsArrayList.get(index));
				}
				break;
			case 1:
				if (mExternalFileItemsArrayList.get(index).type.equals("image")
						|| mExternalFileItemsArrayList.get(index).type.equals("file")) {
					list.add(mExternalFileItemsArrayList.get(index));
				}
				break;
			default:
				break;
			}
		}
		return list;
	}

	// directories first, then files
	private void resetInternalFileList(final ArrayList<fileItem> dirList, final ArrayList<fileItem> fileList) {
		// The shown list is refilled in place rather than replaced, because the adapter holds this
		// same list object.
		mFileItemsArrayList.clear();
		if (dirList != null && dirList.size() > 0) {
			for (int index = 0; index < dirList.size(); index++) {
				mFileItemsArrayList.add(dirList.get(index));
			}
		}
		if (fileList != null && fileList.size() > 0) {
			for (int index = 0; index < fileList.size(); index++) {
				mFileItemsArrayList.add(fileList.get(index));
			}
		}
	}

	// directories first, then files
	private void resetExternalFileList(final ArrayList<fileItem> dirList, final ArrayList<fileItem> fileList) {
		mExternalFileItemsArrayList.clear();
		if (dirList != null && dirList.size() > 0) {
			for (int index = 0; index < dirList.size(); index++) {
				mExternalFileItemsArrayList.add(dirList.get(index));
			}
		}
		if (fileList != null && fileList.size() > 0) {
			for (int index = 0; index < fileList.size(); index++) {
				mExternalFileItemsArrayList.add(fileList.get(index));
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialogs for the AlertDialog sort variant: id 1000 sorts the internal list and 1001 the
		// external one; item 0 sorts by name and 1 by date, each toggling direction like
		// showSortDialog.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mDialogItemForSort == null) {
			dialog = builder.create();
			return dialog;
		}

		switch (id) {
		// sort dialog for the internal SD card list
		case 1000:
			builder.setTitle(getResources().getString(R.string.Com_FEsort));
			builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialoginterface, final int i) {

					ArrayList<fileItem> mDirList = null;
					ArrayList<fileItem> mFileList = null;

					switch (i) {
					case 0: {
						if (!mIsNameDesc) {
							FileNameSort nsSort = new FileNameSort();
							mDirList = splitContentDirAndFileInternal(0);
							mFileList = splitContentDirAndFileInternal(1);
							Collections.sort(mDirList, nsSort);
							Collections.sort(mFileList, nsSort);
							resetInternalFileList(mDirList, mFileList);
							mIsNameDesc = true;
						} else {
							FileNameSortDesc nsSort = new FileNameSortDesc();
							mDirList = splitContentDirAndFileInternal(0);
							mFileList = splitContentDirAndFileInternal(1);
							Collections.sort(mDirList, nsSort);
							Collections.sort(mFileList, nsSort);
							resetInternalFileList(mDirList, mFileList);
							mIsNameDesc = false;
						}
						break;
					}
					case 1: {
						if (!mIsDateDesc) {
							FileDateSort sort = new FileDateSort();
							mDirList = splitContentDirAndFileInternal(0);
							mFileList = splitContentDirAndFileInternal(1);
							Collections.sort(mDirList, sort);
							Collections.sort(mFileList, sort);
							resetInternalFileList(mDirList, mFileList);
							mIsDateDesc = true;
						} else {
							FileDateSortDesc sort = new FileDateSortDesc();
							mDirList = splitContentDirAndFileInternal(0);
							mFileList = splitContentDirAndFileInternal(1);
							Collections.sort(mDirList, sort);
							Collections.sort(mFileList, sort);
							resetInternalFileList(mDirList, mFileList);
							mIsDateDesc = false;
						}
						break;
					}
					}

					// Refresh after the rows have been reordered.
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
				}
			});
			dialog = builder.show();
			return dialog;
		// sort dialog for the external SD card list
		case 1001:
			builder.setTitle(getResources().getString(R.string.Com_FEsort));
			builder.setAdapter(mExternalAdapter, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialoginterface, final int i) {

					ArrayList<fileItem> mDirList = null;
					ArrayList<fileItem> mFileList = null;

					switch (i) {
					case 0: {
						if (!mIsExNameDesc) {
							FileNameSort nsSort = new FileNameSort();
							mDirList = splitContentDirAndFileExternal(0);
							mFileList = splitContentDirAndFileExternal(1);
							Collections.sort(mDirList, nsSort);
							Collections.sort(mFileList, nsSort);
							resetExternalFileList(mDirList, mFileList);
							mIsExNameDesc = true;
						} else {
							FileNameSortDesc nsSort = new FileNameSortDesc();
							mDirList = splitContentDirAndFileExternal(0);
							mFileList = splitContentDirAndFileExternal(1);
							Collections.sort(mDirList, nsSort);
							Collections.sort(mFileList, nsSort);
							resetExternalFileList(mDirList, mFileList);
							mIsExNameDesc = false;
						}
						break;
					}
					case 1: {
						if (!mIsExDateDesc) {
							FileDateSort sort = new FileDateSort();
							mDirList = splitContentDirAndFileExternal(0);
							mFileList = splitContentDirAndFileExternal(1);
							Collections.sort(mDirList, sort);
							Collections.sort(mFileList, sort);
							resetExternalFileList(mDirList, mFileList);
							mIsExDateDesc = true;
						} else {
							FileDateSortDesc sort = new FileDateSortDesc();
							mDirList = splitContentDirAndFileExternal(0);
							mFileList = splitContentDirAndFileExternal(1);
							Collections.sort(mDirList, sort);
							Collections.sort(mFileList, sort);
							resetExternalFileList(mDirList, mFileList);
							mIsExDateDesc = false;
						}
						break;
					}
					}

					mFEExternalFileAdapter.resetBitmap();
					mFEExternalFileAdapter.notifyDataSetChanged();
				}
			});
			dialog = builder.show();
			return dialog;
		default:
			break;
		}
		// Unknown ids show an empty AlertDialog.
		dialog = builder.show();
		return dialog;
	}

	private void openInternal(final int position) {
		// Shows the internal list, hides the external one, swaps the triangle icons and recomputes
		// the internal buttons; the sort button shows only while the internal list has no
		// selections, since keys hold row positions.
		mIsHiddenInternalFile = false;
		if ((mChooseMode == 0) && (mMode == 0)) {
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			Log.d("20151112joshLog", "a");
			if (position == 0) {
				if (checkClick(0)) {
					mSortBtn.setVisibility(View.INVISIBLE);
					Log.d("20151112joshLog", "b");
				} else {
					mSortBtn.setVisibility(View.VISIBLE);
					Log.d("20151112joshLog", "c");
				}

			}
		} else if ((mChooseMode == 1) && (mMode == 0)) {
			mTextViewExItemCount.setText(mExternalSDCardPath);
			mSortBtn.setVisibility(View.VISIBLE);
		} else if ((mChooseMode == 0) && (mMode == 1)) {
			mExCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(0);
			mCheckAllBtn.setVisibility(View.VISIBLE);
			if (checkClick(0)) {
				mSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112joshLog", "b");
			} else {
				mSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112joshLog", "c");
			}
		} else if ((mChooseMode == 1) && (mMode == 1)) {
			mSortBtn.setVisibility(View.VISIBLE);
		}
		mExSortBtn.setVisibility(View.INVISIBLE);
		// Open List
		mLinearInternalSDListView.setVisibility(View.VISIBLE);
		mLinearExternalSDListView.setVisibility(View.GONE);
		// Changed Triangle Direction
		mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
	}

	private void closeInternal(final int position) {
		// Shows the external list and hides the internal one, mirroring openInternal; in mode (1,
		// 1) the external sort button shows only when position is 1.
		mIsHiddenInternalFile = true;
		if ((mChooseMode == 0) && (mMode == 0)) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			setFileListLengthForCheckAll(1);
			boolean isCheck = checkClick(1);
			Log.d("20151112joshloga", "!!!");
			if (isCheck) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112joshloga", "a");
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112joshloga", "b");
			}
		} else if ((mChooseMode == 1) && (mMode == 0)) {
			mTextViewItemCount.setText(mInternalSDCardPath);
			mExSortBtn.setVisibility(View.VISIBLE);
		} else if ((mChooseMode == 0) && (mMode == 1)) {
			mCheckAllBtn.setVisibility(View.INVISIBLE);
			setFileListLengthForCheckAll(1);
			mExCheckAllBtn.setVisibility(View.VISIBLE);
			boolean isCheck = checkClick(1);
			Log.d("20151112joshloga", "!!!");
			if (isCheck) {
				mExSortBtn.setVisibility(View.INVISIBLE);
				Log.d("20151112joshloga", "a");
			} else {
				mExSortBtn.setVisibility(View.VISIBLE);
				Log.d("20151112joshloga", "b");
			}

		} else if ((mChooseMode == 1) && (mMode == 1) && (position == 1)) {
			mExSortBtn.setVisibility(View.VISIBLE);
		}
		mSortBtn.setVisibility(View.INVISIBLE);
		// Open List
		mLinearInternalSDListView.setVisibility(View.GONE);
		mLinearExternalSDListView.setVisibility(View.VISIBLE);
		// Changed Triangle Direction
		mViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
		mExViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only Back is handled here. In choose mode 1, it always leaves through emptyReturn and the
		// default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
			if (mChooseMode == 1) {
				emptyReturn();
				return super.onKeyDown(keyCode, event);
			} else if (mChooseMode == 0) {
				// With selections in the shown list, the first Back clears them and returns false
				// so the activity stays; a Back with no selections leaves with an empty result.
				// Unlike the previous button, Back never goes up a folder.
				boolean status = checkClick(0);

				if (status) {
					if ((mChooseMode == 0) && (mMode == 0)) {
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);
						setFileCount(mAllFilePath.size());
					} else if ((mChooseMode == 0) && (mMode == 1)) {
						internalReverseCheckAllStatus("", 0);
						setFileCount(mAllFilePath.size());
					}
					return false;
				} else {
					if ((mChooseMode == 0) && (mMode == 0)) {
						emptyReturn();
						return super.onKeyDown(keyCode, event);
					} else if ((mChooseMode == 0) && (mMode == 1)) {
						emptyReturn();
						return super.onKeyDown(keyCode, event);
					}
				}
			}
		} else {
			// Open External
			if (mChooseMode == 1) {
				emptyReturn();
				return super.onKeyDown(keyCode, event);
			} else if (mChooseMode == 0) {
				boolean status = checkClick(1);

				if (status) {
					if ((mChooseMode == 0) && (mMode == 0)) {
						mHasCheckExAllLimit = false;
						externalReverseCheckAllStatus(mExternalSDCardPath);
						setFileCount(mAllFilePath.size());
					} else if ((mChooseMode == 0) && (mMode == 1)) {
						externalReverseCheckAllStatus("");
						setFileCount(mAllFilePath.size());
					}
					return false;
				} else {
					if ((mChooseMode == 0) && (mMode == 0)) {
						emptyReturn();
						return super.onKeyDown(keyCode, event);
					} else if ((mChooseMode == 0) && (mMode == 1)) {
						emptyReturn();
						return super.onKeyDown(keyCode, event);
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// mChooseMode is static and is not reset here; the next instance sets it again.
		mCountItem = 0;
		mExternalCountItem = 0;
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		mAllFilePath.clear();
		mSortBtn.setVisibility(View.VISIBLE);
		super.onDestroy();
	}

	class ExternalReadDataAsyncTask extends AsyncTask<Void, Integer, String> {
		private ProgressDialog mDialog;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread: resets the file counter and temp lists, then shows a blocking
			// progress dialog; DCIM and mode 1 searches get a spinner, one-level listings a
			// horizontal bar that the progress updates drive.
			mExternalCheckFileNumber = 0;
			mDialog = new ProgressDialog(FileExplorerMainActivity.this);
			mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
			mDialog.setCancelable(false);
			mExternalFileItemsArrayListTempForDir.clear();
			mExternalFileItemsArrayListTempForFile.clear();
			if(mMode == 0){
				if (mMode == 0
						&& mExternalMainPathFile != null
							&& mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}else{
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				}
			}else if(mMode == 1){
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
			// DCIM and mode 1 go through the recursive search; other folders are listed one level
			// deep, keeping folders and matching files.
			if(mMode == 0){
				if (mMode == 0
						&& mExternalMainPathFile != null
							&& mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
					if (mExternalMainPathFile.exists()) {
						searchInternalAllFile(mExternalMainPathFile, 1);
					}
				}else if (mMode == 0 
						&& mExternalMainPathFile != null
							&& !mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {

					if (mExternalMainPathFile.exists()) {
						FilenameFilter filter = new FilenameFilter() {
							public boolean accept(File dir, String name) {
								mExternalSelectFile = new File(dir, name);
								return ((mExternalSelectFile.isFile() || mExternalSelectFile
										.isDirectory()) && !mExternalSelectFile.isHidden());
							}
						};
						String[] name = mExternalMainPathFile.list(filter);
						// An unreadable folder is treated as empty.
						if (name == null) {
							name = new String[0];
						}
						mExternalFilterFile = new ArrayList<String>();
						// index of the last file that reported progress
						int forSetProgress = 0;
						// value reported to the progress dialog
						int progressCount = 1;
						for (int a = 0; a < name.length; a++) {
							File temp = new File(mExternalMainPathFile, name[a]);
							if (temp.isDirectory()) {
								mExternalFilterFile.add(name[a]);
							} else {
								if(judgeFileV2(name[a])){
									mExternalFilterFile.add(name[a]);
								}
							}
						}
						for (int a = 0; (a < mExternalFilterFile.size()); a++) {
							File temp = new File(mExternalMainPathFile,
									mExternalFilterFile.get(a));
							if (temp.isDirectory()){
								SimpleDateFormat sdf = null;
								sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								// Row paths are the current external path plus the name; init and
								// externalClickDir keep that path ending in "/".
								mExternalFileItemsArrayListTempForDir.add(new fileItem(mExternalSDCardPath
										+ mExternalFilterFile.get(a),
										mExternalFilterFile.get(a), sdf
										.format(temp.lastModified()), null,
										temp.lastModified(),
										"dir",false));
							}
							else {
								SimpleDateFormat sdf = null;
								sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								if (isJpgExtension()) {
									mExternalCheckFileNumber++;
									
									mExternalFileItemsArrayListTempForFile.add(new fileItem(mExternalSDCardPath
													+ mExternalFilterFile.get(a),
											mExternalFilterFile.get(a), sdf.format(temp
													.lastModified()), null, temp
													.lastModified(),"image",false));

								} else {
									mExternalCheckFileNumber++;

									mExternalFileItemsArrayListTempForFile.add (new fileItem(mExternalSDCardPath + mExternalFilterFile.get(a),
													mExternalFilterFile.get(a), sdf.format(temp.lastModified()), null, 
													temp.lastModified(),"file",false));
								}
								// Progress is published for the first file and then whenever more
								// than mExternalForSetProgress rows have passed since the last
								// report, rising by one per report; a counts folder rows too.
								if(forSetProgress == 0){
									progressCount++;
									this.publishProgress(progressCount);
								}else if((a - forSetProgress) > mExternalForSetProgress){
									progressCount++;
									this.publishProgress(progressCount);
								}else{
									continue;
								}
								forSetProgress = a;
							}
						}
					}
				}
			}else if(mMode == 1){
				if (mMode == 1
						&& mExternalMainPathFile != null
							&& mExternalMainPathFile.exists()) {
					searchInternalAllFile(mExternalMainPathFile, 1);
				}
			}
			
			return "ok";
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Back on the UI thread: sort, merge into the shown list, create or refresh the
			// adapter, then re-enable the list.
			if (result.equals("ok")) {
				if(mMode == 0){
					// Button visibility is computed before the merge, from the folder on disk.
					setFileListLengthForCheckAll(1);
					// Newest first; folders are skipped for DCIM because the search adds none.
					Comparator<fileItem> comparator = new FileDateSortDesc();
					if (mExternalMainPathFile != null
							&& !mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
						Collections.sort(mExternalFileItemsArrayListTempForDir, comparator);
					}
					Collections.sort(mExternalFileItemsArrayListTempForFile, comparator);
					// Reset so the next date tap sorts oldest first.
					mIsExDateDesc = false;
					if (mExternalMainPathFile != null
							&& !mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
						for(int i = 0;i < mExternalFileItemsArrayListTempForDir.size();i++){
							mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForDir.get(i));
						}
					}
					for(int i = 0;i < mExternalFileItemsArrayListTempForFile.size();i++){
						mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForFile.get(i));
					}
					// The adapter is built once and keeps the same list object across loads.
					if (mFEExternalFileAdapter == null) {
						mFEExternalFileAdapter = new FEExternalFileAdapter(
								FileExplorerMainActivity.this,
								mExternalFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 1,
								mAdapterLayout, mDynamicTextSize);
					}

					if (!mIsExternalFirstSetAdapter) {
						mExternalSDListViewShowFile.setAdapter(mFEExternalFileAdapter);
						mIsExternalFirstSetAdapter = true;
					} else {
						mFEExternalFileAdapter.resetBitmap();
						mFEExternalFileAdapter.notifyDataSetChanged();
					}
					mTextViewExItemCount.setText(mExternalSDCardPath);
					// Posts to the handler to re-enable the list that externalClickDir disabled.
					Message mClickboxMessage = new Message();
					mClickboxMessage.what = R.id.check_external_dir;
					mShowClickBoxHandler.sendMessage(mClickboxMessage);
					setTitles(1);
				}else if(mMode == 1){
					Comparator<fileItem> comparator = new FileDateSortDesc();
					Collections.sort(mExternalFileItemsArrayListTempForFile, comparator);
					mIsExDateDesc = false;
					for(int i = 0;i < mExternalFileItemsArrayListTempForFile.size();i++){
						mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForFile.get(i));
					}
					// In mode 1 the list is loaded once, so the adapter is set when it is created.
					if (mFEExternalFileAdapter == null) {
						mFEExternalFileAdapter = new FEExternalFileAdapter(
								FileExplorerMainActivity.this,
								mExternalFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 1,
								mAdapterLayout, mDynamicTextSize);
						mExternalSDListViewShowFile.setAdapter(mFEExternalFileAdapter);
					}
				}
			}
			// An empty list shows the no-file text and hides check-all.
			if(mExternalFileItemsArrayList.size() == 0){
				mExNoFile.setVisibility(View.VISIBLE);
				mExCheckAllBtn.setVisibility(View.INVISIBLE);
			}else{
				mExNoFile.setVisibility(View.GONE);
			}
			mDialog.dismiss();
		}
	}

/*
 * Loads the folders and files of the current path (or, for the DCIM folder and
 * mode 1, searches all files below it) and shows them in the list.
 */

class ReadDataAsyncTask extends AsyncTask<Void, Integer, String>
{

	// mProgressDialog
	private ProgressDialog mDialog;

	@Override
	protected void onPreExecute()
	{

		// init
		// when this reader use again,avoid this value overlap
		mInternalCheckFileNumber = 0;

		mDialog = new ProgressDialog(FileExplorerMainActivity.this);

		// use tmp lists to divide folders and files and then merge when
		// show files
		mFileItemsArrayListTempForDir.clear();
		mFileItemsArrayListTempForFile.clear();

		// Prepare your dialog box
		mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
		mDialog.setCancelable(false);

		// the DCIM folder uses a spinner, other folders a horizontal bar
		if (mMode == 0)
		{
			if ((mMode == 0) && (mMainPathFile.getPath().equals(mDCIMInternalPath)))
			{
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			else
			{
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
		}
		else if (mMode == 1)
		{
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		// Display the Dialog
		mDialog.show();

	}


	@Override
	protected String doInBackground(Void... voids)
	{
		// Internal counterpart of the external task's background step, using mMainPathFile,
		// mForSetProgress and the internal temp lists.
		if ((mMode == 0) && (mMainPathFile.getPath().equals(mDCIMInternalPath)))
		{
			if (mMainPathFile.exists())
			{
				searchInternalAllFile(mMainPathFile, 0);
			}
		}
		else
		{
			if ((mMode == 0) && (!mMainPathFile.getPath().equals(mDCIMInternalPath)))
			{
				if (mMainPathFile.exists())
				{
					FilenameFilter ff = new FilenameFilter()
					{

						@Override
						public boolean accept(File file, String filename)
						{
							mSelectFile = new File(file, filename);
							return (mSelectFile.isFile() || mSelectFile.isDirectory()) && !mSelectFile.isHidden();
						}
					};

					String[] fileList = mMainPathFile.list(ff);
					if (fileList == null)
					{
						Log.d("FileExplorerLog", "fileList==null");
						// use a placeholder entry so the list is never null
						fileList = new String[1];
						fileList[0] = "123.cpp";
					}
					else
					{
						Log.d("FileExplorerLog", "fileList!=null");
					}

					mFilterFile = new ArrayList<String>();

					int size = fileList.length;

					for (int i = 0; i < size; i++)
					{

						String fileListItem = fileList[i];

						File fileListForType = new File(mMainPathFile, fileListItem);

						if (fileListForType.isDirectory())
						{
							// folders are always kept
							mFilterFile.add(fileListItem);
						}
						else if (judgeFileV2(fileListItem))
						{
							mFilterFile.add(fileListItem);
						}
					}

					// update count
					int nowValue = 0;
					int installValue = 1;

					// Row paths are built from mInternalSDCardPath, which init and the navigation
					// methods keep ending in "/".
					for (int i = 0; i < mFilterFile.size(); i++)
					{

						File fi = new File(mMainPathFile, mFilterFile.get(i));

						if (fi.isDirectory())
						{
							SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							mFileItemsArrayListTempForDir.add(new fileItem(mInternalSDCardPath + mFilterFile.get(i), mFilterFile.get(i), simple
									.format(Long.valueOf(fi.lastModified())), null, fi.lastModified(), "dir", false));
						}
						else
						{
							SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

							if (isJpgExtension())
							{
								// jpeg photo
								mInternalCheckFileNumber = mInternalCheckFileNumber + 1;

								mFileItemsArrayListTempForFile.add(new fileItem(mInternalSDCardPath + mFilterFile.get(i), mFilterFile.get(i), simple
										.format(Long.valueOf(fi.lastModified())), null, fi.lastModified(), "image", false));
							}
							else
							{

								// other file format
								mInternalCheckFileNumber = mInternalCheckFileNumber + 1;

								mFileItemsArrayListTempForFile.add(new fileItem(mInternalSDCardPath + mFilterFile.get(i), mFilterFile.get(i), simple
										.format(Long.valueOf(fi.lastModified())), null, fi.lastModified(), "file", false));
							}

							if (nowValue == 0)
							{

								// first install
								installValue++;

								publishProgress(installValue);
							}
							else
							{

								// Same reporting rule as the external task, with i counting folder
								// rows too: with a step of 2 and files at rows 0, 1 and 4, reports
								// come at rows 0, 1 and 4.
								if ((i - nowValue) > mForSetProgress)
								{
									// over
									installValue++;

									publishProgress(installValue);
								}
								else
								{
									// keep the last progress position
									continue;
								}
							}

							nowValue = i;
						}
					}
				}
			}
			else if ((mMode == 1) && mMainPathFile.exists())
			{
				searchInternalAllFile(mMainPathFile, 0);
			}
		}

		return "ok";
	}


	@Override
	protected void onProgressUpdate(Integer... values)
	{
		mDialog.setProgress(values[0]);

	}


	@Override
	protected void onPostExecute(String result)
	{
		if (result.equals("ok"))
		{
			if (mMode == 0)
			{
				// setFileListLengthForCheckAll runs before the merge and may recount mFileListSize
				// from disk.
				setFileListLengthForCheckAll(0);

				FileDateSortDesc myDateSortDesc = new FileDateSortDesc();

				if (!mMainPathFile.getPath().equals(mDCIMInternalPath))
				{
					Collections.sort(mFileItemsArrayListTempForDir, myDateSortDesc);
				}
			
				Collections.sort(mFileItemsArrayListTempForFile, myDateSortDesc);
				
				mIsDateDesc = false;
				
				// add all
				if (!mMainPathFile.getPath().equals(mDCIMInternalPath))
				{
					for (int i = 0; i < mFileItemsArrayListTempForDir.size(); i++)
					{
						mFileItemsArrayList.add(mFileItemsArrayListTempForDir.get(i));
					}
				}
				
				for (int i = 0; i < mFileItemsArrayListTempForFile.size(); i++)
				{
					mFileItemsArrayList.add(mFileItemsArrayListTempForFile.get(i));
				}
				
				// Built once; later loads append to the same list object and only refresh.
				if (mFileAdapter == null)
				{
					mFileAdapter = new FileAdapter(FileExplorerMainActivity.this, mFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 0, mAdapterLayout,
							mDynamicTextSize);
				}
				
				if (!mIsInternalFirstSetAdapter)
				{
					mInternalSDListViewShowFile.setAdapter(mFileAdapter);
					mIsInternalFirstSetAdapter = true;
				}
				else
				{
					// reload adapter
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
				}
				
				mTextViewItemCount.setText(mInternalSDCardPath);
				
				// Re-enables the internal list that internalClickDir disabled.
				Message msg_back = new Message();
				msg_back.what = R.id.check_internal_dir;
				mShowClickBoxHandler.sendMessage(msg_back);
				
				setTitles(0);

			}
			else if (mMode == 1)
			{
				// Mode 1 holds only files, so there are no folder rows to merge.
				FileDateSortDesc myDateSortDesc = new FileDateSortDesc();
				Collections.sort(mFileItemsArrayListTempForFile, myDateSortDesc);
				
				mIsDateDesc = false;
				
				// add all
				for (int i = 0; i < mFileItemsArrayListTempForFile.size(); i++)
				{
					mFileItemsArrayList.add(mFileItemsArrayListTempForFile.get(i));
				}
				
				if (mFileAdapter == null)
				{
					mFileAdapter = new FileAdapter(FileExplorerMainActivity.this, mFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 0, mAdapterLayout,
							mDynamicTextSize);
				}
				
				if (!mIsInternalFirstSetAdapter)
				{
					mInternalSDListViewShowFile.setAdapter(mFileAdapter);
					mIsInternalFirstSetAdapter = true;
				}
				else
				{
					// reload adapter
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
				}
				
			}
			
			// when no file,show no file block
			if (mFileItemsArrayList.size() == 0)
			{
				mNoFile.setVisibility(View.VISIBLE);
				mCheckAllBtn.setVisibility(View.INVISIBLE);
			}
			else
			{
				if (mNoFile != null)
				{
					mNoFile.setVisibility(View.GONE);
				}
			}
			// The dialog is dismissed inside the "ok" check, which doInBackground always returns.
			mDialog.dismiss();
		}
	}

}
}
