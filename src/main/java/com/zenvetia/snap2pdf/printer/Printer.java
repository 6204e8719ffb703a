/*
 * Signs in a Google account, fetches a printer list, exports the pages chosen from one or more
 * notes as PDF files and sends those files to the chosen printer one at a time. Each step ends by
 * posting a message to the static mPrinterHandler, and each handler branch starts the next step:
 * get_all_pages exports the current note, export_pdf_finish moves to the next note or starts
 * printing, and printer_finish sends the next file or cleans up. Notes are handled from the
 * highest index down, with mChooseCount as the countdown and mRecordEveryDocEditPages holding each
 * note's page numbers. The texts of the login and get-printer buttons double as the login state
 * and the printer-chosen state. The static counters and Global's file path lists outlive one
 * instance and are reset when a run ends, on cancel and in onDestroy.
 */
package com.zenvetia.snap2pdf.printer;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.PrinterDocNameAdapter;
import com.zenvetia.snap2pdf.adapter.PrinterDocPagesAdapter;
import com.zenvetia.snap2pdf.adapter.PrinterSelectAdapter;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that logs in with a Google account, lists the Google Cloud Print
 * printers and prints the selected notes as PDF files.
 */
public class Printer extends Activity {

	private static final String TAG = "PlayHelloActivity";
	// Pages in each PDF file a note is sent as.
	private static final int PAGES_PER_FILE = 10;

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
	public static final String PDF_MIME_TYPE = "application/pdf";
	/**
	 * A printer whose id equals this value is left out of the list built in GetPrinterAsyncTask.
	 */
	public static final String GOOGLE_DRIVE_ID = "__google__docs";
	public static String TYPE_KEY = "type_key";
	private String mEmail; // Received from
							// newChooseAccountIntent(); passed to getToken()
	private Type requestType;

	public enum Type {
		FOREGROUND,
		BACKGROUND,
		BACKGROUND_WITH_SYNC
	}

	/**
	 * The picker result comes back under REQUEST_CODE_PICK_ACCOUNT, and both recovery codes are
	 * routed to handleAuthorizeResult in onActivityResult.
	 */
	public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

	private ImageView mPrinterBtn;

	private ListView mPrinterListView;
	/**
	 * Display names and ids of the fetched printers, appended side by side so one index names the
	 * same printer in both; every way of closing the selection dialog clears both.
	 */
	private ArrayList<String> mPrinter;
	private ArrayList<String> mPrinterID;
	private Dialog mShowGetPrinterDialog;
	private PrinterSelectAdapter mPrinterSelectAdapter;
	private Button mGetPrinterBtn;
	private Button mGoogleCloudInfo;
	private TextView mPrintSizeTV;
	private Button mLoginBtn;
	private TextView mLoginName;
	/**
	 * Id of the printer picked in the selection dialog; every print job goes to it.
	 */
	private String mPrinterId;
	/**
	 * In mode 0 this holds each note's page count, by note index; in modes 1 and 2 it holds the
	 * zero-based page index of each chosen page.
	 */
	private ArrayList<Integer> mChooseNoteCount;
	/**
	 * Note names by note index, shown in the document spinner and put at the front of each
	 * page-validation message.
	 */
	private ArrayList<String> mFileName;
	private Spinner mDocNameSP;
	private Spinner mPrintCountSP;

	/**
	 * Page spinner items: item 0 means all pages, and in mode 0 only, item 1 shows the note's page
	 * count and opens the page field.
	 */
	private ArrayList<String> mShowSelectPages;
	private PrinterDocNameAdapter mPrinterDocNameAdapter;
	private PrinterDocPagesAdapter mPrinterDocPagesAdapter;

	private TextView mPrinterStatus;
	private TextView mPrinterErrorcode;
	private TextView mPrinterMessage;
	private TextView mPrinterCreate;

	private LinearLayout mLinearLayoutPrinterStatus;
	private LinearLayout mLinearLayoutPrinterErrorcode;
	private LinearLayout mLinearLayoutPrinterMessage;
	private LinearLayout mLinearLayoutPrinterCreate;

	private ProgressDialog mPrinterDialog;

	/**
	 * Refilled for each note in get_all_pages with the ids of the pages to export, in ascending
	 * page order.
	 */
	private ArrayList<String> mSelectedPageID; // Get DB selected page ID

	private Cursor mGetPageCursor; // Pages Cursor
	private ArrayList<Page> mPages; // Group selected page ID is where it is in
									// the array ID
	private ArrayList<int[]> mRecordEveryDocEditPages;
	private int mCopies = 1; // Printer copies, default 1

	private EditText mCopiesET;
	private EditText mPagesET;
	/**
	 * Per note, the typed page text and whether the page spinner is on its second item; both are
	 * sized to the note count in onCreate and indexed by mUserSelectDoc while the user edits.
	 */
	private String[] mRecordEditPages;
	private boolean[] mRecordEditMode;
	/**
	 * Index of the note selected in the document spinner; starts at 0, the first note.
	 */
	private int mUserSelectDoc;

	/**
	 * Set by GetPrinterAsyncTask when both printer requests return null; the get_printer_finish
	 * branch reads it and clears it.
	 */
	private boolean mCanNotGetPrinter;

	private PrinterFileAsyncTask mPrinterFileAsyncTask;

	private PreferenceInfoManager mInfo;
	private ArrayList<File> mTempFiles = null; // For export file
	private ProgressDialog mLoadingDialog = null;
	private Global.ExportFileType mExportFileType = Global.ExportFileType.PDF;

	/**
	 * Static and handed to GetToken and PPUtility.copyExportFiles; each onCreate replaces it with
	 * a handler bound to the new instance.
	 */
	public static Handler mPrinterHandler;
	public static final String FILENAME_TO_PRINT = "abc.pdf";
	/**
	 * Static counters that outlive an instance: mAllFileByte is the byte total of a run's files,
	 * mPrintCount the index of the next file to send, and mPrinterCounter is read by the cancel
	 * button as the number of files already sent.
	 */
	public static int mAllFileByte;
	public static int mPrinterCounter;
	public static int mPrinterProgress;
	public static int mPrintCount;
	/**
	 * Set by the cancel button; it silences the network-error branch and makes leaving the screen
	 * wait until the upload task reports itself cancelled.
	 */
	public boolean mIsPrinterCancel = false;

	/**
	 * Caller mode from the whoCall extra: 0 for whole notes, 1 and 2 for chosen pages of one note.
	 */
	private int mWhosCall;
	/**
	 * Countdown over the notes: the note at index mChooseCount - 1 is the one being loaded and
	 * exported; with three notes the order is index 2, 1, then 0.
	 */
	private int mChooseCount;
	private int mCreatePdfCount;
	private ArrayList<String> mChooseNoteID;
	private ArrayList<String> mChoosePageID;
	private ArrayList<Integer> mRecordPages;
	/**
	 * Set when the user leaves the screen; the printer_finish branch then neither sends another
	 * file nor cleans up.
	 */
	private boolean mStopPrinter = false;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(Global.TAG, "Printer onCreate()");
		super.onCreate(savedInstanceState);

		// Keeps the display on for as long as this screen is shown, which covers a whole print
		// run.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.printer_layout);
		if (MainFragment.mIsExporting)
			MainFragment.mIsExporting = false;

		// Every list is created before the mode switch below fills it and before init() builds
		// spinner adapters over mFileName and mShowSelectPages.
		mRecordPages = new ArrayList<Integer>();

		mPrinterFileAsyncTask = new PrinterFileAsyncTask();
		mChooseNoteID = new ArrayList<String>();
		mFileName = new ArrayList<String>();
		mChooseNoteCount = new ArrayList<Integer>();
		mChoosePageID = new ArrayList<String>();
		mShowSelectPages = new ArrayList<String>();

		mRecordEveryDocEditPages = new ArrayList<int[]>();
		mSelectedPageID = new ArrayList<String>();
		mTempFiles = new ArrayList<File>();

		mInfo = PreferenceInfoManager.getInstance(Printer.this);

