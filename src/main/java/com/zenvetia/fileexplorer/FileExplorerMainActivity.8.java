package com.zenvetia.fileexplorer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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

@SuppressWarnings("deprecation")
public class FileExplorerMainActivity extends Activity {
	/**
	 * Entries are appended here after each scan and never cleared by the task, so it must be
	 * emptied before the task starts or entries repeat.
	 */
	private ArrayList<fileItem> mExternalFileItemsArrayList;
	private ArrayList<fileItem> mExternalFileItemsArrayListTempForDir;
	
	private TextView mExNoFile;
	private boolean mIsExternalFirstSetAdapter;
	private ImageView mExCheckAllBtn;
	private String mDCIMExternalPath;
	private boolean mIsExDateDesc;
	private TextView mTextViewExItemCount;
	public Handler mShowClickBoxHandler;
	
	/**
	 * One list row. date is the display text and dataTime the raw lastModified millis that sorting
	 * uses; iv starts null when built by the scan.
	 */
	public class fileItem {

		public String path;
		public String fileName;
		public String date;
		public Bitmap iv;
		public long dataTime;
		public String type; // image,file,dir
		public boolean setCheck;

		fileItem(String path, String name, String time, Bitmap bmp, long dateTime, String type, boolean setCheck) {
			this.path = path;
			this.fileName = name;
			this.date = time;
			this.iv = bmp;
			this.dataTime = dateTime;
			this.type = type;
			this.setCheck = setCheck;
		}

		@Override
		public String toString() {
			return fileName;
		}
	}
	
	/**
	 * Orders rows newest first. Equal times compare as 0, and Collections.sort is stable, so ties
	 * keep their listing order.
	 */
	public class FileDateSortDesc implements Comparator<com.zenvetia.fileexplorer.FileExplorerMainActivity.fileItem> {

		@Override
		public int compare(
				com.zenvetia.fileexplorer.FileExplorerMainActivity.fileItem object1,
				com.zenvetia.fileexplorer.FileExplorerMainActivity.fileItem object2) {
			long d1 = !"".equals(object1.dataTime) ? object1.dataTime : 0;
			long d2 = !"".equals(object2.dataTime) ? object2.dataTime : 0;
			
			if (d1 > d2)
				return -1;
			else if (d1 < d2)
				return 1;
			else
				return 0;
		}
	}
	
