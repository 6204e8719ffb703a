/*
 * Lets the user edit one note's name, description, keyword, category, colour style, page size,
 * orientation and cover style, and saves them when leaving the screen. Each onResume starts
 * GetTheNoteAsyncTask, which reads the note and the category list off the UI thread and then posts
 * get_note_attribute to mNoteAttributeHandler, which fills the widgets. The back button in the
 * action bar and onKeyDown share the same name check, then open the progress dialog and run
 * SetTheNoteAttributeAsyncTask. That task redraws every page image if the size or orientation
 * changed, writes the note to the database and closes the activity.
 */
package com.zenvetia.snap2pdf.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.snap2pdf.Dialog_fragment;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.NoteSettingCategoryAdapter;
import com.zenvetia.snap2pdf.adapter.NoteSettingPageOriAdapter;
import com.zenvetia.snap2pdf.adapter.NoteSettingSizeAdapter;
import com.zenvetia.snap2pdf.adapter.NoteSettingStyleAdapter;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.util.ArrayList;

public class NoteAttribute extends Activity{

	private String mNoteCategoryName;
	private Cursor mGetNoteAttri;
	private Cursor mGetPageCursor;
	private ActionBar mActionBar;
	private Note mNote;
	private CheckBox mCoverStyleCheckBox;
	private TextView mCreateTime;
	private TextView mFixTime;
	private EditText mNoteNameEdit;
	private EditText mNoteDescriEdit;
	private EditText mKeywordEdit;
	private Spinner mCategorySpinner;
	private Spinner mNoteSizeSpinner;
	private Spinner mNoteOrientationSpinner;
	private Spinner mNoteStyleSpinner;
	private NoteSettingCategoryAdapter mNoteSettingCategoryAdapter;
	private NoteSettingStyleAdapter mNoteSettingStyleAdapter;
	private NoteSettingSizeAdapter mNoteSettingSizeAdapter;
	private NoteSettingPageOriAdapter mNoteSettingPageOriAdapter;
	private TextView mNoteNameTitle;
	private ImageView mPreviousBtn;
	private String[] mStyleColors;
	private String[] mPdfSize;
	private String[] mOrientaion;
	private int[] mPdfFormat;
	private ArrayList<String> mNotemOrientaion;
	private ArrayList<String> mNoteStyle;
	private ArrayList<String> mNoteSize;
	private ArrayList<String> mNoteCategory;
	private ArrayList<Category> mCategory;
	private ArrayList<Page> mPages;
	private String mOriNoteName = "";
	/**
	 * Id of the note being edited, read from the intent in onCreate and passed to every database
	 * call here.
	 */
	private String mNoteID = null;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Spinner positions last reported by the listeners in setAction; they start at 0 and are what
	 * the save task writes, not the values read from the note.
	 */
	private int mUserSelectStyle;
	private int mUserSelectSize;
	private int mUserSelectOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_attribute_main_layout_two);
		// The launching intent must carry a "noteID" string extra.
		mNoteID = this.getIntent().getExtras().getString("noteID"); 

		// The style position is stored as mNote.mNoteStyle and restored with setSelection, so the
		// order of this array defines the stored style numbers.
		mStyleColors = new String[] { 
				getString(R.string.Menu_note_setting_apple_green),
				getString(R.string.Menu_note_setting_ocean_blue),
				getString(R.string.Menu_note_setting_califonia_orange), 
				getString(R.string.Menu_note_setting_ruby_red),
				getString(R.string.Menu_note_setting_violet_purple),
				getString(R.string.Menu_note_setting_handsome_black), };
		
		// The chosen label string itself is stored as mNote.mPdfFormat, and on reload the size
		// spinner is matched by comparing that string with these labels, so stored values only
		// match while the label text stays the same.
		mPdfSize = new String[] { 
				getString(R.string.size_letter),
				getString(R.string.size_legal),
				getString(R.string.size_a3),
				getString(R.string.size_a4),
				getString(R.string.size_a5),
				getString(R.string.size_b4),
				getString(R.string.size_b5), };
		
		mOrientaion = new String[] { 
				getString(R.string.Com_note_orientation_portrait),
				getString(R.string.Com_note_orientation_horizontal), };		
		
		mNotemOrientaion = new ArrayList<String>();
		mNoteStyle = new ArrayList<String>();
		mNoteSize = new ArrayList<String>();
		mNoteCategory = new ArrayList<String>();
		mCategory = new ArrayList<Category>();

		
		// Made non-cancelable so the user cannot dismiss it while the note is still loading; the
		// load task shows and dismisses it.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this,
					R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		for(int i = 0; i < mStyleColors.length; i++){
			mNoteStyle.add(mStyleColors[i]);
		}
		
		for(int i = 0; i < mPdfSize.length; i++){
			mNoteSize.add(mPdfSize[i]);
		}
		
		for(int i = 0; i < mOrientaion.length; i++){
			mNotemOrientaion.add(mOrientaion[i]);
		}
		// init runs before the handler is created, but no message can arrive yet because the load
		// task starts only in onResume, which comes after onCreate.
		init();
		
		// Created on the main thread without a looper argument, so it handles messages on the main
		// thread and may touch views.
		mNoteAttributeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the first load fills the screen. A later resume keeps what the user has
				// changed, as the stored note is saved only on leaving.
				if (msg.what == R.id.get_note_attribute && mNoteSettingCategoryAdapter == null) {	
						mNoteCategoryName = Global.mDBManger.getCategoryName(mNote.mCategory);
						mNoteNameTitle.setText(mNote.mNoteName);
						mNoteNameEdit.setText(mNote.mNoteName);
						// Kept trimmed so the duplicate-name check can let the note keep its own
						// current name.
						mOriNoteName = mNote.mNoteName.trim();
						Log.d(Global.TAG, "NoteAttribute mNoteAttributeHandler msg.what == R.id.get_note_attribute mNote.mCoverStyle: "+mNote.mCoverStyle);
						Log.d(Global.TAG, "NoteAttribute mNoteAttributeHandler msg.what == R.id.get_note_attribute mNote.mNoteId: "+mNote.mNoteId);
						// Cover style 0 means the box is checked; the save task maps it back the
						// same way, so an unchanged box keeps the stored value.
						if(mNote.mCoverStyle == 0){
							mCoverStyleCheckBox.setChecked(true);
						}
						else{
							mCoverStyleCheckBox.setChecked(false);
						}
						
						String createTime = PPUtility.convertFromUnixTimestampDetail(mNote.mCreateTime);
						String fixTime = PPUtility.convertFromUnixTimestampDetail(mNote.mFixTime);
						mCreateTime.setText(createTime);
						mFixTime.setText(fixTime);
						mNoteDescriEdit.setHint(getString(R.string.Com_note_setting_description));
						mNoteDescriEdit.setText(mNote.mDescription);
						mKeywordEdit.setHint(getString(R.string.Com_note_setting_keyword));
						mKeywordEdit.setText(mNote.mKeyWord);
						
						// Adapters are built only on the first load.
						if(mNoteSettingStyleAdapter == null){
							mNoteSettingStyleAdapter = new NoteSettingStyleAdapter(NoteAttribute.this, mNoteStyle);
							mNoteStyleSpinner.setAdapter(mNoteSettingStyleAdapter);	
							mNoteStyleSpinner.setSelection(mNote.mNoteStyle);
						}
						
						if(mNoteSettingCategoryAdapter == null){
							mNoteSettingCategoryAdapter = new NoteSettingCategoryAdapter(NoteAttribute.this, mNoteCategory);
							mCategorySpinner.setAdapter(mNoteSettingCategoryAdapter);
							// If two categories have the same name, the last match wins; if none
							// matches, the spinner keeps its default position.
							for(int i = 0; i < mNoteCategory.size(); i++){
								if(mNoteCategoryName.equals(mNoteCategory.get(i))){
									mCategorySpinner.setSelection(i);
								}
							}
						}
						
						if(mNoteSettingSizeAdapter == null){
							mNoteSettingSizeAdapter = new NoteSettingSizeAdapter(NoteAttribute.this, mNoteSize);
							mNoteSizeSpinner.setAdapter(mNoteSettingSizeAdapter);	
							// The stored size string must equal a label exactly, for example the
							// A4 label gives position 3; an unknown string leaves the spinner at
							// its default.
							for(int i = 0; i < mNoteSize.size(); i++){
								if(mNote.mPdfFormat.equals(mNoteSize.get(i))){
									mNoteSizeSpinner.setSelection(i);
								}
							}
							
						}
						
						if(mNoteSettingPageOriAdapter == null){
							mNoteSettingPageOriAdapter = new NoteSettingPageOriAdapter(NoteAttribute.this, mNotemOrientaion);
							mNoteOrientationSpinner.setAdapter(mNoteSettingPageOriAdapter);	
							// 0 = portrait, 1 = horizontal
							switch(mNote.mOrientation){
							case 0:
								mNoteOrientationSpinner.setSelection(0);
								break;
							case 1:
								mNoteOrientationSpinner.setSelection(1);
								break;
							}
						}
						

				}
				
				super.handleMessage(msg);
			}
		};


	}
	
	private void init(){
		// Keeps the keyboard from opening on its own when the screen appears with the text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mCoverStyleCheckBox = (CheckBox) findViewById(R.id.cb_note_cover_style);
		mCreateTime = (TextView) findViewById(R.id.tv_create_time_value);
		mFixTime = (TextView) findViewById(R.id.tv_modify_time_value);
		mNoteNameEdit = (EditText) findViewById(R.id.et_note_name);
		mKeywordEdit = (EditText) findViewById(R.id.et_keyword);
		mNoteDescriEdit = (EditText) findViewById(R.id.et_desc);
		mCategorySpinner = (Spinner) findViewById(R.id.sr_cate);
		mNoteSizeSpinner = (Spinner) findViewById(R.id.sr_doc_size);
		mNoteStyleSpinner = (Spinner) findViewById(R.id.sr_note_style);
		mNoteOrientationSpinner = (Spinner) findViewById(R.id.sr_doc_ori);
		mNoteOrientationSpinner.setVisibility(View.VISIBLE);
		mNoteStyleSpinner.setVisibility(View.VISIBLE);
		mCategorySpinner.setVisibility(View.VISIBLE);
		mNoteSizeSpinner.setVisibility(View.VISIBLE);
		setAction();
		setActionbar();
	}
	
	
	private void setActionbar() {
		mActionBar = this.getActionBar();
		LayoutInflater inflator = LayoutInflater.from(this);
		LinearLayout layout_grid = (LinearLayout) inflator.inflate(
				R.layout.noteattribute_action_bar, null);
		mNoteNameTitle = (TextView) layout_grid.findViewById(R.id.tv_note_setting);
		mPreviousBtn = (ImageView) layout_grid
				.findViewById(R.id.tv_note_setting_previous);
		mPreviousBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int noteCounts;
				String newNoteName = mNoteNameEdit.getText().toString().trim();
				
				// checkRepeatName reports whether any note already uses the name; if the name is
				// the note's own original name, it counts as unchanged and not as a duplicate.
				boolean repeat = Global.mDBManger.checkRepeatName(newNoteName);
				if(repeat && mOriNoteName.equals(newNoteName)){
					repeat = false;
		        }
				
				// Saving is blocked with a short message for an empty name or a name taken by
				// another note.
				if(newNoteName.length() == 0){
					Toast.makeText(NoteAttribute.this, getString(R.string.Com_note_setting_note_name_empty), 
							Toast.LENGTH_SHORT).show();
				}
				else if(repeat){
					Toast.makeText(NoteAttribute.this, getString(R.string.Menu_repeat_doc_name), 
							Toast.LENGTH_SHORT).show();	
				}

				else if((newNoteName.length() != 0)&&(!repeat)){

					// The page count is handed to the progress dialog; the save task later sends
					// one update_progress message for each redrawn page.
					noteCounts = Global.mDBManger.getNotePagesCount(mNoteID);
					// Do fragment transation
					android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
					
					//showing the progress dialog
					android.app.Fragment prev = getFragmentManager().findFragmentByTag("MuDialog");
					// Removing an old "MuDialog" first keeps two progress dialogs from stacking;
					// show(ft, tag) then commits this transaction.
					if (prev != null) {
							// Dialog is showing
						ft.remove(prev);
					}
					
					// Add the transaction to stack so we can undo the commit to the activity's back stack
					ft.addToBackStack(null);
					Dialog_fragment.newInstance(noteCounts).show(ft, "MuDialog");
					// The dialog is already shown before the task starts, so the task's progress
					// and finish messages have a dialog to reach.
					new SetTheNoteAttributeAsyncTask().execute();
							
				}
			}
		});
		
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(layout_grid, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			// A colour of 0 is fully transparent, so no icon shows next to the custom title view.
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}


	}
	
	private void setAction(){
		mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The category is kept by name and turned into an id only when saving, in
				// SetTheNoteAttributeAsyncTask.
				mNoteCategoryName = mNoteCategory.get(position);
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mNoteStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mUserSelectStyle = position;			
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mNoteSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mUserSelectSize = position;		
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mNoteOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mUserSelectOrientation = position;					
			}			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		// mCategory is cleared before each reload so categories are not appended twice across
		// resumes.
		mCategory.clear();
		new GetTheNoteAsyncTask().execute();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The load handler checks mNoteSettingCategoryAdapter for null to decide whether this is
		// the first load.
		mNoteSettingCategoryAdapter = null;
		mNoteSettingStyleAdapter = null;
		mNoteSettingSizeAdapter = null;
		mNoteSettingPageOriAdapter = null;
		super.onDestroy();				
	}
	
	
	/**
	 * Assigned in onCreate, which runs before onResume starts the load task that posts to it.
	 */
	public Handler mNoteAttributeHandler = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int noteCounts;
		String newNoteName = mNoteNameEdit.getText().toString().trim();
		// The delete key is passed back as unhandled right away; every other key goes through the
		// name check and, if it passes, starts the save.
		if(keyCode == KeyEvent.KEYCODE_DEL)               
	        return false;
		else{
			// Same validation as the action-bar back button: an empty name or a duplicate shows a
			// message and keeps the user on this screen.
			boolean repeat = Global.mDBManger.checkRepeatName(newNoteName);
			if(repeat && mOriNoteName.equals(newNoteName)){
				repeat = false;
	        }
			
			if(newNoteName.length() == 0){
				Toast.makeText(NoteAttribute.this, getString(R.string.Com_note_setting_note_name_empty), 
						Toast.LENGTH_SHORT).show();
				return false;
			}
			else if(repeat){
				Toast.makeText(NoteAttribute.this, getString(R.string.Menu_repeat_doc_name), 
						Toast.LENGTH_SHORT).show();	
				return false;
			}

			else if((newNoteName.length() != 0)&&(!repeat)){

				noteCounts = Global.mDBManger.getNotePagesCount(mNoteID);
				// Do fragment transation
				android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
				
				//showing the progress dialog
				android.app.Fragment prev = getFragmentManager().findFragmentByTag("MuDialog");
				if (prev != null) {
						// Dialog is showing
					ft.remove(prev);
				}
				
				// Add the transaction to stack so we can undo the commit to the activity's back stack
				ft.addToBackStack(null);
				Dialog_fragment.newInstance(noteCounts).show(ft, "MuDialog");
				new SetTheNoteAttributeAsyncTask().execute();
				// Returning false after starting the save leaves the key to other handlers, while
				// the save task calls finish itself once the database is updated.
				return false;
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		}
	}
	
	class GetTheNoteAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The load task shows the dialog on the UI thread before background work;
			// onPostExecute dismisses it.
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String returnValue = "";

			// The cursor is read and closed in this method; mNote is set only from its rows.
			mGetNoteAttri = Global.mDBManger.getTheNote(mNoteID);
			// Fills mCategory on the background thread; mNoteCategory is rebuilt from it on the UI
			// thread in onPostExecute. onResume cleared mCategory before this task started.
			Global.mDBManger.getAllCategory(mCategory);

			returnValue = "ok";

			if (mGetNoteAttri != null) {

				if (mGetNoteAttri.getCount() > 0) {
					while (mGetNoteAttri.moveToNext()) {
						// The column indexes must follow the parameter order of the Note
						// constructor; if the cursor has several rows, mNote ends as the last one.
						mNote = new Note(mGetNoteAttri.getString(2),
								mGetNoteAttri.getString(3),
								mGetNoteAttri.getLong(5),
								mGetNoteAttri.getLong(6),
								mGetNoteAttri.getString(1),
								mGetNoteAttri.getInt(4),
								mGetNoteAttri.getString(7),
								mGetNoteAttri.getString(8),
								mGetNoteAttri.getInt(9),
								mGetNoteAttri.getString(10),
								mGetNoteAttri.getInt(11));
					}
				}

				mGetNoteAttri.close();
			}

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// doInBackground always returns "ok", so this branch always runs and the dialog is
			// always dismissed.
			if (result.equals("ok")) {
				// Rebuilt on the UI thread because the spinner adapter shares this list;
				// notifyDataSetChanged refreshes it on later resumes.
				mNoteCategory.clear();
				for(int i = 0; i < mCategory.size(); i++){
					mNoteCategory.add(mCategory.get(i).mCategoryName);
				}
				if(mNoteSettingCategoryAdapter != null){
					mNoteSettingCategoryAdapter.notifyDataSetChanged();
				}
				Message msg = new Message();
				msg.what = R.id.get_note_attribute;
				// The handler fills the widgets only if the category adapter is still null, which
				// is true only on the first load.
				mNoteAttributeHandler.sendMessage(msg);

				mLoadingDialog.dismiss();
			}
		}
	}
	
	class SetTheNoteAttributeAsyncTask extends AsyncTask<Void, Integer, String> {
		String noteName;
		String description;
		String keyword;
		
		@Override
		protected void onPreExecute(){
			// The list is created once and only appended to by the page loop below.
			if (mPages == null) {
				mPages = new ArrayList<Page>();
			}
			// The text is read here on the UI thread, because doInBackground must not touch the
			// EditText views.
			noteName = mNoteNameEdit.getText().toString();
			description = mNoteDescriEdit.getText().toString();
			keyword = mKeywordEdit.getText().toString();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String returnValue = "";	
			// Set before any change is written, raising the global flag that a note or page was
			// edited.
			Global.mHasAdjustNoteOrPage = true;
			
			if(description.length() == 0){
				description = "";
			}
			if(keyword.length() == 0){
				keyword = "";
			}
			
			mNote.mNoteName = noteName;
			mNote.mDescription = description;
			mNote.mKeyWord = keyword;	
			// The selected category name is turned back into an id and stored as a string.
			mNote.mCategory = String.valueOf(Global.mDBManger.getCategoryId(mNoteCategoryName));
			
			mNote.mNoteStyle = mUserSelectStyle;
			Log.d(Global.TAG, "NoteAttributre SetTheNoteAttributeAsyncTask doInBackground mNote.mOrientation: "+mNote.mOrientation);
						
			// Pages are redrawn only when the size label or orientation differs from what is
			// stored; for example, changing only the name or style skips the whole block.
			if(!mNote.mPdfFormat.equals(mPdfSize[mUserSelectSize]) ||
					mNote.mOrientation != mUserSelectOrientation){

				mGetPageCursor = Global.mDBManger.getTheNotePages(mNoteID);

				if (mGetPageCursor != null) {

					if (mGetPageCursor.getCount() > 0) {
						while (mGetPageCursor.moveToNext()) {
							Page myPage = new Page(mGetPageCursor.getString(1),
									mGetPageCursor.getString(2),
									mGetPageCursor.getInt(3),
									mGetPageCursor.getLong(6),
									mGetPageCursor.getLong(7),
								 	mGetPageCursor.getString(4),
								 	mGetPageCursor.getInt(5),
								 	mGetPageCursor.getInt(8));
							 
							Log.d(Global.TAG, "NoteAttributre SetTheNoteAttributeAsyncTask doInBackground page: "+myPage.mPageId);
							mPages.add(myPage);
								
						}
					}

					mGetPageCursor.close();
				}

				//convert pdfFormat
				mPdfFormat = Global.getDocumentFormat(mPdfSize[mUserSelectSize], mUserSelectOrientation);
				Log.d(Global.TAG, "NoteAttributre SetTheNoteAttributeAsyncTask doInBackground mPdfFormat[0]: "+mPdfFormat[0]+" mPdfFormat[1]: "+mPdfFormat[1]);
				Log.d(Global.TAG, "NoteAttributre SetTheNoteAttributeAsyncTask doInBackground mPdfSize[mUserSelectSize]: "+mPdfSize[mUserSelectSize]);
	            
	            	for (int i = 0; i < mPages.size(); i++) {
	            		// Each page is processed with three files in Global.mDirectory, named from
	            		// the page id with the suffixes _tmp, _pdf and _compress.
	            		PPJpeg .drawImage(Global.mDirectory + "/" + mPages.get(i).mPageId + "_tmp.jpg", 
	            				Global.mDirectory + "/" + mPages.get(i).mPageId + "_pdf.jpg",
	            				Global.mDirectory + "/" + mPages.get(i).mPageId + "_compress.jpg",
	            				mPdfFormat);
	            		// One progress message per page, sent to the dialog's static handler from
	            		// this background thread.
	            		Message msg = new Message();
	    				msg.what = R.id.update_progress;
	    				Dialog_fragment.mDialogFragmentHandler.sendMessage(msg);
	            	}
	            
			}
			// The new size and orientation are written only after redrawing, so the change check
			// above compares against the old values.
			mNote.mOrientation = mUserSelectOrientation;	
			mNote.mPdfFormat = mPdfSize[mUserSelectSize];
			returnValue = "ok";

			return returnValue;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message msg = new Message();
				msg.what = R.id.dialog_finish;
				Dialog_fragment.mDialogFragmentHandler.sendMessage(msg);
				// Read on the UI thread in onPostExecute: checked maps to 0 and unchecked to 1,
				// matching the load handler.
				if(mCoverStyleCheckBox.isChecked()){
					mNote.mCoverStyle = 0;
				}
				else{
					mNote.mCoverStyle = 1;
				}
				// The note row is written before its modification time is set to the current time.
				Global.mDBManger.updateNote(mNote);
				Global.mDBManger.updateFixTime(mNoteID, PPUtility.currentTimeToUnixTimestamp());
				// The screen closes only after both database updates, so a failed name check never
				// gets here.
				finish();
			}
		}
	}
}
