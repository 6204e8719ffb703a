/*
 * Shows a non-cancelable loading dialog that copies the pages of one or more notes into export
 * files and then sends them by e-mail, leaves them on the SD card, or uploads them to cloud
 * storage. A newInstance call stores the caller type, note IDs, names, formats and a note count in
 * static fields, and the fragment lifecycle then starts the work. Caller 0 loads each note's pages
 * on a background task first, while callers 1 and 2 copy their given pages at once.
 * PPUtility.copyExportFiles is given mCopyFinishHandler, whose cases and the cloud listener count
 * mChooseCount down one note at a time and call ExportAction when the work is done. Progress,
 * temporary files and per-note results are shared through static fields, and onDestroy clears the
 * export and printer lists.
 */
package com.zenvetia.export;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.cloudstorage.CloudEntry;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.setting.SystemSetting;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * 匯出檔案對話框
 * 
 * Export File Dialog
 * 
 */

public class ExportFile extends DialogFragment {
	/**
	 * Latest instance created by either newInstance; the handler, listener and ExportAction
	 * dismiss the dialog through it rather than through this.
	 */
	private static ExportFile m_ExportFile;
	private Cursor mGetPageCursor;
	private ArrayList<Page> mPages;
	private PreferenceInfoManager mInfo;
	private CloudEntry mCloudEntry;
	private CloudListener mCloudListener;
	/**
	 * Upload progress in bytes, written by onProgress and turned into a percentage by the progress
	 * case of the handler.
	 */
	private int mNumerator;
	private int mDenominator;
	/**
	 * Passed to every copyExportFiles call; starts as PDF.
	 */
	private static Global.ExportFileType mExportFileType = Global.ExportFileType.PDF;
	/**
	 * Page IDs handed to copyExportFiles; for caller 0 it is refilled with all of a note's page
	 * IDs in the get_all_pages case.
	 */
	private static ArrayList<String> mSelectedPageID = null;
	/**
	 * Parallel lists read at index mChooseCount-1, so the same index must select a note, its name
	 * and its PDF format.
	 */
	private static ArrayList<String> mFromNoteID = null;
	private static ArrayList<String> mNoteName;
	private static ArrayList<String> mPdfFormat;
	/**
	 * Filled by copyExportFiles with the files for the current note and cleared before the next
	 * note is copied.
	 */
	private static ArrayList<File> mTempFiles = null;
	public static Handler mCopyFinishHandler = null;
	/**
	 * One inner list per note for caller 0 e-mail export; each is a copy of mTempFiles taken
	 * before mTempFiles is cleared.
	 */
	public static ArrayList<ArrayList<File>> mExportFile = null;
	private static int mWhoCall;
	/**
	 * Counts notes left; with 3 notes the indices used are 2, then 1, then 0, so the last note in
	 * the lists is exported first.
	 */
	private static int mChooseCount;
	private static TextView mTvMsg;
	private static Context mContext;
	
	
	/*
	 * 重新開啟File Export
	 * 
	 * Reopen File Export
	 */
	public static ExportFile newInstance() 
	{
		// Sets no export arguments, so the dialog runs with whatever the previous static
		// newInstance call left in the static fields.
		ExportFile m_ExportFile = new ExportFile();
		ExportFile.m_ExportFile = m_ExportFile;
		m_ExportFile.setCancelable(false);
		return m_ExportFile;
	}
	
	/*
	 * 建立File Export 物件 <br>
	 * 
	 * Create File Export Object
	 * @param aNoteID PreviousNotes page NoteID
	 * @param aNoteName PreviousNotes page NoteName
	 * @param aWhoCall Caller type
	 * @pram aPagesID PreviousNotes page PagesID
	 */
	public static ExportFile newInstance(ArrayList<String> aNoteID, ArrayList<String> aNoteName, int aWhoCall, ArrayList<String> aPagesID, ArrayList<String> aPdfFormat, int achooseCount) 
	{
		Log.d(Global.TAG, "ExportFile  NoteName: "+aNoteName + " aPdfFormat: "+aPdfFormat +" aPagesID: " + aPagesID);
		// Caller 0 gets an empty list that is filled later from the database; other callers share
		// the passed list itself.
		mSelectedPageID = new ArrayList<String>();
		mWhoCall = aWhoCall;
		if(mWhoCall != 0)
		{
			mSelectedPageID = aPagesID;
		}
		mFromNoteID = aNoteID;
		mChooseCount = achooseCount;
		mNoteName = aNoteName;
		mPdfFormat = aPdfFormat;
		ExportFile m_ExportFile = new ExportFile();
		ExportFile.m_ExportFile = m_ExportFile;
		return m_ExportFile;
	}
	

