package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileExplorerMainActivity extends Activity
{

	private TextView mNoFile;
	// buttons
	private ImageView mCheckAllBtn;

	// paths
	private String mInternalSDCardPath;
	private String mDCIMInternalPath;

	// browse mode, 0 or 1
	private int mMode;

	// extension
	private String mFileExtension;

	// internal
	private boolean mIsInternalFirstSetAdapter;
	private FileAdapter mFileAdapter;
	private ListView mInternalSDListViewShowFile;
	private TextView mTextViewItemCount;
	private File mMainPathFile;
	private File mSelectFile;
	private ArrayList<fileItem> mFileItemsArrayList;
	private ArrayList<fileItem> mFileItemsArrayListTempForDir;
	private ArrayList<fileItem> mFileItemsArrayListTempForFile;

	private int mInternalCheckFileNumber;

	// for check all
	public ArrayList<chooseFilePath> mAllFilePath;

	// for click check box check all
	public Handler mShowClickBoxHandler;

	private int mAdapterLayout;

	private boolean mDynamicTextSize;

	// for sort
	private boolean mIsDateDesc;
	private ArrayList<String> mFilterFile;

	// the number of files between two progress updates
	private int mForSetProgress;


/**
 * Orders newest first: a larger dataTime sorts earlier, and equal times keep their relative order
 * because the sort is stable.
 */
public class FileDateSortDesc implements Comparator<fileItem>
{

	@Override
	public int compare(fileItem arg0, fileItem arg1)
	{
		long thisLastModifiedDate = "".equals(arg0.dataTime) ? 0 : arg0.dataTime;
		long thatLastModifiedDate = "".equals(arg1.dataTime) ? 0 : arg1.dataTime;

		if (thisLastModifiedDate > thatLastModifiedDate)
		{
			return -1;
		}
		else if (thisLastModifiedDate < thatLastModifiedDate)
		{
			return 1;
		}
		else
		{
			return 0;
		}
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
		// Folders and files are collected apart so that each group can be sorted by date and
		// folders placed before files.
		mFileItemsArrayListTempForFile.clear();

		// Prepare your dialog box
		mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
		mDialog.setCancelable(false);

		// the DCIM folder uses a spinner, other folders a horizontal bar
		if (mMode == 0)
		{
			// The DCIM folder is searched recursively with no known total, hence the spinner.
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
		// For DCIM in mode 0, only files below it are gathered. Folders are never listed.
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
							// Side effect: every entry the filter checks overwrites mSelectFile,
							// so after list() it holds the last entry tested, not a chosen one.
							mSelectFile = new File(file, filename);
							// Keeps any non-hidden file or folder. Extension filtering happens
							// later, through judgeFileV2.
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
					// Starts at 1 and rises by one per published update, so the bar counts
					// updates, not files.
					int installValue = 1;

					for (int i = 0; i < mFilterFile.size(); i++)
					{

						File fi = new File(mMainPathFile, mFilterFile.get(i));

						if (fi.isDirectory())
						{
							// A new formatter is built for each entry because SimpleDateFormat
							// keeps internal state and is not shared across threads.
							SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							// The path is mInternalSDCardPath plus the name with no separator
							// added, so that field must already end with one.
							mFileItemsArrayListTempForDir.add(new fileItem(mInternalSDCardPath + mFilterFile.get(i), mFilterFile.get(i), simple
									.format(Long.valueOf(fi.lastModified())), null, fi.lastModified(), "dir", false));
						}
						else
						{
							SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

							if (mFileExtension.equals("jpg"))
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

								// After the first update, progress is published only once more
								// than mForSetProgress indices have passed since the last
								// published one. With mForSetProgress = 10 and the last update at
								// index 3, the next update comes at index 14.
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
		// doInBackground only ever returns "ok", so this branch always runs.
		if (result.equals("ok"))
		{
			if (mMode == 0)
			{
				setFileListLengthForCheckAll(0);

				FileDateSortDesc myDateSortDesc = new FileDateSortDesc();

				if (!mMainPathFile.getPath().equals(mDCIMInternalPath))
				{
					// In the DCIM folder the folder list is neither sorted nor shown.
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
				
				// The adapter is built once and holds mFileItemsArrayList. Later runs refill that
				// same list and notify the adapter.
				if (mFileAdapter == null)
				{
					mFileAdapter = new FileAdapter(FileExplorerMainActivity.this, mFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 0, mAdapterLayout,
							mDynamicTextSize);
				}
				
				// setAdapter is called only the first time. Later runs reload through resetBitmap
				// and notifyDataSetChanged.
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
				
				Message msg_back = new Message();
				msg_back.what = R.id.check_internal_dir;
				// Tells mShowClickBoxHandler, via check_internal_dir, to refresh the check-all
				// state after the list has been filled.
				mShowClickBoxHandler.sendMessage(msg_back);
				
				setTitles(0);

			}
			else if (mMode == 1)
			{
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
			// The dialog is dismissed only here, and it is not cancelable, so it stays up until
			// loading ends.
			mDialog.dismiss();
		}
	}

}


public class dialogItem
{
	public String text;

	dialogItem(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		// toString returns the text, so widgets that show objects through toString display it.
		return text;
	}
}


// a chosen file path with its list position and sort key
public class chooseFilePath
{
	public String usr_choosePath;
	public int mPosition;
	public String mforSortString;

	/**
	 * mPosition is the entry's list position, and mforSortString is its sort key.
	 */
	chooseFilePath(String usr_choosePath, int mPosition, String mforSortString)
	{
		this.usr_choosePath = usr_choosePath;
		this.mPosition = mPosition;
		this.mforSortString = mforSortString;
	}
}


// one entry of the file list
public class fileItem
{
	public String path;
	public String fileName;
	public String date;
	public Bitmap iv;
	public long dataTime;
	public String type;
	public boolean setCheck;

	fileItem(String path, String fileName, String date, Bitmap iv, long dataTime, String type, boolean setCheck)
	{
		this.path = path;
		this.fileName = fileName;
		this.date = date;
		this.iv = iv;
		this.dataTime = dataTime;
		this.type = type;
		this.setCheck = setCheck;
	}

	@Override
	public String toString()
	{
		// Returns only the name, so a list that shows this item through toString shows no path or
		// date.
		return fileName;
	}
}

}
