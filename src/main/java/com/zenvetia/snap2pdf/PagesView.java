/*
 * Shows the pages of one note in a swipeable pager and applies page actions to whichever page is
 * selected. onCreate reads the note id and start index from the intent and the note's name, format
 * and orientation from the database, then init starts GetPagesAsyncTask. That task fills mPages
 * off the UI thread and posts get_all_pages to mPagesViewHandler, which builds the adapter,
 * selects a page, or leaves for MultiplePagesView when the note is empty. The action bar and its
 * popup act on mPages.get(mUserSelectPosition): rotate, crop, recognize, browse, export, print and
 * delete. Edits rerun a task that renumbers the page indices and reloads, ending in the same
 * handler message.
 */
package com.zenvetia.snap2pdf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.dewsrc.JNISDK_DEWSRC;
import com.zenvetia.export.ExportFile;
import com.zenvetia.imageprocessingsdk.ImageProcessingLib;
import com.zenvetia.recognize.Recognize;
import com.zenvetia.recognize.RecognizeContentComponent;
import com.zenvetia.recognize.RecognizeContentPref;
import com.zenvetia.snap2pdf.Global.ExportFileType;
import com.zenvetia.snap2pdf.adapter.PagesViewItemAdapter;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.camera.CutImageActivity;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.modelview.Define;
import com.zenvetia.snap2pdf.printer.Printer;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.util.ArrayList;

public class PagesView extends FragmentActivity {
	private CustomViewpager mPagesViewPager;
	private PagesViewItemAdapter mAdapter;
	/**
	 * Pages of the note in cursor order. The async tasks fill it on a worker thread, and the UI
	 * reads it only after the get_all_pages message arrives; mUserSelectPosition indexes into it.
	 */
	private ArrayList<Page> mPages;
	private TextView mPagesCount;
	private ImageView mRotateBtn;
	/**
	 * Only one id is ever added, in onCreate, so get(0) and get(size() - 1) used across the class
	 * refer to the same note.
	 */
	private ArrayList<String> mNoteID;
	/**
	 * Pager item seen at the previous idle scroll state; -1 until the pager first settles.
	 */
	private int mPrevIndex = -1;
	/**
	 * Non-cancelable spinner. Every async task shows it in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Assigned after init() has already started GetPagesAsyncTask. This order works because
	 * onPostExecute is delivered on the main thread, so it cannot run before onCreate returns and
	 * this field is set.
	 */
	private Handler mPagesViewHandler = null;

	private PopupWindow mMoreSettinPopWindow;

	// more setting btn layout
	private ImageView mCloudIV, mPhoneIV, mEmailIV, mForSpace;
	private TextView mBrowseTV,mIdentTV,mExportTV,mPrintTV,mDeleteTV,mCloudTV,mPhoneTV,mEmailTV;
	private Dialog mShowDeleteDialog, mShowExportDialog;
	private ImageView mPreviousBtn,mImageProcessBtn,mMoreSetting,mExportIV,mPrintIV,mDeleteIV;
	private FragmentManager aFragmentManager;
	private ActionBar mActionBar;
	/**
	 * Index of the page every action applies to. It starts from the intent's selectIndex and is
	 * updated when the pager comes to rest.
	 */
	private int mActionbarHeight, mUserSelectPosition = 0;
	private LinearLayout mLinearLayoutIdentificationBtn,mLinearLayoutBrowseBtn,mLinearLayoutExportBtn,mLinearLayoutPrintBtn,mLinearLayoutDeleteBtn;
	/**
	 * Time in milliseconds of the last idle event at the first or last page, refreshed at most
	 * once a second.
	 */
	private long mPrevTime = 0;
	/**
	 * Both values come from the note row in onCreate. The rotate task passes them to
	 * Global.getDocumentFormat, and the format is also handed to the export dialog.
	 */
	private String mNoteFormat;
	private int mNoteOrientation;
	/**
	 * JPEG bytes read from a page file. The rotate task reuses it, first for the _tmp.jpg file and
	 * then for the .jpg file.
	 */
	private byte[] mRawImage;
	
