package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity with two parallel file lists, internal (which 0) and external (which 1). Each list has
 * its own path, stack of entered directories, selection counters, check-all flag and sort flags,
 * so every change to one list must be made to the matching fields of the other.
 */
public class FileExplorerMainActivity extends Activity {
    public static boolean mHasCheckAllLimit;

    private ImageView mCheckAllBtn;
    private ImageView mExCheckAllBtn;
	private int mInternalCheckFileNumber = 0;
	private int mExternalCheckFileNumber = 0;
    private FileAdapter mFileAdapter;
    private FEExternalFileAdapter mFEExternalFileAdapter;
    private String mInternalSDCardPath = null;
    private String mExternalSDCardPath = null;
    private ListView mInternalSDListViewShowFile;
    private ListView mExternalSDListViewShowFile;
    private int mFileListSize = 0;
    private int mExternalFileListSize = 0;
    private int mCountItem = 0;
    private int mExternalCountItem = 0;
    private boolean mInternalCheckAll;
    private boolean mExternalCheckAll;
    private ArrayList<fileItem> mFileItemsArrayList;
    private ArrayList<fileItem> mExternalFileItemsArrayList;
    private ArrayList<String> mTraversedDirectories;
    private ArrayList<String> mExternalTraversedDirectories;
    private TextView mTextViewItemCount;
    private TextView mTextViewExItemCount;
    private ImageView mSortBtn;
    private ImageView mExSortBtn;
    private boolean mIsNameDesc;
    private boolean mIsDateDesc;
    private boolean mIsExNameDesc;
    private boolean mIsExDateDesc;
    private Dialog mShowSortDialog;
    private TextView mFilednameTV;
    private TextView mFiledateTV;
    public int mCheckAllDrawable;
    public int mReverseCheckAllDrawable;
    private File mMainPathFile;
    private File mExternalMainPathFile;
    private TextView mTitleTV;
	
	/**
	 * Orders by fileName using String.compareTo, which is case-sensitive and goes by UTF-16 code
	 * units, so "B" sorts before "a".
	 */
	public class FileNameSort implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	if (item.fileName.compareTo(anotherOne.fileName) < 0) {
        		return -1;
        	} else if (item.fileName.compareTo(anotherOne.fileName) > 0){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    }  
  
    /**
     * Reverse of FileNameSort: "a" comes before "B". Equal names return 0.
     */
    public class FileNameSortDesc implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	if (item.fileName.compareTo(anotherOne.fileName) > 0) {
        		return -1;
        	} else if (item.fileName.compareTo(anotherOne.fileName) < 0){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    } 
    
