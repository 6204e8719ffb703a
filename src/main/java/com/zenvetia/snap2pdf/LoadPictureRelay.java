/*
 * Relays a picture pick into a note. onCreate works out how many pages may still be added (199
 * minus the note's page count), opens FileExplorerMainActivity with that limit, and
 * onActivityResult sends the chosen paths on to MultiplePagesView. The extras in the starting
 * intent choose the mode: with extras, pictures go into the existing note named by noteID at
 * insertPageIndex; without extras, a new uniquely named note is first created in the selected
 * category. The chosen paths travel onward through the static Global.mLoadPicture. The Handler and
 * ProcessLoadingPagesAsyncTask form a second path that renders page images, stores Page rows and
 * then reopens MultiplePagesView for the note.
 */
package com.zenvetia.snap2pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.util.ArrayList;

public class LoadPictureRelay extends Activity {
	/**
	 * Passed into FEPref, used when launching the picker, and checked again in onActivityResult to
	 * recognise the picker's result.
	 */
	private final int SNAP2PDF_FILE_EXPLORER_REQUESTCODE = 2015;
	private FEResult mFEResult;
	private String m_AllPath[];
	private ArrayList<String> mPageIds;
	private Handler m_LoadPictureRelayHandler;
	private String m_FromNoteID = null;
	/**
	 * Upper bound on pages per note; the picker limit is this value minus m_NotePageSize.
	 */
	private final int MAXCOUNt = 199;
	private int m_NotePageSize = 0;
	/**
	 * Position of the first inserted page; the background task increments it once per stored page.
	 */
	private int mPage_InsertIndex = 0;
	private int mNoteCanAddCountNumber = 0;
	private int[] mPdfFormat = new int[2];
	/**
	 * True only when the starting intent carried extras; it decides between adding to an existing
	 * note and creating a new one, both in onActivityResult and in the background task.
	 */
	private boolean isViewPageAddPage = false;
	private FEPref mFEPref;
	/**
	 * Not cancelable; it is shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog mLoadingDialog = null;
	private PreferenceInfoManager info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		mPageIds = new ArrayList<String>();
		info = PreferenceInfoManager.getInstance(LoadPictureRelay.this);

		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this,
					R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without NotePageSize counts
			// as an empty note.
			m_NotePageSize = bundle.getInt("NotePageSize");
			Log.d(Global.TAG, "LoadPictureRelay onCreate m_NotePageSize:" + m_NotePageSize);
			m_FromNoteID = bundle.getString("noteID");
			mPage_InsertIndex = bundle.getInt("insertPageIndex");
			isViewPageAddPage = true;
		} else {
			m_NotePageSize = 0;
			isViewPageAddPage = false;
		}
		Log.d(Global.TAG, "LoadPictureRelay onCreate mIsViewPageAddPage: " + isViewPageAddPage);

		// Example: a note with 50 pages leaves 149; starting without extras leaves the full 199.
		mNoteCanAddCountNumber = MAXCOUNt - m_NotePageSize;

		Intent intent = new Intent();
		Bundle bd_path = new Bundle();
		boolean aHasDCIMPath = PPUtility.getDCIMPath();
		Log.d("20161107devLog", "aHasDCIMPath: " + aHasDCIMPath
				+ " Global.mLiteVersion: " + Global.mLiteVersion);
		// In the lite build the picker limit is the smaller of JNISDK_LITE.GetCount and the page
		// bound. When that is 0 or less, no FEPref is built and no toast is shown.
		if (Global.mLiteVersion) {
			// Example with 149 pages of room: a native count of 10 gives a limit of 10, and a
			// count of 300 gives 149.
			int CanLoadCount = Math.min(JNISDK_LITE.GetCount((Global.mDirectory + "/")
					.getBytes(), 2), mNoteCanAddCountNumber);
			if (CanLoadCount > 0) {

				if (aHasDCIMPath) {
					// DCIM is the starting folder when PPUtility.getDCIMPath reports it; the third
					// argument carries the same limit that the toast below shows.
					mFEPref = new FEPref(
							0,
							0,
							CanLoadCount,
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
									.getPath(), "jpg",
							R.layout.activity_file_exploer_main,
							R.layout.file_explorer_snap2pdf_actionbar_layout,
							R.layout.file_adapter_snap2pdf_layout,
							R.drawable.snap2pdf_sort, 0,
							R.drawable.snap2pdf_directory_icon, 0,
							R.drawable.explorer_uncheckall_selector_focus,
							R.drawable.explorer_uncheckall_selector,
							R.drawable.explorer_triangle_position_selector,
							R.drawable.explorer_triangle_nagative_selector,
							false, SNAP2PDF_FILE_EXPLORER_REQUESTCODE, true,
							false);
				} else {
					// Same preference but with a null start directory, for when getDCIMPath
					// returns false.
					mFEPref = new FEPref(
							0,
							0,
							CanLoadCount,
							null,
							"jpg",
							R.layout.activity_file_exploer_main,
							R.layout.file_explorer_snap2pdf_actionbar_layout,
							R.layout.file_adapter_snap2pdf_layout,
							R.drawable.snap2pdf_sort, 0,
							R.drawable.snap2pdf_directory_icon, 0,
							R.drawable.explorer_uncheckall_selector_focus,
							R.drawable.explorer_uncheckall_selector,
							R.drawable.explorer_triangle_position_selector,
							R.drawable.explorer_triangle_nagative_selector,
							false, SNAP2PDF_FILE_EXPLORER_REQUESTCODE, true,
							false);
				}

				Toast.makeText(
						LoadPictureRelay.this,
						getResources().getString(R.string.Menu_choose_pic_limit)
								+ " " + CanLoadCount + " "
								+ getResources().getString(R.string.Menu_page_unit),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Outside the lite build, the limit is the remaining page room alone, with no native
			// count.
			if (aHasDCIMPath) {
				mFEPref = new FEPref(
						0,
						0,
						mNoteCanAddCountNumber,
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
								.getPath(), "jpg",
						R.layout.activity_file_exploer_main,
						R.layout.file_explorer_snap2pdf_actionbar_layout,
						R.layout.file_adapter_snap2pdf_layout,
						R.drawable.snap2pdf_sort, 0,
						R.drawable.snap2pdf_directory_icon, 0,
						R.drawable.explorer_uncheckall_selector_focus,
						R.drawable.explorer_uncheckall_selector,
						R.drawable.explorer_triangle_position_selector,
						R.drawable.explorer_triangle_nagative_selector, false,
						SNAP2PDF_FILE_EXPLORER_REQUESTCODE, true, false);
			} else {
				mFEPref = new FEPref(
						0,
						0,
						mNoteCanAddCountNumber,
						null,
						"jpg",
						R.layout.activity_file_exploer_main,
						R.layout.file_explorer_snap2pdf_actionbar_layout,
						R.layout.file_adapter_snap2pdf_layout,
						R.drawable.snap2pdf_sort, 0,
						R.drawable.snap2pdf_directory_icon, 0,
						R.drawable.explorer_uncheckall_selector_focus,
						R.drawable.explorer_uncheckall_selector,
						R.drawable.explorer_triangle_position_selector,
						R.drawable.explorer_triangle_nagative_selector, false,
						SNAP2PDF_FILE_EXPLORER_REQUESTCODE, true, false);
			}

		  Toast.makeText(
		                  LoadPictureRelay.this,
		                  getResources().getString(R.string.Menu_choose_pic_limit)
		                          + " " + mNoteCanAddCountNumber + " "
		                          + getResources().getString(R.string.Menu_page_unit),
		                  Toast.LENGTH_SHORT).show();

		}

		// The picker reads its settings from the FILE_EXPLORER_PREF extra, and its answer comes
		// back to onActivityResult under the same request code.
		bd_path.putSerializable("FILE_EXPLORER_PREF", mFEPref);
		intent.putExtras(bd_path);
		intent.setClass(LoadPictureRelay.this, FileExplorerMainActivity.class);
		startActivityForResult(intent,
				SNAP2PDF_FILE_EXPLORER_REQUESTCODE);

		// Built on the main thread. copy_load_pages runs the lite native step and then starts the
		// background task; load_add_pdf_pages, sent from onPostExecute, reopens the note view and
		// ends this activity.
		m_LoadPictureRelayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.copy_load_pages) {

					if (Global.mLiteVersion) {
						String sPath = Global.mDirectory + "/";
						String sApikey = info.getGmailAccountName();
						if (sApikey == null || sApikey.equals(""))
							sApikey = "user@mail.example";
						// In the lite build, each pass encodes mPageIds' first id into a buffer
						// two chars longer than the id, then passes both to JNISDK_LITE.Protection
						// with a result buffer one char longer than the id.
						for (int i = 0; i < mPageIds.size(); i++) {
							String guid = mPageIds.get(0);
							char[] EncodeID = new char[guid.length() + 2];
							JNISDK_LITE.EncodeID(guid.toCharArray(),
									guid.length(), EncodeID);
							char[] getResult = new char[guid.length()
									+ 1];
							int rtn = JNISDK_LITE.Protection(sPath.getBytes(),
									sApikey.getBytes(),
									7,
									guid.toCharArray(), guid.length(), EncodeID,
									EncodeID.length, getResult, 2);
							Log.d(Global.TAG, "LoadPictureRelay rtn2=" + rtn);
							Log.d(Global.TAG,
									"LoadPictureRelay getResult[0]="
											+ getResult[0]);
							// Skips getResult[0], which is logged on its own, so result holds the
							// guid.length() chars that follow it.
							String result = String.valueOf(getResult, 1,
									getResult.length - 1);
							Log.d(Global.TAG, "LoadPictureRelay result="
									+ result);
						}
					}

					ProcessLoadingPagesAsyncTask processloadingpagesasynctask = new ProcessLoadingPagesAsyncTask();
					processloadingpagesasynctask.execute();
				} else if (msg.what == R.id.load_add_pdf_pages) {
					Intent i = new Intent();
					Bundle bd_noteID = new Bundle();
					bd_noteID.putString("noteID", m_FromNoteID);
					i.putExtras(bd_noteID);
					i.setClass(LoadPictureRelay.this, MultiplePagesView.class);
					startActivity(i);
					LoadPictureRelay.this.finish();
				}

				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SNAP2PDF_FILE_EXPLORER_REQUESTCODE) {
			// Expects the returned intent to carry an FEResult under FERESULT.
			mFEResult = (FEResult) data
					.getSerializableExtra("FERESULT");

			// An empty first path means nothing was picked. Add mode returns to the existing
			// note's page view; otherwise the activity just closes. A null mAllPath matches
			// neither branch and leaves this activity open.
			if (mFEResult.mAllPath != null
					&& mFEResult.mAllPath[0].equals("")) {

				if (isViewPageAddPage) {
					Intent i = new Intent();
					Bundle bd_noteID = new Bundle();
					bd_noteID.putString("noteID", m_FromNoteID);
					i.putExtras(bd_noteID);
					i.setClass(LoadPictureRelay.this, MultiplePagesView.class);
					startActivity(i);
					LoadPictureRelay.this.finish();
				} else {
					LoadPictureRelay.this.finish();
				}

			} else if (mFEResult.mAllPath != null) {

				// Hands the picked paths to the next screen through a static field; the background
				// task sets it back to null after storing pages.
				Global.mLoadPicture = mFEResult.mAllPath;

				// Add mode needs no new note; the noteID from the starting extras is reused.
				if (isViewPageAddPage) {

				} else {
					Global mGlobal = MainFragment.mGlobal;
					// The category's note count seeds the default name suffix, and the loop below
					// raises it until checkRepeatName reports no clash. Example: count 3 with
					// names ending 3 and 4 already taken ends at 5.
					int count = Global.mDBManger
							.getTheCategoryNoteCount(Global.mSelectedCategory);
					m_FromNoteID = PPUtility.getUUID();

					Log.d(Global.TAG,
							"LoadPictureRelay 新增筆記本 Global.mSelectedCategory: "
									+ Global.mSelectedCategory);
					String noteName = null;
					// The "all" pseudo-category maps to the unclassified category for both the
					// name and the id lookup.
					if (Global.mSelectedCategory
							.equals(getString(R.string.Com_all))) {
						noteName = getString(R.string.Com_unclassified);
					} else {
						noteName = Global.mSelectedCategory;
					}
					String notemsg = getString(R.string.Menu_create_new_doc)
							+ count;

					mGlobal = MainFragment.mGlobal;
					Boolean isrepeat = Global.mDBManger.checkRepeatName(notemsg);

					while (isrepeat) {
						count++;
						notemsg = getString(R.string.Menu_create_new_doc)
								+ count;

						mGlobal = MainFragment.mGlobal;
						isrepeat = Global.mDBManger.checkRepeatName(notemsg);
					}

					Log.d(Global.TAG, "LoadPictureRelay 新增筆記本 noteName: "
							+ noteName);
					mGlobal = MainFragment.mGlobal;
					int currentID = Global.mDBManger.getCategoryId(noteName);

					// The new note gets a fresh UUID, the same timestamp for creation and fix
					// time, its category id as a string, and A4 size.
					Note note = new Note(m_FromNoteID, notemsg,
							PPUtility.currentTimeToUnixTimestamp(),
							PPUtility.currentTimeToUnixTimestamp(), currentID
									+ "", 0, "", "", 0,
							getString(R.string.size_a4), 0);
					mGlobal = MainFragment.mGlobal;
					Global.mDBManger.addNote(note);
				}
				// Both modes open MultiplePagesView with the note id, isWhichCall 1, the mode flag
				// and the insert index, then finish this activity.
				Intent i = new Intent();
				Bundle bd_noteID = new Bundle();
				bd_noteID.putString("noteID", m_FromNoteID);
				bd_noteID.putInt("isWhichCall", 1);
				bd_noteID.putBoolean("isViewPageAddPage", isViewPageAddPage);
				bd_noteID.putInt("insertPageIndex", mPage_InsertIndex);
				i.putExtras(bd_noteID);
				i.setClass(LoadPictureRelay.this, MultiplePagesView.class);
				startActivity(i);
				LoadPictureRelay.this.finish();
			}

		}
	}

	class ProcessLoadingPagesAsyncTask extends
			AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d(Global.TAG,
					"LoadPictureRelay ProcessLoadingPagesAsyncTask doInBackground");
			// Only add mode does work here; new-note mode only raises the adjust flag.
			if (isViewPageAddPage) {

				Global.mHasAdjustNoteOrPage = true;

				Log.d(Global.TAG,
						"LoadPictureRelay ProcessLoadingPagesAsyncTask Global.mSelectedCategory: "
								+ Global.mSelectedCategory);
				String noteName = null;
				if (Global.mSelectedCategory
						.equals(getString(R.string.Com_all))) {
					noteName = getString(R.string.Com_unclassified);
				} else {
					noteName = Global.mSelectedCategory;
				}
				Log.d(Global.TAG,
						"LoadPictureRelay ProcessLoadingPagesAsyncTask noteName: "
								+ noteName);

				Global mGlobal = MainFragment.mGlobal;
				int categoryid = Global.mDBManger.getCategoryId(noteName);

				mGlobal = MainFragment.mGlobal;
				// moveToNext puts the cursor on the first row, so the note must exist. Columns 9
				// and 10 are read by position, so they depend on the column order of getTheNote's
				// query.
				Cursor c = Global.mDBManger.getTheNote(m_FromNoteID);
				c.moveToNext();
				int isOriginalFormat = c.getInt(9);
				String Paper_size = c.getString(10);
				c.close();

				// One format, taken from the note's paper size and original-format flag, is
				// applied to every page in the loop.
				mPdfFormat = Global.getDocumentFormat(Paper_size,
						isOriginalFormat);

				for (int i = 0; i < mPageIds.size(); i++) {
					// For each id, reads <id>_tmp.jpg in Global.mDirectory and writes <id>_pdf.jpg
					// and <id>_compress.jpg there.
					PPJpeg.drawImage(
							Global.mDirectory + "/" + mPageIds.get(i)
									+ "_tmp.jpg", Global.mDirectory + "/"
									+ mPageIds.get(i) + "_pdf.jpg",
							Global.mDirectory + "/" + mPageIds.get(i)
									+ "_compress.jpg", mPdfFormat);
					// The post-increment gives consecutive positions. Example: insert index 5 with
					// three ids stores pages at 5, 6 and 7.
					Page page = new Page(m_FromNoteID, mPageIds.get(i),
							mPage_InsertIndex++,
							PPUtility.currentTimeToUnixTimestamp(),
							PPUtility.currentTimeToUnixTimestamp(),
							categoryid + "", 0, 0);

					mGlobal = MainFragment.mGlobal;
					Global.mDBManger.addPage(page);
				}
				mGlobal = MainFragment.mGlobal;
				// The note's fix time is updated once, after all pages are stored.
				Global.mDBManger.updateFixTime(m_FromNoteID,
						PPUtility.currentTimeToUnixTimestamp());
				Global.mLoadPicture = null;

			} else {
				Global.mHasAdjustNoteOrPage = true;
			}

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(Global.TAG,
					"LoadPictureRelay ProcessLoadingPagesAsyncTask 產生PDF結束");
			// Sends load_add_pdf_pages to the handler, which opens MultiplePagesView for the note
			// and finishes this activity.
			if (result.equals("ok")) {

				Message msg = new Message();
				msg.what = R.id.load_add_pdf_pages;
				m_LoadPictureRelayHandler.sendMessage(msg);
				mLoadingDialog.dismiss();
			}
		}
	}
}