	/**
	 * Used to show the popup again after a configuration change.
	 */
	private Handler mPopHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pages_view_layout);
		mPageId = new ArrayList<String>();
		mNoteID = new ArrayList<String>();
		mNoteName = new ArrayList<String>();
		
		// Precondition: the launching intent carries extras with "noteID". If "selectIndex" is
		// missing, Bundle returns 0, so the first page is shown.
		mNoteID.add(getIntent().getExtras().getString("noteID"));
		mUserSelectPosition = getIntent().getExtras().getInt("selectIndex");
		Cursor aNoteCursor = MainFragment.mGlobal.mDBManger
				.getTheNote(mNoteID.get(mNoteID.size() - 1));
		// moveToNext puts the cursor on its first row. Columns 3, 10 and 9 are read as name,
		// format and orientation, and the cursor is closed straight after.
		aNoteCursor.moveToNext();
		mNoteName.add(aNoteCursor.getString(3));
		mNoteFormat = aNoteCursor.getString(10);
		mNoteOrientation = aNoteCursor.getInt(9);
		aNoteCursor.close();
		// Used as the vertical offset of the long-press hint toasts, so they appear just below the
		// action bar.
		mActionbarHeight = PPUtility.getActionBarHeight(this);		
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}
		init();
		aFragmentManager = getSupportFragmentManager();
		// All three async tasks report here. get_all_pages means mPages has been refilled;
		// for_print_export_finish opens the Printer screen.
		mPagesViewHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.get_all_pages) {
					if (mPages.size() > 0) {
						// A new adapter is built only when mAdapter is null. The update and rotate
						// paths set it to null, so a reload always gets a fresh adapter over the
						// new list.
						if (mAdapter == null)
						{
							mAdapter = new PagesViewItemAdapter(aFragmentManager, mPages);
							mPagesViewPager.setAdapter(mAdapter);
						}
						mPagesViewPager
						.setOnPageChangeListener(new GuidePageChangeListener());

						// The saved position can fall outside a shrunken list. Example: if page 4
						// of 5 is deleted, 4 pages remain (0..3), so position 4 is reset to 0.
						if (mUserSelectPosition < mPages.size()) {
							mPagesViewPager.setCurrentItem(mUserSelectPosition);
						} else {
							mUserSelectPosition = 0;
							mPagesViewPager.setCurrentItem(0);
						}
						updatePageIndex();
					} else {
						Intent aIntent = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putString("noteID",mNoteID.get(mNoteID.size() - 1));
						aIntent.putExtras(aBundle);
						aIntent.setClass(PagesView.this,
								MultiplePagesView.class);
						startActivity(aIntent);
						finish();
					}
				} else if (msg.what == R.id.for_print_export_finish) {
					Intent aIntent = new Intent();
					Bundle aBundle = new Bundle();
					
					aBundle.putInt("whoCall", 0);
					aIntent.setClass(PagesView.this, Printer.class);
					startActivity(aIntent);
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Binds the pager and counter views and starts the first load. The action bar is then built,
	 * while the load may still be running.
	 */
	private void init() {
		mPagesViewPager = (CustomViewpager) findViewById(R.id.viewpager_pages_view);
		mPagesCount = (TextView) findViewById(R.id.TextView_pages_counts);
		new GetPagesAsyncTask().execute();
		
		// get action bar
		setActionbar();
	}

	/**
	 * Builds the more-settings popup with its five rows, plus the custom action bar. Most click
	 * handlers here read mPages.get(mUserSelectPosition), so they assume the pages have loaded and
	 * the list holds the selected index.
	 */
	private void setActionbar() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View moreSettingView = inflater.inflate(R.layout.viewpager_setting_popwindow_layout, null);
		// The popup's width and height come from dimension resources, not from its content.
		mMoreSettinPopWindow = new PopupWindow(moreSettingView,
				(int)getResources().getDimension(R.dimen.viewpager_moresetting_pup_width),(int)getResources().getDimension(R.dimen.viewpager_moresetting_pup_height));		
		// Focusable, with a non-null background and outside-touchable set below, lets the back key
		// or a touch outside dismiss the popup.
		mMoreSettinPopWindow.setFocusable(true);		
		// popup buttons
		mLinearLayoutIdentificationBtn = (LinearLayout) moreSettingView.findViewById(R.id.linearLayout_ident);
		mLinearLayoutBrowseBtn = (LinearLayout) moreSettingView.findViewById(R.id.linearLayout_browse);
		mLinearLayoutExportBtn = (LinearLayout) moreSettingView.findViewById(R.id.linearLayout_export);
		mLinearLayoutPrintBtn = (LinearLayout) moreSettingView.findViewById(R.id.linearLayout_print);
		mLinearLayoutDeleteBtn = (LinearLayout) moreSettingView.findViewById(R.id.linearLayout_delete);
		mBrowseTV = (TextView) moreSettingView.findViewById(R.id.textView_browse);
		mIdentTV = (TextView) moreSettingView.findViewById(R.id.textView_ident);
		mExportIV = (ImageView) moreSettingView.findViewById(R.id.imageView_export);
		mExportTV = (TextView) moreSettingView.findViewById(R.id.textView_export);
		mPrintIV = (ImageView) moreSettingView.findViewById(R.id.imageView_print);
		mPrintTV = (TextView) moreSettingView.findViewById(R.id.textView_print);
		mDeleteIV = (ImageView) moreSettingView.findViewById(R.id.imageView_delete);
		mDeleteTV = (TextView) moreSettingView.findViewById(R.id.textView_delete);
		mLinearLayoutIdentificationBtn.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		mLinearLayoutBrowseBtn.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		mLinearLayoutExportBtn.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		mLinearLayoutPrintBtn.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);
		mLinearLayoutDeleteBtn.measure(MeasureSpec.UNSPECIFIED,
				MeasureSpec.UNSPECIFIED);

		mMoreSettinPopWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		mMoreSettinPopWindow.setOutsideTouchable(true);
		
		// Browse
		mLinearLayoutBrowseBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN: // 按下
					mBrowseTV
							.setTextColor(getResources()
									.getColor(
											R.color.drawer_text_font_selector));
					break;
				case MotionEvent.ACTION_UP: // 松开
					mBrowseTV.setTextColor(getResources().getColor(
							R.color.pw_font_up));
					break;
				}
				return false;
			}
		});
		// Opens the Recognize screen on the text already saved for the selected page. The result
		// returns to onActivityResult under Define.Pref.REQUESTCODE.
		mLinearLayoutBrowseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreSettinPopWindow.dismiss();
				RecognizeContent aContent = MainFragment.mGlobal.mDBManger
						.getThePageRecognize(mPages
								.get(mUserSelectPosition).mPageId);	
				Log.d(Global.TAG,
						"PageView  mLinearLayoutBrowseBtn.setOnClickListener mRecognizeContentObject.mRecognizeLanguage: "
								+ aContent.mRecognizeLanguage
								+ " mRecognizeContentObject.mTranslationLanguage: "
								+ aContent.mTranslationLanguage);
				
				Intent aIntent = new Intent();
				Bundle aBundle = new Bundle();
				// Wraps the stored edited text, translation and both languages with the current
				// global engine mode.
				RecognizeContentComponent aComponent = new RecognizeContentComponent(
						aContent.mEditRecognize, aContent.mTranslationRecognize, aContent.mRecognizeLanguage,
						aContent.mTranslationLanguage, Global.mEngineMode, 0);
				
				// Browse passes true for the two leading flags and the stored component. The
				// identify path below passes false and null instead, along with the same
				// directory, page id and note path.
				RecognizeContentPref aPrefs = new RecognizeContentPref(
					   true,
					   true,
					   Global.mDirectory + "/",
					   mPages.get(mUserSelectPosition).mPageId, 
					   Global.mDirectory + "/" + 
					   		MainFragment.mGlobal.mDBManger.getTheNoteName(mNoteID.get(0)),
					   aComponent,
					   Global.mEngineMode,
					   1,
					   0,
					   R.layout.recognize_action_bar,
					   0, 0, 0, 0, 0, 0, 0, 0, 0,
					   aComponent.mRecognizeLanguage,
					   aComponent.mTranslationLanguage,
					   2, 
					   false,
					   true);
				
				aPrefs.setProviderName(getString(R.string.provider_google));
				aBundle.putSerializable("RECOGNIZE", aPrefs);
				aIntent.putExtras(aBundle);
				aIntent.setClass(PagesView.this, Recognize.class);
				startActivityForResult(aIntent, Define.Pref.REQUESTCODE);
			}
		});
		
		// Identification
		mLinearLayoutIdentificationBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN: // 按下
					mIdentTV
							.setTextColor(getResources()
									.getColor(
											R.color.drawer_text_font_selector));
					break;
				case MotionEvent.ACTION_UP: // 松开
					mIdentTV.setTextColor(getResources().getColor(
							R.color.pw_font_up));
					break;
				}
				return false;
			}
		});
		// Starts recognition for the selected page and marks the note as adjusted. mPageId is
		// reset to hold just this page.
		mLinearLayoutIdentificationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreSettinPopWindow.dismiss();
				Global.mHasAdjustNoteOrPage = true;
				mPageId.clear();
				mPageId.add(mPages.get(mUserSelectPosition).mPageId);
				Intent aIntent = new Intent();
				Bundle aBundle = new Bundle();

				RecognizeContentPref aPrefs;
				// A page already recognized (flag 1) reuses its stored languages. Otherwise
				// language 0 and an empty translation are sent.
				if (mPages.get(mUserSelectPosition).mHasRecognize == 1) {
					RecognizeContent aContent = MainFragment.mGlobal.mDBManger
							.getThePageRecognize(mPages
									.get(mUserSelectPosition).mPageId);
					aPrefs = new RecognizeContentPref(false, 
					  			   false,
								   Global.mDirectory + "/",
								   mPages.get(mUserSelectPosition).mPageId, 
								   Global.mDirectory + "/" + 
								   		MainFragment.mGlobal.mDBManger.getTheNoteName(mNoteID.get(0)),
								   null,
								   Global.mEngineMode,
								   1,
								   0,
								   R.layout.recognize_action_bar,
								   0, 0, 0, 0, 0, 0, 0, 0, 0,
								   aContent.mRecognizeLanguage,
								   aContent.mTranslationLanguage,
								   2,
								   false,
								   true);
								   	
				} else {
					aPrefs = new RecognizeContentPref(false,
								   false,
								   Global.mDirectory + "/",
								   mPages.get(mUserSelectPosition).mPageId, 
								   Global.mDirectory + "/" + 
								   		MainFragment.mGlobal.mDBManger.getTheNoteName(mNoteID.get(0)),
								   null,
								   Global.mEngineMode,
								   1,
								   0,
								   R.layout.recognize_action_bar,
								   0, 0, 0, 0, 0, 0, 0, 0, 0,
								   0,
								   "",
								   2,
								   false,
								   true);
				}
				aPrefs.setProviderName(getString(R.string.provider_google));
				aBundle.putSerializable("RECOGNIZE", aPrefs);
				
				aIntent.putExtras(aBundle);
				aIntent.setClass(PagesView.this, Recognize.class);
				startActivityForResult(aIntent, Define.Pref.REQUESTCODE);

			}
		});
		
		// Export
		mLinearLayoutExportBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN: // 按下
					mExportIV
							.setImageResource(R.drawable.share_icon_selector);
					mExportTV
							.setTextColor(getResources()
									.getColor(
											R.color.drawer_text_font_selector));
					break;

				case MotionEvent.ACTION_UP: // 松开
					mExportIV.setImageResource(R.drawable.share_selector);
					mExportTV.setTextColor(getResources().getColor(
							R.color.pw_font_up));
					break;
				}
				return false;
			}
		});
		// Closes the popup first so the export dialog is not stacked on top of it.
		mLinearLayoutExportBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreSettinPopWindow.dismiss();
				showExportDialog();
			}
		});

		// Print
		mLinearLayoutPrintBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN: // 按下
					mPrintIV
							.setImageResource(R.drawable.print_b_selector);
					mPrintTV
							.setTextColor(getResources()
									.getColor(
											R.color.drawer_text_font_selector));
					break;

				case MotionEvent.ACTION_UP: // 松开
					mPrintIV.setImageResource(R.drawable.print_b);
					mPrintTV.setTextColor(getResources().getColor(
							R.color.pw_font_up));
					break;
				}
				return false;
			}
		});
		// Printing is refused on Global.mOldVersion or when there is no network. Otherwise
		// ExportType becomes 1 and Printer gets whoCall 2 with the note list and a one-page list.
		mLinearLayoutPrintBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMoreSettinPopWindow.dismiss();

				if (Global.mOldVersion == true) {
					Toast.makeText(
							PagesView.this,
							getResources().getString(
									R.string.Com_not_support),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!PPUtility.checkInternetConnection(PagesView.this)) {
						Toast.makeText(
								PagesView.this,
								getResources().getString(
										R.string.Net_can_not_connect_network),
								Toast.LENGTH_SHORT).show();
					}

					else {
						mPageId.clear();
						mPageId.add(mPages.get(mUserSelectPosition).mPageId);
						Global.ExportType = 1;						
						Intent aIntent = new Intent();
						Bundle aBundle = new Bundle();

						aBundle.putInt("whoCall", 2);
						aIntent.putExtras(aBundle);
						aIntent.putExtra("ArrayNoteId", getNoteIds());
						aIntent.putExtra("ArrayPageId", getPageIds());
						aIntent.setClass(PagesView.this, Printer.class);
						startActivity(aIntent);
					}
				}
			}
		});
		
		// Delete
		mLinearLayoutDeleteBtn.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN: // 按下
					mDeleteIV
							.setImageResource(R.drawable.delete_b_selector);
					mDeleteTV
							.setTextColor(getResources()
									.getColor(
											R.color.drawer_text_font_selector));
					break;
				case MotionEvent.ACTION_UP: // 松开

					mDeleteIV.setImageResource(R.drawable.delete_b);
					mDeleteTV.setTextColor(getResources().getColor(
							R.color.pw_font_up));
					break;
				}
				return false;
			}
		});
		mLinearLayoutDeleteBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMoreSettinPopWindow.dismiss();
				dialogForDeletePages();
				
			}
		});
		
		// getActionBar can return null, for example with a theme that has no action bar. The
		// custom view is installed only when one exists.
		mActionBar = getActionBar();

		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout mActionBarLayout = (LinearLayout) mInflater.inflate(
				R.layout.pages_action_bar, null);
		mRotateBtn = (ImageView) mActionBarLayout
				.findViewById(R.id.imageView_rotate);
		mPreviousBtn = (ImageView) mActionBarLayout
				.findViewById(R.id.imageView_previous);
		mImageProcessBtn = (ImageView) mActionBarLayout
				.findViewById(R.id.imageView_process);
		mMoreSetting = (ImageView) mActionBarLayout
				.findViewById(R.id.imageView_more);
		
		// anchor view for the more-setting popup
		mForSpace =(ImageView) mActionBarLayout.findViewById(R.id.imageView_processa);

		// Returning true consumes the long press, so the rotate click does not also fire. The
		// toast sits at the top right, offset by a dimension and by the action bar height.
		mRotateBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast aToast;
				aToast = Toast.makeText(PagesView.this, getString(R.string.Com_actionbar_rotate),
				Toast.LENGTH_SHORT);
				aToast.setGravity(Gravity.RIGHT | Gravity.TOP,
				(int)getResources().getDimension(R.dimen.multiple_page_view_action_bar_camera_width), mActionbarHeight);
				aToast.show();
				return true;
			}
		});

		// Stamps the note's modified time and flags the change before the rotation runs in the
		// background.
		mRotateBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MainFragment.mGlobal.mDBManger.updateFixTime(mNoteID.get(0), PPUtility.currentTimeToUnixTimestamp());
				Global.mHasAdjustNoteOrPage = true;	
				new RoatePageAsyncTask().execute();
			}
		});

		mPreviousBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				goBack();
			}
		});

		mImageProcessBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast aToast = Toast.makeText(PagesView.this, getString(R.string.Tip_process_cut_tips_title), Toast.LENGTH_SHORT);				
				Resources aResource = getResources();
				aToast.setGravity(Gravity.RIGHT | Gravity.TOP, (int)aResource.getDimension(R.dimen.multiple_page_view_action_bar_load_pic_width), mActionbarHeight);
				aToast.show();
				
				return true;
			}
		});

		// Hands the selected page to the crop screen, passing noteID, whoCall 2 and its position.
		// This activity finishes, so returning here depends on the crop screen.
		mImageProcessBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Global.mHasAdjustNoteOrPage = true;
				mPageId.clear();
				mPageId.add(mPages.get(mUserSelectPosition).mPageId);
				Intent aIntent = new Intent();
				Bundle aBundle = new Bundle();
				aBundle.putString("noteID", mNoteID.get(mNoteID.size() - 1));
				aBundle.putInt("whoCall", 2);
				aBundle.putInt("position", mUserSelectPosition);
				aIntent.putExtra("ArrayPageId", getPageIds());
				aIntent.putExtras(aBundle);
				aIntent.setClass(PagesView.this, CutImageActivity.class);
				startActivity(aIntent);
				finish();
			}
		});

		mMoreSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Tapping while the popup is already showing does nothing. The browse row is
				// hidden for pages whose mHasRecognize is 0, since they have no saved text.
				if (mMoreSettinPopWindow.isShowing() == false) {
					if (mPages.get(mUserSelectPosition).mHasRecognize == 0) {
						mLinearLayoutBrowseBtn.setVisibility(View.GONE);
					} else {
						mLinearLayoutBrowseBtn.setVisibility(View.VISIBLE);
					}
					Log.d(Global.TAG,
							"Pageview mMoreSettingPopWindow mHasRecognize: "
									+ mPages.get(mUserSelectPosition).mHasRecognize);

					int aDim = (int)getResources().getDimension(R.dimen.pop_process_view_height); 
					// Anchored under the invisible mForSpace view, shifted down by a dimension
					// resource.
					mMoreSettinPopWindow.showAsDropDown(mForSpace, 0,aDim );	
				} 
				
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(mActionBarLayout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Returns to the page grid for the same note and closes this screen.
	 */
	private void goBack() {
		Intent aIntent = new Intent();
		Bundle aBundle = new Bundle();
		aBundle.putString("noteID", mNoteID.get(mNoteID.size() - 1));
		aIntent.putExtras(aBundle);
		aIntent.setClass(PagesView.this, MultiplePagesView.class);
		startActivity(aIntent);
		finish();
	}
	
	/**
	 * Runs only when the activity handles the configuration change itself. The adapter is rebuilt
	 * so pages are laid out for the new size, and the selection is restored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		mAdapter = new PagesViewItemAdapter(aFragmentManager, mPages);
		mPagesViewPager.setAdapter(mAdapter);
		mPagesViewPager.setCurrentItem(mUserSelectPosition);
		
		if(mMoreSettinPopWindow.isShowing()) {
			mMoreSettinPopWindow.dismiss();
			Log.d(Global.TAG, "PagesView onConfigurationChanged mMoreSettinPopWindow.isShowing");
			// The popup is dismissed, then shown again 300 ms later so it anchors to the action
			// bar in its new position.
			mPopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int aDim = (int)getResources().getDimension(R.dimen.pop_process_view_height); 
					mMoreSettinPopWindow.showAsDropDown(mForSpace, 0,aDim );
				}
			}, 300);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	private ArrayList<String> getPageIds() {
		return mPageId;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Empties the page list and drops it. The update and initial-load tasks recreate the list in
	 * onPreExecute when it is null.
	 */
	@Override
	protected void onDestroy() {
		mPages.clear();
		mPages = null;
		super.onDestroy();
	}
	private ArrayList<String> getNoteIds() {
		return mNoteID;
	}

	/**
	 * Ids of the pages an action applies to. Each action clears it and adds only the selected
	 * page, so it holds one id when passed on.
	 */
	private ArrayList<String> mPageId;
	/**
	 * Holds the single note name read in onCreate. It builds the recognition .dat paths and is
	 * passed to the export dialog.
	 */
	private ArrayList<String> mNoteName;

	// 新增Dialog提醒DeleteBtn視窗, 監聽下方按鍵---------------------------------------------------------
	protected void dialogForDeletePages() {
		if (mShowDeleteDialog != null) {
			try {
				if (mShowDeleteDialog != null) {
					mShowDeleteDialog.dismiss();
				}
			} catch (Exception e) {
				Log.d(Global.TAG, "PagesView dialogForDeletePages() e: " + e);
			}
		}
		mShowDeleteDialog = new Dialog(this, R.style.LodingDialog);
		mShowDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowDeleteDialog.setContentView(R.layout.multiple_page_delete_doc_dialog);

		mShowDeleteDialog.show();
		mShowDeleteDialog.setCancelable(true);
		
		LinearLayout aDeleteCancel = (LinearLayout) mShowDeleteDialog
				.findViewById(R.id.linearLayout_outside);
		LinearLayout aDeleteYES = (LinearLayout) mShowDeleteDialog
				.findViewById(R.id.textview_save);
		LinearLayout aDeleteNO = (LinearLayout) mShowDeleteDialog
				.findViewById(R.id.textview_no);
		
		aDeleteCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mShowDeleteDialog.dismiss();
			}
		});
		
		aDeleteYES.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
 				MainFragment.mGlobal.mDBManger.updateFixTime(mNoteID.get(0), PPUtility.currentTimeToUnixTimestamp());
				// The loop acts only on j equal to mUserSelectPosition. A recognized page also
				// loses its directory/noteName+pageId.dat file and its recognize row.
				for (int j = 0; j < mPages.size(); j++) {
					if (mUserSelectPosition == j) {
						MainFragment.mGlobal.mDBManger.deletePages(mPages
								.get(j));
						if (mPages.get(j).mHasRecognize == 1) {
							new File(Global.mDirectory + "/" + mNoteName.get(0) + mPages.get(j).mPageId + ".dat").delete();
							MainFragment.mGlobal.mDBManger.deleteRecognize(mPages.get(j).mPageId);
						}
					}	
				}
				// update more pages show
				updateAllPageStatus();
				mShowDeleteDialog.dismiss();

			}
		});
		
		aDeleteNO.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mShowDeleteDialog.dismiss();
			}
		});
	}

	/**
	 * Clears the list and the adapter before the reload, so the get_all_pages handler builds a new
	 * adapter over the rebuilt list.
	 */
	private void updateAllPageStatus() {
		mPages.clear();
		mAdapter = null;
		new UpdateAllPagesAsyncTask().execute();
	}

	// 新增Dialog 匯出視窗---------------------------------------------------------
	public void showExportDialog() {
		if (mShowExportDialog != null) {
			try {
				if (mShowExportDialog != null) {
					mShowExportDialog.dismiss();
				}
			} catch (Exception e) {
				Log.d(Global.TAG, "PagesView showExportDialog() e: " + e);
			}
		}
		
		mShowExportDialog = new Dialog(this, R.style.LodingDialog);
		mShowExportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowExportDialog.setContentView(R.layout.multiple_page_export_doc_dialog);

		mShowExportDialog.show();
		mShowExportDialog.setCancelable(true);
		
		LinearLayout aExportCancel = (LinearLayout) mShowExportDialog
				.findViewById(R.id.linearLayout_outside);
		LinearLayout aExportEmail = (LinearLayout) mShowExportDialog
				.findViewById(R.id.linearLayout_email);
		LinearLayout aExportPhone = (LinearLayout) mShowExportDialog
				.findViewById(R.id.linearLayout_phone);
		LinearLayout aExportCloud = (LinearLayout) mShowExportDialog
				.findViewById(R.id.linearLayout_cloud);
		
		mEmailIV = (ImageView) mShowExportDialog
				.findViewById(R.id.imageView_email);
		mEmailTV = (TextView) mShowExportDialog
				.findViewById(R.id.textView_email);
		mPhoneIV = (ImageView) mShowExportDialog
				.findViewById(R.id.imageView_phone);
		mPhoneTV = (TextView) mShowExportDialog
				.findViewById(R.id.textView_phone);
		mCloudIV = (ImageView) mShowExportDialog
				.findViewById(R.id.imageView_cloud);
		mCloudTV = (TextView) mShowExportDialog
				.findViewById(R.id.textView_cloud);
		
		aExportEmail.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					mEmailIV.setImageResource(R.drawable.export_email_focus);
					mEmailTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font_selector));
					break;
				case MotionEvent.ACTION_UP: // 松开
					mEmailIV.setImageResource(R.drawable.export_email);
					mEmailTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font));
					break;
				}
				return false;
			}
		});

		aExportPhone.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					mPhoneIV.setImageResource(R.drawable.export_phone_focus);
					mPhoneTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font_selector));
					break;
				case MotionEvent.ACTION_UP: // 松开
					mPhoneIV.setImageResource(R.drawable.export_phone);
					mPhoneTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font));
					break;
				}
				return false;
			}
		});

		aExportCloud.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
					mCloudIV.setImageResource(R.drawable.export_cloud_focus);
					mCloudTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font_selector));
					break;

				case MotionEvent.ACTION_UP: // 松开

					mCloudIV.setImageResource(R.drawable.export_cloud);
					mCloudTV.setTextColor(getResources().getColor(
							R.color.drawer_text_font));
					break;
				}
				return false;
			}
		});

		aExportCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mShowExportDialog.dismiss();
			}
		});

		aExportEmail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPageId.clear();
				mPageId.add(mPages.get(mUserSelectPosition).mPageId);
				Global.ExportType = 0;
				showExportFileDialog(ExportFileType.PDF);
				mShowExportDialog.dismiss();
			}
		});

		aExportPhone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mPageId.clear();
				mPageId.add(mPages.get(mUserSelectPosition).mPageId);
				Global.ExportType = 1;
				showExportFileDialog(ExportFileType.PDF);
				mShowExportDialog.dismiss();
			}
		});

		aExportCloud.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Cloud export needs a network. The dialog is dismissed either way, so a failed
				// check only shows the toast.
				if (!PPUtility
						.checkInternetConnection(PagesView.this)) {
					Toast.makeText(
							PagesView.this,
							getResources().getString(
									R.string.Net_can_not_connect_network),
							Toast.LENGTH_SHORT).show();
				} else {

					{
						mPageId.clear();
						mPageId.add(mPages.get(mUserSelectPosition).mPageId);
						Global.ExportType = 2;
						showExportFileDialog(ExportFileType.PDF);
					}
				}
				mShowExportDialog.dismiss();
			}
		});
	}

	/**
	 * Removes any previous dialog tagged "ExportFileDialog" before showing a new one, so only one
	 * is added. It uses the framework fragment manager, not the support manager used by the pager.
	 */
	private void showExportFileDialog(ExportFileType aFileType) {
		FragmentTransaction aFragmentTransaction = getFragmentManager().beginTransaction();
		Fragment aPrev = getFragmentManager().findFragmentByTag("ExportFileDialog");
		if (aPrev != null) {
			aFragmentTransaction.remove(aPrev);
		}
		aFragmentTransaction.addToBackStack(null);
		ArrayList<String> aNoteFormat = new ArrayList<String>();
		aNoteFormat.add(mNoteFormat);
		// The export gets the note id and name lists, the one-page mPageId list and a one-element
		// format list.
		ExportFile aDialog = ExportFile.newInstance(mNoteID, mNoteName, 1, mPageId, aNoteFormat, 1);
		aDialog.show(aFragmentTransaction, "ExportFileDialog");
	}

	/**
	 * Cursor shared by the async tasks. Each task closes it before querying again.
	 */
	private Cursor mGetPageCursor;

	// -----------------------------------------------------------------------------

	private void updatePageIndex() {
		int aSelectPageIndex = mPagesViewPager.getCurrentItem() + 1;
		int aPagesCount =  mPages.size();
		String aPageInfo =  aSelectPageIndex + " / " + aPagesCount;
		if(aPagesCount > 0 && aSelectPageIndex > 0)
			mPagesCount.setText(aPageInfo);
		else
			mPagesCount.setText(" 0 / 0");
	}

	/**
	 * Handles only results from the Recognize screen, which are keyed by JUDGE_CODE_ID. Code 0
	 * saves text, code 1 removes it, and codes 3 and 4 only update the global engine mode; saves
	 * and removals then reload the pages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == Define.Pref.REQUESTCODE) {
				// Make sure the request was successful
				if (data != null) {
					// Assumes the result intent carries extras. A null data is skipped, but null
					// extras are not checked.
					switch (data.getExtras().getInt("JUDGE_CODE_ID")) {
					case 0:
						RecognizeContentComponent aComponent = (RecognizeContentComponent) data
								.getSerializableExtra("RECOGNIZE_CONTENT");
						if (aComponent != null) {
							Global.mEngineMode = aComponent.mLanguageEngine;
							int aLanguageFrom = aComponent.mRecognizeLanguage;
							String aTranslation = aComponent.mTranslationLanguage;
							
							// An already recognized page gets its row updated. Otherwise a
							// recognize row is added and the page is rewritten with the recognized
							// flag set to 1.
							if (mPages.get(mUserSelectPosition).mHasRecognize == 1) {
								
								RecognizeContent aContent = new RecognizeContent(mPages.get(
										mUserSelectPosition).mPageId,
										aComponent.mEditRecognize,
										aComponent.mTranslationContent, aComponent.mRecognizeLanguage,
										aComponent.mTranslationLanguage);
								
								MainFragment.mGlobal.mDBManger.updateRecognize(aContent);

							} else {

								RecognizeContent aContent = new RecognizeContent(mPages.get(
										mUserSelectPosition).mPageId,
										aComponent.mEditRecognize,
										aComponent.mTranslationContent, aComponent.mRecognizeLanguage,
										aComponent.mTranslationLanguage);
								MainFragment.mGlobal.mDBManger.addRecognize(aContent);

								// Rebuilt with the note id, page id, current position, both
								// timestamps set to now, and the existing category and
								// image-process flag.
								Page aPage = new Page(
										mNoteID.get(0),
										mPages.get(mUserSelectPosition).mPageId,
										mUserSelectPosition,
										PPUtility.currentTimeToUnixTimestamp(),
										PPUtility.currentTimeToUnixTimestamp(),
										mPages.get(mUserSelectPosition).mCategory,
										mPages.get(mUserSelectPosition).mHasImageProcess,
										1 /* hasRecognize */);

								MainFragment.mGlobal.mDBManger.updatePage(aPage);
							}
							
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContentComponent.mRecognizeLanguage: "
											+ aComponent.mRecognizeLanguage
											+ " mRecognizeContentComponent.mTranslationLanguage: "
											+ aComponent.mTranslationLanguage);
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContent.mEditRecognize: "
											+ aComponent.mEditRecognize);
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContent.mTranslationContent: "
											+ aComponent.mTranslationContent);
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContent.mRecognizeLanguage: "
											+ aComponent.mRecognizeLanguage);
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContent.mTranslationLanguage: "
											+ aComponent.mTranslationLanguage);
							Log.d(Global.TAG,
									"Pageview onActivityResult SAVE_FILE mRecognizeContent.mLanguageEngine: "
											+ aComponent.mLanguageEngine);
						}
						updateAllPageStatus();
						break;
					case 1:
						Global.mEngineMode = data.getExtras().getInt("RECOGNIZE_ENGINE");				
						data.getExtras().getInt("RECOGNIZE_LANGUAGE");
						data.getExtras().getString("RECOGNIZE_TRANSLATION");
						
						// Removes the saved text file, if present, and the recognize row. The page
						// is then rewritten with flag 0, so the browse row hides for it.
						File aContentFile = new File(Global.mDirectory + "/" + mNoteName.get(0)
								+ mPages.get(mUserSelectPosition).mPageId + ".dat");
						if (aContentFile.exists()) {
							aContentFile.delete();
						}
						
						MainFragment.mGlobal.mDBManger.deleteRecognize(mPages.get(
								mUserSelectPosition).mPageId);
						Page aPage = new Page(
								mNoteID.get(0),
								mPages.get(mUserSelectPosition).mPageId,
								mUserSelectPosition,
								PPUtility.currentTimeToUnixTimestamp(),
								PPUtility.currentTimeToUnixTimestamp(),
								mPages.get(mUserSelectPosition).mCategory,
								mPages.get(mUserSelectPosition).mHasImageProcess,
								0 /* hasRecognize */);
						MainFragment.mGlobal.mDBManger.updatePage(aPage);
						updateAllPageStatus();
						
						break;
					case 3:
						Global.mEngineMode = data.getExtras().getInt("RECOGNIZE_ENGINE");				
						data.getExtras().getInt("RECOGNIZE_LANGUAGE");
						data.getExtras().getString("RECOGNIZE_TRANSLATION");

						break;
					case 4:
		
						Global.mEngineMode = data.getExtras().getInt("RECOGNIZE_ENGINE");				
						data.getExtras().getInt("RECOGNIZE_LANGUAGE");
						data.getExtras().getString("RECOGNIZE_TRANSLATION");

						break;
					}
				}
			}
			break;
		case Activity.RESULT_CANCELED:
			if (requestCode == Define.Pref.REQUESTCODE && data != null) {
				if (data.getExtras().getInt("JUDGE_CODE_ID") == 3) {
					Global.mEngineMode = data.getExtras().getInt("RECOGNIZE_ENGINE");				
					data.getExtras().getInt("RECOGNIZE_LANGUAGE");
					data.getExtras().getString("RECOGNIZE_TRANSLATION");	
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back returns to the page grid through goBack, then the key is still passed on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The selection is stored only when scrolling reaches the idle state. onPageSelected updates
	 * the counter text as soon as a new page is chosen, which can be before mUserSelectPosition
	 * changes.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int aState) {

			if (aState == ViewPager.SCROLL_STATE_IDLE) {
				long aCurrentTime = System.currentTimeMillis();
				int aIndex = mPagesViewPager.getCurrentItem();
				// On a repeat idle at the first page, or at the last page, mPrevTime is refreshed
				// if more than 1000 ms have passed since it was last set.
				if (aIndex == 0 && mPrevIndex == 0) {
					if ((aCurrentTime - mPrevTime) > 1000
							&& mPagesViewPager.getCurrentItem() == 0) {
						mPrevTime = aCurrentTime;
					}
				} else if (aIndex == mPrevIndex && aIndex == mPages.size() - 1) {
					if ((aCurrentTime - mPrevTime) > 1000) {
						mPrevTime = aCurrentTime;
					}
				}
				mUserSelectPosition = aIndex;
				mPrevIndex = aIndex;
			}
		}

		@Override
		public void onPageSelected(int aPosition) {
			updatePageIndex();
		}

		@Override
		public void onPageScrolled(int aPosition, float aOffset, int aOffsetPixels) {
		}
	}
	
	
	// Rotates the selected page by 90 degrees, then re-indexes and reloads the pages
	class RoatePageAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			if (mLoadingDialog.isShowing() == false) {
				mLoadingDialog.show();
			}
		}

		/**
		 * Finds the index equal to mUserSelectPosition, or stays at 0 if it is out of range. Both
		 * _tmp.jpg and .jpg are rotated 90 degrees in place, then _pdf.jpg and _compress.jpg are
		 * regenerated from the rotated _tmp.jpg.
		 */
		@Override
		protected String doInBackground(Void... args) {
			int mCounts = 0;
			int mCount = 0;
			for (int j = 0; j < mPages.size(); j++) {
				if(mUserSelectPosition ==j){
					mCount = j;
				}	
			}
			mPages.get(mCount);
			mRawImage = ImageProcessingLib.getJpegBuffer(Global.mDirectory + "/" + mPages.get(mCount).mPageId + "_tmp.jpg");
			
			String aFilePath = Global.mDirectory + "/" + mPages.get(mCount).mPageId + "_tmp.jpg";
			JNISDK_DEWSRC.RotateImage(mRawImage,90,aFilePath.getBytes());
			
			
			mRawImage = ImageProcessingLib.getJpegBuffer(Global.mDirectory + "/" + mPages.get(mCount).mPageId + ".jpg");
			
			aFilePath = Global.mDirectory + "/" + mPages.get(mCount).mPageId + ".jpg";
			JNISDK_DEWSRC.RotateImage(mRawImage,90,aFilePath.getBytes());
			
			// Page format array derived from the note's stored format string and orientation,
			// passed to the JPEG redraw.
			int[] mFormat = Global.getDocumentFormat(mNoteFormat,mNoteOrientation);
			
			PPJpeg.drawImage(Global.mDirectory + "/" + mPages.get(mCount).mPageId + "_tmp.jpg", Global.mDirectory + "/" + mPages.get(mCount).mPageId + "_pdf.jpg", Global.mDirectory + "/" + mPages.get(mCount).mPageId + "_compress.jpg", mFormat);

			// The list is emptied and the adapter dropped on the worker thread. The handler then
			// builds a new adapter once the list is reloaded.
			mPages.clear();
			mAdapter = null;
			mGetPageCursor = MainFragment.mGlobal.mDBManger
					.getTheNotePages(mNoteID.get(mNoteID.size() - 1));
			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					while (mGetPageCursor.moveToNext()) {
						
						Page aPage = new Page(mGetPageCursor.getString(1),
								mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3),
								mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4),
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));
						// Rewrites each page's index to its cursor position. Example: stored
						// indices 0, 2 and 5 become 0, 1 and 2.
						MainFragment.mGlobal.mDBManger.updatePageIndex(aPage, mCounts);
						mCounts++;
					}
				}
				mGetPageCursor.close();
			}
			// A second query reads the renumbered rows back into mPages.
			mGetPageCursor = MainFragment.mGlobal.mDBManger
					.getTheNotePages(mNoteID.get(mNoteID.size() - 1));
			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					while (mGetPageCursor.moveToNext()) {
						Page aPage = new Page(mGetPageCursor.getString(1),
								mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3),
								mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4),
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));
						mPages.add(aPage);
					}
				}
				mGetPageCursor.close();
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			// doInBackground always returns "ok", so the handler message and the dialog dismissal
			// always happen.
			if (result.equals("ok")) {
				Message aMessage = new Message();
				aMessage.what = R.id.get_all_pages;
				mPagesViewHandler.sendMessage(aMessage);
				mLoadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * Same renumber-then-reload sequence as the rotate task, without touching any image. It is
	 * used after a deletion or a recognition change.
	 */
	class UpdateAllPagesAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			if (mPages == null) {
				mPages = new ArrayList<Page>();
			}
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {

			mGetPageCursor = MainFragment.mGlobal.mDBManger
					.getTheNotePages(mNoteID.get(mNoteID.size() - 1));

			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					int mCounts = 0;
					while (mGetPageCursor.moveToNext()) {
						
						Page aPage = new Page(mGetPageCursor.getString(1),
								mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3),
								mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4),
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));
						MainFragment.mGlobal.mDBManger.updatePageIndex(aPage, mCounts);
						mCounts++;
					}
				}
				mGetPageCursor.close();
			}
			mGetPageCursor = MainFragment.mGlobal.mDBManger
					.getTheNotePages(mNoteID.get(mNoteID.size() - 1));

			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					while (mGetPageCursor.moveToNext()) {
						Page aPage = new Page(mGetPageCursor.getString(1),
								mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3),
								mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4),
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));
						mPages.add(aPage);
					}
				}
				mGetPageCursor.close();
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message aMessage = new Message();
				aMessage.what = R.id.get_all_pages;
				mPagesViewHandler.sendMessage(aMessage);
				mLoadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
	
	/**
	 * Initial load. It reads the pages in cursor order without renumbering them.
	 */
	class GetPagesAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			if (mPages == null) {
				mPages = new ArrayList<Page>();
			}
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... args) {

			mGetPageCursor = MainFragment.mGlobal.mDBManger
					.getTheNotePages(mNoteID.get(mNoteID.size() - 1));

			if (mGetPageCursor != null) {
				if (mGetPageCursor.getCount() > 0) {
					while (mGetPageCursor.moveToNext()) {
						// Cursor columns map to the Page constructor as follows: 1 note id, 2 page
						// id, 3 index, 6 and 7 timestamps, 4 category, 5 image-process flag and 8
						// recognized flag.
						Page aPage = new Page(mGetPageCursor.getString(1),
								mGetPageCursor.getString(2),
								mGetPageCursor.getInt(3),
								mGetPageCursor.getLong(6), mGetPageCursor.getLong(7),
								mGetPageCursor.getString(4),
								mGetPageCursor.getInt(5),
								mGetPageCursor.getInt(8));
						mPages.add(aPage);
					}
				}
				mGetPageCursor.close();
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message aMessage = new Message();
				aMessage.what = R.id.get_all_pages;
				mPagesViewHandler.sendMessage(aMessage);
				mLoadingDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}
}