    /**
     * Oldest dataTime first. Equal times return 0, so Collections.sort keeps their existing
     * relative order.
     */
    public class FileDateSort implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	long x = "".equals(item.dataTime)? 0:item.dataTime;
        	long y = "".equals(anotherOne.dataTime)? 0:anotherOne.dataTime;
        	if (x > y) {
        		return 1;
        	} else if (x < y){
        		return -1;
        	} else {
        		return 0;
        	}
        }
    } 
    
    /**
     * Newest dataTime first. Equal times keep their existing relative order.
     */
    public class FileDateSortDesc implements Comparator<fileItem> {
        public int compare(fileItem item, fileItem anotherOne) {
        	long x = "".equals(item.dataTime)? 0:item.dataTime;
        	long y = "".equals(anotherOne.dataTime)? 0:anotherOne.dataTime;
        	if (x > y) {
        		return -1;
        	} else if (x < y){
        		return 1;
        	} else {
        		return 0;
        	}
        }
    } 

	/**
	 * which selects the list to sort: 0 for internal, 1 for external. Any other value sorts
	 * nothing, and a tap only closes the dialog.
	 */
	public void showSortDialog(final int which) {
        // Any earlier sort dialog is closed before the field is replaced, so only one is ever
        // open. A failing dismiss is ignored so the new dialog still opens.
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
		
		// Returning false leaves the event unconsumed, so the click listener below still fires
		// after the highlight colour is applied.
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
		
		// A tap on the outer area closes the dialog without sorting.
		linearLayoutOutSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowSortDialog.dismiss();
			}
		});

		linearLayoutfileName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (which) {
				case 0:
					// mIsNameDesc means "the next name sort is descending". Each tap sorts the
					// current way and then flips it, so taps alternate between ascending and
					// descending. The date flag and the external flags toggle separately.
					if (!mIsNameDesc) {
						FileNameSort fns = new FileNameSort();
						// Groups 0 and 1 are sorted separately and passed back in that order, so a
						// sort never moves an entry across the group boundary.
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
		File file = new File(path);
		boolean result;
		// File.list returns null when the path is not a readable directory. An empty directory
		// gives an empty array, not null, so it still counts as accessible.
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
		// mInternalSDCardPath is expected to end in "/". Every path here is built by appending a
		// name and "/".
		final String internalDirectory = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
		if (checkHasPermissionToDir(internalDirectory)) {
			// With aIsCheckAll 0, entering a directory clears the selection count and the selected
			// paths. With 1, both are kept.
			if (0 == aIsCheckAll) {
				mCountItem = 0;
			}
			// The list stays disabled while its items are cleared and reloaded.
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
	            // Both paths are built from the old mInternalSDCardPath, so mMainPathFile must be
	            // set first. Example: "/sdcard/" and "Docs" give mMainPathFile "/sdcard/Docs", the
	            // path "/sdcard/Docs/", and "Docs" pushed on the stack. The path must be updated
	            // before the list is cleared and the read task starts.
	            mTraversedDirectories.add(mFileItemsArrayList.get(aPosition).fileName);
	            mMainPathFile = new File(mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName);
	            mInternalSDCardPath = mInternalSDCardPath + mFileItemsArrayList.get(aPosition).fileName + "/";
	            mFileItemsArrayList.clear();
	            new ReadDataAsyncTask().execute();
			}
		} else {
			Toast.makeText(FileExplorerMainActivity.this, FileExplorerMainActivity.this.getResources().getString(R.string.Com_FEsentence_NoData), Toast.LENGTH_SHORT).show();
		}
	}

	private void externalClickDir(int aPosition, int aIsCheckAll) {
		final String externalDirectory = mExternalSDCardPath + mExternalFileItemsArrayList.get(aPosition).fileName + "/";
		if (checkHasPermissionToDir(externalDirectory)) {
			if (0 == aIsCheckAll) {
				mExternalCountItem = 0;
			}
			mExternalSDListViewShowFile.setEnabled(false);
			mTextViewExItemCount.setText(mExternalSDCardPath);
			// Entering a directory always resets the check-all icon, whatever aIsCheckAll is.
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
		// The list counts as fully selected only when mCountItem equals mInternalCheckFileNumber
		// exactly.
		if (mCountItem == mInternalCheckFileNumber) {
			mCheckAllBtn.setImageResource(mCheckAllDrawable);
			mInternalCheckAll = true;
			// Only when aIsCheckAll is 1 does this method change the label and toggle the row's
			// checkbox.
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
		// Unlike internalClickStatus, the checkbox is toggled here for any non-zero aIsCheckAll.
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
		// A count of 0 clears the label instead of showing "0".
		int returnTotal = showCheckItemNumber(0);
		if (returnTotal == 0) {
			mTextViewItemCount.setText("");
		} else {
			mTextViewItemCount.setText(String.valueOf(returnTotal));
		}
	}

	private void externalClickStatus2(int aIsCheckAll, int aPosition) {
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
		// Here the row's checkbox is toggled when aIsCheckAll is 0, the opposite of
		// internalClickStatus.
		if (0 == aIsCheckAll) {
			mFEExternalFileAdapter.setClickCheckBox(aPosition);
		}
	}

	private void setTitles(int aWhich) {
		switch (aWhich) {
		case 0:
			// The title offers going back only while the stack of entered directories is not
			// empty.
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

	/**
	 * Precondition: mTraversedDirectories is not empty. Otherwise remove(size() - 1) throws
	 * IndexOutOfBoundsException.
	 */
	private void internalLastDir() {
		mCountItem = 0;
	    mFileListSize = 0;
	    String dir = mTraversedDirectories.remove(mTraversedDirectories.size() - 1);
	    // setTitles runs after the pop, so the title already reflects the parent level.
	    setTitles(0);
        // The paths are cut at the last occurrence of the popped name. That occurrence is the
        // final segment, because the path ends with that name. Example: "/sdcard/Docs/" minus
        // "Docs" gives "/sdcard/". For mMainPathFile, "/sdcard/Docs" becomes "/sdcard/", which
        // File stores as "/sdcard".
        mMainPathFile = new File(mMainPathFile.toString().substring(0, mMainPathFile.toString().lastIndexOf(dir)));
	    mInternalSDCardPath = mInternalSDCardPath.substring(0, mInternalSDCardPath.lastIndexOf(dir));
	    mInternalSDListViewShowFile.smoothScrollBy(0, 0);
	    mFileItemsArrayList.clear();
	    new ReadDataAsyncTask().execute();
	}

	private void externalLastDir() {
		mExternalFileListSize = 0;
		mExternalCountItem = 0;
		String dir = mExternalTraversedDirectories.remove(mExternalTraversedDirectories.size() - 1);
		setTitles(1);
		// mExternalMainPathFile may be null here. In that case only mExternalSDCardPath is cut
		// back.
		if (null != mExternalMainPathFile) {
			mExternalMainPathFile = new File(mExternalMainPathFile.toString().substring(0,mExternalMainPathFile.toString().lastIndexOf(dir)));
		}
		mExternalSDCardPath = mExternalSDCardPath.substring(0, mExternalSDCardPath.lastIndexOf(dir));
		mExternalSDListViewShowFile.smoothScrollBy(0, 0);
		mExternalFileItemsArrayList.clear();
		new ExternalReadDataAsyncTask().execute();
	}

	private void externalCheckAllStatus(String aSDCard, int aIsCheckAll) {
		mExternalCheckAll = true;
		// Setting the count equal to the total means the next click-status check sees the list as
		// fully selected.
		mExternalCountItem = mExternalCheckFileNumber;
		mTextViewExItemCount.setText(aSDCard);
		// The sort button is hidden while everything is checked and shown again when the selection
		// is cleared.
		mExSortBtn.setVisibility(View.INVISIBLE);
		// aIsCheckAll 1 selects the search variant of check-all. Any other value selects every
		// entry.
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
		// mHasCheckAllLimit is static, so it is shared by every instance of this activity. It is
		// cleared only when aIsCheckAll is 0.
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
}
