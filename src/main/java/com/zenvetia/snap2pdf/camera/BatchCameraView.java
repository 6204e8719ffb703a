/*
 * Shows a batch of page pictures as a three-column thumbnail grid, prepares their working JPEG
 * copies in the background, and saves them as pages of a new or existing note. onCreate picks one
 * of two modes from the "whichCall" extra: mode 0 copies the files listed in Global.mLoadPicture
 * under fresh UUIDs, while mode 1 takes page ids from the intent and runs each picture through
 * ImageEditTask as its entry in Global.mMultiCameraImageProcessOrder says. Background tasks report
 * back only through mMultiplePagesViewHandler, which walks the pictures one after another using
 * the shared counter Global.mLoadingPictureProcessCount. The action-bar finish button writes the
 * pages to the database and closes the screen, and any key opens a quit dialog that discards the
 * batch.
 */
package com.zenvetia.snap2pdf.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.BatchGridviewAdapter;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Each page id names a family of files in Global.mDirectory: <id>.jpg holds the imported picture,
 * <id>_tmp.jpg the working copy shown and later rendered for the PDF, and
 * <id>_tmp_for_image_process.jpg a second copy made beside it. <id>_pdf.jpg and <id>_compress.jpg
 * are the outputs of PPJpeg.drawImage when saving.
 */
public class BatchCameraView extends Activity {

	/**
	 * 顯示整個畫面大小
	 */
	private int mWindowWidth;

	/**
	 * 顯示整個畫面高
	 */
	private int mWindowHeight;
	/**
	 * 顯示照相畫面的布局View
	 */
	private LinearLayout mPLi;

	/**
	 * 顯示照片縮圖的Gridview
	 */
	private GridView gridview;
	/**
	 * 照片縮圖的ArrayList
	 */
	private ArrayList<String> mPageIds;

	/**
	 * Created lazily by loadImageProcessFinish when the first loading pass ends and null before
	 * that, so code that can run earlier must not rely on it.
	 */
	private BatchGridviewAdapter mBatchGridviewAdapter;

	/**
	 * 跳到預覽分頁之前呼叫此類的源頭
	 * @0:表示從影像批次匯入進來  1:表示加入頁面 
	 */
	private int mWhichCall;

	/**
	 * The source and destination streams are shared by every file copy in this class, both on
	 * background threads and in the handler. Each copy reopens both streams right before
	 * PPUtility.copyFile, overwriting the previous values.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;
	private ActionBar mActionBar;
	private ImageView mFinishBtn;
	/**
	 * Built by setWidghtAction but not shown there; it is shown only when a batch finishes loading
	 * and the getHasImageView preference is still false, and that preference is then set to true.
	 */
	private Dialog mShowDirectDialog;
	/**
	 * Rebuilt on every call of dialogForBuyOfficeVersion, after any earlier instance is dismissed.
	 */
	private Dialog mShowBuyDialog;
	private PreferenceInfoManager mInfo;
	/**
	 * Processing type for the next ImageEditTask, set by the handler from the current order entry:
	 * 0 gives LIGHT_AND_CLIP, 1 gives LIGHT, and 2 and 4 both give CLIP with
	 * ImageEditTask.mDocOrBookCut set to 0 and 1. An entry of 3 leaves it unchanged, because such
	 * a picture gets no task.
	 */
	private ImageEditTask.IPType mIPTyp;

	/**
	 * 回調方法 去通知或更新UI
	 */
	public Handler mMultiplePagesViewHandler = null;

	/**
	 * Rebuilt on every call of dialogForQuitPages.
	 */
	private Dialog mShowQuitDialog;

