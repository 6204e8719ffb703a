package com.zenvetia.fileexplorer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings a caller hands to FileExplorerMainActivity under the extra "FILE_EXPLORER_PREF".
 * A resource id of 0 lets the explorer use its own layout or drawable.
 */
public class FEPref implements Serializable {
	private static final long serialVersionUID = 1L;

	public int mChooseMode;						// 0: pick several files, 1: return the clicked file at once
	public int mMode;							// 0: browse folders, 1: every matching file below mPath
	public int mMaxcount;						// most files one import returns, 0 for no limit
	public String mPath;						// start folder, null for the storage root
	public String mFileExtension;				// e.g. "jpg"
	public int mMainLayout;
	public int mActionBarLayout;
	public int mAdapterLayout;
	public int mSortDrawable;
	public int mFileDrawable;
	public int mDirDrawable;
	public int mJpgDrawable;
	public int mCheckAllDrawable;				// shown while the folder is not all checked
	public int mReserveCheckAllDrawable;		// shown once every file of the folder is checked
	public int mTrianglePositionDrawable;
	public int mTriangleNagativeDrawable;
	public boolean mDynamicTextSize;			// keep the layouts' text sizes
	public int mRequestCode;					// the caller's request code
	public boolean mDafultDialog;				// sort through the default AlertDialog
	public boolean mIsIdentIdentification;		// offer the recognition language picker

	public ArrayList<Integer> mDatabaseLanguage;
	public ArrayList<Byte> mDatabaseByteLanguage;
	public int mDefulatLanguage;
	public byte mDefulatByteLanguage;

	public FEPref(int chooseMode, int mode, int maxCount, String path, String fileExtension,
			int mainLayout, int actionBarLayout, int adapterLayout, int sortDrawable, int fileDrawable,
			int dirDrawable, int jpgDrawable, int checkAllDrawable, int reserveCheckAllDrawable,
			int trianglePositionDrawable, int triangleNagativeDrawable, boolean dynamicTextSize,
			int requestCode, boolean dafultDialog, boolean isIdentIdentification) {
		mChooseMode = chooseMode;
		mMode = mode;
		mMaxcount = maxCount;
		mPath = path;
		mFileExtension = fileExtension;
		mMainLayout = mainLayout;
		mActionBarLayout = actionBarLayout;
		mAdapterLayout = adapterLayout;
		mSortDrawable = sortDrawable;
		mFileDrawable = fileDrawable;
		mDirDrawable = dirDrawable;
		mJpgDrawable = jpgDrawable;
		mCheckAllDrawable = checkAllDrawable;
		mReserveCheckAllDrawable = reserveCheckAllDrawable;
		mTrianglePositionDrawable = trianglePositionDrawable;
		mTriangleNagativeDrawable = triangleNagativeDrawable;
		mDynamicTextSize = dynamicTextSize;
		mRequestCode = requestCode;
		mDafultDialog = dafultDialog;
		mIsIdentIdentification = isIdentIdentification;
	}
}
