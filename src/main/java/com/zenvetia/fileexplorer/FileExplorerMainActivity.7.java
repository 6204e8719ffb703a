package com.zenvetia.fileexplorer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileExplorerMainActivity extends Activity {
	private boolean mIsNameDesc;
	private boolean mIsDateDesc;
	private boolean mIsExNameDesc;
	private boolean mIsExDateDesc;

	private String mExternalSDCardPath;
	private String mInternalSDCardPath;
	private ArrayList<fileItem> mFileItemsArrayList;
	private ArrayList<fileItem> mExternalFileItemsArrayList;
	private FileAdapter mFileAdapter;
	private FEExternalFileAdapter mFEExternalFileAdapter;
	private LinearLayout mLinearInternalSDListView;
	private LinearLayout mLinearExternalSDListView;

	private ListAdapter mAdapter;
	private ListAdapter mExternalAdapter;

	private int mCountItem;
	private int mExternalCountItem;
	private ImageView mSortBtn;
	private ImageView mViewZoomBtn;
	private ImageView mExSortBtn;
	private ImageView mExViewZoomBtn;
	private ImageView mCheckAllBtn;
	private ImageView mExCheckAllBtn;
	private TextView mTextViewItemCount;
	private TextView mTextViewExItemCount;
	private boolean mIsHiddenInternalFile;
	/**
	 * This is static, so every instance shares it. onKeyDown clears it before reversing the
	 * external check-all in mMode 0.
	 */
	public static boolean mHasCheckExAllLimit;

	public int mReverseCheckAllDrawable;
	private int mStaticTriangleNagativeDrawable;
	private int mStaticTrianglePositionDrawable;
	// 0: internal SD card mode, 1: external SD card mode
	private int mMode;

	public class fileItem {
		public String path;
		public String fileName;
		public String date;
		public Bitmap iv;
		public boolean setCheck;
		public String type;
		public long dataTime;

		fileItem(final String path, final String mfileName, final String date, final Bitmap iv,
				final long dataTime, final String type, final boolean setCheck) {
			this.path = path;
			this.fileName = mfileName;
			this.date = date;
			this.iv = iv;
			this.dataTime = dataTime;
			this.type = type;
			this.setCheck = setCheck;
		}

		@Override
		public String toString() {
			return this.fileName;
		}
	}

	/**
	 * Ascending by dataTime. It compares with < and > rather than subtracting, so two far-apart
	 * long values cannot overflow into the wrong sign.
	 */
	public class FileDateSort implements Comparator<fileItem> {
		public int compare(fileItem o1, fileItem o2) {
			long a = 0;
			long b = 0;
			if (!"".equals(o1.dataTime)) {
				a = o1.dataTime;
			}
			if (!"".equals(o2.dataTime)) {
				b = o2.dataTime;
			}

			if (a > b) {
				return 1;
			} else if (a < b) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Ascending by String.compareTo, which is case-sensitive and compares UTF-16 code units, so
	 * "Zoo" sorts before "apple". A null fileName throws NullPointerException.
	 */
	public class FileNameSort implements Comparator<fileItem> {
		public int compare(fileItem object1, fileItem object2) {
			if ((object1.fileName.compareTo(object2.fileName)) < 0) {
				return -1;
			} else if ((object1.fileName.compareTo(object2.fileName)) > 0) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	/**
	 * This mirrors FileDateSort: the largest dataTime comes first.
	 */
	public class FileDateSortDesc implements Comparator<fileItem> {
		public int compare(fileItem o1, fileItem o2) {
			long a = 0;
			long b = 0;
			if (!"".equals(o1.dataTime)) {
				a = o1.dataTime;
			}
			if (!"".equals(o2.dataTime)) {
				b = o2.dataTime;
			}

			if (a > b) {
				return -1;
			} else if (a < b) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * This mirrors FileNameSort: names that compare greater come first.
	 */
	public class FileNameSortDesc implements Comparator<fileItem> {
		public int compare(fileItem object1, fileItem object2) {
			if ((object1.fileName.compareTo(object2.fileName)) > 0) {
				return -1;
			} else if ((object1.fileName.compareTo(object2.fileName)) < 0) {
				return 1;
			} else {
				return 0;
			}

		}
	}

	// 0: check mode, 1: path choose mode
	public static int mChooseMode;

	/**
	 * After a check-all reversal, setFileCount is given this list's size. onDestroy clears it.
	 */
	public ArrayList<chooseFilePath> mAllFilePath;

	private dialogItem[] mDialogItemForSort;

	// kind 0 returns the directories, kind 1 returns the images and files
	private ArrayList<fileItem> splitContentDirAndFileInternal(final int kind) {
		// An item whose type is neither "dir", "image" nor "file" lands in neither result. A null
		// type throws NullPointerException.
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
		// Same split as the internal version, applied to mExternalFileItemsArrayList.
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
		// Clears first, so the caller must pass lists that are not mFileItemsArrayList itself; the
		// split methods return new lists. Any item in neither list, such as one whose type is not
		// "dir", "image" or "file", drops out of the list.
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
		// Same rebuild rules as resetInternalFileList, applied to mExternalFileItemsArrayList.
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
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Without sort items, an empty dialog is built and returned without being shown.
		if (mDialogItemForSort == null) {
			dialog = builder.create();
			return dialog;
		}

		// Id 1000 sorts the internal list and 1001 the external one. Any other id shows an empty
		// dialog.
		switch (id) {
		// sort dialog for the internal SD card list
		case 1000:
			builder.setTitle(getResources().getString(R.string.Com_FEsort));
			builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialoginterface, final int i) {

					ArrayList<fileItem> mDirList = null;
					ArrayList<fileItem> mFileList = null;

					// Index i is the row tapped in mAdapter: 0 sorts by name and 1 by date. Each
					// choice alternates: the first tap sorts ascending and sets the flag, so the
					// next tap on the same row sorts descending. Directories stay ahead of files
					// either way.
					switch (i) {
					case 0: {
						if (!mIsNameDesc) {
							FileNameSort nsSort = new FileNameSort();
							mDirList = splitContentDirAndFileInternal(0);
							mFileList = splitContentDirAndFileInternal(1);
							// Collections.sort is stable, so items with equal keys keep their
							// previous relative order.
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

					// The list order changed under the adapter, so its bitmaps are reset before
					// the redraw.
					mFileAdapter.resetBitmap();
					mFileAdapter.notifyDataSetChanged();
				}
			});
			// show() displays the dialog here, as well as returning it to the framework.
			dialog = builder.show();
			return dialog;
		// sort dialog for the external SD card list
		case 1001:
			builder.setTitle(getResources().getString(R.string.Com_FEsort));
			builder.setAdapter(mExternalAdapter, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialoginterface, final int i) {

					ArrayList<fileItem> mDirList = null;
					ArrayList<fileItem> mFileList = null;

					// Same toggling as the internal dialog, but with the mIsEx flags, so each card
					// keeps its own sort direction.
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
		dialog = builder.show();
		return dialog;
	}

	/**
	 * Expands the internal list and collapses the external one. Only the branch for mChooseMode 0
	 * with mMode 0 reads position. The external count text shows the card path while that list is
	 * collapsed.
	 */
	private void openInternal(final int position) {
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
		// The external sort button is hidden in every branch, since only the internal list is open
		// now.
		mExSortBtn.setVisibility(View.INVISIBLE);
		// Open List
		mLinearInternalSDListView.setVisibility(View.VISIBLE);
		mLinearExternalSDListView.setVisibility(View.GONE);
		// Changed Triangle Direction
		mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);
		mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);
	}

	/**
	 * This is the reverse of openInternal: it collapses the internal list and opens the external
	 * one. In choose mode 1 with mMode 1, the external sort button is shown only when position is
	 * 1; otherwise it keeps its earlier visibility.
	 */
	private void closeInternal(final int position) {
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
		// Handles every key code, not only Back. In choose mode 1, the key always leaves through
		// emptyReturn and the default handling.
		if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
			if (mChooseMode == 1) {
				emptyReturn();
				return super.onKeyDown(keyCode, event);
			} else if (mChooseMode == 0) {
				// When checkClick is true, the key reverses the check-all state instead of
				// leaving. Returning false without calling super skips the default key handling,
				// so Back does not close the activity. mMode 0 passes the card path and mMode 1 an
				// empty path.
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
		// Reached when mChooseMode or mMode is neither 0 nor 1. The key is then not passed to
		// super.
		return false;
	}

	@Override
	protected void onDestroy() {
		// mChooseMode and mHasCheckExAllLimit are static and are not reset here, so they carry
		// into the next instance of this activity.
		mCountItem = 0;
		mExternalCountItem = 0;
		mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);
		mAllFilePath.clear();
		mSortBtn.setVisibility(View.VISIBLE);
		super.onDestroy();
	}

}
