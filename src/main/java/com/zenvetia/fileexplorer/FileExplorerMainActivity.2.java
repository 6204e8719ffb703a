package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerMainActivity extends Activity {
	/**
	 * These statics outlive the activity and are seen by every instance. Values from an earlier
	 * run remain until they are overwritten.
	 */
	public static boolean mHasCheckAllLimit = false;
	public static int mInternalFileNumberMaxCount;
	public static boolean mHasCheckExAllLimit = false;
	public static int mExternalFileNumberMaxCount;
	/**
	 * Static and read by every click handler: 0 selects files, 1 returns the clicked row at once.
	 */
	public static int mChooseMode = 0;

	public int mReverseCheckAllDrawable;
	public int mCheckAllDrawable;
	public int mMaxCount;

	private String mInternalSDCardPath = null;
	private String mExternalSDCardPath = null;
	private int mMode = 0;
	private int mCountItem = 0;
	private int mExternalCountItem = 0;
	private int mDefaultLanguage;
	private int mAdapterLayout;

	private boolean mIsHiddenInternalFile = false;
	private boolean mDynamicTextSize;
	private boolean mInternalCheckAll = false;
	private boolean mExternalCheckAll = false;
	private boolean mIsInternalTop = false;
	private boolean mIsExternalTop = false;
	private boolean mIsInternalDown = false;
	private boolean mIsExternalDown = false;
	private boolean mIsDeflautDialog;
	private boolean mHasSetMaxCount;

	private ListView mInternalSDListViewShowFile;
	private ListView mExternalSDListViewShowFile;

	private File mMainPathFile;
	private File mExternalMainPathFile;

	private FileAdapter mFileAdapter;
	private FEExternalFileAdapter mFEExternalFileAdapter; 

	private ImageView mCheckAllBtn;
	private ImageView mSortBtn;
	private ImageView mViewZoomBtn;
	private ImageView mExCheckAllBtn;
	private ImageView mExSortBtn;
	private ImageView mExViewZoomBtn;

	private TextView mTextViewItemCount;
	private TextView mTextViewExItemCount;

	private int mInternalCheckFileNumber;
	private int mExternalCheckFileNumber;
	private int mInternalFileNumber; // minus check number (left the number
										// to check)
	private int mExternalFileNumber; // minus check number (left the number
										// to check)
	private byte mDefaultByteLanguage;
	private FEPref mFEPref;
	private ArrayList<Integer> mDatabaseLanguage;
	private ArrayList<Byte> mDatabaseByteLanguage;

	private boolean mHasGetIntent = false;
	private String mFileExtension;
	private ArrayList<fileItem> mFileItemsArrayList = new ArrayList<fileItem>(); // Save
																					// file
																					// path
	private ArrayList<fileItem> mExternalFileItemsArrayList = new ArrayList<fileItem>(); // Save
																							// file
																							// path

	public ArrayList<chooseFilePath> mAllFilePath = new ArrayList<chooseFilePath>();

	// A chosen file: its path, its list position and its sort key
	public class chooseFilePath {
		public String usr_choosePath;
		public int mPosition;
		public String mforSortString;

		chooseFilePath(String usr_choosePath, int mPosition, String mforSortString) {
			this.usr_choosePath = usr_choosePath;
			this.mPosition = mPosition;
			this.mforSortString = mforSortString;
		}
	}

	// One entry of a file list
	public class fileItem {
		public String path;
		public String fileName;
		public String date;
		public Bitmap iv;
		public long dataTime;
		public String type;
		public boolean setCheck;

		fileItem(String path, String fileName, String date, Bitmap iv, long dataTime, String type, boolean setCheck) {
			this.path = path;
			this.fileName = fileName;
			this.date = date;
			this.iv = iv;
			this.dataTime = dataTime;
			this.type = type;
			this.setCheck = setCheck;
		}

		@Override
		public String toString() {
			// Adapters that display items through toString show the file name.
			return fileName;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are read from the intent only on the first onCreate of this instance.
		if (!mHasGetIntent) {
			mHasGetIntent = true;

			// With no extras, every setting keeps its field default. When extras exist, the
			// FILE_EXPLORER_PREF entry must be among them, because its fields are read with no
			// null check.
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

				// The language lists and defaults are copied only in this case. Otherwise they
				// stay null and zero.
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

		initDrawable();
		init();
		// // Set Actionbar layout
		setActionbar();

		// // If External folder path is not exist show Toast and back to
		// internal folder
		if (!mMainPathFile.exists()) {
			Toast.makeText(
					FileExplorerMainActivity.this,
					FileExplorerMainActivity.this.getResources().getString(
							R.string.Data_FEcanNotFindExternalSD),
					Toast.LENGTH_SHORT).show();
			// The fallback is the primary external storage directory with a trailing slash.
			// mExternalMainPathFile is left as it was.
			mInternalSDCardPath = Environment.getExternalStorageDirectory()
					+ "/";
			mMainPathFile = new File(mInternalSDCardPath);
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
							// Each edge toast fires once per arrival. The top flag is armed only
							// after row 0 scrolls away, and it is cleared when the toast shows. A
							// list that fits on one screen never arms either flag, so it never
							// shows a toast.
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
							// The bottom is reached when the first visible row plus the visible
							// count equals the total. For example, rows 10 to 19 of 20 give 10 +
							// 10 = 20.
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
				if (!mIsHiddenInternalFile) { // Check click status and open the
												// external folder
					if (mFEExternalFileAdapter == null) {
						// The external path may be unset or no longer exist. Then only a toast is
						// shown and the internal pane stays as it is.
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
					setTitles(0);
					openInternal(0);
				}

			}
		});

		// Change the external folder to internal folder
		mExViewZoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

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
					// From here, going back to the internal pane needs the external adapter to
					// exist. Otherwise the click does nothing.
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
					if (mInternalCheckAll == false) {
						if (mHasSetMaxCount) {
							int tmp = get_Internal_File_Size_For_MaxCount();
							if (!mAllFilePath.isEmpty()) { // has selected
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 0);
								// Remaining room is mMaxCount minus what is already selected,
								// floored at zero. With mMaxCount 10 and 4 selected the room is 6.
								// Check-all goes ahead only if the folder's countable items are
								// fewer than 6, so exactly 6 opens the limit dialog.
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
									// Dialogs 0 (internal) and 2 (external) mean earlier
									// selections left too little room. Dialogs 1 and 3 mean the
									// folder alone does not fit under mMaxCount.
									dialogForLimitPages(0);
								}
							} else { // nothing selected yet
								if (tmp < mMaxCount) {
									internalCheckAllStatus(mInternalSDCardPath,
											0);
									setFileCount(mAllFilePath.size());
								} else {
									dialogForLimitPages(1);
								}
							}
						} else {
							// Without a limit, the header shows the "select all" label instead of
							// the folder path.
							internalCheckAllStatus(
									getString(R.string.Menu_FEselect_all), 0);
							setFileCount(mAllFilePath.size());
						}
					} else {
						internalReverseCheckAllStatus(mInternalSDCardPath, 0);
						setFileCount(mAllFilePath.size());
					}

				} else if ((mChooseMode == 0) && (mMode == 1)) {
					// Multi file
					if (mInternalCheckAll == false) {
						if (mHasSetMaxCount) {

							if (!mAllFilePath.isEmpty()) { // has selected
								mInternalFileNumber = search_Internal_And_External_All_File(
										1, 1);
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;
								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}

								if (mInternalCheckFileNumber < mInternalFileNumber) {
									// In multi-file mode the header text is the checked-file
									// count, not a path.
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
						// Unchecking everything in multi-file mode passes an empty header text.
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
							if (!mAllFilePath.isEmpty()) { // has selected
								mInternalFileNumber = search_Internal_And_External_All_File(
										0, 0);
								mInternalFileNumber = mMaxCount
										- mInternalFileNumber;
								if (mInternalFileNumber <= 0) {
									mInternalFileNumber = 0;
								}
								if (tmp < mInternalFileNumber) {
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

		mSortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsDeflautDialog) {
					loadDialog(0);
					// Ids 1000 and 1001 keep the internal and external sort dialogs apart.
					// Activity.showDialog builds each id once through onCreateDialog and reuses it
					// afterwards.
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

							// Rows typed "dir" open the folder. Of the other rows, only "image"
							// and "file" can be selected, and any other type is ignored.
							if ((mChooseMode == 0)
									&& !(mExternalFileItemsArrayList.get(position).type
											.equals("dir"))) { // clicked file, not a folder
								// position indexes both mExternalFileItemsArrayList and the
								// adapter's array. Both must keep the same order as the rows on
								// screen.
								ArrayList<fileItem> boolean_array = mFEExternalFileAdapter
										.getBooleanArray();
								if (mExternalFileItemsArrayList.get(position).type
										.equals("image")
										|| mExternalFileItemsArrayList.get(position).type
												.equals("file")) {
									if (mHasSetMaxCount) {
										if (boolean_array.get(position).setCheck) {
											removePath(1, position);
											mExternalCountItem--;
											if (search_Internal_And_External_All_File(
													1, 0) == 0) {
												mExSortBtn
														.setVisibility(View.VISIBLE);
												// When no selections remain by this count, the sort
												// button comes back and a set check-all icon is
												// reset.
												if (mExternalCheckAll
														&& mExCheckAllBtn
																.getVisibility() == View.VISIBLE) {
													mExCheckAllBtn
															.setImageResource(mReverseCheckAllDrawable);
													mExternalCheckAll = false;
												}
											} else {
												// Unchecking a row undoes check-all. Either the
												// hidden check-all button is shown again, or its
												// icon and the header text go back to the unchecked
												// state.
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
											// The static limit fields record whether the limit had
											// already been reached before this row is added. Every
											// instance shares them.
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
												// The sort key reads "listview <side> <row>", with 0
												// for the internal list and 1 for the external one.
												// removePath takes the same side number.
												String mpath = "listview 1 "
														+ position;
												mAllFilePath
														.add(new chooseFilePath(
																mExternalFileItemsArrayList
																		.get(position).path,
																position, mpath));
											}
											mExternalCountItem++;
											externalClickStatus(1, 0);
										}
									} else { // Don't set AllFeature_MaxCount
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
											// Without a limit, the sort button stays visible while
											// rows are selected.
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

									// Both lists are refreshed because mAllFilePath is shared
									// between them.
									InternalNotifyDataSetChanged();
									ExternalNotifyDataSetChanged();
								}
							} else {
								externalClickDir(position, 0);
							}
						} else if ((mChooseMode == 1) && (mMode == 0)) {// single return mode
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
							// In this mode any row returns at once, folders included, since no
							// type check is made.
							sucessReturn(1, position);
						}
						// The count shown never exceeds mMaxCount, even when mAllFilePath holds
						// more entries. With mMaxCount 5 and six entries it shows 5.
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
							// These are the same rules as the external list, using side 0 and the
							// internal counters.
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
									// The sort button is restored before the chosen file is
									// returned.
									mSortBtn.setVisibility(View.VISIBLE);
									sucessReturn(0, position);
								}
							} else {
								internalClickDir(position, 1);
							}
						} else if ((mChooseMode == 0) && (mMode == 1)) { // multi file, multi choose mode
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
							// Any row returns at once here too, folders included.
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

		// The internal list is loaded last, after every listener is attached.
		new ReadDataAsyncTask().execute();  
	}
}