	@Override
	public void onDestroy() 
	{
		// Dropping the static list makes the next init allocate a fresh one; the global printer
		// path lists are emptied as well.
		mExportFile = null;
		if(Global.mPrinterAllFilePath != null && !Global.mPrinterAllFilePath.isEmpty())
		{
			Global.mPrinterAllFilePath.clear();
		}
		if(Global.mPrinterFilePath != null && !Global.mPrinterFilePath.isEmpty())
		{
			Global.mPrinterFilePath.clear();
		}
		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LodingDialog);
		setCancelable(false);
		
		Log.d(Global.TAG, "ExportFile onCreate");
		
		mInfo = PreferenceInfoManager.getInstance(getActivity());
		// Cloud results arrive here; folder creation continues through a handler message, and each
		// upload result decides whether the next note is exported.
		mCloudListener = new CloudListener()
		{
			@Override
			public void onReturn(int aExchangeType, int aResultCode, String aMessage, Object content) 
			{
				switch (aExchangeType)
				{
					case Global.CLOUD_CREATE_FOLDER:
	
						switch (aResultCode) 
						{
							// Results 0 and -6 both count as a usable folder; the entry is kept
							// for the upload started from the create_folder_finish case.
							case 0:
							case -6:
	
								mCloudEntry = (CloudEntry) content;
	
								Message createFolderFinishFolder = new Message();
								createFolderFinishFolder.what = R.id.create_folder_finish;
								mCopyFinishHandler.sendMessage(createFolderFinishFolder);
								
								Log.d(Global.TAG, "ExportFile Cloud Cloud folder: SUCCESS");
								break;
	
							// On these failures the dialog closes, the calling screen is told to
							// restore its view, and the exported PDF is removed.
							case -3:
							case -1:
								m_ExportFile.dismiss();
								switch (mWhoCall)
								{
									case 0://formatPage
										Global.mIsCategoryEdit = false;
										Message categoryEditReturn = new Message();
										categoryEditReturn.what = R.id.category_edit_return;
										MainFragment.mMainFragmentHandler.sendMessage(categoryEditReturn);
										break;
										
									case 1:
										Message message = new Message();
										message.what = R.id.retrieve_page_view;
										MultiplePagesView.mMultiplePagesViewHandler.sendMessage(message);
										
										break;
								}
								
								new File(Global.ExportPdfPath).delete();
								Toast.makeText(mContext, getString(R.string.Stor_on_no_error),
										Toast.LENGTH_LONG).show();
								Log.d(Global.TAG, "ExportFile Create Cloud folder: Cloud get Info EXCEPTION aMessage: "+aMessage);
								break;
							default:
								break;
						}
	
						break;
					case Global.CLOUD_UP_LOAD:
	
						// Each result shows its own toast, and the failure results also restore
						// the calling screen before the shared cleanup below.
						switch (aResultCode) 
						{
							case 0:
	
								Toast.makeText(mContext, getString(R.string.Com_upload_success), Toast.LENGTH_LONG).show();
								Log.d(Global.TAG, "ExportFile Cloud Upload: SUCCESS");
								
								break;
	
							case -3:
							case -1:
	
								switch (mWhoCall)
								{
									case 0://formatPage
										Global.mIsCategoryEdit = false;
										Message categoryEditReturn = new Message();
										categoryEditReturn.what = R.id.category_edit_return;
										MainFragment.mMainFragmentHandler.sendMessage(categoryEditReturn);
										break;
										
									case 1:
										Message message = new Message();
										message.what = R.id.retrieve_page_view;
										MultiplePagesView.mMultiplePagesViewHandler.sendMessage(message);
										
										break;
								}
								
								Toast.makeText(mContext, getString(R.string.Menu_not_login_cloud),
										Toast.LENGTH_LONG).show();
								Log.d(Global.TAG, "ExportFile Cloud Upload: Cloud get Info EXCEPTION aMessage: "+aMessage);
								break;
	
							case -4: // not enough storage
								
								switch (mWhoCall)
								{
									case 0://formatPage
										Global.mIsCategoryEdit = false;
										Message categoryEditReturn = new Message();
										categoryEditReturn.what = R.id.category_edit_return;
										MainFragment.mMainFragmentHandler.sendMessage(categoryEditReturn);
										break;
										
									case 1:
										Message message = new Message();
										message.what = R.id.retrieve_page_view;
										MultiplePagesView.mMultiplePagesViewHandler.sendMessage(message);
										
										break;
								}
								
								Toast.makeText(mContext, getString(R.string.Stor_file_size_too_large),
										Toast.LENGTH_LONG).show();
								Log.d(Global.TAG, "ExportFile Cloud Upload: NOT_ENOUGH_STORAGE");
								
								break;
						}
						
						// Runs for every upload result: the PDF is deleted and either the next
						// note starts or the dialog closes.
						new File(Global.ExportPdfPath).delete();
						// With 2 notes, count 2 becomes 1 and note index 0 is reloaded; after that
						// upload it becomes 0 and the dialog is dismissed.
						if(mFromNoteID.size()>1)
						{
							mChooseCount = mChooseCount -1;
							if(mChooseCount >0)
							{
								mTempFiles.clear();
								new GetAllPagesAsyncTask().execute();
							}
							else
							{
								m_ExportFile.dismiss();
							}
						}
						else
						{
							m_ExportFile.dismiss();
						}
						break;
						
					default:
						break;
				}
			}
	
			@Override
			public void onProgress(int aExchangeType, long aNumerator, long aDenominator) 
			{
				// Only exchange type 2 is shown as progress; the values are stored in fields and
				// the handler updates the text on its own thread.
				if (aExchangeType == 2) // upload file
				{
					mNumerator = (int) aNumerator;
					mDenominator = (int) aDenominator;
					
					Message message = new Message();
					message.what = R.id.progress;
					mCopyFinishHandler.sendMessage(message);
				}
	        }
		};
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = null;
		