		Bundle bundle = this.getIntent().getExtras();
		// The mode decides how mChooseNoteCount is filled and whether the page spinner gets a
		// second item.
		mWhosCall = bundle.getInt("whoCall");
		Log.d("20150526devLog", "mWhosCall: " + mWhosCall);
		switch (mWhosCall) {
		// Mode 0: each note id gets its name and page count, and its edit state starts off, so
		// each note prints all pages until the user types pages for it.
		case 0:
			// Choose main
			mChooseNoteID = (ArrayList<String>) getIntent().getSerializableExtra("ArrayNoteId");
			mChooseCount = mChooseNoteID.size();

			mRecordEditPages = new String[mChooseNoteID.size()];
			mRecordEditMode = new boolean[mChooseNoteID.size()];
			mCreatePdfCount = mChooseNoteID.size();

			for (int i = 0; i < mChooseNoteID.size(); i++) {
				mFileName.add(Global.mDBManger.getTheNoteName(mChooseNoteID.get(i)));
				mChooseNoteCount.add(Global.mDBManger.getNotePagesCount(mChooseNoteID.get(i)));
				mRecordEditPages[i] = null;
				mRecordEditMode[i] = false;
			}
			break;
		// Mode 1: one note plus a list of page ids; only entry 0 of the edit arrays is set, and
		// the name comes from the first note id.
		case 1:
			// Choose sigle page
			mChooseNoteID = (ArrayList<String>) getIntent().getSerializableExtra("ArrayNoteId");
			mChoosePageID = (ArrayList<String>) getIntent().getSerializableExtra("ArrayPageId");
			mChooseCount = mChooseNoteID.size();

			mRecordEditPages = new String[mChooseNoteID.size()];
			mRecordEditMode = new boolean[mChooseNoteID.size()];
			mCreatePdfCount = mChooseNoteID.size();

			mRecordEditPages[0] = null;
			mRecordEditMode[0] = false;

			mFileName.add(Global.mDBManger.getTheNoteName(mChooseNoteID.get(0)));

			for (int i = 0; i < mChoosePageID.size(); i++) {
				// Here mChooseNoteCount holds one page index per chosen page, which the print
				// path turns into page numbers.
				mChooseNoteCount.add(Global.mDBManger.getThePageIndex(mChoosePageID.get(i)));
				Log.d("20150526devLog", "mChooseNoteCount: " + String.valueOf(mChooseNoteCount.get(i)));
			}

			Log.d("20150526devLog", "mChoosePageID.size(): " + mChoosePageID.size());

			break;
		// Mode 2 fills the lists exactly as mode 1 does.
		case 2:
			// Page full screen
			mChooseNoteID = (ArrayList<String>) getIntent().getSerializableExtra("ArrayNoteId");
			mChoosePageID = (ArrayList<String>) getIntent().getSerializableExtra("ArrayPageId");
			mChooseCount = mChooseNoteID.size();

			mRecordEditPages = new String[mChooseNoteID.size()];
			mRecordEditMode = new boolean[mChooseNoteID.size()];
			mCreatePdfCount = mChooseNoteID.size();

			mRecordEditPages[0] = null;
			mRecordEditMode[0] = false;

			mFileName.add(Global.mDBManger.getTheNoteName(mChooseNoteID.get(0)));

			for (int i = 0; i < mChoosePageID.size(); i++) {
				mChooseNoteCount.add(Global.mDBManger.getThePageIndex(mChoosePageID.get(i)));
				Log.d("20150526devLog", "mChooseNoteCount: " + String.valueOf(mChooseNoteCount.get(i)));
			}

			Log.d("20150526devLog", "mChoosePageID.size(): " + mChoosePageID.size());
			break;
		}