	/**
	 * 相機呼叫
	 */
	public final int mCameraStartForResult = 3;
	/**
	 * True when pages go into the existing note named by the noteId extra. False makes both save
	 * tasks create a new note.
	 */
	private boolean mIsViewPageAdd;
	/**
	 * Read from the extras only when mIsViewPageAdd is true; otherwise it stays null.
	 */
	private String mFromNoteID = null;
	/**
	 * 頁面新增插入的位置
	 */
	public int mPageInsertIndex = 0;
	/**
	 * 存放PDF document的資訊
	 */
	private int[] mPdfFormat = new int[2];
	/**
	 * 載入處理過程件
	 */
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Reads the mode extras, fills mPageIds, starts the preparation task for the mode, builds the
	 * guide dialog, grid click and action bar, then creates the handler. Starting a task before
	 * the handler exists works because onPostExecute runs on the main thread, which cannot reach
	 * it until onCreate returns. mLoadingDialog, however, must exist before execute, since
	 * onPreExecute shows it at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.batch_camera_gridview_layout);
		gridview = (GridView) findViewById(R.id.gridview);

		// getExtras is dereferenced directly, so the starting intent must carry extras. A missing
		// boolean or int reads as false or 0, and 0 selects mode 0.
		Bundle bundle = this.getIntent().getExtras();
		mIsViewPageAdd = bundle.getBoolean("isViewPageAdd");
		mWhichCall = bundle.getInt("whichCall");

		mPageIds = new ArrayList<String>();

		mWindowWidth = getWindowManager().getDefaultDisplay().getWidth();
		mWindowHeight = getWindowManager().getDefaultDisplay().getHeight();
		mPLi = (LinearLayout) findViewById(R.id.linearLayout_previous);
		// The thumbnail width is one third of the screen width minus the gridview_imageview_width
		// dimension. For a 1080-pixel screen and a 24-pixel dimension that is (int)(360 - 24.0) =
		// 336.
		Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay()
				.getWidth() / 3 - getResources().getDimension(
				R.dimen.gridview_imageview_width));
		mInfo = PreferenceInfoManager.getInstance(BatchCameraView.this);
		// Not cancelable, so the user cannot close it while a task or the processing chain runs.
		// Each task's onPreExecute shows it, and the end of each flow dismisses it.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this,
					R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}
		// Only the page-add case reads the target note id and the insertion index.
		// mPageInsertIndex then grows by one for each page saved into that note.
		if (mIsViewPageAdd) {
			mFromNoteID = bundle.getString("noteId");
			mPageInsertIndex = bundle.getInt("insertPageIndex");
		}
		// Any other whichCall value starts no task, so no message ever arrives and the grid never
		// gets an adapter.
		switch (mWhichCall) {
		case 0: 
			// One fresh UUID per picked file, in the same order as Global.mLoadPicture, so index i
			// in both lists refers to the same picture.
			for (int i = 0; i < Global.mLoadPicture.length; i++) {
				mPageIds.add(PPUtility.getUUID());
			}
			new CopyFilesAsyncTask().execute();
			break;
		case 1:  
			// Mode 1 replaces the empty list with the caller's id list. Entry i of
			// Global.mMultiCameraImageProcessOrder is then read as the processing order for
			// mPageIds entry i, so the two lists must line up.
			mPageIds = (ArrayList<String>) this.getIntent()
					.getSerializableExtra("ArrayPageId");
			new GetAllPagesAsyncTask().execute();
			break;
		}
		// Must run before any finish message is handled, since those branches call show on
		// mShowDirectDialog.
		setWidghtAction();
		setActionbar();

		// Built without a looper argument on the main thread, so every message below, including
		// those sent after background work, is handled on the UI thread one at a time.
		mMultiplePagesViewHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Starts or continues the mode-1 chain. The order entry at the shared counter
				// picks mIPTyp, and an entry of 3 means that picture gets no image task.
				if (msg.what == R.id.get_all_pages) {

					switch (Global.mMultiCameraImageProcessOrder
							.get(Global.mLoadingPictureProcessCount)) {
					case 0:  
						mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;
						break;
					case 1: 
						mIPTyp = ImageEditTask.IPType.LIGHT;
						break;
					case 2:   
						ImageEditTask.mDocOrBookCut = 0;
						mIPTyp = ImageEditTask.IPType.CLIP;
						break;
					case 4:  
						ImageEditTask.mDocOrBookCut = 1;
						mIPTyp = ImageEditTask.IPType.CLIP;
						break;
					}
					// For an entry of 3 the counter steps past the picture. At the end of the
					// order list the batch is finished at once; otherwise the next entry is
					// inspected.
					if (Global.mMultiCameraImageProcessOrder
							.get(Global.mLoadingPictureProcessCount) == 3) {
						Global.mLoadingPictureProcessCount++;
						// With order [3] and the counter at 0, the counter becomes 1, which equals
						// the size, so the grid is built without running any image task.
						if (Global.mLoadingPictureProcessCount == Global.mMultiCameraImageProcessOrder
								.size()) {
							loadImageProcessFinish();
							mLoadingDialog.dismiss();
							if (!mInfo.getHasImageView()) {
								mShowDirectDialog.show();
								mInfo.setHasImageView(true);
							}
							// Global.mCameraLiteArriveLimit is shared state. When a batch ends
							// with it set, the buy dialog appears and the flag is cleared, so the
							// dialog shows once for each time the flag is set.
							if (Global.mCameraLiteArriveLimit) {
								dialogForBuyOfficeVersion();
								Global.mCameraLiteArriveLimit = false;
							}
						} else {
							switch (Global.mMultiCameraImageProcessOrder
									.get(Global.mLoadingPictureProcessCount)) {
							case 0:  
								mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;
								break;
							case 1:  
								mIPTyp = ImageEditTask.IPType.LIGHT;
								break;
							case 2:  
								ImageEditTask.mDocOrBookCut = 0;
								mIPTyp = ImageEditTask.IPType.CLIP;
								break;
							case 4: 
								ImageEditTask.mDocOrBookCut = 1;
								mIPTyp = ImageEditTask.IPType.CLIP;
								break;
							}
							if (Global.mMultiCameraImageProcessOrder
									.get(Global.mLoadingPictureProcessCount) == 3) {
								// The decrement balances the increment that the
								// image_processing_finish branch makes first, so that branch lands
								// back on this 3 entry and sends itself another message to step
								// past it. With order [3, 3, 0], the counter goes 0 to 1, back to
								// 0, then to 1 and 2 in the finish branch, which starts a task for
								// the third picture.
								Global.mLoadingPictureProcessCount--; 
								Message message = new Message();
								message.what = R.id.image_processing_finish;
								mMultiplePagesViewHandler
										.sendMessage(message);
							} else {
								PhotoInfo input = null;
								// ImageEditTask gets the working path without an extension. For a
								// LIGHT entry, the finish branch then expects its result in
								// <id>_tmp_bright.jpg.
								input = new PhotoInfo(Global.mDirectory
										+ "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
								ImageEditTask task = new ImageEditTask(
										BatchCameraView.this,
										mIPTyp, input, null,
										mMultiplePagesViewHandler, 50);
								// Keeps the display on while pictures are processed. The flag is
								// added again before every task.
								BatchCameraView.this.getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								task.execute();
							}
						}
					} else {
						// A non-3 entry at the current index runs at once with the type just
						// chosen.
						PhotoInfo input = null;
						input = new PhotoInfo(Global.mDirectory + "/"
								+ mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
						ImageEditTask task = new ImageEditTask(
								BatchCameraView.this,
								mIPTyp, input, null,
								mMultiplePagesViewHandler, 50);
						BatchCameraView.this.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						task.execute();
					}
				} else if (msg.what == R.id.copy_load_pages) {  
					Message message = new Message();
					message.what = R.id.image_processing_finish;
					mMultiplePagesViewHandler.sendMessage(message);
				} else if (msg.what == R.id.load_pages) {

				} else if (msg.what == R.id.image_processing_fail) {
					// A failed picture is skipped. The counter moves on; in mode 0 the next picture
					// runs with the same mIPTyp, in mode 1 it follows its own order entry. Mode 0
					// stops at mLoadPicture.length, mode 1 at mPageIds.size().
					switch (mWhichCall) {
					case 0:    
						Log.d(Global.TAG, "BatchCameraView fail 自動亮化和扭正影像處理失敗");
						Global.mLoadingPictureProcessCount++;
						if (Global.mLoadingPictureProcessCount == Global.mLoadPicture.length) {
							loadImageProcessFinish();
							mLoadingDialog.dismiss();
						} else {
							PhotoInfo input = null;
							input = new PhotoInfo(Global.mDirectory + "/"
									+ mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
							ImageEditTask task = new ImageEditTask(
									BatchCameraView.this,
									mIPTyp, input, null,
									mMultiplePagesViewHandler, 50);
							BatchCameraView.this.getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							task.execute();
						}
						break;
					case 1:   
						Log.d(Global.TAG, "BatchCameraView fail 自動亮化和扭正影像處理失敗");
						Global.mLoadingPictureProcessCount++;
						if (Global.mLoadingPictureProcessCount == mPageIds
								.size()) {
							loadImageProcessFinish();
							mLoadingDialog.dismiss();
						} else {
							// The next picture goes through the order-entry dispatch, which sets
							// its type or skips it.
							Message message = new Message();
							message.what = R.id.get_all_pages;
							mMultiplePagesViewHandler.sendMessage(message);
						}
						break;
					}
				} else if (msg.what == R.id.image_processing_finish) {
					Log.d(Global.TAG,"BatchCameraView  自動亮化和扭正影像處理成功");
					switch (mWhichCall) {
					case 0:    //影像批次進入
						loadImageProcessFinish();
						mLoadingDialog.dismiss();
						// In mode 0 the guide dialog is deferred to a layout pass of the preview
						// area, so it appears after the grid is laid out. The preference check
						// keeps it to the first time.
						mPLi.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										if (!mInfo.getHasImageView()) {
											mShowDirectDialog.show();
											mInfo.setHasImageView(true);
										}
									}
								});
						break;
					case 1:   // 影像加入
						// A LIGHT-only entry leaves its result in <id>_tmp_bright.jpg. The working
						// copy is deleted first so that the append-mode stream starts on an empty
						// file, then refilled from the bright file, which is removed afterwards.
						if (Global.mMultiCameraImageProcessOrder
								.get(Global.mLoadingPictureProcessCount) == 1) {
							File file = new File(Global.mDirectory + "/"
									+ mPageIds
											.get(Global.mLoadingPictureProcessCount)
									+ "_tmp.jpg");
							file.delete();
							try {
								mSourceFile = new FileInputStream(
										Global.mDirectory
												+ "/"
												+ mPageIds
														.get(Global.mLoadingPictureProcessCount)
												+ "_tmp_bright.jpg");
								mDestinationFile = new FileOutputStream(
										Global.mDirectory
												+ "/"
												+ mPageIds
														.get(Global.mLoadingPictureProcessCount)
												+ "_tmp.jpg", true);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							PPUtility
									.copyFile(mSourceFile, mDestinationFile);

							File file1 = new File(
									Global.mDirectory
											+ "/"
											+ mPageIds
													.get(Global.mLoadingPictureProcessCount)
											+ "_tmp_bright.jpg");
							file1.delete();
						}
						// Advances to the next picture before deciding whether the batch is done.
						Global.mLoadingPictureProcessCount++;
						// mIPTyp is set for the next picture only while one remains, so the order
						// list is never read one past its last index.
						if (Global.mLoadingPictureProcessCount != mPageIds
								.size()) {
							switch (Global.mMultiCameraImageProcessOrder
									.get(Global.mLoadingPictureProcessCount)) {
							case 0:  
								mIPTyp = ImageEditTask.IPType.LIGHT_AND_CLIP;
								break;
							case 1:  
								mIPTyp = ImageEditTask.IPType.LIGHT;

								break;
							case 2:   
								ImageEditTask.mDocOrBookCut = 0;
								mIPTyp = ImageEditTask.IPType.CLIP;
								break;
							case 4: 
								ImageEditTask.mDocOrBookCut = 1;
								mIPTyp = ImageEditTask.IPType.CLIP;
								break;
							}

						}

						// End of the mode-1 batch: build or refresh the grid, which also resets
						// the counter to 0, then close the loading dialog and show the optional
						// dialogs.
						if (Global.mLoadingPictureProcessCount == mPageIds
								.size()) {
							loadImageProcessFinish();
							mLoadingDialog.dismiss();

							if (Global.mCameraLiteArriveLimit) {
								dialogForBuyOfficeVersion();
								Global.mCameraLiteArriveLimit = false;
							}

							mPLi.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new ViewTreeObserver.OnGlobalLayoutListener() {
												@Override
												public void onGlobalLayout() {
													// The listener removes itself on its first call, so
													// later layout passes do not show the guide again.
													mPLi.getViewTreeObserver()
															.removeGlobalOnLayoutListener(
																	this);
													if (!mInfo
															.getHasImageView()) {
														mShowDirectDialog
																.show();
														mInfo.setHasImageView(true);
													}
												}
											});
						} else {
							// If the next entry is 3, another finish message steps past it without
							// a task. No decrement is needed here, because the counter already
							// points at that entry and the finish branch will increment it.
							if (Global.mMultiCameraImageProcessOrder
									.get(Global.mLoadingPictureProcessCount) == 3) {
								Message message = new Message();
								message.what = R.id.image_processing_finish;
								mMultiplePagesViewHandler
										.sendMessage(message);
							} else {
								PhotoInfo input = null;
								input = new PhotoInfo(Global.mDirectory
										+ "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
								ImageEditTask task = new ImageEditTask(
										BatchCameraView.this,
										mIPTyp, input, null,
										mMultiplePagesViewHandler, 50);
								BatchCameraView.this.getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								task.execute();
							}
						}

						break;
					}
				} else if (msg.what == R.id.load_add_pdf_pages) {  
					// Sent by ProcessLoadingPagesAsyncTask after the pages are saved. In page-add
					// mode it reopens MultiplePagesView on the target note before closing;
					// otherwise it only closes.
					if (mIsViewPageAdd) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("noteID", mFromNoteID);
						intent.putExtras(bundle);
						intent.setClass(BatchCameraView.this,
								MultiplePagesView.class);
						BatchCameraView.this.startActivity(intent);
						BatchCameraView.this.finish();
					} else {
						BatchCameraView.this.finish();
					}
				} else if (msg.what == R.id.camera_multiple_add_pdf_pages) { 
					// Sent by ProcessCameraMultiplePagesAsyncTask. Both branches hand determine =
					// yes back to the caller through setResult and close, differing only in their
					// log text.
					if (mIsViewPageAdd) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("determine", "yes");
						intent.putExtras(bundle);
						BatchCameraView.this.setResult(
								Activity.RESULT_OK, intent);
						Log.d(Global.TAG,"BatchCameraView 筆記本要新增page mAddPageFinishHandler R.id.page_action_finish");
						Log.d(Global.TAG,"BatchCameraView 筆記本要新增page 結束 WNCameraTakePicView");
						BatchCameraView.this.finish();
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("determine", "yes");
						intent.putExtras(bundle);
						BatchCameraView.this.setResult(
								Activity.RESULT_OK, intent);
						Log.d(Global.TAG,"BatchCameraView 新增筆記本 mAddPageFinishHandler R.id.page_action_finish");
						Log.d(Global.TAG,"BatchCameraView 新增筆記本 結束 WNCameraTakePicView");
						BatchCameraView.this.finish();
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Returns the field itself, not a copy; the grid click handler puts it into the
	 * CutImageActivity intent.
	 */
	private ArrayList<String> getPageIds() {
		return mPageIds;
	}
	/**
	 * 
	 * 自動亮化和扭正影像處理完成後的動作
	 */
	private void loadImageProcessFinish() {
		// The first call builds the adapter over mPageIds and later calls only refresh it. Either
		// way the shared counter goes back to 0, so the next processing pass starts from the first
		// picture.
		if (mBatchGridviewAdapter == null) {
			if (mPageIds != null) {
				mBatchGridviewAdapter = new BatchGridviewAdapter(this, gridview,
						mPageIds);
				gridview.setAdapter(mBatchGridviewAdapter);
			}
		} else {
			mBatchGridviewAdapter.notifyDataSetChanged();

		}
		Global.mLoadingPictureProcessCount = 0;
	}

	/**
	 * 建立 actionbar
	 */
	private void setActionbar() {
		Log.d(Global.TAG,"BatchCameraView setActionbar()");
		// getActionBar returns null when the window has no action bar; the finish button is then
		// wired up but never placed.
		mActionBar = getActionBar(); 

		LayoutInflater inflater = LayoutInflater.from(this);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.batch_camera_view_actionbar, null);

		mFinishBtn = (ImageView) layout.findViewById(R.id.imageView_finish);
		mFinishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 saves through ProcessLoadingPagesAsyncTask and mode 1 through
				// ProcessCameraMultiplePagesAsyncTask. Any other mode does nothing.
				switch (mWhichCall) {
				case 0:
					Log.d(Global.TAG,"BatchCameraView  mFinishBtn 匯入進入影像批次預覽畫面");
					// In the lite build, the loop runs once per page, calling JNISDK_LITE with a
					// page id, the storage directory and the account name, with a fixed default
					// used when the account is empty. The results are only logged, and the same
					// save task runs in both branches.
					if (Global.mLiteVersion) {
						String mSavdeDirectory = Global.mDirectory;
						mSavdeDirectory = mSavdeDirectory + "/";
						String result = null;
						String tmpString = mInfo.getGmailAccountName();
						if (tmpString == null || tmpString.equals("")) {
							tmpString = "user@mail.example";
						}
						Log.v("devtest", tmpString);

						for (int i = 0; i < mPageIds.size(); i++) {
							String pageID = mPageIds.get(0);
							char Seed[] = new char[2 + pageID.length()];

							JNISDK_LITE.EncodeID(pageID.toCharArray(),
									pageID.length(), Seed);

							char[] getResult = new char[pageID.length() + 1];
							int rtn2 = JNISDK_LITE.Protection(
									mSavdeDirectory.getBytes(),
									tmpString.getBytes(), 7,
									pageID.toCharArray(), pageID.length(),
									Seed, Seed.length, getResult,
									2);
							Log.d(Global.TAG, "BatchCameraView rtn2=" + rtn2);
							Log.d(Global.TAG, "BatchCameraView getResult[0]="
									+ getResult[0]);
							result = String.valueOf(getResult, 1,
									getResult.length - 1);
							Log.d(Global.TAG, "BatchCameraView result="
									+ result);
						}
						new ProcessLoadingPagesAsyncTask().execute();
					} else {
						new ProcessLoadingPagesAsyncTask().execute();
					}

					break;
				case 1:
					new ProcessCameraMultiplePagesAsyncTask().execute();
					break;
				}
			}
		});
		// The custom view fills the bar, and the icon, title and home entries are hidden, so only
		// the finish-button layout shows.
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(layout, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}

	}

	/**
	 * Called only for configuration changes the activity is declared to handle. Once the adapter
	 * exists, the thumbnail width is recomputed from the new screen width and the grid is redrawn.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		if (mBatchGridviewAdapter != null) {
			Global.mGridViewWidth = (int) (getWindowManager()
					.getDefaultDisplay().getWidth() / 3 - getResources()
					.getDimension(R.dimen.gridview_imageview_width));
			mBatchGridviewAdapter.notifyDataSetChanged();
		}
		super.onConfigurationChanged(newConfig);
		Log.d(Global.TAG, "BatchCameraView onConfigurationChanged");
	}

	/**
	 * Replaces any earlier instance. Its three targets (the outside area, the save button and the
	 * no button) all just dismiss the dialog.
	 */
	protected void dialogForBuyOfficeVersion() {

		if (mShowBuyDialog != null) {
			try {
				if (mShowBuyDialog != null) {
					mShowBuyDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
		mShowBuyDialog = new Dialog(this, R.style.LodingDialog);
		mShowBuyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowBuyDialog.setContentView(R.layout.multiple_page_buy_doc_dialog);
		mShowBuyDialog.show();
		mShowBuyDialog.setCancelable(true);
		LinearLayout mOutside = (LinearLayout) mShowBuyDialog
				.findViewById(R.id.linearLayout_outside);
		LinearLayout mSave = (LinearLayout) mShowBuyDialog
				.findViewById(R.id.textview_save);
		LinearLayout mNo = (LinearLayout) mShowBuyDialog
				.findViewById(R.id.textview_no);

		mOutside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowBuyDialog.dismiss();

			}

		});

		mSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowBuyDialog.dismiss();

			}

		});
		mNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowBuyDialog.dismiss();

			}

		});
	}

	/**
	 * Replaces any earlier instance. The outside area and the no button only dismiss it, while the
	 * save button discards the batch and closes the screen.
	 */
	protected void dialogForQuitPages() {

		if (mShowQuitDialog != null) {
			try {
				if (mShowQuitDialog != null) {
					mShowQuitDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
		mShowQuitDialog = new Dialog(this, R.style.LodingDialog);
		mShowQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowQuitDialog.setContentView(R.layout.batch_camera_view_quit_doc_dialog);
		mShowQuitDialog.show();
		mShowQuitDialog.setCancelable(true);
		LinearLayout mOutside = (LinearLayout) mShowQuitDialog
				.findViewById(R.id.linearLayout_outside);
		LinearLayout mSave = (LinearLayout) mShowQuitDialog
				.findViewById(R.id.textview_save);
		LinearLayout mNo = (LinearLayout) mShowQuitDialog
				.findViewById(R.id.textview_no);

		mOutside.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowQuitDialog.dismiss();

			}

		});

		mSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (mWhichCall) {
				// Mode 0 created its own files, so each page's imported picture and three working
				// copies are deleted before the ids are cleared. Global.mLoadPicture is dropped
				// too, so the picked list does not carry over to a later import.
				case 0: 

					Global.mHasAdjustNoteOrPage = false;
					Global.mLoadPicture = null;
					for (int i = 0; i < mPageIds.size(); i++) {
						File file = new File(Global.mDirectory + "/"
								+ mPageIds.get(i) + ".jpg");
						file.delete();
						File file1 = new File(Global.mDirectory + "/"
								+ mPageIds.get(i) + "_tmp.jpg");
						file1.delete();

						File file2 = new File(Global.mDirectory + "/"
								+ mPageIds.get(i)
								+ "_tmp_for_image_process.jpg");
						file2.delete();
						File file3 = new File(
								Global.mDirectory
										+ "/"
										+ mPageIds.get(i)
										+ "_copy_tmp_for_image_process.jpg");
						file3.delete();
					}

					mPageIds.clear();

					BatchCameraView.this.finish();

					break;
				// Mode 1 deletes no files; it only empties the id list, hands determine = no back
				// to the caller and closes.
				case 1: 

					Global.mHasAdjustNoteOrPage = false;
					mPageIds.clear();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("determine", "no");
					intent.putExtras(bundle);
					BatchCameraView.this
							.setResult(Activity.RESULT_OK, intent);

					BatchCameraView.this.finish();
					break;
				}
				mShowQuitDialog.dismiss();

			}

		});
		mNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowQuitDialog.dismiss();

			}

		});
	}

	/**
	 * Builds the first-run guide dialog without showing it and sets the grid's item click. It is
	 * called from onCreate before the handler exists.
	 */
	public void setWidghtAction() {
		if (mShowDirectDialog != null) {
			try {
				if (mShowDirectDialog != null) {
					mShowDirectDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
		mShowDirectDialog = new Dialog(this, R.style.LodingDialog);
		mShowDirectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowDirectDialog.setContentView(R.layout.frist_show_preview_direct_dialog);
		mShowDirectDialog.setCancelable(true);
		LinearLayout mOutside = (LinearLayout) mShowDirectDialog
				.findViewById(R.id.linearLayout_outside);
		LinearLayout mFinish = (LinearLayout) mShowDirectDialog
				.findViewById(R.id.textview_finish);

		mFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowDirectDialog.dismiss();

			}

		});

		// Tapping a thumbnail opens CutImageActivity at that position with the whole id list and
		// whoCall 1. Its answer returns in onActivityResult under request code 3.
		gridview.setOnItemClickListener(new OnItemClickListener() {
      
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
        Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			  bundle.putInt("whoCall", 1);
			  bundle.putInt("position", position);
			  intent.putExtra("ArrayPageId",getPageIds());
			  intent.putExtras(bundle);
			  intent.setClass(BatchCameraView.this,CutImageActivity.class);
			  BatchCameraView.this.startActivityForResult(intent,mCameraStartForResult);
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mCameraStartForResult) {
			String mDetermine = "";
			if (data != null) {
				Bundle bundle = data.getExtras();
				mDetermine = bundle.getString("determine");
			}
			if (mDetermine.equals("yes")) { 
				mBatchGridviewAdapter.resetCategoryBitmap();
				mBatchGridviewAdapter.notifyDataSetChanged();
			} else if (mDetermine.equals("no")) {
			}
		}
	}

	/**
	 * Mode 0 save: renders each page's working copy with PPJpeg.drawImage, adds one Page row per
	 * id (into the note being extended or into a new note), then ends the batch.
	 */
	class ProcessLoadingPagesAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d(Global.TAG,"BatchCameraView  ProcessLoadingPagesAsyncTask doInBackground");
			if (mIsViewPageAdd) {
				Global.mHasAdjustNoteOrPage = true;
				String category;
				Log.d(Global.TAG,"BatchCameraView Global.mSelectedCategory: " + Global.mSelectedCategory);
				// When the selected category is the "all" entry, the unclassified category's id is
				// used instead.
				if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
					category = getString(R.string.Com_unclassified);
				} else {
					category = Global.mSelectedCategory;
				}

				Log.d(Global.TAG,"BatchCameraView noteName: " + category);

				int categoryId = Global.mDBManger.getCategoryId(category);
				// Columns 9 and 10 of the note row are read as its format and page size, so added
				// pages are rendered at that note's settings. The cursor must hold that note's
				// row, or the reads fail.
				Cursor c1 = Global.mDBManger.getTheNote(mFromNoteID);
				c1.moveToNext();
				int forrmat = c1.getInt(9);
				String userSize = c1.getString(10);
				c1.close();
				mPdfFormat = Global.getDocumentFormat(userSize, forrmat);
				Log.d(Global.TAG, "BatchCameraView 有載入圖片 ");
			// mPageInsertIndex is post-incremented, so with an insert index of 2 and three pages
			// the rows get indexes 2, 3 and 4.
			for (int i = 0; i < mPageIds.size(); i++) {

					PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i)
							+ "_tmp.jpg", Global.mDirectory + "/"
							+ mPageIds.get(i) + "_pdf.jpg", Global.mDirectory
							+ "/" + mPageIds.get(i) + "_compress.jpg",mPdfFormat);
					Page page = new Page(mFromNoteID, mPageIds.get(i),
							mPageInsertIndex++
							,PPUtility.currentTimeToUnixTimestamp(),PPUtility.currentTimeToUnixTimestamp(), String.valueOf(categoryId), 0,0);
					Global.mDBManger.addPage(page);
				}
				// Clearing the ids, the adapter's bitmaps and Global.mLoadPicture ends the batch;
				// the handler message sent afterwards closes the screen.
				mPageIds.clear();
				mBatchGridviewAdapter.resetCategoryBitmap();
				Global.mLoadPicture = null;
			} else {
				Global.mHasAdjustNoteOrPage = true;
				// The new title is the create-new-document string followed by the category's note
				// count, bumped until checkRepeatName reports it unused. With 3 notes and that
				// string plus 3 already taken, the title ends in 4.
				int amount = Global.mDBManger
						.getTheCategoryNoteCount(Global.mSelectedCategory);

				String UUID = PPUtility.getUUID();

				Log.d(Global.TAG,"BatchCameraView Global.mSelectedCategory: " + Global.mSelectedCategory);
				String category;
				if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
					category = getString(R.string.Com_unclassified);
				} else {
					category = Global.mSelectedCategory;
				}
				String Title = getString(R.string.Menu_create_new_doc) + amount;

				boolean result = Global.mDBManger.checkRepeatName(Title);
				while (result) {
					amount += 1;
					Title = getString(R.string.Menu_create_new_doc) + amount;

					result = Global.mDBManger.checkRepeatName(Title);
				}

				Log.d(Global.TAG,"BatchCameraView noteName: " + category);

				int categoryId = Global.mDBManger.getCategoryId(category);
				// A new note stores the size_a4 string and is rendered as A4 with Global.VERTICAL.
				Note note = new Note(UUID, Title,
						PPUtility.currentTimeToUnixTimestamp(),
						PPUtility.currentTimeToUnixTimestamp(),
						String.valueOf(categoryId), 0, "", "", 0,
						getString(R.string.size_a4), 0);

				Global.mDBManger.addNote(note);
				mPdfFormat = Global.getDocumentFormat("A4", Global.VERTICAL);
				Log.d(Global.TAG,"BatchCameraView 有載入圖片 ");
				for (int i = 0; i < mPageIds.size(); i++) {
					PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i)
							+ "_tmp.jpg", Global.mDirectory + "/"
							+ mPageIds.get(i) + "_pdf.jpg", Global.mDirectory
							+ "/" + mPageIds.get(i) + "_compress.jpg",mPdfFormat);
					// Pages of a new note are numbered 0 to n-1 in list order.
					Page page = new Page(UUID, mPageIds.get(i), i,
							PPUtility.currentTimeToUnixTimestamp(),
							PPUtility.currentTimeToUnixTimestamp(),
							String.valueOf(categoryId), 0,0);
					
					Global.mDBManger.addPage(page);
				}
				mPageIds.clear();
				mBatchGridviewAdapter.resetCategoryBitmap();
				Global.mLoadPicture = null;
			}
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(Global.TAG, "BatchCameraView  ProcessLoadingPagesAsyncTask 產生PDF結束");
			// doInBackground only ever returns "ok", so this branch runs after every completed
			// save.
			if (result.equals("ok")) {
				Message message = new Message();
				message.what = R.id.load_add_pdf_pages;
				mMultiplePagesViewHandler.sendMessage(message);
				mLoadingDialog.dismiss();
			}
		}
	}

	
	/**
	 * Mode 1 counterpart of ProcessLoadingPagesAsyncTask, with the same note lookup or creation,
	 * page rendering and rows. It sets mHasAdjustNoteOrPage after the loop and leaves the adapter
	 * and Global.mLoadPicture untouched.
	 */
	class ProcessCameraMultiplePagesAsyncTask extends
			AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			if (mIsViewPageAdd) {
				Log.d(Global.TAG, "BatchCameraView ProcessCameraMultiplePagesAsyncTask 有載入圖片 ");
				String category;
				Log.d(Global.TAG,"BatchCameraView ProcessCameraMultiplePagesAsyncTask Global.mSelectedCategory: " + Global.mSelectedCategory);
				if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
					category = getString(R.string.Com_unclassified);
				} else {
					category = Global.mSelectedCategory;
				}

				Log.d(Global.TAG,"BatchCameraView ProcessCameraMultiplePagesAsyncTask noteName: " + category);

				int categoryId = Global.mDBManger.getCategoryId(category);
				Cursor c1 = MainFragment.mGlobal.mDBManger
						.getTheNote(mFromNoteID);
				c1.moveToNext();
				int forrmat = c1.getInt(9);
				String userSize = c1.getString(10);
				c1.close();
				mPdfFormat = Global.getDocumentFormat(userSize, forrmat);
				for (int i = 0; i < mPageIds.size(); i++) {

					PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i)
							+ "_tmp.jpg", Global.mDirectory + "/"
							+ mPageIds.get(i) + "_pdf.jpg", Global.mDirectory
							+ "/" + mPageIds.get(i) + "_compress.jpg",mPdfFormat);
					// As in mode 0, the insert index is post-incremented, so pages land at
					// consecutive positions from insertPageIndex.
					Page page = new Page(mFromNoteID, mPageIds.get(i),
							mPageInsertIndex++
							,PPUtility.currentTimeToUnixTimestamp(),PPUtility.currentTimeToUnixTimestamp(), String.valueOf(categoryId), 0,0);
					Global.mDBManger.addPage(page);
				}
				Global.mHasAdjustNoteOrPage = true;
				mPageIds.clear();
			} else {
				int amount = Global.mDBManger
						.getTheCategoryNoteCount(Global.mSelectedCategory);

				String UUID = PPUtility.getUUID();

				Log.d(Global.TAG,"BatchCameraView ProcessCameraMultiplePagesAsyncTask Global.mSelectedCategory: " + Global.mSelectedCategory);
				String category;
				if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
					category = getString(R.string.Com_unclassified);
				} else {
					category = Global.mSelectedCategory;
				}
				String Title = getString(R.string.Menu_create_new_doc) + amount;

				boolean result = Global.mDBManger.checkRepeatName(Title);
				while (result) {
					amount += 1;
					Title = getString(R.string.Menu_create_new_doc) + amount;
					result = Global.mDBManger.checkRepeatName(Title);
				}

				Log.d(Global.TAG,"BatchCameraView ProcessCameraMultiplePagesAsyncTask noteName: " + category);

				int categoryId = Global.mDBManger.getCategoryId(category);
				Note note = new Note(UUID, Title,
						PPUtility.currentTimeToUnixTimestamp(),
						PPUtility.currentTimeToUnixTimestamp(),
						String.valueOf(categoryId), 0, "", "", 0,
						getString(R.string.size_a4), 0);

				Global.mDBManger.addNote(note);
				mPdfFormat = Global.getDocumentFormat("A4", Global.VERTICAL);
				for (int i = 0; i < mPageIds.size(); i++) {

					PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i)
							+ "_tmp.jpg", Global.mDirectory + "/"
							+ mPageIds.get(i) + "_pdf.jpg", Global.mDirectory
							+ "/" + mPageIds.get(i) + "_compress.jpg",mPdfFormat);
					Page page = new Page(UUID, mPageIds.get(i), i,
							PPUtility.currentTimeToUnixTimestamp(),
							PPUtility.currentTimeToUnixTimestamp(),
							String.valueOf(categoryId), 0,0);
					Global.mDBManger.addPage(page);
				}
				Global.mHasAdjustNoteOrPage = true;
				mPageIds.clear();
			}
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message message = new Message();
				message.what = R.id.camera_multiple_add_pdf_pages;
				mMultiplePagesViewHandler.sendMessage(message);
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Mode 0 preparation runs three passes in order. The first copies each picked file to <id>.jpg
	 * and shrinks it if it is large, and the two working copies are then made from that file, so
	 * both reflect any resize.
	 */
	class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			Log.d(Global.TAG, "BatchCameraView CopyFilesAsyncTask 開始複製照片");
			mLoadingDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {

			for (int i = 0; i < Global.mLoadPicture.length; i++) {
				try {
					mSourceFile = new FileInputStream(Global.mLoadPicture[i]);
					mDestinationFile = new FileOutputStream(Global.mDirectory
							+ "/" + mPageIds.get(i) + ".jpg", true);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A bounds-only decode reads the picture size without loading the pixels.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Global.mDirectory
						+ "/" + mPageIds.get(i) + ".jpg", option);

				// Pictures over 4,000,000 pixels are decoded at half width and height
				// (inSampleSize 2) and rewritten over <id>.jpg at JPEG quality 100, and the
				// 13,000,000 branch does the same. A 4000 x 3000 picture (12,000,000 pixels)
				// becomes 2000 x 1500; a 2000 x 1500 picture (3,000,000 pixels) is kept as it is.
				if (option.outWidth * option.outHeight > 13000000) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					option.inJustDecodeBounds = false;
					opts.inSampleSize = 2;
					Bitmap mBit = BitmapFactory.decodeFile(Global.mDirectory
							+ "/" + mPageIds.get(i) + ".jpg", opts);
					try {
						File photo = new File(Global.mDirectory + "/"
								+ mPageIds.get(i) + ".jpg");
						OutputStream fOut;
						fOut = new FileOutputStream(photo);
						mBit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						mBit.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (option.outWidth * option.outHeight > 4000000) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					option.inJustDecodeBounds = false;
					opts.inSampleSize = 2;
					Bitmap mBit = BitmapFactory.decodeFile(Global.mDirectory
							+ "/" + mPageIds.get(i) + ".jpg", opts);
					try {
						File photo = new File(Global.mDirectory + "/"
								+ mPageIds.get(i) + ".jpg");
						OutputStream fOut;
						fOut = new FileOutputStream(photo);
						mBit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.close();
						mBit.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}

			// Second pass: the working copy that the grid shows and the save tasks render.
			for (int i = 0; i < Global.mLoadPicture.length; i++) {
				try {
					mSourceFile = new FileInputStream(Global.mDirectory + "/"
							+ mPageIds.get(i) + ".jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory
							+ "/" + mPageIds.get(i) + "_tmp.jpg", true);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
			}

          
			// Third pass: the copy kept alongside the working copy; the quit dialog deletes it
			// with the rest.
			for (int i = 0; i < Global.mLoadPicture.length; i++) {
				try {
					mSourceFile = new FileInputStream(Global.mDirectory + "/"
							+ mPageIds.get(i) + ".jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory
							+ "/" + mPageIds.get(i)
							+ "_tmp_for_image_process.jpg", true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
			}

			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Log.d(Global.TAG, "BatchCameraView CopyFilesAsyncTask 複製照片結束");
				Message message = new Message();
				message.what = R.id.copy_load_pages;// 表示影像已經初始化完成了
				mMultiplePagesViewHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Mode 1 preparation: makes the two working copies of each existing <id>.jpg, then starts the
	 * processing chain with get_all_pages. The loading dialog shown here stays up until the chain
	 * ends.
	 */
	class GetAllPagesAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			mLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			for (int i = 0; i < mPageIds.size(); i++) {
				try {
					mSourceFile = new FileInputStream(Global.mDirectory + "/"
							+ mPageIds.get(i) + ".jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory
							+ "/" + mPageIds.get(i) + "_tmp.jpg", true);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
			}

			for (int i = 0; i < mPageIds.size(); i++) {
				try {
					mSourceFile = new FileInputStream(Global.mDirectory + "/"
							+ mPageIds.get(i) + ".jpg");
					mDestinationFile = new FileOutputStream(Global.mDirectory
							+ "/" + mPageIds.get(i)
							+ "_tmp_for_image_process.jpg", true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				PPUtility.copyFile(mSourceFile, mDestinationFile);
			}
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				Message message = new Message();
				message.what = R.id.get_all_pages;
				mMultiplePagesViewHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Every key, not only Back, opens the quit dialog, and the method reports false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dialogForQuitPages();
		return false;
	}
}