	private boolean mDynamicTextSize;
	private int mExternalCheckFileNumber;
	private int mMode;
	class ExternalReadDataAsyncTask extends AsyncTask<Void, Integer, String> {
		private ProgressDialog mDialog;
		@Override
		protected void onPreExecute() {
			// Reset on the UI thread before the background pass refills the temp lists, so counts
			// and rows from an earlier run never mix in.
			mExternalCheckFileNumber = 0;
			mDialog = new ProgressDialog(FileExplorerMainActivity.this);
			mDialog.setMessage(getString(R.string.Com_FEimage_process_prograss_title));
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mExternalFileItemsArrayListTempForDir.clear();
			mExternalFileItemsArrayListTempForFile.clear();
			if(mMode == 0){
				if (mMode == 0
						&& mExternalMainPathFile != null
							&& mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}else{
					// Only the plain directory listing below publishes progress, so only it gets a
					// horizontal bar.
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				}
			}else if(mMode == 1){
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			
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
							// Hidden entries are dropped. As a side effect this stores each
							// checked entry in mExternalSelectFile.
							public boolean accept(File dir, String name) {
								mExternalSelectFile = new File(dir, name);
								return ((mExternalSelectFile.isFile() || mExternalSelectFile
										.isDirectory()) && !mExternalSelectFile.isHidden());
							}
						};
						String[] name = mExternalMainPathFile.list(filter);
						mExternalFilterFile = new ArrayList<String>();
						// index of the last file that reported progress
						int forSetProgress = 0;
						// value reported to the progress dialog
						int progressCount = 1;
						// Directories are always kept. Files are kept only when judgeFileV2
						// accepts the name.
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
								// The path is plain concatenation, so any separator must already
								// end mExternalSDCardPath.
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
								if (mFileExtension.equals("jpg")) {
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
								// Progress starts at 2 on the first file, then rises by one only
								// after more than mExternalForSetProgress entries since the last
								// report. With a threshold of 10 and the first file at index 3,
								// the next report comes at index 14 or later.
								if(forSetProgress == 0){
									progressCount++;
									this.publishProgress(progressCount);
								}else if((a - forSetProgress) > mExternalForSetProgress){
									progressCount++;
									this.publishProgress(progressCount);
								}else{
									// Skipping also leaves forSetProgress at the last reporting
									// index, which the gap check needs.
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
			if (result.equals("ok")) {
				if(mMode == 0){
					setFileListLengthForCheckAll(1);
					Comparator<fileItem> comparator = new FileDateSortDesc();
					if (mExternalMainPathFile != null
							&& !mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
						// The DCIM path lists files only, so directories are sorted and shown only
						// for other folders.
						Collections.sort(mExternalFileItemsArrayListTempForDir, comparator);
					}
					Collections.sort(mExternalFileItemsArrayListTempForFile, comparator);
					mIsExDateDesc = false;
					if (mExternalMainPathFile != null
							&& !mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
						// Directories go in before files, so they head the list.
						for(int i = 0;i < mExternalFileItemsArrayListTempForDir.size();i++){
							mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForDir.get(i));
						}
					}
					for(int i = 0;i < mExternalFileItemsArrayListTempForFile.size();i++){
						mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForFile.get(i));
					}
					if (mFEExternalFileAdapter == null) {
						mFEExternalFileAdapter = new FEExternalFileAdapter(
								FileExplorerMainActivity.this,
								mExternalFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 1,
								mAdapterLayout, mDynamicTextSize);
					}

					// The adapter is attached once. Later runs reuse it, clearing its bitmaps and
					// refreshing.
					if (!mIsExternalFirstSetAdapter) {
						mExternalSDListViewShowFile.setAdapter(mFEExternalFileAdapter);
						mIsExternalFirstSetAdapter = true;
					} else {
						mFEExternalFileAdapter.resetBitmap();
						mFEExternalFileAdapter.notifyDataSetChanged();
					}
					mTextViewExItemCount.setText(mExternalSDCardPath);
					Message mClickboxMessage = new Message();
					mClickboxMessage.what = R.id.check_external_dir;
					// Sent only after the rows are in place.
					mShowClickBoxHandler.sendMessage(mClickboxMessage);
					setTitles(1);
				}else if(mMode == 1){
					Comparator<fileItem> comparator = new FileDateSortDesc();
					Collections.sort(mExternalFileItemsArrayListTempForFile, comparator);
					mIsExDateDesc = false;
					for(int i = 0;i < mExternalFileItemsArrayListTempForFile.size();i++){
						mExternalFileItemsArrayList.add(mExternalFileItemsArrayListTempForFile.get(i));
					}
					if (mFEExternalFileAdapter == null) {
						mFEExternalFileAdapter = new FEExternalFileAdapter(
								FileExplorerMainActivity.this,
								mExternalFileItemsArrayList, mShowClickBoxHandler, mAllFilePath, 1,
								mAdapterLayout, mDynamicTextSize);
						mExternalSDListViewShowFile.setAdapter(mFEExternalFileAdapter);
					}
				}
			}
			// An empty result shows the no-file label and hides the check-all button.
			if(mExternalFileItemsArrayList.size() == 0){
				mExNoFile.setVisibility(View.VISIBLE);
				mExCheckAllBtn.setVisibility(View.INVISIBLE);
			}else{
				mExNoFile.setVisibility(View.GONE);
			}
			mDialog.dismiss();
		}
	}
	
	public ArrayList<chooseFilePath> mAllFilePath;
	
	private int mAdapterLayout;
	private FEExternalFileAdapter mFEExternalFileAdapter;
	private String mExternalSDCardPath;
	private int mExternalForSetProgress;
	
	private ArrayList<String> mExternalFilterFile;
	
	private String mFileExtension;
	private File mExternalSelectFile;
	private File mExternalMainPathFile;
	private ListView mExternalSDListViewShowFile;
	private ArrayList<fileItem> mExternalFileItemsArrayListTempForFile;
}