		// mTvMsg is static so the handler's progress case can reach it; a null check there covers
		// the case before this runs.
		rootView = inflater.inflate(R.layout.load_dialog, container, false);
		mTvMsg = (TextView) rootView.findViewById(R.id.tv_msg);
		
		init(rootView);
		Log.d(Global.TAG, "ExportFile onCreateView()");
		
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Must run before either branch below, because the page task and runExport both send their
		// results to this handler.
		setCopyFinishHandler();
		Log.d(Global.TAG, "ExportFile onActivityCreated()");
		
		
		// Caller 0 only has note IDs, so its pages are read from the database first; callers 1 and
		// 2 already hold page IDs.
		switch (mWhoCall)
		{
			case 0: // preparePdf
				
				new GetAllPagesAsyncTask().execute();
				Log.d(Global.TAG, "ExportFile onActivityCreated get all pages asyncTask");
				break;
			
			case 1: // Multiple Page
			case 2:
				Log.d(Global.TAG, "ExportFile onActivityCreated runExport()");
				runExport();
				break;
		}
	}
	
	
	private void init(final View aRootView)
	{
		
		Log.d(Global.TAG, "ExportFile init()");
		
		// The static lists survive between dialogs, so they are emptied here rather than
		// reallocated each time.
		if(mExportFile == null)
		{
			mExportFile = new ArrayList<ArrayList<File>>();
		}
		else if(mExportFile.size() >0)
		{
			mExportFile.clear();
		}
		
		if(mTempFiles == null)
		{
			mTempFiles = new ArrayList<File>();
		}
		else if(mTempFiles.size() >0)
		{
			mTempFiles.clear();
		}
		
		mContext=getActivity();
		
		// The listener removes itself on the first layout pass and does nothing else.
		aRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener()
		        {
		        	@Override
		            public void onGlobalLayout() 
		        	{
		        		aRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		    	});
	}
	
	/**
	 * 擷取選擇的筆記檔案，並複製成PDF、JPG，
	 * 並視需求進行資料匯出
	 * 
	 *  Retrieve all selected pages and copy to PDF、JPG
	 *  
	 */
	private void runExport() 
	{
		// Copies the selected pages of the note at index mChooseCount-1 using that note's format
		// and name; a true return means the outcome will arrive as a handler message.
		if (!PPUtility.copyExportFiles(mContext,
							mExportFileType,
							mFromNoteID.get(mChooseCount-1),
							mSelectedPageID,// get selected page list for Drag and drop pages
							mCopyFinishHandler,
							mTempFiles,
							mPdfFormat.get(mChooseCount-1),
							mNoteName.get(mChooseCount-1),
							mSelectedPageID.size())
			) 
		{
			//匯出檔案失敗。
			//Export file failed.
			Toast.makeText(mContext,
				getString(R.string.Menu_export_export_fail), Toast.LENGTH_SHORT)
					.show();
			
			m_ExportFile.dismiss();
		}
	}
	
	/*
	 * 用來做資料的 merge，若匯出為PDF，則將此橫向或直向的PDF file path存入mExportFile
	 * 
	 * Data merge, if export PDF, pdf file path will be saved to mExportFile
	 */
	private void setCopyFinishHandler() 
	{
		// Runs on the thread that builds it in onActivityCreated and moves the export forward
		// stage by stage in reply to each message.
		mCopyFinishHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case R.id.create_folder_finish:
						Log.d(Global.TAG, "ExportFile setCopyFinishHandler create_folder_finish");
						
						CloudStorageManager cloudManager = CloudStorageManager.getInstance();
						// Uploads the file at ExportPdfPath into the folder entry saved by the
						// listener, named as the note name, an underscore, a yyyyMMddHHmmss time
						// and .pdf.
						boolean IsSuccessOrFail = cloudManager.uploadFile(mContext, mCloudEntry, mNoteName.get(mChooseCount-1)+"_"+PPUtility.getCurrentTimeString("yyyyMMddHHmmss") + ".pdf",
								Global.ExportPdfPath,
								Global.CLOUD_UP_LOAD, mCloudListener);
						Log.d(Global.TAG, "ExportFile setCopyFinishHandler IsSucessOrFail: "+IsSuccessOrFail);
						// A false return means the upload did not start, so the listener will not
						// be called; the dialog has to be closed here.
						if(!IsSuccessOrFail)
						{
							switch (mWhoCall)
							{
								case 0://formatPage
									Global.mIsCategoryEdit = false;
									Message categoryEditReturn = new Message();
									categoryEditReturn.what = R.id.category_edit_return;
									MainFragment.mMainFragmentHandler.sendMessage(categoryEditReturn);
									break;
									
								case 1:
									Message message = new Message();
									message.what = R.id.retrieve_page_view;
									MultiplePagesView.mMultiplePagesViewHandler.sendMessage(message);
									
									break;
							}
							
							m_ExportFile.dismiss();
							Toast.makeText(mContext, getString(R.string.Menu_not_login_cloud),
									Toast.LENGTH_SHORT).show();
						}
						break;
	
					case R.id.export_pdf_fail:
						Log.d(Global.TAG, "ExportFile setCopyFinishHandler export_pdf_fail");
						m_ExportFile.dismiss();
						Toast.makeText(
								mContext,
								getString(R.string.Menu_export_export_fail),
								Toast.LENGTH_SHORT).show();
						
						break;
	
					case R.id.export_pdf_finish:
						Log.d(Global.TAG, "ExportFile setCopyFinishHandler export_pdf_finish");
						
						switch (mWhoCall)
						{
							case 0: 
								// Cloud export is started once per note; moving to the next note
								// happens in the listener after the upload result.
								if (Global.ExportType == 2) // cloud
								{
									ExportAction();
								}
								
								else if (Global.ExportType == 0) // e-mail
								{
									// The files are copied to a new list because mTempFiles is
									// cleared before the next note is copied.
									ArrayList<File> files = new ArrayList<File>() ;
									for (int i = 0; i < mTempFiles.size(); i++) 
									{
										files.add(mTempFiles.get(i));
									}
									
									mExportFile.add(files);
									mChooseCount = mChooseCount-1;
									if(mChooseCount>0)
									{
										if(mTempFiles!=null)
										{
											mTempFiles.clear();
										}
										else
										{
											mTempFiles = new ArrayList<File>() ;
										}
										new GetAllPagesAsyncTask().execute();
									}
									else
									{
										// All notes are collected at this point, so one mail holds
										// every note's file.
										ExportAction();
										m_ExportFile.dismiss();
									}
								}
								else if (Global.ExportType == 1) // SD card
								{
									// The files are already written, so the count only steps to
									// the next note; ExportAction at the end closes the dialog and
									// shows the path.
									mChooseCount = mChooseCount-1;
									if(mChooseCount >0)
									{
										if(mTempFiles==null)
										{
											mTempFiles = new ArrayList<File>() ;
										}
										else if(mTempFiles.size() >0)
										{
											mTempFiles.clear();
										}
										new GetAllPagesAsyncTask().execute();
									}
									else
									{
										ExportAction();
									}
								}
								break;
	
							case 1:
								// For cloud export the dialog stays open to show upload progress,
								// and the cloud listener closes it later.
								if (Global.ExportType != 2) 
								{
									m_ExportFile.dismiss();
	
								}
								ExportAction();
								break;
								
							case 2: 
								if (Global.ExportType != 2) 
								{
									m_ExportFile.dismiss();
	
								}
								ExportAction();
								break;
						}
						
						break;
	
					case R.id.get_all_pages:
						
						Log.d(Global.TAG, "ExportFile setCopyFinishHandler get_all_pages");
						
						// Replaces the selection with every page of the note just loaded, so
						// caller 0 always exports whole notes.
						mSelectedPageID.clear();
						for(int i=0; i<mPages.size(); i++)
						{
							mSelectedPageID.add(mPages.get(i).mPageId);
						}
						
						runExport();
						break;
						
					case R.id.progress:
						
						if (mTvMsg != null) 
						{
							// With 512 of 2048 bytes sent this shows 25 %; the division is done in
							// double to avoid integer truncation to 0.
							mTvMsg.setText(String.valueOf((int)(mNumerator / (double)mDenominator * 100.0)) + " %");
						}
						break;
				}

				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 依據選擇被匯出的對象來進行檔案匯出
	 * 
     * According to export object type to export note
	 * 
	 */
	private void ExportAction() 
	{
		switch (Global.ExportType) 
		{
			case 0: // e-mail
				Log.d(Global.TAG, "ExportFile ExportAction E-mail");
				File pdfFile = new File(Global.ExportPdfPath);
				Log.d(Global.TAG, "pdfFile.length(): "+pdfFile.length());
				// 20*1024*1024 is 20,971,520 bytes; only the file at ExportPdfPath is measured,
				// and over the limit only a toast is shown.
				if(pdfFile.length() > 20*1024*1024)	//Email 20MB limitation 
				{
					Toast.makeText(mContext,
							getString(R.string.Stor_upper_limit_over),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					switch (mWhoCall) 
					{
						case 0:
							startMailIntent();
							break;
	
						case 1:
							startMailIntent();
							break;
							
						default:
							startMailIntent();
							break;
					}

				}
				break;
				
			// Callers 0, 1 and 2 all close the dialog and show the export path.
			case 1: // SD card
				Log.d(Global.TAG, "ExportFile ExportAction SD Card");
				switch (mWhoCall) 
				{
					case 0:				// formatPage
						m_ExportFile.dismiss();
						Toast.makeText(mContext, Global.mSDcardExportPath, Toast.LENGTH_LONG).show();
						break;
	
					case 1: // multiple page
						m_ExportFile.dismiss();
						Toast.makeText(mContext, Global.mSDcardExportPath, Toast.LENGTH_LONG).show();
						break;
						
					case 2:
						m_ExportFile.dismiss();
						Toast.makeText(mContext, Global.mSDcardExportPath, Toast.LENGTH_LONG).show();
						break;

					default:
						break;
				}
	
				break;
	
			case 2: // cloud
				Log.d(Global.TAG, "ExportFile ExportAction Cloud");
				// A stored non-empty user name counts as logged in; createFolder reports through
				// mCloudListener, whose success path leads to the upload.
				if (!mInfo.getCloudUserName().equals(""))
				{
				    // already login cloud
					CloudStorageManager cloudMamager = CloudStorageManager.getInstance();
					
					boolean IsSuccessOrFail = cloudMamager.createFolder(mContext, "Snap2PDF", 
							"Documents", Global.CLOUD_CREATE_FOLDER, mCloudListener);
					
					Log.d(Global.TAG, "ExportFile ExportAction already logged cloud IsSuccessOrFail: "+IsSuccessOrFail);
					if(!IsSuccessOrFail)
					{
						m_ExportFile.dismiss();
						Toast.makeText(mContext, getString(R.string.Com_cloud_login_fail), Toast.LENGTH_LONG).show();
					}
				}
				else
				{
				    // not yet login cloud
					Log.d(Global.TAG, "ExportFile ExportAction Not logged in Cloud");
					// Without a cloud login the dialog closes, the calling screen is restored, and
					// the settings screen is opened.
					m_ExportFile.dismiss();
					
					switch (mWhoCall)
					{
						case 1:					// multiple page
							Message message = new Message();
							message.what = R.id.retrieve_page_view;
							MultiplePagesView.mMultiplePagesViewHandler.sendMessage(message);
							
							break;
	
						case 0: // preparePdf
	
							// Leaves category edit mode: from a search it resets the document
							// list, otherwise it clears the search text and shows the search
							// button again.
							if (Global.mIsCategoryEdit) 
							{
								if (Global.mSearchEnterEditMode) 
								{
									Global.mIsCategoryEdit = false;
									Global.mIsSearchViewOpen = false;
									Message reset_all_doc = new Message();
									reset_all_doc.what = R.id.reset_all_doc;	
									MainFragment.mMainFragmentHandler.sendMessage(reset_all_doc);
								} 
								else 
								{
									Global.mSearchText = new String();
									
									Global.mIsCategoryEdit = false;
									Message category_edit = new Message();
									category_edit.what = R.id.category_edit_return;	
									MainFragment.mMainFragmentHandler.sendMessage(category_edit);
									
									Message appear_searchBtn = new Message();
									appear_searchBtn.what = R.id.appear_searchBtn;	
									MainActivity.mMainActivityHandler.sendMessage(appear_searchBtn);
								}
							}
							
							break;
					}

					Toast.makeText(mContext, getString(R.string.Menu_not_login_cloud), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), SystemSetting.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
	
	/*
	 * 由於有三種匯出檔案可以選擇，分別為"PDF", "JPEG"或"PDF&JPEG"，因此選擇匯出郵件時，需將對應兩種檔案一併匯出
	 * 
	 * There are three file formats: "PDF", "JPEG" or "PDF & JPEG", therefore should save both files at the same time.
	 */
	private void startMailIntent() 
	{
		try {
			// The size check is on mTempFiles for every caller, although caller 0 attaches files
			// from mExportFile.
			int size = mTempFiles.size();
			if (size > 0) 
			{
				Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

				switch (mWhoCall) 
				{
					case 1:
						ArrayList<Uri> uris = new ArrayList<Uri>();
						for(int i = 0 ;i < size ; i++)
						{
							Uri uri;
							// API 23 and above gets a FileProvider content URI under the authority
							// in the provider_google string, older versions a plain file URI.
							if (Build.VERSION.SDK_INT >= 23) 
							{
								uri = FileProvider.getUriForFile(mContext,
										getString(R.string.provider_google),
										mTempFiles.get(i));
							}
							else
							{
								uri = Uri.fromFile(mTempFiles.get(i));
							}
							uris.add(uri);
						}

						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Menu_export_wn_share));

						break;

					case 0: // preparePdf
						// Only the first file of each note's list is attached, so with more than
						// one file per note the rest are left out of the mail.
						ArrayList<Uri> uris1 = new ArrayList<Uri>();
						for(int i = 0 ;i < mExportFile.size() ; i++)
						{
							Uri uri;
							if (Build.VERSION.SDK_INT >= 23) 
							{
								uri = FileProvider.getUriForFile(mContext,
										getString(R.string.provider_google),
										mExportFile.get(i).get(0));
							}
							else
							{
								uri = Uri.fromFile(mExportFile.get(i).get(0));
							}
							uris1.add(uri);
						}

						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris1);
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Menu_export_wn_share));
						break;
						
					case 2: 
						ArrayList<Uri> uris2 = new ArrayList<Uri>();
						for(int i = 0 ;i < size ; i++)
						{
							Uri uri;
							if (Build.VERSION.SDK_INT >= 23) 
							{
								uri = FileProvider.getUriForFile(mContext,
										getString(R.string.provider_google),
										mTempFiles.get(i));
							}
							else
							{
								uri = Uri.fromFile(mTempFiles.get(i));
							}
							uris2.add(uri);
						}

						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris2);
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Menu_export_wn_share));
						break;
				}

				intent.setType("File/*");
				startActivity(intent);

			}
			else
			{
				Toast.makeText(mContext, getString(R.string.Menu_export_export_fail), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			
			e.getMessage();
			Log.d("lynntest", e.toString());
			// Any failure while building the URIs or starting the chooser ends in the same
			// export-failed toast.
			Toast.makeText(mContext, getString(R.string.Menu_export_export_fail), Toast.LENGTH_LONG).show();
		}
	}	
	
	
	/**
	 * Reads every page of the note at index mChooseCount-1 off the UI thread and then sends
	 * get_all_pages to the handler.
	 */
	class GetAllPagesAsyncTask extends AsyncTask<Void, Integer, String> 
	{

		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread before the query, so a reused dialog starts with an empty page
			// list.
			if (mPages == null) 
			{
				mPages = new ArrayList<Page>();
			} 
			else 
			{
				mPages.clear();
			}
		}


		@Override
		protected String doInBackground(Void... params) 
		{
			Log.d(Global.TAG, "ExportFile GetAllPagesAsyncTask doInBackground ");
			
			mGetPageCursor = MainFragment.mGlobal.mDBManger.getTheNotePages(mFromNoteID.get(mChooseCount-1));
			
			if (mGetPageCursor != null) 
			{
				if (mGetPageCursor.getCount() > 0) 
				{
					while (mGetPageCursor.moveToNext()) 
					{
						// The Page arguments take cursor columns in the order 1, 2, 3, 6, 7, 4, 5,
						// 8, not in column order, so a change to the query has to keep this
						// mapping.
						Page aPage = new Page(mGetPageCursor.getString(1),
											  mGetPageCursor.getString(2),
											  mGetPageCursor.getInt(3), 
											  mGetPageCursor.getLong(6),
											  mGetPageCursor.getLong(7),
											  mGetPageCursor.getString(4),
											  mGetPageCursor.getInt(5),
											  mGetPageCursor.getInt(8));

						Log.d(Global.TAG, "ExportFile GetAllPagesAsyncTask doInBackground page: "+aPage.mPageId);
						
						mPages.add(aPage);

					}
				} 
				mGetPageCursor.close();
			}
			// Returns ok even with a null cursor, so get_all_pages is still sent and an empty page
			// list goes to runExport.
			return "ok";
		}
		

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if (result.equals("ok")) 
			{
				Log.d(Global.TAG, "ExportFile GetAllPagesAsyncTask onPostExecute ");
				
				Message message = new Message();
				message.what = R.id.get_all_pages;
				mCopyFinishHandler.sendMessage(message);
			}
		}
	}
}