		// Created on the main thread, so every branch runs there; background tasks post their
		// results here and each branch starts the following step.
		mPrinterHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Posted by GetPrinterAsyncTask on every exit; unless mCanNotGetPrinter was set,
				// the selection dialog opens over whatever mPrinter holds, and the button is
				// enabled again either way.
				if (msg.what == R.id.get_printer_finish) {
					mLoadingDialog.dismiss();
					if (mCanNotGetPrinter == false) {
						ShowGetPrinterDialog();
						mGetPrinterBtn.setEnabled(true);
					} else {
						mCanNotGetPrinter = false;
						mGetPrinterBtn.setEnabled(true);
						Toast.makeText(Printer.this, getString(R.string.Menu_can_not_get_printer), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.what == R.id.update_printer_prograss) {
					// Only shows the current mPrinterProgress in the bar; this class never assigns
					// that value itself.
					if (mPrinterDialog.isShowing()) {
						mPrinterDialog.setProgress(mPrinterProgress);
						Log.d(Global.TAG, "Printer mPrinterHandler mPrinterProgress: " + mPrinterProgress);
					}
				} else if (msg.what == R.id.printer_finish) {
					// Each printer_finish either sends the next file or, once mPrintCount has
					// reached the file count, ends the run.
					if (mStopPrinter == false) {
						// The list size is also reached or passed when the cancel button sets
						// mPrintCount to the list size. Either way the run ends here and the
						// temporary PDFs are deleted.
						if (mPrintCount >= Global.mPrinterAllFilePath.size()) {
							Log.d("20150526devloga", "if (mPrintCount == Global.mPrinterAllFilePath.size())");

							Log.d(Global.TAG, "Printer mPrintCount==Global.mPrinterFilePath.size() mPrintCount: "
									+ mPrintCount + " Global.mPrinterFilePath.size(): "
									+ Global.mPrinterFilePath.size());

							// Resetting mPrintCount and mAllFileByte makes the next run recompute
							// its byte total in PrinterFileAsyncTask, which does so only when
							// mPrintCount is 0.
							mPrintCount = 0;
							GoogleCloudPrint.mTotal = 0;
							mAllFileByte = 0;
							Global.mIsPrinter = false;
							// PDF Delete temp file
							for (int i = 0; i < Global.mPrinterAllFilePath.size(); i++) {
								new File(Global.mPrinterAllFilePath.get(i)).delete();
							}
							Global.mPrinterAllFilePath.clear();
							Global.mPrinterFilePath.clear();
							mPrinterCounter = 0;
							mRecordPages.clear();

							mPrinterDialog.setProgress(0);
							mPrinterDialog.dismiss();

							// The print button was disabled when the run started; it comes back
							// only here or through the cancel button.
							mPrinterBtn.setEnabled(true);
						} else {
							Log.d(Global.TAG, "Printer mPrintCount!=Global.mPrinterFilePath.size() mPrintCount: "
									+ mPrintCount + " Global.mPrinterFilePath.size(): "
									+ Global.mPrinterFilePath.size());
							// A new task object is built because an AsyncTask instance can be
							// executed only once.
							mPrinterFileAsyncTask = new PrinterFileAsyncTask();
							mPrinterFileAsyncTask.execute();
						}
					}
				} else if (msg.what == GetToken.TOKEN_STATUS) {

					// On success msg.obj is the token. Otherwise msg.obj is the exception;
					// arg2 GetToken.USER_RECOVERABLE_EXCEPTION marks a
					// UserRecoverableAuthException, whose intent is started. Its result returns
					// through onActivityResult to handleAuthorizeResult.
					if (msg.arg1 == GetToken.TOKEN_SUCCESS) {
						// The token is kept in Global for later requests, and the get-printer
						// button, which logout disables, becomes usable.
						Global.mPrinterToken = (String) msg.obj;
						mGetPrinterBtn.setEnabled(true);
						Log.d(Global.TAG, "Printer token received");
					} else {
						if (msg.arg2 == GetToken.USER_RECOVERABLE_EXCEPTION) {
							UserRecoverableAuthException exception = (UserRecoverableAuthException) msg.obj;
							Intent intent = exception.getIntent();
							startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
						}
					}
				} else if (msg.what == R.id.printer_occur_exception) {
					// A failure after a cancel shows nothing; otherwise the status and error rows
					// become visible with the network failure text.
					if (mIsPrinterCancel == false) {
						Toast.makeText(Printer.this, getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT)
								.show();
						mLinearLayoutPrinterStatus.setVisibility(View.VISIBLE);
						mLinearLayoutPrinterErrorcode.setVisibility(View.VISIBLE);
						mPrinterStatus.setText(getString(R.string.Com_printer_fail));
						mPrinterErrorcode.setText(getString(R.string.Net_can_not_connect_network));
					}
				} else if (msg.what == R.id.printer_result) {
					// Fills the four result rows from the strings LogHelper holds: "true" picks
					// the success text, an error code of two quote characters counts as none, any
					// other code is parsed and mapped through getErrorCodeMean, and the stock
					// job-added message is swapped for a localized one.
					mLinearLayoutPrinterStatus.setVisibility(View.VISIBLE);
					mLinearLayoutPrinterErrorcode.setVisibility(View.VISIBLE);
					mLinearLayoutPrinterMessage.setVisibility(View.VISIBLE);
					mLinearLayoutPrinterCreate.setVisibility(View.VISIBLE);
					if (LogHelper.mSucessResult.equals("true")) {
						mPrinterStatus.setText(getString(R.string.Com_printer_sucess));
					} else {
						mPrinterStatus.setText(getString(R.string.Com_printer_fail));
					}
					if (LogHelper.mErrorCodeResult.equals("\"\"")) {
						mPrinterErrorcode.setText(getString(R.string.Com_none));
						Global.mPrinterErrorCode = getString(R.string.Com_none);
					} else {
						Global.mPrinterErrorCode = getErrorCodeMean(Integer.valueOf(LogHelper.mErrorCodeResult));
						mPrinterErrorcode.setText(Global.mPrinterErrorCode);
					}

					if (LogHelper.mMeaasgeResult.equals("Print job added.")) {
						mPrinterMessage.setText(getString(R.string.Menu_printer_message_add_jobs));
					} else {
						mPrinterMessage.setText(LogHelper.mMeaasgeResult);
					}
					mPrinterCreate.setText(LogHelper.mCreateTime);
				} else if (msg.what == R.id.get_all_pages) {
					// Turns the current note's page numbers into page ids: the entry is sorted in
					// place and each number n picks mPages.get(n - 1), so page 1 is the first row
					// the cursor returned; {5,2} becomes the ids of rows 2 and 5, in that order.
					mSelectedPageID.clear();
					int count[] = mRecordEveryDocEditPages.get(mChooseCount - 1);
					Arrays.sort(count);
					for (int i = 0; i < count.length; i++) {
						mSelectedPageID.add(mPages.get(count[i] - 1).mPageId);
					}

					// mRecordPages receives the page count of each file the note is sent as, in the
					// order they are sent. The cancel button reads it back.
					for (int n = count.length; n > 0; n -= PAGES_PER_FILE) {
						// With 25 pages the loop adds 10, 10 and then 5; with 7 it adds only 7.
						mRecordPages.add(Math.min(n, PAGES_PER_FILE));
					}

					Log.d("20150908devLogc", "get_all_pages countt.length: " + count.length);
					exportPDF();
				} else if (msg.what == R.id.export_pdf_finish) {

					// Counts one note as exported. While notes remain, mTempFiles is emptied and
					// the next lower note's pages are loaded; after index 0, mChooseCount goes
					// back to the note count for a later run and printing starts at file
					// mPrintCount.
					mChooseCount = mChooseCount - 1;
					if (mChooseCount > 0) {
						if (mTempFiles == null) {
							mTempFiles = new ArrayList<File>();
						} else if (mTempFiles.size() > 0) {
							mTempFiles.clear();
						}
						GetPrinterPagesAsyncTask mGetPrinterPagesAsyncTask = new GetPrinterPagesAsyncTask();
						mGetPrinterPagesAsyncTask.execute();
					} else {
						mChooseCount = mChooseNoteID.size();
						mTempFiles.clear();
						mPrinterFileAsyncTask = new PrinterFileAsyncTask();
						mPrinterFileAsyncTask.execute();
					}
				}
				super.handleMessage(msg);
			}
		};
		// After the handler: init() starts the token task for a saved account, which posts to it.
		init();
		// The print and back buttons live in the custom action bar, so no run can start before
		// this has run.
		setActionbar();
	}

	/**
	 * Exports the pages in mSelectedPageID of the note at index mChooseCount - 1, with that note's
	 * stored PDF format and name, passing mTempFiles, the handler and the per-file page limit;
	 * Global.mIsPrinter marks the export as part of a print run, and a false return only shows a
	 * toast.
	 */
	private void exportPDF() {
		Global.ExportType = 1;
		Global.mIsPrinter = true;

		if (PPUtility.copyExportFiles(Printer.this, mExportFileType, mChooseNoteID.get(mChooseCount - 1),
				mSelectedPageID, mPrinterHandler, mTempFiles,
				Global.mDBManger.getTheNotePdfFormat(mChooseNoteID.get(mChooseCount - 1)),
				Global.mDBManger.getTheNoteName(mChooseNoteID.get(mChooseCount - 1)), PAGES_PER_FILE) == false) {

			Toast.makeText(Printer.this, getString(R.string.Menu_export_export_fail), Toast.LENGTH_SHORT).show();
		}
	}

	// Test api
	public Boolean isPackageExists(String targetPackage) {
		// Scans every installed application for an exact package name match and returns false when
		// none matches.
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = getPackageManager();
		packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}

	/**
	 * Wires the views and listeners; onCreate calls it only after mPrinterHandler exists and the
	 * mode lists are filled, because the saved-account token task and the spinner adapters use
	 * them.
	 */
	public void init() {

		// Test api
		Button test = (Button) findViewById(R.id.testSearchB_btn);
		// Only logs whether one package is installed; it touches no printing state.
		test.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isPackageExists("com.google.android.googlequicksearchbox")) {
					Log.d("20150528devlog", "ture");
				} else {
					Log.d("20150528devlog", "false");
				}

			}
		});

		// The transparent loading dialog is created once and shown again for each printer fetch.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(Printer.this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		mPrinterDialog = new ProgressDialog(this);
		mPrinterDialog.setCancelable(false);
		mPrinterDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The negative button stops a run: it cancels the current upload task, moves mPrintCount
		// to the end so the next printer_finish takes the cleanup branch, re-enables the print
		// button and reports how many pages had been sent.
		mPrinterDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.Com_FEcencal),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						mPrinterFileAsyncTask.cancel(true);
						mPrintCount = Global.mPrinterAllFilePath.size();
						mIsPrinterCancel = true;
						mPrinterBtn.setEnabled(true);
						int result = 0;
						// After the loop, result is the pages of the first mPrinterCounter files,
						// the ones sent. For example, with files of 10, 10 and 5 pages and a
						// counter of 2, it is 20.
						if (mPrinterCounter != 0) {
							for (int i = 1; i <= mPrinterCounter; i++) {
								result += mRecordPages.get(i - 1);
							}
							Toast.makeText(Printer.this,
									getResources().getString(R.string.Menu_printer_pages_count) + result
											+ getResources().getString(R.string.Menu_page_unit),
									Toast.LENGTH_SHORT).show();

							mPrinterCounter = 0;
							mRecordPages.clear();
						}
						dialog.dismiss();
					}
				});

		// Both printer lists start empty; GetPrinterAsyncTask appends to them and the dialog
		// handlers clear them.
		mPrinter = new ArrayList<String>();
		mPrinterID = new ArrayList<String>();
		mGetPrinterBtn = (Button) findViewById(R.id.get_printer_btn);

		mGoogleCloudInfo = (Button) findViewById(R.id.about_google_cloud_printer_btn);

		TextView mDocName_TV = (TextView) findViewById(R.id.textview_doc_name_title);
		mDocName_TV.setText(getString(R.string.Com_note_setting_note_name) + ":");

		mPrintSizeTV = (TextView) findViewById(R.id.textview_print_size);

		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginName = (TextView) findViewById(R.id.textview_login_name);

		// Disabled until an account is known; enabled just below for a saved account, or later
		// when a token arrives.
		mGetPrinterBtn.setEnabled(false);

		mPrinterStatus = (TextView) findViewById(R.id.textview_printer_status);
		mPrinterErrorcode = (TextView) findViewById(R.id.textview_printer_errorcode);
		mPrinterMessage = (TextView) findViewById(R.id.textview_printer_message);
		mPrinterCreate = (TextView) findViewById(R.id.textview_printer_create_time);
		mLinearLayoutPrinterStatus = (LinearLayout) findViewById(R.id.linearLayout_printer_status);
		mLinearLayoutPrinterMessage = (LinearLayout) findViewById(R.id.linearLayout_printer_message);
		mLinearLayoutPrinterErrorcode = (LinearLayout) findViewById(R.id.linearLayout_printer_errorcode);
		mLinearLayoutPrinterCreate = (LinearLayout) findViewById(R.id.linearLayout_printer_create_time);

		mDocNameSP = (Spinner) findViewById(R.id.spinner_doc_name);
		mPrintCountSP = (Spinner) findViewById(R.id.spinner_print_count);

		mPagesET = (EditText) findViewById(R.id.editText_pages_edit);
		mCopiesET = (EditText) findViewById(R.id.editText_print_copies);

		// A saved email logs in without the picker: the button switches to logout and a token task
		// starts at once; an empty saved value means nobody is logged in.
		if (!mInfo.getPrinterAccountEmail().equals("")) {
			mLoginBtn.setText(getString(R.string.Com_logout));
			mEmail = mInfo.getPrinterAccountEmail();
			mGetPrinterBtn.setEnabled(true);
			mLoginName.setText(mEmail);
			getTask(Printer.this, mEmail).execute();
			Log.d(Global.TAG, "Printer init() mEmail: " + mEmail);
		}

		mPrinterDocNameAdapter = new PrinterDocNameAdapter(this, mFileName);
		mDocNameSP.setAdapter(mPrinterDocNameAdapter);

		// Item 0 is always the all-pages choice; only mode 0 adds a second item, so in modes 1 and
		// 2 the page field can't be opened.
		mShowSelectPages.add(getString(R.string.Com_all));

		switch (mWhosCall) {
		case 0:
			Log.d("20150526devLog", "case 0");
			mShowSelectPages.add(String.valueOf(mChooseNoteCount.get(mUserSelectDoc)));
			break;
		}

		mPrinterDocPagesAdapter = new PrinterDocPagesAdapter(this, mShowSelectPages);

		mPrintCountSP.setAdapter(mPrinterDocPagesAdapter);
		mPrintCountSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Item 0 drops the note's custom text and edit flag; item 1 shows the page field
				// and marks the note, so later text is kept and parsed when printing.
				switch (arg2) {
				case 0:
					mPagesET.setVisibility(View.INVISIBLE);
					mRecordEditMode[mUserSelectDoc] = false;
					mPagesET.setText("");
					mRecordEditPages[mUserSelectDoc] = null;
					break;
				case 1:
					mPagesET.setVisibility(View.VISIBLE);
					mRecordEditMode[mUserSelectDoc] = true; // 表示需要處理編輯方塊了
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		mDocNameSP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Switching notes rebuilds the page spinner items for the new note and restores
				// that note's saved edit mode and text, so each note keeps its own page choice.
				mUserSelectDoc = arg2;
				mShowSelectPages.clear();
				mShowSelectPages.add(getString(R.string.Com_all));
				switch (mWhosCall) {
				case 0:
					mShowSelectPages.add(String.valueOf(mChooseNoteCount.get(mUserSelectDoc)));
					break;
				}

				mPrinterDocPagesAdapter.notifyDataSetChanged();

				if (mRecordEditMode[mUserSelectDoc]) {
					mPrintCountSP.setSelection(1);
					mPagesET.setVisibility(View.VISIBLE);
					mPagesET.setText(mRecordEditPages[mUserSelectDoc]);
				} else {
					mPrintCountSP.setSelection(0);
					mPagesET.setVisibility(View.INVISIBLE);
					mPagesET.setText("");
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mPagesET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence aS, int aStart, int aBefore, int aCount) {

				// The page spinner listener turns edit mode off before clearing the field, so this
				// check keeps the cleared text from being saved.
				if (mRecordEditMode[mUserSelectDoc]) {
					mRecordEditPages[mUserSelectDoc] = aS.toString(); // 紀錄每個檔案頁碼 以陣列的index對應檔案編號。
				}
				Log.d("20150520devlog", "onTextChanged s: " + aS + " aStart: " + aStart + " aCount: " + aCount
						+ " aBefore: " + aBefore);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Needs a connection; the button disables itself and the loading dialog stays up until
		// get_printer_finish enables it again.
		mGetPrinterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (PPUtility.checkInternetConnection(Printer.this) == false) {
					Toast.makeText(Printer.this, getResources().getString(R.string.Net_can_not_connect_network),
							Toast.LENGTH_SHORT).show();
				} else {
					mGetPrinterBtn.setEnabled(false);
					mLoadingDialog.show();
					GetPrinterAsyncTask mGetPrinterAsyncTask = new GetPrinterAsyncTask();
					mGetPrinterAsyncTask.execute();
				}

			}
		});

		// Opens a help page in a browser, with a language code from resources appended to the
		// query.
		mGoogleCloudInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "https://support.google.com/cloudprint?" + getString(R.string.Lang_google_code);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		// The button's own text is the login state: with no account the picker opens; with an
		// account, the login text starts a token task, and the logout text forgets the account and
		// token and resets the printer button text that the print button checks.
		mLoginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (PPUtility.checkInternetConnection(Printer.this) == false) {
					Toast.makeText(Printer.this, getResources().getString(R.string.Net_can_not_connect_network),
							Toast.LENGTH_SHORT).show();
				} else {
					// No account selected, so get the user to pick one
					if (mEmail == null) {
						pickUserAccount();

					} else if (mEmail != null) {
						if (mLoginBtn.getText().equals(getString(R.string.Com_login))) {
							if (isDeviceOnline()) {
								mLoginName.setText(mEmail);
								mLoginBtn.setText(getString(R.string.Com_logout));
								getTask(Printer.this, mEmail).execute();
							} else {
								Toast.makeText(Printer.this, getString(R.string.Net_can_not_connect_network),
										Toast.LENGTH_SHORT).show();
							}
						} else if (mLoginBtn.getText().equals(getString(R.string.Com_logout))) {
							// With mEmail null, the next press opens the account picker again.
							mEmail = null;
							mGetPrinterBtn.setEnabled(false);
							mGetPrinterBtn.setText(getString(R.string.Menu_get_printer_name));
							Global.mPrinterToken = "";
							mLoginName.setText(getString(R.string.Com_none));
							mLoginBtn.setText(getString(R.string.Com_login));
						}
					}
				}
			}
		});
	}

	/**
	 * Check if the device is connected to the Internet
	 * 
	 * @return boolean flag if the device is connected
	 * @see android.net.NetworkInfo#isConnected()
	 * @see android.net.ConnectivityManager#getActiveNetworkInfo()
	 */
	private boolean isDeviceOnline() {
		// True only when an active network exists and reports connected; a null network counts as
		// offline.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = networkInfo != null && networkInfo.isConnected();
		return isConnected;
	}

	/**
	 * Let user pick a Google account.
	 */
	private void pickUserAccount() {

		// Offers only Google accounts, with no preselected account; the choice returns to
		// onActivityResult under REQUEST_CODE_PICK_ACCOUNT.
		Intent accountPicker = AccountPicker.newChooseAccountIntent(null,
				null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, // Only show Google accounts
				false,
				null,
				null,
				null,
				null
		);
		startActivityForResult(accountPicker, REQUEST_CODE_PICK_ACCOUNT);
	}

	/**
	 * Checks run in order: missing data without a cancel is an unknown error, RESULT_OK runs the
	 * token task again for mEmail, RESULT_CANCELED reports the refusal, and any other code falls
	 * to the last unknown-error message.
	 */
	private void handleAuthorizeResult(int resultCode, Intent data) {
		if (data == null && resultCode != Activity.RESULT_CANCELED) {
			show("Unknown error, click the button again");
			Log.d(Global.TAG, "Printer handleAuthorizeResult Unknown error, click the button again");
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			Log.d(Global.TAG, "Printer handleAuthorizeResult Retrying");
			// Retry the operation
			getTask(this, mEmail).execute();
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			show("User rejected authorization.");
			Log.d(Global.TAG, "Printer handleAuthorizeResult User rejected authorization.");
			return;
		}
		show("Unknown error, click the button again");
		Log.d(Global.TAG, "Printer handleAuthorizeResult Unknown error, click the button again.");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_ACCOUNT:
			// Receiving a result from the AccountPicker
			if (resultCode == RESULT_OK) {

				// The picked name is stored even when empty; only a non-empty name updates the
				// labels, and the token task starts either way.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (mEmail.equals("") == false) {
					mLoginName.setText(mEmail);
					mLoginBtn.setText(getString(R.string.Com_logout));
				}
				// With the account name acquired, go get the auth token
				getTask(this, mEmail).execute();

				Log.d(Global.TAG, "Printer onActivityResult resultCode == RESULT_OK mEmail: " + mEmail);
			} else if (resultCode == RESULT_CANCELED) {
				// The account picker dialog closed without selecting an
				// account.
				Log.d(Global.TAG, "Printer onActivityResult resultCode == RESULT_CANCELED");
			}
			break;
		case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
		case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
			// Receiving a result that follows a GoogleAuthException, try auth
			// again
			handleAuthorizeResult(resultCode, data);
			// Recovery results return before super, so the superclass never sees them.
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * runOnUiThread lets callers on any thread show the toast.
	 */
	public void show(final String aMessage) {
		runOnUiThread(new Runnable() {

			public void run() {
				Toast.makeText(Printer.this, aMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * An empty saved token is turned into null before GetToken gets it, together with the handler
	 * that receives TOKEN_STATUS.
	 */
	private AbstractGetTokenTask getTask(Activity aActivity, String aEmail) {
		if (Global.mPrinterToken != null) {
			if (Global.mPrinterToken.equals("")) {
				Global.mPrinterToken = null;
			}
		}
		return new GetToken(aActivity, aEmail, mPrinterHandler, Global.mPrinterToken);
	}

	/**
	 * Sends one file per execution, the one at index mPrintCount in Global.mPrinterAllFilePath;
	 * moving on to the next file is left to the printer_finish branch.
	 */
	class PrinterFileAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			// The progress dialog stays open across the files of a run, so it is shown only when
			// not already showing.
			if (!mPrinterDialog.isShowing())
				mPrinterDialog.show();
		}

		@Override
		protected String doInBackground(Void... paramVarArgs) {

			try {
				GmailHelper.verifyUserIdAndPasswordSet(Printer.this);

				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				// The byte total is computed once, for the first file of a run; mTotal gets a
				// tenth of it as an int, so 12345 bytes gives 1234.
				if (mPrintCount == 0) {

					// Compute the file's bytes of size
					for (int i = 0; i < Global.mPrinterAllFilePath.size(); i++) {
						File file = new File(Global.mPrinterAllFilePath.get(i));
						mAllFileByte += getBytesSize(file);
					}
					GoogleCloudPrint.mTotal = (int) (mAllFileByte / (float) 10);
				}

				File file = new File(Global.mPrinterAllFilePath.get(mPrintCount));
				GoogleCloudPrint gcp = new GoogleCloudPrint(GmailHelper.getUserId(), GmailHelper.getPassword(),
						Printer.this);
				// mPrintCount moves on before the upload, so printer_finish compares the number of
				// files started with the list size; the job title uses the index before the
				// increment, file0 for the first file.
				mPrintCount++;
				int PrinterCounter = mPrintCount;
				PrinterCounter = PrinterCounter - 1;
				// Copies come from the field as typed; the print button has already refused empty
				// text and text starting with 0. Any exception here, a bad number included, is
				// caught below and only printed.
				String copies = mCopiesET.getText().toString();
				Integer ICopies = Integer.valueOf(copies);

				gcp.print(mPrinterId, "file" + PrinterCounter, file, PDF_MIME_TYPE, ICopies);

			} catch (Exception localException) {
				localException.printStackTrace();
			}

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("ok")) {

			}
		}

	}

	/**
	 * Fetches the printer list in the background, appending names and ids in step; doInBackground
	 * always returns ok, so get_printer_finish is posted even after an exception.
	 */
	class GetPrinterAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... paramVarArgs) {

			try {
				GmailHelper.verifyUserIdAndPasswordSet(Printer.this);
				GoogleCloudPrint gcp = new GoogleCloudPrint(GmailHelper.getUserId(), GmailHelper.getPassword(),
						Printer.this);
				CloudPrinter[] printers = gcp.printers();

				// A null list gets one retry after a fresh token task is started; a second null
				// sets mCanNotGetPrinter for the handler.
				if (printers != null) {
					for (CloudPrinter printer : printers) {
						// Keep the Google Docs entry out of the printer list
						if (printer.getCloudPrinterId().equals(GOOGLE_DRIVE_ID) == false) {
							Log.d(Global.TAG,
									"Printer  GetPrinterAsyncTask if(printers!=null) printer.toString() : "
											+ printer.toString() + " Id:" + printer.getCloudPrinterId());
							mPrinter.add(printer.toString());
							mPrinterID.add(printer.getCloudPrinterId());
						}
						LogHelper.log("Printer:" + printer.toString() + " Id:" + printer.getCloudPrinterId());
					}

				} else {
					getTask(Printer.this, mEmail).execute();
					printers = gcp.printers();
					if (printers != null) {
						for (CloudPrinter printer : printers) {
							// Keep the Google Docs entry out of the printer list
							if (printer.getCloudPrinterId().equals(GOOGLE_DRIVE_ID) == false) {
								Log.d(Global.TAG,
										"Printer  GetPrinterAsyncTask if(printers==null) printer.toString(): "
												+ printer.toString() + " Id:" + printer.getCloudPrinterId());
								mPrinter.add(printer.toString());
								mPrinterID.add(printer.getCloudPrinterId());
							}
							LogHelper.log("Printer:" + printer.toString() + " Id:" + printer.getCloudPrinterId());

						}
					} else {
						mCanNotGetPrinter = true;
					}
				}

			} catch (Exception localException) {
				localException.printStackTrace();
			}

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("ok")) {

				Message msg = new Message();
				msg.what = R.id.get_printer_finish;
				mPrinterHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Builds a fresh selection dialog over mPrinter on every call, dismissing any older one first.
	 * Every way of closing it (back, a tap outside, picking an item) clears both printer lists, so
	 * the next fetch does not append to old entries; picking first copies the name to the button
	 * and the id to mPrinterId.
	 */
	public void ShowGetPrinterDialog() {
		mPrinterSelectAdapter = new PrinterSelectAdapter(this, mPrinter);

		if (mShowGetPrinterDialog != null) {
			try {
				if (mShowGetPrinterDialog != null) {
					mShowGetPrinterDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}

		mShowGetPrinterDialog = new Dialog(this, R.style.LodingDialog);
		mShowGetPrinterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowGetPrinterDialog.setContentView(R.layout.printer_select_dialoglayout);
		mShowGetPrinterDialog.setCancelable(true);
		mShowGetPrinterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mPrinter.clear();
				mPrinterID.clear();
			}
		});
		LinearLayout linearLayoutOutside = (LinearLayout) mShowGetPrinterDialog.findViewById(R.id.linearLayout_outside);

		mPrinterListView = (ListView) mShowGetPrinterDialog.findViewById(R.id.listview_print_select);
		mPrinterListView.setAdapter(mPrinterSelectAdapter);

		mPrinterListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Log.d(Global.TAG, "Printer PrinterListView onItemClick position: " + position);
				mGetPrinterBtn.setText(mPrinter.get(position));
				mPrinterId = mPrinterID.get(position);
				mPrinter.clear();
				mPrinterID.clear();
				mShowGetPrinterDialog.dismiss();
			}
		});

		linearLayoutOutside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mPrinter.clear();
				mPrinterID.clear();
				mShowGetPrinterDialog.dismiss();
			}
		});

		mShowGetPrinterDialog.show();
	}

	// Set actionbar start

	private void setActionbar() {
		// Builds the custom action bar holding the print button and the back arrow, and installs
		// it only when the activity has an action bar.
		mActionBar = getActionBar();
		LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pinter_actionbar_layout,
				null);
		ImageView mPreviousImageView = (ImageView) mLinearLayout.findViewById(R.id.imageView_edit_previous);

		mPrinterBtn = (ImageView) mLinearLayout.findViewById(R.id.imageView_printer);

		mPrinterBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press shows the button's label as a toast at the top right, offset down
				// by the action bar height.
				int height = PPUtility.getActionBarHeight(Printer.this);
				Toast menuToast = Toast.makeText(Printer.this, getString(R.string.Menu_print), Toast.LENGTH_SHORT);
				menuToast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(
						R.dimen.multiple_page_view_action_bar_edit_mode_width), height);
				menuToast.show();
				return true;
			}
		});

		// Checks run in order: network, login, chosen printer, copies; then each note's page list
		// goes into mRecordEveryDocEditPages and, if no check failed, the pages of the
		// highest-index note are loaded.
		mPrinterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new press clears an earlier cancel, so network errors are shown again.
				if (mIsPrinterCancel == true) {
					mIsPrinterCancel = false;
				}
				if (PPUtility.checkInternetConnection(Printer.this) == false) {
					Toast.makeText(Printer.this, getResources().getString(R.string.Net_can_not_connect_network),
							Toast.LENGTH_SHORT).show();
				} else {
					// Login and printer choice are read from the two buttons' texts, which init(),
					// the login listener and the selection dialog keep current.
					if (mLoginBtn.getText().equals(getString(R.string.Com_login))) {
						Toast.makeText(Printer.this, getString(R.string.Menu_not_logged_in), Toast.LENGTH_SHORT).show();
					} else if (mGetPrinterBtn.getText().equals(getString(R.string.Menu_get_printer_name))) {
						Toast.makeText(Printer.this, getString(R.string.Menu_not_get_printer), Toast.LENGTH_SHORT)
								.show();
					} else {
						// Rebuilt on every press, so entry i belongs to note i.
						mRecordEveryDocEditPages.clear();

						boolean requestPrinter = true;
						// if selected 0 is showing all of pages.
						String count3 = mCopiesET.getText().toString();
						String str;
						// Only the first character of the copies text is checked: empty text and
						// any value starting with 0, such as 0 or 05, are refused.
						if (count3.length() != 0) {
							char c = count3.charAt(0);
							str = String.valueOf(c);
						} else {
							str = " ";
						}

						if (!count3.equals("") && !str.equals("0")) {
							int pageCount;

							switch (mWhosCall) {
							case 0:
								// Each note adds one int[] of page numbers; a failed check shows a
								// toast naming the note and clears requestPrinter, so no run
								// starts.
								for (int i = 0; i < mRecordEditMode.length; i++) {
									// 追蹤檔案編號，若有切換為頁碼，則啟動此程序
									if (mRecordEditMode[i] != false) {

										Log.d("20150521devlog",
												"代表有切換頁數 mRecordEditMode[" + i + "]: " + mRecordEditMode[i]);

										// 不區分空白 或者 0
										if (mRecordEditPages[i] == null) {
											// 代表雖然切換頁數，但沒輸入頁碼，一樣列印全部。
											int[] countt = new int[(int) mChooseNoteCount.get(i)];
											// All pages: a note of N pages gives 1 to N, so 3
											// pages gives {1,2,3}.
											for (int j = 0; j < countt.length; j++) {
												countt[j] = j + 1;
											}
											mRecordEveryDocEditPages.add(countt);

										} else if (mRecordEditPages[i].length() > 0) {
											char endText;
											// The last character is checked before any split; 44
											// and 45 are the codes of ',' and '-', so text such as
											// 3, or 3- is refused here.
											endText = (mRecordEditPages[i].charAt(mRecordEditPages[i].length() - 1));

											// 要做三種不同案例
											// 結尾符號不可為','或'-'
											if (endText == 44 || endText == 45) {
												Toast.makeText(Printer.this,
														mFileName.get(i) + "格式錯誤，結尾不可為','或'-'",
														Toast.LENGTH_SHORT).show();
												requestPrinter = false;
											} else {
												// 中間可能沒有 - 符號或 ,僅單一頁碼
												String[] split = mRecordEditPages[i].split(",");
												// A single comma-free part is either a range a-b or
												// one page number; splitting on '-' gives exactly
												// two parts only for a range.
												if (split.length == 1) {
													/* 這裡不可切割只要有 - 就要防呆 */
													Log.d("20150521devlog", "split.length==1");
													String[] split1 = mRecordEditPages[i].split("-");
													Log.d("20150521devlog", "split1.length: " + split1.length);

													// Range checks in order: both ends present, start
													// below end, start not 0, end within the page count.
													// On a 10-page note 3-6 passes and becomes {3,4,5,6}
													// (length end - start + 1); 6-3, 3-3, 0-4 and 3-12
													// are refused.
													if (split1.length == 2) {

														for (int r = 0; r < split1.length; r++) {
															Log.d("20150521devlog", "split1[" + r + "]: " + split1[r]);

														}

														if (split1[0].equals("") || split1[1].equals("")) {
															requestPrinter = false;
															Toast.makeText(Printer.this,
																	mFileName.get(i) + "格式錯誤，起始頁碼或結尾頁碼不可為空",
																	Toast.LENGTH_SHORT).show();

														} else if (Integer.valueOf(split1[0]) >= Integer
																.valueOf(split1[1])) {

															requestPrinter = false;
															Toast.makeText(Printer.this,
																	mFileName.get(i) + "格式錯誤，起始值不可大於等於結尾值",
																	Toast.LENGTH_SHORT).show();

														} else if (Integer.valueOf(split1[0]) == 0) {
															requestPrinter = false;
															Toast.makeText(Printer.this,
																	mFileName.get(i) + "格式錯誤，起始值不可等於0",
																	Toast.LENGTH_SHORT).show();

														} else if (Integer.valueOf(split1[1]) > (int) mChooseNoteCount
																.get(i)) {
															requestPrinter = false;
															Toast.makeText(Printer.this,
																	mFileName.get(i) + "格式錯誤，大於總頁數",
																	Toast.LENGTH_SHORT).show();

														} else
														/* 如果 split[0] < split[1]才能切換 */
														if (Integer.valueOf(split1[0]) < Integer.valueOf(split1[1])
																&& Integer.valueOf(split1[1]) <= (int) mChooseNoteCount
																		.get(i)) {
															int[] count = new int[Integer.valueOf(split1[1])
																	- Integer.valueOf(split1[0]) + 1];

															pageCount = 0;
															for (int j = Integer.valueOf(split1[0]); j <= Integer
																	.valueOf(split1[1]); j++, pageCount++) {
																Log.d("20150521devlog", "count.length: "
																		+ count.length + " x: " + pageCount + " j: "
																		+ j);

																count[pageCount] = j;
															}
															mRecordEveryDocEditPages.add(count);

															for (int j = 0; j < mRecordEveryDocEditPages.size(); j++) {
																int[] countt = mRecordEveryDocEditPages.get(j);
																for (int k = 0; k < countt.length; k++) {
																	Log.d("20150521devlog",
																			"countt[" + k + "]: " + countt[k]);
																}
															}

														}

													} else {
														Log.d("20150521devlog", "else split[0].length(): " + split[0].length());
														for (int r = 0; r < split1.length; r++) {
															Log.d("20150521devlog",
																	"else split1[" + r + "]: " + split1[r]);
														}
														// A part that is not a range: if longer than one
														// character it is refused when it holds a '-' (as in
														// 1-2-3), equals 0, starts with 0 (as in 07) or
														// exceeds the page count; a single character only
														// needs to be 1 to 9 and within the count. A page
														// that passes becomes a one-page list.
														if (split1.length == 0) {
															requestPrinter = false;
															Toast.makeText(Printer.this,
																	mFileName.get(i) + "格式錯誤，請輸入起始頁碼和結尾頁碼",
																	Toast.LENGTH_SHORT).show();

														} else if (split[0].length() > 1) {

															boolean bhavestring = false;
															for (int j = 0; j < split[0].length(); j++) {
																String str1 = String.valueOf(split[0].charAt(j));
																if ((str1.equals("-"))) {
																	bhavestring = true;
																}
															}
															if (bhavestring) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，包含 - 字元",
																		Toast.LENGTH_SHORT).show();
															} else
															// 這格檢查一下
															if (Integer.valueOf(split[0]) == 0) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，不可輸入0",
																		Toast.LENGTH_SHORT).show();
															} else if (split[0].charAt(0) == '0') {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，開頭不可為0",
																		Toast.LENGTH_SHORT).show();

															} else if (Integer.valueOf(split[0]) > (int) mChooseNoteCount
																	.get(i)) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，大於總頁數",
																		Toast.LENGTH_SHORT).show();
															} else if (Integer.valueOf(split[0]) != 0
																	&& Integer.valueOf(split[0]) <= (int) mChooseNoteCount
																			.get(i)) {
																int[] count = new int[] { Integer.valueOf(split[0]) };
																mRecordEveryDocEditPages.add(count);

																for (int j = 0; j < mRecordEveryDocEditPages.size(); j++) {
																	int[] countt = mRecordEveryDocEditPages.get(j);
																	for (int k = 0; k < countt.length; k++) {
																		Log.d("20150521devlog",
																				"單一值 split[0].length() > 1 countt[" + k
																						+ "]: " + countt[k]);
																	}
																}
															}

														} else if (split[0].length() == 1) {
															if (split[0].equals("")) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤 請輸入頁碼",
																		Toast.LENGTH_SHORT).show();
															} else {
																if (Integer.valueOf(split[0]) == 0) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，不可輸入0",
																			Toast.LENGTH_SHORT).show();
																} else if (Integer.valueOf(split[0]) > (int) mChooseNoteCount
																		.get(i)) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，大於總頁數",
																			Toast.LENGTH_SHORT).show();
																} else if (Integer.valueOf(split[0]) != 0
																		&& Integer.valueOf(split[0]) <= (int) mChooseNoteCount
																				.get(i)) {
																	int[] count = new int[] { Integer
																			.valueOf(split[0]) };
																	mRecordEveryDocEditPages.add(count);

																	for (int j = 0; j < mRecordEveryDocEditPages
																			.size(); j++) {
																		int[] countt = mRecordEveryDocEditPages
																				.get(j);
																		for (int k = 0; k < countt.length; k++) {
																			Log.d("20150521devlog",
																					"單一值 Integer.valueOf(split[0])!=0 && Integer.valueOf(split[0]) < mChooseNoteCount.get(i) countt["
																							+ k + "]: " + countt[k]);
																		}
																	}
																}
															}
														}

														Log.d("20150521devlog", "aaaa split[0].length(): " + split[0].length());
													}

												} else if (split.length != 0) {
													// 正常格式
													// split.length 有好幾個
													Log.d("20150521devlog", "代表可能輸入範圍 - 和單一頁數 最複雜　split.length: " + split.length);

													// Several comma-separated parts: each trimmed part
													// goes through the same range and single-page rules,
													// and accepted pages are collected in temp in input
													// order; 2,4-6,5 gives {2,4,5,6}, which
													// get_all_pages sorts later.
													int len = split.length;
													ArrayList<Integer> temp = new ArrayList<Integer>();
													for (int j = 0; j < len; j++) {
														split[j] = split[j].trim();

														String[] split1 = split[j].split("-");
														Log.d("20150521devlog", "最複雜 split1.length: " + split1.length);

														if (split1.length == 2) {

															for (int r = 0; r < split1.length; r++) {
																Log.d("20150521devlog",
																		"最複雜 split1[" + r + "]: " + split1[r]);

															}

															if (split1[0].equals("") || split1[1].equals("")) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，起始頁碼或結尾頁碼不可為空",
																		Toast.LENGTH_SHORT).show();

															} else if (Integer.valueOf(split1[0]) >= Integer
																	.valueOf(split1[1])) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，起始值不可大於等於結尾值",
																		Toast.LENGTH_SHORT).show();

															} else if (Integer.valueOf(split1[0]) == 0) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，起始值不可等於0",
																		Toast.LENGTH_SHORT).show();

															} else if (Integer.valueOf(split1[1]) > (int) mChooseNoteCount
																	.get(i)) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，大於總頁數",
																		Toast.LENGTH_SHORT).show();

															} else
															/* 如果 split[0] < split[1]才能切換 */
															if (Integer.valueOf(split1[0]) < Integer.valueOf(split1[1])
																	&& Integer.valueOf(split1[1]) <= (int) mChooseNoteCount
																			.get(i)) {
																int[] count = new int[Integer.valueOf(split1[1])
																		- Integer.valueOf(split1[0]) + 1];

																pageCount = 0;
																for (int jj = Integer.valueOf(split1[0]); jj <= Integer
																		.valueOf(split1[1]); jj++, pageCount++) {
																	Log.d("20150521devlog",
																			"count.length: " + count.length + " x: "
																					+ pageCount + " jj: " + jj);

																	count[pageCount] = jj;

																}
																for (int c = 0; c < count.length; c++) {
																	Log.d("20150521devlog", "count[c]: " + count[c]);
																	// contains() keeps a page named in two parts, like 5
																	// in 4-6,5, from being exported twice.
																	if (!temp.contains(count[c])) {
																		Log.d("20150521devlog",
																				"if(!temp.contains(count[c])): "
																						+ count[c]);
																		temp.add(count[c]);
																	}
																}

															}

														} else {

															Log.d("20150521devlog", "單一值");
															for (int r = 0; r < split1.length; r++) {
																Log.d("20150521devlog",
																		"else split1[" + r + "]: " + split1[r]);
															}

															if (split1.length == 0) {
																requestPrinter = false;
																Toast.makeText(Printer.this,
																		mFileName.get(i) + "格式錯誤，請輸入起始頁碼和結尾頁碼",
																		Toast.LENGTH_SHORT).show();

															} else if (split[j].length() > 1) {

																boolean bhavestring = false;
																for (int k = 0; k < split[j].length(); k++) {
																	String str2 = String.valueOf(split[j].charAt(k));
																	if ((str2.equals("-"))) {
																		bhavestring = true;
																	}
																}
																if (bhavestring) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，包含 - 字元",
																			Toast.LENGTH_SHORT).show();
																} else
																// 這格檢查一下
																if (Integer.valueOf(split[j]) == 0) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，不可輸入0",
																			Toast.LENGTH_SHORT).show();
																} else if (split[j].charAt(0) == '0') {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，開頭不可為0",
																			Toast.LENGTH_SHORT).show();

																} else if (Integer.valueOf(split[j]) > (int) mChooseNoteCount
																		.get(i)) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤，大於總頁數",
																			Toast.LENGTH_SHORT).show();
																} else if (Integer.valueOf(split[j]) != 0
																		&& Integer.valueOf(split[j]) <= (int) mChooseNoteCount
																				.get(i)) {
																	int[] count = new int[] { Integer
																			.valueOf(split[j]) };

																	for (int c = 0; c < count.length; c++) {
																		if (!temp.contains(count[c])) {
																			temp.add(count[c]);
																		}
																	}

																	for (int c = 0; c < count.length; c++) {
																		Log.d("20150521devlog",
																				"@@temp.get(" + c + "): " + temp.get(c));
																	}
																}

															} else if (split[j].length() == 1) {
																if (split[j].equals("")) {
																	requestPrinter = false;
																	Toast.makeText(Printer.this,
																			mFileName.get(i) + "格式錯誤 請輸入頁碼",
																			Toast.LENGTH_SHORT).show();
																} else {
																	if (Integer.valueOf(split[j]) == 0) {
																		requestPrinter = false;
																		Toast.makeText(Printer.this,
																				mFileName.get(i) + "格式錯誤，不可輸入0",
																				Toast.LENGTH_SHORT).show();
																	} else if (Integer.valueOf(split[j]) > (int) mChooseNoteCount
																			.get(i)) {
																		requestPrinter = false;
																		Toast.makeText(Printer.this,
																				mFileName.get(i) + "格式錯誤，大於總頁數",
																				Toast.LENGTH_SHORT).show();
																	} else if (Integer.valueOf(split[j]) != 0
																			&& Integer.valueOf(split[j]) <= (int) mChooseNoteCount
																					.get(i)) {
																		int[] count = new int[] { Integer
																				.valueOf(split[j]) };

																		for (int c = 0; c < count.length; c++) {
																			if (!temp.contains(count[c])) {
																				temp.add(count[c]);
																			}
																		}

																		for (int c = 0; c < count.length; c++) {
																			Log.d("20150521devlog",
																					"!!temp.get(" + c + "): "
																							+ temp.get(c));
																		}
																	}

																}
															}

														}

													}

													// The combined list is added even when a part
													// failed; requestPrinter is already false then, so
													// no run starts from it.
													int[] count = new int[temp.size()];

													for (int l = 0; l < temp.size(); l++) {
														count[l] = temp.get(l);
													}
													mRecordEveryDocEditPages.add(count);

													for (int j = 0; j < mRecordEveryDocEditPages.size(); j++) {
														int[] countt = mRecordEveryDocEditPages.get(j);
														for (int k = 0; k < countt.length; k++) {
															Log.d("20150521devlog",
																	"!!!單一值 countt[" + k + "]: " + countt[k]);
														}
													}

												} else if (split.length == 0) {
													Log.d("20150521devlog", "代表有逗號 但是沒輸入值。");
													requestPrinter = false;
													Toast.makeText(Printer.this,
															mFileName.get(i) + "格式錯誤 請輸入頁碼", Toast.LENGTH_SHORT)
															.show();
												}
											}
										} else {
											Log.d("20150521devlog",
													"代表雖然切換頁數，但沒輸入頁碼，一樣列印全部 mRecordEditPages["
															+ i + "]..length(): " + mRecordEditPages[i].length());
											// Edit mode with an empty field prints every page, as
											// the null case does.
											int[] countt = new int[(int) mChooseNoteCount.get(i)];
											for (int j = 0; j < countt.length; j++) {
												countt[j] = j + 1;
											}
											mRecordEveryDocEditPages.add(countt);
										}

									} else {
										// 未切換頁數，列印全部
										int[] countt = new int[(int) mChooseNoteCount.get(i)];
										for (int j = 0; j < countt.length; j++) {
											countt[j] = j + 1;
										}
										mRecordEveryDocEditPages.add(countt);
									}
								}

								for (int m = 0; m < mRecordEveryDocEditPages.size(); m++) {
									int[] countt = mRecordEveryDocEditPages.get(m);
									for (int l = 0; l < countt.length; l++) {
										Log.d("20150521devloga", "!!!單一值 " + m + " countt[" + l + "]: " + countt[l]);
									}
								}
								break;
							case 1:
							case 2:
								// The chosen pages, numbered from 1: each page index plus one.
								int[] countt = new int[mChooseNoteCount.size()];
								for (int j = 0; j < countt.length; j++) {
									countt[j] = mChooseNoteCount.get(j) + 1;
									// Add plus one for exporting pdf use
									// function
								}
								// Modes 1 and 2 have one note, so this single entry covers it.
								mRecordEveryDocEditPages.add(countt);
								break;
							}

							// The print button stays disabled until the run's cleanup branch or
							// the cancel button enables it.
							if (requestPrinter) {
								mPrinterBtn.setEnabled(false);

								GetPrinterPagesAsyncTask mGetPrinterPagesAsyncTask = new GetPrinterPagesAsyncTask();
								mGetPrinterPagesAsyncTask.execute();
							}

						} else {
							Toast.makeText(Printer.this, "份數不可為空或0", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		mPreviousImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving saves the email, or an empty string when there is none, so init() can
				// log in again next time, and sets mStopPrinter so later printer_finish messages
				// do nothing; after a cancel it leaves only once the upload task reports itself
				// cancelled.
				if (mIsPrinterCancel) {
					if (mPrinterFileAsyncTask.isCancelled()) {
						Global.mIsPrinter = false;
						mStopPrinter = true;
						if (mEmail != null) {
							if (mEmail.equals("") == false) {
								mInfo.setPrinterAccountEmail(mEmail);
							} else {
								mInfo.setPrinterAccountEmail("");
							}

						} else {
							mInfo.setPrinterAccountEmail("");
						}
						finish();
					}

				} else {
					Global.mIsPrinter = false;
					mStopPrinter = true;
					if (mEmail != null) {
						if (mEmail.equals("") == false) {
							mInfo.setPrinterAccountEmail(mEmail);
						} else {
							mInfo.setPrinterAccountEmail("");
						}

					} else {
						mInfo.setPrinterAccountEmail("");
					}
					finish();
				}

			}
		});

		// Without an action bar the custom view is never attached, and neither the print button
		// nor the back arrow is shown.
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mActionBar.setCustomView(mLinearLayout, layoutParams);

			/* Hide system actionbar background and icon. */
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Loads every page row of the note at index mChooseCount - 1 into mPages in cursor order, then
	 * posts get_all_pages; onPreExecute empties mPages first, so index 0 is always the first row.
	 */
	class GetPrinterPagesAsyncTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			if (mPages == null) {
				mPages = new ArrayList<Page>();
			} else {
				mPages.clear();
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d(Global.TAG, "ExportFile GetAllPagesAsyncTask doInBackground ");

			// Get Pages
			mGetPageCursor = Global.mDBManger.getTheNotePages(mChooseNoteID.get(mChooseCount - 1));

			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					while (mGetPageCursor.moveToNext()) {
						// Reads by fixed column positions, so the cursor's column order has to
						// match these indexes.
						Page tempPage = new Page(mGetPageCursor.getString(1), mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3), mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4), mGetPageCursor.getInt(5), mGetPageCursor.getInt(8));
						Log.d(Global.TAG,
								"ExportFile GetAllPagesAsyncTask doInBackground page: " + tempPage.mPageId);
						mPages.add(tempPage);
					}
				}
				mGetPageCursor.close();
			}
			// Returns ok even for a null or empty cursor, so get_all_pages still runs, with an
			// empty mPages.
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message msg = new Message();
				msg.what = R.id.get_all_pages;
				mPrinterHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Deletes the temporary PDFs and resets the static counters, which would otherwise carry into
	 * the next Printer instance.
	 */
	@Override
	protected void onDestroy() {

		// PDF Delete temp file
		for (int i = 0; i < Global.mPrinterAllFilePath.size(); i++) {
			new File(Global.mPrinterAllFilePath.get(i)).delete();
		}
		Global.mPrinterAllFilePath.clear();
		Global.mPrinterFilePath.clear();
		mPrinterCounter = 0;
		mPrintCount = 0;
		mAllFileByte = 0;
		mIsPrinterCancel = false;

		super.onDestroy();
	}

	/**
	 * Returns what available() reports for a newly opened stream, or 0 if opening or reading
	 * fails; the totals feed GoogleCloudPrint.mTotal.
	 */
	private int getBytesSize(File file) {
		InputStream inputStream;
		int byteSize = 0;
		try {
			inputStream = new FileInputStream(file);
			byteSize = inputStream.available();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return byteSize;
	}

	/**
	 * Maps a printer error code to its resource text followed by the code, so 7 gives the
	 * error_code_7 text then 7; 0 gives the none text, and any code without a case, such as 5 or
	 * 12, gives an empty string.
	 */
	private String getErrorCodeMean(int errorCode) {
		String errorCodeMeans = "";
		switch (errorCode) {
		case 0:
			errorCodeMeans = getString(R.string.Com_none);
			break;
		case 1:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_1) + "1";
			break;
		case 2:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_2) + "2";
			break;
		case 3:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_3) + "3";
			break;
		case 4:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_4) + "4";
			break;
		case 6:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_6) + "6";
			break;
		case 7:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_7) + "7";
			break;
		case 8:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_8) + "8";
			break;
		case 9:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_9) + "9";
			break;
		case 10:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_10) + "10";
			break;
		case 11:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_11) + "11";
			break;
		case 13:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_13) + "13";
			break;
		case 14:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_14) + "14";
			break;
		case 15:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_15) + "15";
			break;
		case 16:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_16) + "16";
			break;
		case 17:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_17) + "17";
			break;
		case 18:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_18) + "18";
			break;
		case 1500:
			errorCodeMeans = getString(R.string.Menu_printer_error_code_1500) + "1500";
			break;
		}
		return errorCodeMeans;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves the screen: it saves the account email the same way as the back arrow.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// After a cancel, back leaves only once the upload task reports itself cancelled; until
		// then it returns false without calling super, so the default back handling does not run.
		if (mIsPrinterCancel) {
			if (mPrinterFileAsyncTask.isCancelled()) {
				mStopPrinter = true;
				Global.mIsPrinter = false;
				if (mEmail != null) {
					if (mEmail.equals("") == false) {
						mInfo.setPrinterAccountEmail(mEmail);
					} else {
						mInfo.setPrinterAccountEmail("");
					}

				} else {
					mInfo.setPrinterAccountEmail("");
				}
			} else {
				return false;
			}
		} else {
			mStopPrinter = true;
			Global.mIsPrinter = false;
			if (mEmail != null) {
				if (mEmail.equals("") == false) {
					mInfo.setPrinterAccountEmail(mEmail);
				} else {
					mInfo.setPrinterAccountEmail("");
				}

			} else {
				mInfo.setPrinterAccountEmail("");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Test api
	class TestAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... paramVarArgs) {

			// Requests the chosen printer by mPrinterId and discards the result.
			GoogleCloudPrint gcp = new GoogleCloudPrint(GmailHelper.getUserId(), GmailHelper.getPassword(),
					Printer.this);
			gcp.printer(mPrinterId);

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("ok")) {

			}
		}

	}

}
