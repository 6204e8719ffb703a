/*
 * Activity that lets the user pick a target note from the selected category and then moves or
 * copies a set of pages into it, or places one imported image into it. onCreate reads the source
 * note id, the action and the page ids, builds the list and the action bar, starts
 * GetAllNoteAsyncTask and creates the Handler. Each background task ends by posting a message id
 * to that Handler, which fills the list or opens the next screen and finishes. Rows of the note
 * list share positions with mNote, so a clicked row picks the matching Note. Moving rewrites the
 * page rows to the target note and renumbers the source note; copying duplicates each page's image
 * files and records under new page ids.
 */
package com.zenvetia.snap2pdf.dragView;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.MultiplePagesMoveAdapter;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MultiplePagesMoveAndCopy extends Activity {
	
	
	private TextView mNoteCategoryName;
	private ImageView mPreviousBtn,mAddNewNote;
	private ListView mNoteNameListView;
	
	/**
	 * mNoteID is the note the pages come from; the mChoose fields hold the target note picked from
	 * the list and are set in the click handler before either task runs, because both tasks read
	 * them.
	 */
	private String mNoteID,mChooseNoteID,mChooseNotePdfFormat,mChooseNoteCategoryID;
	/**
	 * mChooseNotePageCount is read at the start of CopyPagesAsyncTask and is the first index given
	 * to the copies.
	 */
	private int mChooseNoteOrientation,
				mChooseNotePageCount;
	
	/**
	 * Streams shared by every file copy in CopyPagesAsyncTask; each copy step reassigns both
	 * before calling PPUtility.copyFile.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;
	
	private PreferenceInfoManager  mInfo;
	
	/**
	 * Receives the what-codes posted from the tasks' onPostExecute and turns them into list
	 * updates or screen changes.
	 */
	private Handler mMultiplePagesMove;
	private MultiplePagesMoveAdapter mMultiplePagesMoveAdapter;
	
	/**
	 * mNote and mNoteName are kept parallel: name k belongs to note k and the adapter shows
	 * mNoteName, so a row position indexes mNote directly. mNewPageId holds the copies' ids in
	 * mPageId order.
	 */
	private ArrayList<Note>  mNote;
	private ArrayList<String>  mNoteName,mPageId,mNewPageId;
	private Cursor mGetPageCursor;
	private ArrayList<Page>  mChooseNotePages;
	
	
	/**
	 * Values of the "action" extra; any other value makes list clicks do nothing and leaves the
	 * title unset.
	 */
	private final int MOVE = 0x0;
	private final int COPY = 0x1;
	private int mAction = MOVE;//是否為移動
	
	/**
	 * Replaced by Global.getDocumentFormat in each task before PPJpeg.drawImage reads it.
	 */
	private int [] mPdfFormat = new int[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_pages_move_layout);
		
		mInfo = PreferenceInfoManager.getInstance(this);
		
		// 取得Intent中Bundle物件
		Bundle bundleNoteID = getIntent().getExtras();
		// noteID and action are read with no check, so the starting Intent must carry extras.
		mNoteID = bundleNoteID.getString("noteID");
		mAction = bundleNoteID.getInt("action");
		
		
		// Page ids chosen on the previous screen; an import replaces them with a one-item list
		// holding the imported image id, so later code treats both cases as a page list.
		mPageId = (ArrayList<String>) getIntent().getSerializableExtra("ArrayPageId");
		if(Global.mIsImport){
			mPageId = new ArrayList<String>();
			mPageId.add(Global.mImportImage[0]);
		}
		
		Log.d(Global.TAG, "MultiplePagesMoveAndCopy onCreate() mPageId.size: " + mPageId.size());
		
		// init and setActionbar run after mPageId and mAction are set, because the title and click
		// handlers branch on mAction.
		init();
		
		setActionbar();

        //讀取筆記本
        (new GetAllNoteAsyncTask()).execute();
		
		// Assigned after the note task starts; this is still in time because onPostExecute runs on
		// the main thread, which handles it only after onCreate returns.
		mMultiplePagesMove =new Handler() {
			public void handleMessage(Message msg) {
				// Names are copied in mNote order to keep the two lists aligned; an empty result
				// leaves the list without an adapter until a note is added through the dialog.
				if (msg.what == R.id.get_the_category_notes) {
					
					
					if(mNote.size()>0){
						for(int i =0;i<mNote.size();i++){
							mNoteName.add(mNote.get(i).mNoteName);
						}
						
						if(mMultiplePagesMoveAdapter==null){
							mMultiplePagesMoveAdapter = new MultiplePagesMoveAdapter(MultiplePagesMoveAndCopy.this,mNoteName);
							mNoteNameListView.setAdapter(mMultiplePagesMoveAdapter);
						}
						
					}
				}else if (msg.what == R.id.move_pages) {
					
					// After a move the user returns to the page grid of the source note.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// 將資料放入Bundle物件
					bundle.putString("noteID", mNoteID);
					// 將Bundle物件放入Intent物件中
					intent.putExtras(bundle);
					intent.setClass(MultiplePagesMoveAndCopy.this, MultiplePagesView.class);

					startActivity(intent);
					finish();
					
				}else if (msg.what == R.id.copy_pages) {
					Global.mHasAdjustNoteOrPage = true;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// An import opens the target note in PagesView at its last page; an ordinary
					// copy returns to the source note's grid.
					if(Global.mIsImport){//從System開啟，匯入就進PageView
						
						Global.mIsImport = false;
						// With the office version flag set, the first new page id is passed to
						// JNISDK_LITE.EncodeID with a buffer two chars longer than the id, then to
						// Protection with the folder path and account; the outcome is only logged.
						// A missing or empty account falls back to a fixed placeholder.
						if (mInfo.getOfficeVersion()) {
							final String folderPath = Global.mDirectory + "/";					
							String account = mInfo.getGmailAccountName();
							if (account == null || account.equals("")) {
								account = "default.user@mail.example";
							}
							Log.v("devtest", account);
							char[] getResult = null;
							int strlen = 0;
							
							String id=mNewPageId.get(0);
							char cData[] = new char[id.length() + 2];
							JNISDK_LITE.EncodeID(id.toCharArray(), id.length(), cData);
							
							getResult = new char[id.length() + 1];
											
							int rtn = JNISDK_LITE.Protection(String.valueOf(folderPath).getBytes(),
									 account.getBytes(),
									 7,
									 id.toCharArray(),
									 id.length(),
									 cData,
									 cData.length,
									 getResult,
									 2);
							Log.d(Global.TAG, "MultiplePagesView CopyFilesAsyncTask rtn2=" + rtn);
							
							Log.d(Global.TAG, "MultiplePagesView CopyFilesAsyncTask getResult[0]=" + getResult[0]);
							
							// getResult has id length + 1 slots and the string skips slot 0; for a
							// 10-char id that is 11 slots and a 10-char result starting at slot 1.
							strlen = getResult.length - 1;
							String result = String.valueOf(getResult, 1, strlen);
							Log.d(Global.TAG, "MultiplePagesView CopyFilesAsyncTask result=" + result);
							
						}
							
						// The count is read after the copy task added the page, so count - 1 is
						// the new last page: 6 pages gives selectIndex 5.
						int theNotePageCount = MainFragment.mGlobal.mDBManger.getNotePagesCount(mChooseNoteID);						
						bundle.putString("noteID", mChooseNoteID);
						bundle.putInt("selectIndex", theNotePageCount-1);//最後一頁
						// 將Bundle物件放入Intent物件中
						intent.putExtras(bundle);
						intent.setClass(MultiplePagesMoveAndCopy.this, PagesView.class);
						
						
						
					}else{
						bundle.putString("noteID", mNoteID);
						// 將Bundle物件放入Intent物件中
						intent.putExtras(bundle);
						intent.setClass(MultiplePagesMoveAndCopy.this, MultiplePagesView.class);
					}
					

					startActivity(intent);
					finish();
					
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Loads the notes of Global.mSelectedCategory into mNote off the main thread under a
	 * non-cancelable dialog, then posts get_the_category_notes.
	 */
	class GetAllNoteAsyncTask extends AsyncTask<Void, Integer, String> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			// 執行前設定
			mNoteName = new ArrayList<String>();
			mNote = new ArrayList<Note>();
			
			mDialog = new ProgressDialog(MultiplePagesMoveAndCopy.this);
			mDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			// getAllNote fills the passed list in place instead of returning one.
			MainFragment.mGlobal.mDBManger.getAllNote(mNote,Global.mSelectedCategory);

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// 更新完畢發Message給主執行緒
				Message msg = new Message();
				msg.what = R.id.get_the_category_notes;
				// 將訊息送出
				mMultiplePagesMove.sendMessage(msg);
				mDialog.dismiss();
			}
		}
	}
	private void init(){
		mNoteNameListView = (ListView)findViewById(R.id.lv_note_names);
		
		mNoteNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Both actions record the clicked note as target and refuse when its current pages
			// plus the selected ones exceed 199: 195 + 5 = 200 shows the limit toast, while 194 +
			// 5 = 199 proceeds.
			switch (mAction) {
			case MOVE:
				mChooseNoteID = mNote.get(position).mNoteId;
				mChooseNoteOrientation = mNote.get(position).mOrientation;
				mChooseNotePdfFormat = mNote.get(position).mPdfFormat;
				mChooseNoteCategoryID = mNote.get(position).mCategory;
				
				if(MainFragment.mGlobal.mDBManger.getNotePagesCount(mChooseNoteID) + mPageId.size() > 199){
					Toast.makeText(MultiplePagesMoveAndCopy.this, getString(R.string.Menu_exceeds_the_note_upper_limit), Toast.LENGTH_SHORT).show();
				}else{
					// The source note's fix time is updated and Global.mHasClickItem is cleared
					// before the page rows change.
					MainFragment.mGlobal.mDBManger.updateFixTime(mNoteID,PPUtility.currentTimeToUnixTimestamp());
					Global.mHasClickItem = null;
					(new MovePagesAsyncTask()).execute();
				}
				break;
			case COPY:
				mChooseNoteID = mNote.get(position).mNoteId;
				mChooseNoteOrientation = mNote.get(position).mOrientation;
				mChooseNotePdfFormat = mNote.get(position).mPdfFormat;
				mChooseNoteCategoryID = mNote.get(position).mCategory;
				
				if(MainFragment.mGlobal.mDBManger.getNotePagesCount(mChooseNoteID) + mPageId.size() > 199){
					Toast.makeText(MultiplePagesMoveAndCopy.this, getString(R.string.Menu_exceeds_the_note_upper_limit), Toast.LENGTH_SHORT).show();
				}else{
					// An import has no source note, so no fix time is updated for it.
					if (!Global.mIsImport)
						MainFragment.mGlobal.mDBManger.updateFixTime(mNoteID,PPUtility.currentTimeToUnixTimestamp());
					(new CopyPagesAsyncTask()).execute();
				}
				break;
			default:break;
			}
			}
		});
		
	}
	/**
	 * Inflates a custom action bar view with back, title and add-note controls; the title follows
	 * mAction, and an import overrides it.
	 */
	private void setActionbar(){
		
		Log.d(Global.TAG, "MultiplePagesMoveAndCopy setActionbar()");
		
		ActionBar bar = getActionBar();
		 LinearLayout tabMultipagesView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.multiple_pages_move_actionber_layout, null);
		 
		 mPreviousBtn = (ImageView)tabMultipagesView.findViewById(R.id.imageView_previous);
		 mNoteCategoryName = (TextView)tabMultipagesView.findViewById(R.id.textview_category_name);
		 mAddNewNote = (ImageView)tabMultipagesView.findViewById(R.id.imageView_add_new);
		
		switch (mAction) {
		case MOVE:
			mNoteCategoryName.setText(getString(R.string.Com_move));
			break;
		case COPY:
			mNoteCategoryName.setText(getString(R.string.Com_copy));
			// Only copy mode shows the add-note button, so new notes can be created only as copy
			// targets.
			mAddNewNote.setVisibility(View.VISIBLE);
			break;
		default:break;
		}

		if(Global.mIsImport){
			mNoteCategoryName.setText(getString(R.string.Com_Import));
		}
		mAddNewNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(Global.TAG, "MultiplePagesMoveAndCopy setActionbar() mAddNewNote.setOnClickListener 新增筆記本");
				
				showAddCateAlertDialog();
				
			}
		});
		
		 mPreviousBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Back from an import deletes the imported .jpg of the single page id and sets
					// the open-in flag; otherwise it reopens the source note's grid.
					if(!Global.mIsImport){
						//side to main
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// 將資料放入Bundle物件
						bundle.putString("noteID", mNoteID);
						// 將Bundle物件放入Intent物件中
						intent.putExtras(bundle);
						intent.setClass(MultiplePagesMoveAndCopy.this, MultiplePagesView.class);
						startActivity(intent);
					}else{
						Global.mHasAdjustNoteOrPage = true;
						File file =	new File(
								Global.mDirectory + "/"
										+ mPageId.get(0)
										+ ".jpg");			
						
						if (file.exists()) 
							file.delete();					
						Global.mIsOpenIn = true;
						Global.mIsImport = false;
					}
					
					finish();
					
				}
			});
		 
		 // getActionBar returns null when the theme has no action bar, so the custom view is
		 // installed only when one exists.
		 if (bar != null) {
				bar.setDisplayShowCustomEnabled(true);
				bar.setCustomView(tabMultipagesView, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
				bar.setIcon(new ColorDrawable(Color.TRANSPARENT));
				bar.setDisplayShowTitleEnabled(false);
				bar.setDisplayShowHomeEnabled(false);
			}
	}
	/**
	 * Dialog that creates a new empty note and adds it to the target list, so pages can go
	 * straight into it.
	 */
	private void showAddCateAlertDialog() {
		final Dialog delAlertDialog = new Dialog(this, R.style.dialog);
		String category = getString(R.string.Menu_add_note);

		// 設定新增分類方框
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.category_add_doc_dialog,
				(ViewGroup) findViewById(R.id.linearLayout_dialog));
		final EditText editText = (EditText) view
				.findViewById(R.id.edittext_add_category);
		final LinearLayout saveLayout = (LinearLayout) view
				.findViewById(R.id.textview_save);
		LinearLayout noLayout = (LinearLayout) view
				.findViewById(R.id.textview_no);

		editText.setSingleLine();
		editText.setHint(category);

		// 設定輸入對話窗
		delAlertDialog.setContentView(view);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is forced visible as soon as the name field gains focus.
				if (hasFocus) {
					delAlertDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		delAlertDialog.show();

		// 新增分類對話窗[儲存]按鈕
		saveLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.getText();

				// Names are trimmed; blank names and names checkRepeatName reports as existing get
				// a toast and leave the dialog open.
				if (editText == null) {
					Toast.makeText(MultiplePagesMoveAndCopy.this,
							getResources().getString(R.string.Com_note_setting_note_name_empty),
							Toast.LENGTH_SHORT).show();

				} else if (editText.getText().toString().trim().length() == 0) {
					Toast.makeText(MultiplePagesMoveAndCopy.this,
							getResources().getString(R.string.Com_note_setting_note_name_empty),
							Toast.LENGTH_SHORT).show();

				} else if (MainFragment.mGlobal.mDBManger
						.checkRepeatName(editText.getText().toString().trim())) {
					Toast.makeText(MultiplePagesMoveAndCopy.this, 
							getString(R.string.Menu_repeat_doc_name),
							Toast.LENGTH_SHORT).show();
				} else {

					MainFragment.mGlobal.mDBManger
							.getTheCategoryNoteCount(Global.mSelectedCategory);
					String noteID = PPUtility.getUUID();
					
					Log.d(Global.TAG, "LoadPictureRelay 新增筆記本 Global.mSelectedCategory: " + Global.mSelectedCategory);
					
					
					 String whichCategory;
					 
					 // The "all" view is not a category a note can belong to, so the note is filed
					 // as unclassified there; otherwise it goes into the selected category.
					 if(Global.mSelectedCategory.equals(getString(R.string.Com_all)))
						 whichCategory = getString(R.string.Com_unclassified);
					 else
						 whichCategory = Global.mSelectedCategory;
					 
					 String noteName2 = editText.getText().toString().trim();
					Log.d(Global.TAG, "MultiplePagesMoveAndCopy 新增筆記本 noteName: " + whichCategory);
					
					// Fix and create time both take the current timestamp; the category id is
					// looked up by name, orientation is 0 and the size is A4.
					Note SaveNewNote = new Note(noteID,
							noteName2,
							PPUtility.currentTimeToUnixTimestamp(),// Fix
																	// time
							PPUtility.currentTimeToUnixTimestamp(), // Create
																	// time
							String.valueOf(MainFragment.mGlobal.mDBManger
									.getCategoryId(whichCategory)),// category
																	// for
																	// default,
							0,// orientation_template, port
							"", "", 0,
							getString(R.string.size_a4), 0);

					MainFragment.mGlobal.mDBManger.addNote(SaveNewNote);
					// Appending to both lists together keeps row positions aligned with mNote.
					mNote.add(SaveNewNote);
					mNoteName.add(noteName2);
					// 尚無筆記本時清單還沒有 adapter
					if (mMultiplePagesMoveAdapter == null) {
						mMultiplePagesMoveAdapter = new MultiplePagesMoveAdapter(MultiplePagesMoveAndCopy.this, mNoteName);
						mNoteNameListView.setAdapter(mMultiplePagesMoveAdapter);
					} else {
						mMultiplePagesMoveAdapter.notifyDataSetChanged();
					}

					delAlertDialog.dismiss();
				}
			}
		});

		// 新增分類對話窗[取消]按鈕
		noLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delAlertDialog.dismiss();
			}
		});
	}
	/**
	 * Copies every selected page into the target note under a new id: three image files, the
	 * recognition data when present, freshly rendered PDF and compressed images, and a new page
	 * row.
	 */
	class CopyPagesAsyncTask extends AsyncTask<Void, Integer, String> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			// 執行前設定
			mNewPageId= new ArrayList<String>();
			mDialog = new ProgressDialog(MultiplePagesMoveAndCopy.this);
			mDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);					
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			mPdfFormat = Global.getDocumentFormat(mChooseNotePdfFormat,
					mChooseNoteOrientation);
			// The existing page count fixes where copies start: with 4 pages, the copies get
			// indices 4, 5 and so on.
			mChooseNotePageCount = MainFragment.mGlobal.mDBManger.getNotePagesCount(mChooseNoteID);
			
			for(int i=0;i<mPageId.size();i++){
				mNewPageId.add(PPUtility.getUUID());
				
				
				// The image directory is created if needed before any stream is opened in it.
				File mediaStorageDir = new File(Global.mDirectory);
				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}
				
				
				//原圖
				try {
					mSourceFile = new FileInputStream(Global.mDirectory+ "/" +
									mPageId.get(i)
									+ ".jpg");
					// The destination is opened in append mode, so bytes go after any content
					// already at that path.
					mDestinationFile = new FileOutputStream(Global.mDirectory+ "/" +
							mNewPageId.get(i)
							+ ".jpg",true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
				//塗抹後的圖
				try {
					mSourceFile = new FileInputStream(Global.mDirectory+ "/" +
									mPageId.get(i)
									+ "_tmp.jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory+ "/" +
							mNewPageId.get(i)
							+ "_tmp.jpg",true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
				//影像處理後的圖
				try {
					mSourceFile = new FileInputStream(Global.mDirectory+ "/" +
							mPageId.get(i)
							+ "_tmp_for_image_process.jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory+ "/" +
							mNewPageId.get(i)
							+ "_tmp_for_image_process.jpg",true);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
				
				Page aPage;
				
				// An imported page gets 0 for both flags and no recognition copy; an ordinary copy
				// takes both flags from the source page row.
				if(Global.mIsImport){//匯入
					
					PPJpeg.drawImage(Global.mDirectory+ "/" + mNewPageId.get(i)+ "_tmp.jpg",
							Global.mDirectory+ "/" + mNewPageId.get(i)+ "_pdf.jpg",Global.mDirectory+ "/" + mNewPageId.get(i)+ "_compress.jpg",mPdfFormat);

					aPage = new Page(mChooseNoteID,
							 			mNewPageId.get(i),
 										mChooseNotePageCount+i,//index
										PPUtility.currentTimeToUnixTimestamp(), //FixTime
										PPUtility.currentTimeToUnixTimestamp(),//CreateTime
										mChooseNoteCategoryID,//Category
										0,0);
					
					
					
				}else{
					Page tempPage = MainFragment.mGlobal.mDBManger.getThePage(mPageId.get(i));
					if(tempPage.mHasRecognize==1){
						//辨識檔
						try {
							// Recognition .dat files are named by note name plus page id, so the
							// source path uses the source note's name and the copy the target
							// note's name.
							mSourceFile = new FileInputStream(Global.mDirectory+ "/" + MainFragment.mGlobal.mDBManger.getTheNoteName(mNoteID) +
									mPageId.get(i)
									+ ".dat");
							mDestinationFile = new FileOutputStream(Global.mDirectory+ "/" + MainFragment.mGlobal.mDBManger.getTheNoteName(mChooseNoteID) +
									mNewPageId.get(i)
									+ ".dat",true);
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						PPUtility.copyFile(mSourceFile, mDestinationFile);
						// A RecognizeContent row is added under the new page id, carrying the old
						// row's texts and languages.
						RecognizeContent oldRecognizeContent = MainFragment.mGlobal.mDBManger.getTheRecognizeContent(mPageId.get(i));

						RecognizeContent recognizeContent = new RecognizeContent(
								mNewPageId.get(i), 
								oldRecognizeContent.mEditRecognize,
								oldRecognizeContent.mTranslationRecognize,
								oldRecognizeContent.mRecognizeLanguage,
								oldRecognizeContent.mTranslationLanguage);
						
						MainFragment.mGlobal.mDBManger.addRecognize(recognizeContent);
					}	
					
					// Rendering from the copied _tmp.jpg with the target note's format sizes the
					// PDF and compressed images for the target note rather than the source.
					PPJpeg.drawImage(Global.mDirectory+ "/" + mNewPageId.get(i)+ "_tmp.jpg",
							Global.mDirectory+ "/" + mNewPageId.get(i)+ "_pdf.jpg",Global.mDirectory+ "/" + mNewPageId.get(i)+ "_compress.jpg",mPdfFormat);
					
					aPage = new Page(mChooseNoteID,
								mNewPageId.get(i), 
								mChooseNotePageCount+i,//index
								PPUtility.currentTimeToUnixTimestamp(),//FixTime
								PPUtility.currentTimeToUnixTimestamp(),//CreateTime
								mChooseNoteCategoryID,//Category
								tempPage.mHasImageProcess,
								tempPage.mHasRecognize);
					
				}
				MainFragment.mGlobal.mDBManger.addPage(aPage);
				// The target note's fix time is refreshed after each added page.
				MainFragment.mGlobal.mDBManger.updateFixTime(mChooseNoteID, PPUtility.currentTimeToUnixTimestamp());
			}//for paste pages
			
			return "ok";
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog closes before the message is sent; the handler then leaves the screen.
			if (result.equals("ok")) {
				mDialog.dismiss();
				// 更新完畢發Message給主執行緒
				Message msg = new Message();
				msg.what = R.id.copy_pages;
				// 將訊息送出
				mMultiplePagesMove.sendMessage(msg);
				
			}
		}
	}
	/**
	 * Moves pages by rewriting their rows to point at the target note; image files keep their
	 * names and are only re-rendered for the target's format, after which the source note is
	 * renumbered.
	 */
	class MovePagesAsyncTask extends AsyncTask<Void, Integer, String> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			// 執行前設定
			mChooseNotePages = new ArrayList<Page>();
			mDialog = new ProgressDialog(MultiplePagesMoveAndCopy.this);
			mDialog.setMessage(getResources().getString(R.string.Com_image_process_prograss_title));
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			//選擇的note的page
			mGetPageCursor = MainFragment.mGlobal.mDBManger.getTheNotePages(mChooseNoteID);
			
			if (mGetPageCursor != null)//有此相簿
			{
				if (mGetPageCursor.getCount() > 0)// 有相片
				{
					while (mGetPageCursor.moveToNext()) {
						// Columns read: 1 note id, 2 page id, 3 index, 4 category, 5 image process
						// flag, 6 fix time, 7 create time, 8 recognize flag.
						Page page = new Page(
								mGetPageCursor.getString(1),// NoteID
								mGetPageCursor.getString(2),// PageID
								mGetPageCursor.getInt(3),// index
								mGetPageCursor.getLong(6),// FixTime
								mGetPageCursor.getLong(7),// createTime
								mGetPageCursor.getString(4),// Category
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));// mHasRecognize
						mChooseNotePages.add(page);
					}
				}
				// The cursor is closed whenever it was returned, including when it held no rows.
				mGetPageCursor.close();
			}
			
			//pdf format
			
			mPdfFormat = Global.getDocumentFormat(mChooseNotePdfFormat,
					mChooseNoteOrientation);
			
			
			for(int i=0;i<mPageId.size();i++){
						
						Page tempPage = MainFragment.mGlobal.mDBManger
						.getThePage(mPageId.get(i));
						
						// Re-rendered with the target's format, since the target may differ in
						// size or orientation from the source.
						PPJpeg.drawImage(Global.mDirectory+ "/" + mPageId.get(i)+ "_tmp.jpg",
								Global.mDirectory+ "/" + mPageId.get(i)+ "_pdf.jpg",Global.mDirectory+ "/" + mPageId.get(i)+ "_compress.jpg",mPdfFormat);
						
						// Indices continue after the target's pages: with 3 existing pages the
						// moved ones get 3, 4 and so on; both flags are kept from the stored row.
						Page aPage = new Page(mChooseNoteID,
								mPageId.get(i), 
								mChooseNotePages.size()+i,//index
								PPUtility.currentTimeToUnixTimestamp(),//FixTime
								PPUtility.currentTimeToUnixTimestamp(),//CreateTime
								mChooseNoteCategoryID,//Category
								tempPage.mHasImageProcess,
								tempPage.mHasRecognize);
						
						MainFragment.mGlobal.mDBManger.updatePage(aPage);
						
			}
			
			
			
			//會偵測array中是否有被刪除的，如有，後面Page的index要往前一個Index
			ArrayList<Page> aTempPage = MainFragment.mGlobal.mDBManger.getTheNotePagesArrayList(mNoteID);
			Log.d(Global.TAG, "aTempPage.size(): " + aTempPage.size());
			
			for(int u=0;u<aTempPage.size();u++){
				MainFragment.mGlobal.mDBManger.updatePageIndex(aTempPage.get(u), u);
			}
			
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// 更新完畢發Message給主執行緒
				Message msg = new Message();
				msg.what = R.id.move_pages;
				// 將訊息送出
				mMultiplePagesMove.sendMessage(msg);
				mDialog.dismiss();
				
			}
		}
	}
	/**
	 * The back key repeats the action bar back button's logic, then still passes the event to
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	
		if(!Global.mIsImport){
			//side to main
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// 將資料放入Bundle物件
			bundle.putString("noteID", mNoteID);
			// 將Bundle物件放入Intent物件中
			intent.putExtras(bundle);
			intent.setClass(MultiplePagesMoveAndCopy.this, MultiplePagesView.class);
			startActivity(intent);
		}else{
			Global.mHasAdjustNoteOrPage = true;
			File file =	new File(
					Global.mDirectory + "/"
							+ mPageId.get(0)
							+ ".jpg");
			if (file.exists()) 
				file.delete();		
			Global.mIsImport = false;
			Global.mIsOpenIn = true;
		}
		finish();
	
	
	}
	return super.onKeyDown(keyCode, event);
	}
}
