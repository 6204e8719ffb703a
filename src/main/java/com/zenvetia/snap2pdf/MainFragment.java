/*
 * Runs the main document grid: notes of the selected category are loaded from the database on a
 * background task, shown in a GridView, and can be opened, selected, printed, exported or deleted,
 * or new pages started from the camera or picture import. Other screens drive it through the
 * static mMainFragmentHandler, whose messages swap the browse and edit bars, reload notes, filter
 * them by search text and sync selection. Each finished load posts add_new_page to that handler,
 * which creates or refreshes the adapter. Selection lives in mClickedNote, a boolean array indexed
 * like mNote that is reallocated whenever mNote is rebuilt. Static Global flags share modes such
 * as edit, search and lite with MainActivity, and PreferenceInfoManager persists version, tip and
 * ad counters.
 */
package com.zenvetia.snap2pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.camera.Camera;
import com.zenvetia.export.ExportFile;
import com.zenvetia.iap.Payment;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.recognize.UpdateManager;
import com.zenvetia.snap2pdf.adapter.MainGridViewAdapter;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;
import com.zenvetia.snap2pdf.dragView.MultiplePagesMoveAndCopy;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.license.License_register;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.printer.Printer;
import com.zenvetia.snap2pdf.setting.NoteAttribute;
import com.zenvetia.snap2pdf.utility.PPUtility;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so the camera permission flow started from the camera button can
 * come back through onPermissionsGranted and onPermissionsDenied.
 */
public class MainFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the Payment activity started from the buy dialog; onActivityResult matches
     * it to hide the buy icon after a successful return.
     */
    public static final int REQUEST_CODE_LICENSE = 9015;
    /**
     * Value put in the "action" extra when onResume launches MultiplePagesMoveAndCopy for a
     * pending import.
     */
    private final int COPY = 1;
    /**
     * Grid column counts, chosen by orientation and by whether mRealWindowWidth is greater than
     * WINDOW_STANDARD_WIDTH; a landscape width of 1080 gives 4 columns, while a portrait width of
     * exactly 720 gives 2 because the test is strictly greater.
     */
    private final int GRIDVIEW_HORIZONTAL_HIGH_PIXEL = 4;
    private final int GRIDVIEW_VERTICAL_HIGH_PIXEL = 3;
    private final int GRIDVIEW_HORIZONTAL_LOW_PIXEL = 3;
    private final int GRIDVIEW_VERTICAL_LOW_PIXEL = 2;
    /**
     * Width threshold in pixels, compared against mGlobal.mRealWindowWidth in both onCreateView
     * and onConfigurationChanged.
     */
    private final int WINDOW_STANDARD_WIDTH = 720;
    /**
     * Static so other screens can post messages here; it is reassigned on every onCreate, so posts
     * reach the fragment instance created last.
     */
    public static Handler mMainFragmentHandler;
    private GridView mMainGridView;
    private ImageView mEditCameraImageView;
    private ImageView mEditLoadPicImageView;
    private LinearLayout mMainBottomLinearLayout;
    /**
     * Application object cast to Global, set in onCreate; it carries the database manager used for
     * every note query, search and delete in this class.
     */
    public static Global mGlobal;
    /**
     * Static adapter over mNote; it stays null until the first add_new_page or
     * configchange_update_view message, and onDestroy nulls it so the next add_new_page builds a
     * new one.
     */
    public static MainGridViewAdapter mMainGridViewAdapter;
    /**
     * Set to true when an export destination is picked in the export dialog; nothing in this class
     * resets it.
     */
    public static boolean mIsExporting;
    /**
     * The list handed to the grid adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the same object.
     */
    private ArrayList<Note> mNote;
    /**
     * Full copy of the last load, used by show_search_note as the source to filter, so a search
     * does not need to reload from the database.
     */
    private ArrayList<Note> mForSearchNote;
    /**
     * Note IDs that searchDB matched for the current search text and category.
     */
    private ArrayList<String> mSearchNoteID;
    /**
     * mChooseNoteID, mChooseNoteName and mChoosePosition are parallel lists built from
     * mClickedNote before print or export, one entry per selected note in grid order.
     */
    private ArrayList<String> mChooseNoteID;
    private ArrayList<String> mChooseNoteName;
    private ArrayList<Integer> mChoosePosition;
    /**
     * PDF format of each chosen note, filled only when an export destination is clicked, in the
     * same order as mChoosePosition.
     */
    private ArrayList<String> mChoosePDFSize;
    private ImageView mBuy;
    private TextView mSerialNumberTV, mGooglePlayTV;
    /**
     * Set by a long press so that the item click which can follow it does not also open the note;
     * the click handler clears it again.
     */
    private boolean mIsItemLongClick = false;
    /**
     * Set when a deletion is confirmed so the next add_new_page in edit mode starts with an empty
     * selection instead of restoring Global.mHasClickItem.
     */
    private boolean mIsdDelete = false;
    /**
     * Non-cancelable spinner shown for the length of each GetAllNoteAsyncTask; created once in
     * onCreate.
     */
    private ProgressDialog mLoadingDialog = null;
    /**
     * Runs tipsRunnable after a delay; callbacks are removed on click_tips and in onDestroy.
     */
    private Handler mTipsHandler = new Handler();
    private TipsManager mTipsManager = null;
    private TipsWindow mTipsWindow;
    private PreferenceInfoManager mInfo;

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later database call goes through mGlobal.mDBManger, so this must be set before any
        // load task starts.
        mGlobal = (Global) getActivity().getApplicationContext();

        mNote = new ArrayList<Note>();
        mChoosePDFSize = new ArrayList<String>();
        mChoosePosition = new ArrayList<Integer>();
        mForSearchNote = new ArrayList<Note>();
        mChooseNoteID = new ArrayList<String>();
        mChooseNoteName = new ArrayList<String>();

        mInfo = PreferenceInfoManager.getInstance(getActivity());
        // Restores the last chosen category so the first load lists the same category as the
        // previous session.
        Global.mSelectedCategory = mInfo.getLastSelectCategoryName();

        Log.d(Global.TAG, "MainFragment onCreate()");
        Log.d(Global.TAG, "MainFragment onCreate() Global.mImportFailCanNotFindPath: " + Global.mImportFailCanNotFindPath);
        // One-shot flag: it is cleared before the toast so the message shows only once; onResume
        // repeats the same check for flags set while this fragment already exists.
        if (Global.mImportFailCanNotFindPath) {
            Global.mImportFailCanNotFindPath = false;
            Toast.makeText(getActivity(), getString(R.string.Menu_open_in_fail_can_not_find_path), Toast.LENGTH_SHORT).show();
        }
        // The stored version is read first; on the very first launch checkCompanyVersion replaces
        // it from the package name and stores it, and the first-launch flag is cleared so later
        // launches keep the stored value.
        mGlobal.mWhichVersion = mInfo.getCompanyVersion();
        if (mInfo.getIsFirstJudgeCompanyVersion()) {
            checkCompanyVersion();
            mInfo.setIsFirstJudgeCompanyVersion(false);
        }
        // Read back after checkCompanyVersion so that a first launch picks up the engine mode that
        // method just stored.
        Global.mEngineMode = mInfo.getTranslationEngine();
        // Must follow the version lookup above, because the lite flag is chosen per version value.
        checkLiteVersion();

        // Guarded so the dialog is made only once per instance; non-cancelable so the user cannot
        // dismiss it while notes load.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity(), R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        // Dispatches on msg.what; every branch runs on the main thread, so it can touch views and
        // mNote directly.
        mMainFragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d(Global.TAG, "MainFragment handleMessage");
                // Leaves edit mode: shows the camera/load bar, hides the edit bar, clears checks
                // and tells MainActivity to toggle its image-process button.
                if (msg.what == R.id.category_edit_return) {
                    Log.d(Global.TAG, "MainFragment if (msg.what == R.id.category_edit_return) ");
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                    mMainEditLinearLayout.setVisibility(View.GONE);
                    if (mMainGridViewAdapter != null) {
                        mMainGridViewAdapter.resetCategoryChecked();
                        mMainGridViewAdapter.notifyDataSetChanged();
                    }
                    Message message = new Message();
                    message.what = R.id.disappear_or_appear_image_process_Btn;
                    MainActivity.mMainActivityHandler.sendMessage(message);
                } else if (msg.what == R.id.update_note) {
                    // Posted after a deletion; the reload runs in the background while the checks
                    // are reset at once, and the finished load then posts add_new_page.
                    new GetAllNoteAsyncTask().execute();
                    mMainGridViewAdapter.resetCategoryChecked();
                    mMainGridViewAdapter.notifyDataSetChanged();
                } else if (msg.what == R.id.add_new_page) {
                    if (mMainGridViewAdapter == null) {
                        Log.d(Global.TAG, "MainFragment mMainGridViewAdapter == null Global.mIsSearchViewOpen: " + Global.mIsSearchViewOpen);
                        mMainGridViewAdapter = new MainGridViewAdapter(getActivity(), mNote, mMainGridView);
                        mMainGridView.setAdapter(mMainGridViewAdapter);
                        // With search open, a follow-up show_search_note filters the freshly
                        // loaded list instead of showing it unfiltered.
                        if (Global.mIsSearchViewOpen) {
                            Message message = new Message();
                            message.what = R.id.show_search_note;
                            mMainFragmentHandler.sendMessage(message);
                        }
                    } else {
                        Log.d(Global.TAG, "MainFragment mMainGridViewAdapter != null Global.mIsSearchViewOpen: " + Global.mIsSearchViewOpen);
                        if (Global.mIsSearchViewOpen) {
                            Message message = new Message();
                            message.what = R.id.show_search_note;
                            mMainFragmentHandler.sendMessage(message);
                        } else {
                            // A list that is empty after a search-and-delete ends edit mode: the
                            // search text and edit flag are cleared, category_edit_return swaps
                            // the bars back and MainActivity is told to show its search button.
                            if (mNote.isEmpty()) { // 搜尋後刪除為空的文件
                                Global.mSearchText = "";
                                Global.mIsCategoryEdit = false;
                                Message message = new Message();
                                message.what = R.id.category_edit_return;
                                mMainFragmentHandler.sendMessage(message);

                                Message message_1 = new Message();
                                message_1.what = R.id.appear_searchBtn;
                                MainActivity.mMainActivityHandler.sendMessage(message_1);
                            } else if (Global.mIsCategoryEdit) {
                                // The selection array is rebuilt to the new list size; unless a
                                // delete just happened, flags saved in Global.mHasClickItem by
                                // print or share are copied back, up to the shorter length, so 5
                                // saved flags over 3 notes restore only the first 3.
                                mClickedNote = new boolean[mNote.size()];
                                if (mIsdDelete) {
                                    mIsdDelete = false;
                                } else if (Global.mHasClickItem != null) {
                                    for (int i = 0; i < Global.mHasClickItem.length && i < mClickedNote.length; i++) {
                                        if (Global.mHasClickItem[i]) {
                                            mClickedNote[i] = true;
                                        }
                                    }
                                }

                                if (mClickedNote != null) {
                                    mMainGridViewAdapter.setCategoryCheckedNumber(mClickedNote);
                                }
                            }

                            // Set when edit mode was entered with search open; the refresh then
                            // clears checks, shows the search button again, sets mGetAll and
                            // clears the flag so this happens once.
                            if (Global.mSearchEnterEditMode) {
                                mMainGridViewAdapter.resetCategoryChecked();
                                Message message = new Message();
                                message.what = R.id.appear_searchBtn;
                                MainActivity.mMainActivityHandler.sendMessage(message);
                                Global.mGetAll = true;
                                Global.mSearchEnterEditMode = false;
                            }
                            mMainGridViewAdapter.resetBitmap();
                            mMainGridViewAdapter.notifyDataSetChanged();
                        }
                    }

                    // The main tip is shown once: the persisted flag is set before posting, and
                    // the tip looks its target view up by id when it runs, so it is posted 500 ms
                    // after the grid refresh.
                    if (!mInfo.getHasMainTip()) {
                        mInfo.setHasMainTip(true);
                        mTipsHandler.postDelayed(tipsRunnable, 500);
                    }
                } else if (msg.what == R.id.select_category) { //選擇目錄
                    Log.d(Global.TAG, "Mainfragment msg.what == R.id.select_category");
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                    mMainEditLinearLayout.setVisibility(View.GONE);
                    if (mMainGridViewAdapter != null) {
                        mMainGridViewAdapter.resetCategoryChecked();
                        mMainGridViewAdapter.notifyDataSetChanged();
                    }
                    mNote.clear(); // 先刪掉全部項目
                    new GetAllNoteAsyncTask().execute(); // 再搜尋想要的項目
                } else if (msg.what == R.id.configchange_update_view) {
                    // Rebuilds the adapter over the same mNote, reapplies the current selection
                    // and schedules the tip again; unlike add_new_page this does not check the
                    // tip-shown flag.
                    mMainGridViewAdapter = null;
                    mMainGridViewAdapter = new MainGridViewAdapter(getActivity(), mNote, mMainGridView);
                    if (mClickedNote != null) {
                        mMainGridViewAdapter.setCategoryCheckedNumber(mClickedNote);
                    }
                    mMainGridView.setAdapter(mMainGridViewAdapter);
                    mTipsHandler.postDelayed(tipsRunnable, 500);
                } else if (msg.what == R.id.show_search_note) { // 搜尋結果
                    Log.d(Global.TAG, "顯示所蒐尋的note");
                    // Filtering starts from the full copy in mForSearchNote and keeps only notes
                    // whose ID searchDB returned, in load order: a full list A, B, C with matches
                    // C and A gives A, C.
                    mSearchNoteID = new ArrayList<String>();
                    mSearchNoteID = mGlobal.mDBManger.searchDB(Global.mSearchText, Global.mSelectedCategory);
                    mNote.clear();
                    for (int i = 0; i < mForSearchNote.size(); i++) {
                        mNote.add(mForSearchNote.get(i));
                    }
                    ArrayList<Note> mNoteTemp = new ArrayList<Note>();
                    for (int i = 0; i < mNote.size(); i++) {
                        if (mSearchNoteID.contains(mNote.get(i).mNoteId)) {
                            mNoteTemp.add(mNote.get(i));
                        }
                    }
                    mNote.clear();
                    for (int i = 0; i < mNoteTemp.size(); i++) {
                        mNote.add(mNoteTemp.get(i));
                    }

                    if (mMainGridViewAdapter != null) {
                        // The filtered list has a new size, so selection starts again as an
                        // all-false array of that length.
                        mClickedNote = new boolean[mNote.size()];
                        mMainGridViewAdapter.resetCategoryChecked();
                        mMainGridViewAdapter.setCategoryCheckedNumber(mClickedNote);
                        mMainGridViewAdapter.resetBitmap();
                        mMainGridViewAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == R.id.category_invisible_action_btn) {
                    // Hides the camera/load bar; category_visible_action_btn below shows it again.
                    mMainBottomLinearLayout.setVisibility(View.GONE);
                } else if (msg.what == R.id.category_visible_action_btn) {
                    Log.d(Global.TAG, "Mainfragment else if(msg.what == R.id.category_visible_action_btn)");
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                } else if (msg.what == R.id.enter_edit_note_mode) {
                    // Enters edit mode only when not already editing and at least one note exists;
                    // selection starts all false and the edit bar replaces the camera/load bar.
                    if (!Global.mIsCategoryEdit) {
                        if (mNote.size() > 0) {
                            mClickedNote = new boolean[mNote.size()];
                            if (!Global.mIsCategoryEdit) {
                                Global.mIsCategoryEdit = true;
                            }
                            mMainGridViewAdapter.resetCategoryChecked();
                            mMainGridViewAdapter.setCategoryCheckedNumber(mClickedNote);
                            mMainGridViewAdapter.notifyDataSetChanged();

                            mMainBottomLinearLayout.setVisibility(View.GONE);
                            mMainEditLinearLayout.setVisibility(View.VISIBLE);

                            Log.d(Global.TAG, "Mainfragment Global.mSearchText: " + Global.mSearchText);
                            // With search open, mSearchEnterEditMode is remembered so add_new_page
                            // can restore the search button later; otherwise MainActivity hides
                            // its search button.
                            if (Global.mIsSearchViewOpen) { //Search clicked
                                Log.d(Global.TAG, "Mainfragment if(!Global.mSearchText.equals())");
                                Global.mSearchEnterEditMode = true;
                                Message message = new Message();
                                message.what = R.id.disappear_or_appear_image_process_Btn;
                                MainActivity.mMainActivityHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = R.id.disappear_searchBtn;
                                MainActivity.mMainActivityHandler.sendMessage(message);
                            }
                        }
                    }
                } else if (msg.what == R.id.appear_the_category_all_doc) {
                    // Reloads the current category from scratch and returns the bars to browse
                    // mode.
                    mNote.clear();
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                    mMainEditLinearLayout.setVisibility(View.GONE);

                    new GetAllNoteAsyncTask().execute();
                } else if (msg.what == R.id.reset_all_doc) {
                    // Closes search state before reloading, so the add_new_page that follows the
                    // load shows the full list rather than refiltering it.
                    Global.mIsSearchViewOpen = false;
                    Global.mSearchText = "";
                    mNote.clear();
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                    mMainEditLinearLayout.setVisibility(View.GONE);
                    new GetAllNoteAsyncTask().execute();
                } else if (msg.what == R.id.show_camera_and_load_btn) {
                    Log.d(Global.TAG, "Mainfragment if (msg.what == R.id.category_edit_return) ");
                    // Only swaps the bars back to browse mode; selection and data are left
                    // unchanged.
                    mMainBottomLinearLayout.setVisibility(View.VISIBLE);
                    mMainEditLinearLayout.setVisibility(View.GONE);
                } else if (msg.what == R.id.click_select_all_btn) {
                    // Sets every selection flag to MainActivity.mIsSelectAll; with no selection
                    // array yet nothing happens.
                    if (MainActivity.mIsSelectAll) {
                        if (mClickedNote != null) {
                            for (int i = 0; i < mClickedNote.length; i++) {
                                mClickedNote[i] = true;
                            }
                            mMainGridViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mClickedNote != null) {
                            for (int i = 0; i < mClickedNote.length; i++) {
                                mClickedNote[i] = false;
                            }
                            mMainGridViewAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == R.id.click_tips) {
                    // Cancels a tip that is still waiting in mTipsHandler.
                    mTipsHandler.removeCallbacks(tipsRunnable);
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Picks the version value from the installed package name (three known names map to 1, 0 and
     * 2, any other keeps the value read from preferences), sets the engine mode from the locale
     * and persists both.
     */
    private void checkCompanyVersion() {
        if (getActivity().getPackageName().equals("com.zenvetia.snap2pdf.kddi")) {
            mGlobal.mWhichVersion = 1;
        } else if (getActivity().getPackageName().equals("com.zenvetia.snap2pdf.play")) {
            mGlobal.mWhichVersion = 0;
        } else if (getActivity().getPackageName().equals("com.zenvetia.snap2pdf.cn")) {
            mGlobal.mWhichVersion = 2;
        }

        // Built as language_country, so a Chinese locale in Taiwan yields zh_TW and only zh_CN
        // matches; every other locale gets engine mode 0.
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        Log.d(Global.TAG, "MainFragment checkCompanyVersion() language: " + language);
        if (language.equals("zh_CN")) {
            Global.mEngineMode = 6;
            mInfo.setTranslationEngine(Global.mEngineMode);
        } else {
            Global.mEngineMode = 0;
            mInfo.setTranslationEngine(Global.mEngineMode);
        }

        mInfo.setCompanyVersion(mGlobal.mWhichVersion);
    }

    /**
     * For versions 0 and 2 the lite flag comes from the stored office-version preference, version
     * 1 is never lite, and any other value leaves Global.mLiteVersion as it was.
     */
    private void checkLiteVersion() {
        switch (mGlobal.mWhichVersion) {
            case 0:
                Global.mLiteVersion = mInfo.getOfficeVersion();
                break;
            case 1:
                Global.mLiteVersion = false;
                break;
            case 2:
                Global.mLiteVersion = mInfo.getOfficeVersion();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(Global.TAG, "Mainfragment onConfigurationChanged() mGlobal.mWindowWidth: " + mGlobal.mWindowWidth);
        Log.d(Global.TAG, "Mainfragment onConfigurationChanged() mGlobal.mRealWindowWidth: " + mGlobal.mRealWindowWidth);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(Global.TAG, "Mainfragment onConfigurationChanged() 橫 mGlobal.mWindowWidth: " + mGlobal.mWindowWidth);
            if (mGlobal.mRealWindowWidth > WINDOW_STANDARD_WIDTH) {
                mMainGridView.setNumColumns(GRIDVIEW_HORIZONTAL_HIGH_PIXEL);
            } else {
                mMainGridView.setNumColumns(GRIDVIEW_HORIZONTAL_LOW_PIXEL);

            }

        } else {
            Log.d(Global.TAG, "Mainfragment onConfigurationChanged() 直 mGlobal.mWindowWidth: " + mGlobal.mWindowWidth);
            if (mGlobal.mRealWindowWidth > WINDOW_STANDARD_WIDTH) {
                mMainGridView.setNumColumns(GRIDVIEW_VERTICAL_HIGH_PIXEL);
            } else {
                mMainGridView.setNumColumns(GRIDVIEW_VERTICAL_LOW_PIXEL);

            }

        }
    }

    /**
     * Edit-mode bar holding print, share and delete; it is hidden at creation and swapped with
     * mMainBottomLinearLayout by the handler messages.
     */
    private LinearLayout mMainEditLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(Global.TAG, "MainFragment onCreateView()");
        // Inflates and binds the views, sets the column count, calls init to attach listeners and
        // start the first load, then handles a pending purchase prompt and the promotion counter.
        View v = inflater.inflate(R.layout.fragment_main_layout, container, false);
        mMainGridView = (GridView) v.findViewById(R.id.main_gridview);


        mEditCameraImageView = (ImageView) v.findViewById(R.id.imageview_camera);
        mEditLoadPicImageView = (ImageView) v.findViewById(R.id.imageview_load);
        mMainBottomLinearLayout = (LinearLayout) v.findViewById(R.id.linearlayout_main_imagebtn);
        mMainEditLinearLayout = (LinearLayout) v.findViewById(R.id.LinearLayout_edit);


        // The fragment always opens in browse mode, so the edit bar starts hidden.
        mMainEditLinearLayout.setVisibility(View.GONE);
        mPrintTextView = (ImageView) v.findViewById(R.id.TextView_print);
        mShareTextView = (ImageView) v.findViewById(R.id.TextView_share);
        mDeleteTextView = (ImageView) v.findViewById(R.id.TextView_delete);

        mBuy = (ImageView) v.findViewById(R.id.imageview_buy);
        // Needs mBuy bound and the lite flag from onCreate; the buy icon's visibility depends on
        // both.
        checkIsShowShopCar();

        // Display Metrics (螢幕解析度)
        DisplayMetrics mMetrics = getResources().getDisplayMetrics();

        int screen_width = mMetrics.widthPixels;
        int screen_height = mMetrics.heightPixels;

        // Orientation is judged from the display metrics here, not from the configuration: 1080 by
        // 1920 pixels counts as portrait.
        if (screen_height > screen_width) {
            if (mGlobal.mRealWindowWidth > WINDOW_STANDARD_WIDTH) {
                mMainGridView.setNumColumns(GRIDVIEW_VERTICAL_HIGH_PIXEL);
            } else {

                mMainGridView.setNumColumns(GRIDVIEW_VERTICAL_LOW_PIXEL);
            }


        } else {
            if (mGlobal.mRealWindowWidth > WINDOW_STANDARD_WIDTH) {
                mMainGridView.setNumColumns(GRIDVIEW_HORIZONTAL_HIGH_PIXEL);
            } else {

                mMainGridView.setNumColumns(GRIDVIEW_HORIZONTAL_LOW_PIXEL);
            }


        }

        // Must follow the view lookups above, since init attaches listeners to those views and
        // starts the first load.
        init();

        // One-shot flag: it is cleared before use, and version 2 goes straight to the license
        // screen while other versions show the buy dialog.
        if (Global.mGoogleVersionLitePicFull) {
            Global.mGoogleVersionLitePicFull = false;
            if (mGlobal.mWhichVersion == 2) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), License_register.class);
                startActivity(mIntent);
            } else {
                showBuyDialog();
            }
        }

        // The promotion counter is used only for version 0: the ad shows when the stored count is
        // a multiple of 5, then the count goes up by one; a stored 0 shows the ad and becomes 1,
        // and 5 shows it and becomes 6.
        if (mGlobal.mWhichVersion == 0) {
            if (checkPromotiomAdCount()) { // 按 5 次，會跳出 Ad
                Intent mIntentAd = new Intent();
                mIntentAd.setClass(getActivity(), PromotionAdActivity.class);

                int adCount = mInfo.getPromotionAdCount();
                // A stored -1 is never incremented, and -1 % 5 is -1 in Java, so that value turns
                // the ad off for good.
                if (adCount != -1) {
                    adCount++;
                    mInfo.setPromotionAdCount(adCount);
                }

                startActivity(mIntentAd);
            } else {
                int adCount = mInfo.getPromotionAdCount();
                if (adCount != -1) {
                    adCount++;
                    mInfo.setPromotionAdCount(adCount);
                }
            }
        }

        return v;
    }

    private boolean checkPromotiomAdCount() {
        // True for 0, 5, 10 and so on; negative counts never give 0 here.
        return mInfo.getPromotionAdCount() % 5 == 0;
    }

    private void checkIsShowShopCar() {
        // The buy icon is visible only for lite installs of versions 0 and 2, hidden for version
        // 1; any other value leaves the layout's default visibility.
        switch (mGlobal.mWhichVersion) {
            case 0:
                if (Global.mLiteVersion) {
                    mBuy.setVisibility(View.VISIBLE);
                } else {
                    mBuy.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                mBuy.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (Global.mLiteVersion) {
                    mBuy.setVisibility(View.VISIBLE);
                } else {
                    mBuy.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Handles one-shot flags set by other screens while this fragment was away: the
        // import-path error, a pending purchase prompt, changed notes and a pending import.
        Log.d(Global.TAG, "Mainfragment onResume()");

        if (Global.mImportFailCanNotFindPath) {
            Global.mImportFailCanNotFindPath = false;
            Toast.makeText(getActivity(), getString(R.string.Menu_open_in_fail_can_not_find_path), Toast.LENGTH_SHORT).show();
        }

        if (Global.mGoogleVersionLitePicFull) {
            Global.mGoogleVersionLitePicFull = false;
            if (mGlobal.mWhichVersion == 2) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), License_register.class);
                startActivity(mIntent);
            } else {
                showBuyDialog();
            }
        }
        if (mNote != null) {
            Log.d(Global.TAG, "MainFragment onResume() mNote.size: " + mNote.size());
        } else {
            Log.d(Global.TAG, "MainFragment onResume()");
        }


        // When other screens changed notes or pages, the buy icon is hidden if no longer lite, the
        // current category reloads and the drawer is told to refresh its categories; clearing the
        // flag makes this happen once.
        if (Global.mHasAdjustNoteOrPage) {
            switch (mGlobal.mWhichVersion) {
                case 0:
                    if (!Global.mLiteVersion) {
                        mBuy.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    break;

                case 2:
                    if (!Global.mLiteVersion) {
                        mBuy.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            Log.d(Global.TAG, "MainFragment Global.mIsCategoryEdit: " + Global.mIsCategoryEdit);
            Global.mHasAdjustNoteOrPage = false;
            mNote.clear();
            new GetAllNoteAsyncTask().execute();

            Message message = new Message();
            message.what = R.id.update_drawer_category;
            NavigationDrawerFragment.mNavigationDrawerFragmentHandler.sendMessage(message);
        } else {
            Log.d(Global.TAG, "MainFragment onResume() Global.mHasAdjustNoteOrPage=false");
        }

        // A pending import opens MultiplePagesMoveAndCopy with the COPY action; Global.mIsImport
        // is not cleared here, so it is read again on each resume.
        if (Global.mIsImport) { //import
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("action", COPY);

            i.putExtras(bundle);
            i.setClass(getActivity(), MultiplePagesMoveAndCopy.class);
            startActivity(i);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Nulling the static adapter makes the next add_new_page build a fresh one, and removing
        // the callback keeps a delayed tip from running after destruction.
        Log.d(Global.TAG, "MainFragment onDestroy() ");
        mMainGridViewAdapter = null;
        mTipsHandler.removeCallbacks(tipsRunnable);
        super.onDestroy();

    }

    /*** 匯出檔案選擇 ***/
    private Dialog mShowExportDialog;
    /**
     * Icon and label views of the export dialog, swapped between normal and focused looks by the
     * touch listeners.
     */
    private TextView mEmailTV, mPhoneTV, mCloudTV;
    private ImageView mEmailIV, mPhoneIV, mCloudIV;

    /**
     * Builds the chosen-note lists from mClickedNote and shows the export destination dialog; it
     * stops with a toast instead if any chosen note has no pages. Selected positions 0 and 2 give
     * mChoosePosition [0, 2] and those notes' IDs and names.
     */
    public void showExportDialog() {

        mChooseNoteID.clear();
        mChooseNoteName.clear();
        mChoosePosition.clear();
        mChoosePDFSize.clear();

        for (int i = 0; i < mClickedNote.length; i++) {
            if (mClickedNote[i]) {
                mChoosePosition.add(i);
                mChooseNoteID.add(mNote.get(i).mNoteId);
                mChooseNoteName.add(mNote.get(i).mNoteName);
            }
        }

        // 計算是否為空檔，若是空檔只顯示 msg 不。export dialog
        int CheckNotePagesCount = 0;
        // One chosen note with zero pages is enough to block the whole export.
        for (int i = 0; i < mChooseNoteID.size(); i++) {
            Log.d(Global.TAG, "MainFragment.mGlobal.mDBManger.getNotePagesCount(mChooseNoteID.get(i)): " + mGlobal.mDBManger.getNotePagesCount(mChooseNoteID.get(i)));
            if (mGlobal.mDBManger.getNotePagesCount(mChooseNoteID.get(i)) <= 0) {
                CheckNotePagesCount++;
            }
        }

        if (CheckNotePagesCount > 0) {
            Toast.makeText(getActivity(), getString(R.string.Menu_FEsetMaxountWarn), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any earlier export dialog is dismissed first; exceptions from that dismiss are only
        // logged.
        if (mShowExportDialog != null) {
            try {
                if (mShowExportDialog != null) {
                    mShowExportDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d(Global.TAG, "MainFragment showExportDialog() e: " + e);
            }
        }

        mShowExportDialog = new Dialog(getActivity(), R.style.LodingDialog);
        mShowExportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mShowExportDialog.setContentView(R.layout.multiple_page_export_doc_dialog);
        mShowExportDialog.show();
        mShowExportDialog.setCancelable(true);

        LinearLayout mExport_outside = (LinearLayout) mShowExportDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout mExport_email = (LinearLayout) mShowExportDialog
                .findViewById(R.id.linearLayout_email);
        LinearLayout mExport_phone = (LinearLayout) mShowExportDialog
                .findViewById(R.id.linearLayout_phone);
        LinearLayout mExport_cloud = (LinearLayout) mShowExportDialog
                .findViewById(R.id.linearLayout_cloud);

        mEmailIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_email);
        mEmailTV = (TextView) mShowExportDialog
                .findViewById(R.id.textView_email);
        mPhoneIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_phone);
        mPhoneTV = (TextView) mShowExportDialog
                .findViewById(R.id.textView_phone);
        mCloudIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_cloud);
        mCloudTV = (TextView) mShowExportDialog
                .findViewById(R.id.textView_cloud);

        // The touch listeners only swap icon and text colour on press and release; returning false
        // lets the click listeners below still receive the tap.
        mExport_email.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mEmailIV.setImageResource(R.drawable.export_email_focus);
                        mEmailTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mEmailIV.setImageResource(R.drawable.export_email);
                        mEmailTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mExport_phone.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPhoneIV.setImageResource(R.drawable.export_phone_focus);
                        mPhoneTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mPhoneIV.setImageResource(R.drawable.export_phone);
                        mPhoneTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mExport_cloud.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mCloudIV.setImageResource(R.drawable.export_cloud_focus);
                        mCloudTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mCloudIV.setImageResource(R.drawable.export_cloud);
                        mCloudTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Tapping outside clears the position and format lists and closes the dialog without
        // exporting.
        mExport_outside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mChoosePosition.clear();
                mChoosePDFSize.clear();
                mShowExportDialog.dismiss();
            }
        });

        /** Email */
        mExport_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email export sets ExportType 0, removes any ExportFile dialog already under the
                // tag, adds the transaction to the back stack and passes the formats gathered in
                // position order, so positions [0, 2] give the formats of notes 0 and 2.
                mIsExporting = true;
                Global.ExportType = 0;
                FragmentTransaction mFtrans = getFragmentManager().beginTransaction();
                Fragment mFragment = getFragmentManager()
                        .findFragmentByTag("ExportFileDialog");
                if (mFragment != null) {
                    mFtrans.remove(mFragment);
                }

                mFtrans.addToBackStack(null);
                for (int i = 0; i < mChoosePosition.size(); i++) {
                    mChoosePDFSize.add(mNote.get(mChoosePosition.get(i)).mPdfFormat);
                }
                ExportFile.newInstance(mChooseNoteID, mChooseNoteName, 0, null, mChoosePDFSize, mChooseNoteID.size()).show(mFtrans, "ExportFileDialog");

                mChoosePosition.clear();
                mShowExportDialog.dismiss();
            }
        });
        /** Phone */
        mExport_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as email, with ExportType 1.
                mIsExporting = true;
                Global.ExportType = 1;

                FragmentTransaction mFtrans = getFragmentManager().beginTransaction();
                Fragment mFragment = getFragmentManager()
                        .findFragmentByTag("ExportFileDialog");
                if (mFragment != null) {
                    mFtrans.remove(mFragment);
                }

                mFtrans.addToBackStack(null);
                for (int i = 0; i < mChoosePosition.size(); i++) {
                    mChoosePDFSize.add(mNote.get(mChoosePosition.get(i)).mPdfFormat);
                }
                ExportFile.newInstance(mChooseNoteID, mChooseNoteName, 0, null, mChoosePDFSize, mChooseNoteID.size()).show(mFtrans, "ExportFileDialog");

                mChoosePosition.clear();
                mShowExportDialog.dismiss();
            }
        });
        /** Cloud */
        mExport_cloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud export first checks connectivity; offline it only shows a toast, and the
                // dialog is dismissed either way.
                if (!PPUtility.checkInternetConnection(getActivity())) {
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.Net_can_not_connect_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    mIsExporting = true;
                    Global.ExportType = 2;

                    FragmentTransaction mFtrans = getFragmentManager().beginTransaction();
                    Fragment mFragment = getFragmentManager()
                            .findFragmentByTag("ExportFileDialog");
                    if (mFragment != null) {
                        mFtrans.remove(mFragment);
                    }

                    mFtrans.addToBackStack(null);
                    for (int i = 0; i < mChoosePosition.size(); i++) {
                        mChoosePDFSize.add(mNote.get(mChoosePosition.get(i)).mPdfFormat);
                    }
                    ExportFile.newInstance(mChooseNoteID, mChooseNoteName, 0, null, mChoosePDFSize, mChooseNoteID.size()).show(mFtrans, "ExportFileDialog");

                }
                mShowExportDialog.dismiss();
            }
        });
    }

    private Dialog mShowBuyDialog;

    /**
     * Shows the purchase choice: the serial-number row opens License_register, and the store row
     * checks connectivity, market and account before starting Payment; any earlier buy dialog is
     * dismissed first.
     */
    public void showBuyDialog() {
        if (mShowBuyDialog != null) {
            try {
                if (mShowBuyDialog != null) {
                    mShowBuyDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d(Global.TAG, "MainFragment showBuyDialog() e: " + e);
            }
        }
        mShowBuyDialog = new Dialog(getActivity(), R.style.LodingDialog);
        mShowBuyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mShowBuyDialog.setContentView(R.layout.multiple_page_buy_genuine_doc_dialog);
        mShowBuyDialog.show();
        mShowBuyDialog.setCancelable(true);

        LinearLayout mBuyGenuine_outside = (LinearLayout) mShowBuyDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mLoadScan_google_play = (LinearLayout) mShowBuyDialog
                .findViewById(R.id.linearLayout_google_play);
        LinearLayout mLoadScan_serial_number = (LinearLayout) mShowBuyDialog
                .findViewById(R.id.linearLayout_serial_number);
        mSerialNumberTV = (TextView) mShowBuyDialog.findViewById(R.id.textView_serial_number);
        mGooglePlayTV = (TextView) mShowBuyDialog.findViewById(R.id.textView_google_play);

        // Touch listeners only change the label colour on press and release and return false, so
        // the click listeners still fire.
        mLoadScan_serial_number.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mSerialNumberTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));

                        break;
                    case MotionEvent.ACTION_UP:
                        mSerialNumberTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mLoadScan_google_play.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mGooglePlayTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mGooglePlayTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        /** 外部區域 **/
        mBuyGenuine_outside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowBuyDialog.dismiss();
            }
        });

        /** 輸入序列碼 **/
        mLoadScan_serial_number.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), License_register.class);
                startActivity(mIntent);
                mShowBuyDialog.dismiss();
            }
        });

        /** Google Play 付款 **/
        mLoadScan_google_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the checks, so a failed check leaves only the toast on
                // screen.
                mShowBuyDialog.dismiss();

                if (!PPUtility.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.Net_can_not_connect_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    boolean isAmazonMarket = PPUtility.isAmazonMarket(getActivity());
                    boolean isPlayMarket = PPUtility.isPlayMarket(getActivity());

                    if (isAmazonMarket) {
                        // Amazon purchases are not handled here
                    } else if (isPlayMarket) {
                        /** Account **/
                        String account = PPUtility.getBuyAccount(getActivity());
                        // An account string without an @ is treated as no account, which leads to
                        // the toast asking the user to log in.
                        if (!account.contains("@")) {
                            account = "";
                        }

                        if (account == null || account.length() <= 0) {
                            Toast.makeText(getActivity(), getString(R.string.Menu_login_google_account),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Started for a result so onActivityResult can hide the buy icon once
                            // the purchase returns RESULT_OK.
                            Intent paymentIntent = new Intent(getActivity(), Payment.class);
                            paymentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(paymentIntent, REQUEST_CODE_LICENSE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the first note load and attaches every click listener; views must already be bound.
     */
    private void init() {
        Log.d(Global.TAG, "MainFragment init()");
        new GetAllNoteAsyncTask().execute();

        mBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Version 2 goes straight to license registration; other versions show the buy
                // dialog.
                if (mGlobal.mWhichVersion == 2) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), License_register.class);
                    startActivity(mIntent);
                } else {
                    showBuyDialog();
                }
            }
        });

        mPrintTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Print is refused on old versions or when offline, and acts only in edit mode
                // with at least one note checked.
                if (Global.mOldVersion) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.Com_not_support), Toast.LENGTH_SHORT).show();
                } else if (!PPUtility.checkInternetConnection(getActivity())) { // 列印檢查
                    Toast.makeText(getActivity(), getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
                } else {
                    if (Global.mIsCategoryEdit) {

                        // The selection is copied into Global.mHasClickItem so add_new_page can
                        // restore it after the grid reloads.
                        Global.mHasClickItem = new boolean[mClickedNote.length];
                        boolean mContainer = false;
                        for (int i = 0; i < mClickedNote.length; i++) {
                            if (mClickedNote[i]) {
                                Global.mHasClickItem[i] = true;
                                mContainer = true;
                            }
                        }

                        if (mContainer) {
                            mChooseNoteID.clear();
                            mChooseNoteName.clear();
                            mChoosePosition.clear();
                            mChoosePDFSize.clear();

                            for (int i = 0; i < mClickedNote.length; i++) {
                                if (mClickedNote[i]) {
                                    mChoosePosition.add(i);
                                    mChooseNoteID.add(mNote.get(i).mNoteId);
                                    mChooseNoteName.add(mNote.get(i).mNoteName);
                                }
                            }

                            // As in export, one chosen note with no pages blocks the whole print
                            // job.
                            int CheckNotePagesCount = 0;
                            for (int i = 0; i < mChooseNoteID.size(); i++) {
                                if (mGlobal.mDBManger.getNotePagesCount(mChooseNoteID.get(i)) <= 0) {
                                    CheckNotePagesCount++;
                                }
                            }

                            if (CheckNotePagesCount > 0) {
                                Toast.makeText(getActivity(), getString(R.string.Menu_FEsetMaxountWarn), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Global.mIsPrinter = true;
                            Intent mIntent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("whoCall", 0);
                            // The chosen IDs go to Printer as the "ArrayNoteId" extra, with
                            // whoCall 0 in the bundle.
                            mIntent.putExtra("ArrayNoteId", getNoteIds());
                            mIntent.putExtras(mBundle);
                            mIntent.setClass(getActivity(), Printer.class);
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.Menu_unselected_doc_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        mShareTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Global.mIsCategoryEdit) {

                    // Share saves the selection the same way print does, then leaves the page
                    // checks to showExportDialog.
                    Global.mHasClickItem = new boolean[mClickedNote.length];
                    boolean mContainer = false;
                    for (int i = 0; i < mClickedNote.length; i++) {
                        if (mClickedNote[i]) {
                            Global.mHasClickItem[i] = true;
                            mContainer = true;
                        }
                    }

                    if (mContainer) {
                        showExportDialog();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.Menu_unselected_doc_toast), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        mDeleteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Global.mIsCategoryEdit) {
                    Log.d(Global.TAG, "Mainfragment mDeleteTextView mClickedNote.length: " + mClickedNote.length);

                    // Delete only needs one checked note before asking for confirmation; it saves
                    // no selection, since mIsdDelete later skips restoring it.
                    boolean mContainer = false;
                    for (int i = 0; i < mClickedNote.length; i++) {
                        if (mClickedNote[i]) {
                            mContainer = true;
                        }
                    }

                    if (mContainer) {
                        dialogForDeleteCategory();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.Menu_unselected_doc_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mMainGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        Log.d(Global.TAG, "Mainfragment mMainGridView onItemClick Global.mIsCategoryEdit: " + Global.mIsCategoryEdit);

                        // In edit mode a tap toggles that note's flag and keeps MainActivity's
                        // select-all state in step: with 3 notes and 2 checked, checking the third
                        // makes the count equal the length and sets select-all.
                        if (Global.mIsCategoryEdit) {
                            if (mClickedNote != null) {

                                if (mClickedNote[position]) {
                                    Log.d(Global.TAG, "MainFragment mClickedNote[" + position + "]: " + mClickedNote[position]);
                                    mClickedNote[position] = false;
                                } else {
                                    Log.d(Global.TAG, "MainFragment mClickedNote[" + position + "]: " + mClickedNote[position]);
                                    mClickedNote[position] = true;
                                }

                                int count = 0;
                                for (int i = 0; i < mClickedNote.length; i++) {
                                    if (mClickedNote[i]) {
                                        count++;
                                    }
                                }

                                Log.d(Global.TAG, "MainFragment count: " + count + " mClickedNote.length: " + mClickedNote.length);
                                if (count == mClickedNote.length) {
                                    Log.d(Global.TAG, "全選扭改為反全選");
                                    MainActivity.mIsSelectAll = true;
                                    Message message = new Message();
                                    message.what = R.id.disappear_or_appear_image_process_Btn;
                                    MainActivity.mMainActivityHandler.sendMessage(message);
                                }

                                // Unchecking a note while select-all was on turns it off and tells
                                // MainActivity to update its button.
                                if (count != mClickedNote.length) {
                                    if (MainActivity.mIsSelectAll) {
                                        Log.d(Global.TAG, "原本為全選，改為反全選。");
                                        MainActivity.mIsSelectAll = false;
                                        Message message = new Message();
                                        message.what = R.id.disappear_or_appear_image_process_Btn;
                                        MainActivity.mMainActivityHandler.sendMessage(message);
                                    }
                                }

                                mMainGridViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Outside edit mode a tap opens the note in MultiplePagesView, unless
                            // the drawer is showing or the tap follows a long press, in which case
                            // only the long-press flag is cleared.
                            if (!Global.mIsShowDrawer) {
                                if (!mIsItemLongClick) {
                                    Intent i = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("noteID", mNote.get(position).mNoteId);
                                    bundle.putInt("isWhichCall", 0);
                                    i.putExtras(bundle);
                                    i.setClass(getActivity(), MultiplePagesView.class);
                                    startActivity(i);
                                } else {
                                    mIsItemLongClick = false;
                                }
                            }
                        }
                    }
                });

        mMainGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press outside edit mode opens NoteAttribute for the note; returning false
                // lets a click follow, which mIsItemLongClick then swallows.
                if (!Global.mIsCategoryEdit) {
                    mIsItemLongClick = true;
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("noteID", mNote.get(position).mNoteId);
                    i.putExtras(bundle);
                    i.setClass(getActivity(), NoteAttribute.class);
                    startActivity(i);
                }
                return false;
            }
        });

        mEditCameraImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission granted it goes straight to takePhoto; otherwise
                // EasyPermissions asks with request code 66 and the result comes back through the
                // permission callbacks.
                if (EasyPermissions.hasPermissions(getActivity(), "android.permission.CAMERA")) {
                    takePhoto();
                } else {
                    EasyPermissions.requestPermissions(getActivity(),
                            getString(R.string.Com_ask_camera_permission), 66,
                            "android.permission.CAMERA");
                }
            }
        });

        mEditLoadPicImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the drawer is showing; lite installs need a positive count from
                // the native library before LoadPictureRelay opens, otherwise the upgrade dialog
                // appears.
                if (!Global.mIsShowDrawer) {
                    if (Global.mLiteVersion) {
                        // remaining free imports of the lite version
                        int getCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 2);
                        if (getCount > 0) {
                            Log.d(Global.TAG, "Mainfragment mEditLoadPicImageView setOnClickListener getCount: " + getCount);
                            Intent b = new Intent();
                            b.setClass(getActivity(), LoadPictureRelay.class);
                            startActivity(b);
                        } else {
                            dialogForBuyOfficeVersion();
                        }
                    } else {
                        Intent b = new Intent();
                        b.setClass(getActivity(), LoadPictureRelay.class);
                        startActivity(b);
                    }
                }
            }
        });
    }

    /**
     * Opens the Camera activity unless the drawer is showing; lite installs need a positive native
     * count first, otherwise the upgrade dialog appears.
     */
    private void takePhoto() {
        if (!Global.mIsShowDrawer) {
            if (Global.mLiteVersion) {
                // remaining free shots of the lite version
                int getCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 1);
                Log.d(Global.TAG, "Mainfragment mEditCameraImageView setOnClickListener getCount: " + getCount);
                if (getCount > 0) {
                    Intent b = new Intent();
                    b.setClass(getActivity(), Camera.class);
                    startActivity(b);
                } else {
                    dialogForBuyOfficeVersion();
                }
            } else {
                Intent b = new Intent();
                b.setClass(getActivity(), Camera.class);
                startActivity(b);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw results on to EasyPermissions together with the host activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MainFragment.this.getActivity());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Checks the camera permission again rather than relying on requestCode or perms before
        // taking a photo.
        if (EasyPermissions.hasPermissions(getActivity(), "android.permission.CAMERA")) {
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; the return from that screen is
        // handled in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AppSettingsDialog.Builder(this.getActivity()).build().show();
        }
    }

    /**
     * Print, share and delete buttons in the edit bar, bound in onCreateView and wired in init.
     */
    private ImageView mPrintTextView;
    private ImageView mShareTextView;
    private ImageView mDeleteTextView;
    /**
     * Selection flags by grid position, matching mNote index for index; null until edit mode or a
     * refresh creates it, and reallocated whenever the list size can have changed.
     */
    private boolean[] mClickedNote;

    private ArrayList<String> getNoteIds() {
        // Returns the live list rather than a copy, so later changes to the choice lists are
        // visible to anyone holding it.
        return mChooseNoteID;
    }

    private Dialog mShowBuyForLimitDialog;

    /**
     * Upgrade prompt shown when a lite count runs out; back cannot cancel it, but its outside area
     * and no button dismiss it.
     */
    protected void dialogForBuyOfficeVersion() {

        if (mShowBuyForLimitDialog != null) {
            try {
                if (mShowBuyForLimitDialog != null) {
                    mShowBuyForLimitDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d(Global.TAG, "MainFragment dialogForBuyOfficeVersion() e: " + e);
            }
        }

        mShowBuyForLimitDialog = new Dialog(getActivity(), R.style.LodingDialog);
        mShowBuyForLimitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowBuyForLimitDialog.setContentView(R.layout.multiple_page_buy_doc_dialog);
        mShowBuyForLimitDialog.show();
        mShowBuyForLimitDialog.setCancelable(false);

        LinearLayout mMultiPageRename_outside = (LinearLayout) mShowBuyForLimitDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mMultiPageRename_save = (LinearLayout) mShowBuyForLimitDialog.findViewById(R.id.textview_save);
        LinearLayout mMultiPageRename_no = (LinearLayout) mShowBuyForLimitDialog.findViewById(R.id.textview_no);

        mMultiPageRename_outside.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowBuyForLimitDialog.dismiss();
            }
        });

        mMultiPageRename_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming goes to the buy dialog, or for version 2 straight to license
                // registration.
                mShowBuyForLimitDialog.dismiss();
                if (mGlobal.mWhichVersion != 2) {
                    showBuyDialog();
                } else {
                    Intent mIntent = new Intent();
                    mIntent.setClass(getActivity(), License_register.class);
                    startActivity(mIntent);
                }
            }
        });

        mMultiPageRename_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowBuyForLimitDialog.dismiss();

            }
        });
    }

    /**
     * Confirmation for deleting the checked notes; any earlier delete dialog is dismissed first.
     */
    protected void dialogForDeleteCategory() {

        if (mShowDeleteDialog != null) {
            try {
                if (mShowDeleteDialog != null) {
                    mShowDeleteDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d(Global.TAG, "MainFragment dialogForDeleteCategory() e: " + e);
            }
        }

        mShowDeleteDialog = new Dialog(getActivity(), R.style.LodingDialog);
        mShowDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mShowDeleteDialog.setContentView(R.layout.main_delete_doc_dialog);
        mShowDeleteDialog.show();
        mShowDeleteDialog.setCancelable(true);

        LinearLayout mMultiPageRename_outside = (LinearLayout) mShowDeleteDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mMultiPageRename_save = (LinearLayout) mShowDeleteDialog
                .findViewById(R.id.textview_save);
        LinearLayout mMultiPageRename_no = (LinearLayout) mShowDeleteDialog
                .findViewById(R.id.textview_no);

        mMultiPageRename_outside.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowDeleteDialog.dismiss();
            }
        });

        mMultiPageRename_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming marks the deletion, starts the background delete and asks the drawer
                // to refresh categories straight away, before the delete task has finished.
                mIsdDelete = true;
                new DeleteNoteAndPageAsyncTask().execute();

                Message message = new Message();
                message.what = R.id.update_drawer_category;
                NavigationDrawerFragment.mNavigationDrawerFragmentHandler.sendMessage(message);

                mShowDeleteDialog.dismiss();

            }
        });

        mMultiPageRename_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowDeleteDialog.dismiss();
            }
        });


    }

    /**
     * Kept so a second delete dialog can dismiss the first.
     */
    private Dialog mShowDeleteDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch runs on return from the settings screen opened in onPermissionsDenied.
        super.onActivityResult(requestCode, resultCode, data);
        // returned from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(getActivity(), "android.permission.CAMERA")) {
                takePhoto();
            }
        }

        // A successful Payment return hides the buy icon and clears the lite flag, but only for
        // version 0 and only while the stored office flag is still false.
        if (resultCode == Activity.RESULT_OK) {
            if ((requestCode == REQUEST_CODE_LICENSE)) {
                // 購買第二版之後就不再顯示出購物車
                boolean isOffice = mInfo.getOfficeVersion();

                if (!isOffice && mGlobal.mWhichVersion == 0) {
                    Global.mLiteVersion = false;
                    mBuy.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Builds the tip manager once; later posts find it non-null and do nothing. It shows one
     * window targeting imageView_doc_background and receives this fragment's handler.
     */
    final Runnable tipsRunnable = new Runnable() {

        @Override
        public void run() {

            if (mTipsManager == null) {
                mTipsManager = new TipsManager(mMainFragmentHandler);

                String titles[] = new String[1];
                titles[0] = MainFragment.this.getString(R.string.Tip_main_tips_title);

                String descriptions[] = new String[1];
                descriptions[0] = MainFragment.this.getString(R.string.Tip_main_tips_content_two);

                int targetIds[] = new int[1];
                targetIds[0] = R.id.imageView_doc_background;

                // Walks the parallel title, description and target arrays, which hold one entry
                // each.
                for (int i = 0; i < 1; i++) {
                    mTipsWindow = new TipsWindow(MainFragment.this.getActivity());
                    mTipsWindow.setTitle(titles[i]);
                    mTipsWindow.setDescription(descriptions[i]);
                    mTipsWindow.setMainTarget(new ViewTarget(targetIds[i], MainFragment.this.getActivity()));
                    mTipsWindow.setMainTargetVisible(true);
                    mTipsWindow.setButtonDismiss(true);

                    mTipsManager.add(mTipsWindow);
                }

                // Starts showing the queued tip windows.
                mTipsManager.play();
            }
        }
    };

    /**
     * Shows the loading dialog, runs a one-time data migration and loads the selected category in
     * the background, then swaps the result into mNote and posts add_new_page.
     */
    class GetAllNoteAsyncTask extends AsyncTask<Void, Integer, String> {

        // Loaded off the main thread; onPostExecute puts it in place of the grid's mNote.
        private final ArrayList<Note> mLoadedNote = new ArrayList<Note>();

        @Override
        protected void onPreExecute() {
            Log.d(Global.TAG, "MainFragment GetAllNoteAsyncTask onPreExecute()");
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(Global.TAG, "MainFragment GetAllNoteAsyncTask doInBackground()");
            Log.d("20151207devlog", "更新舊的辨識和翻譯代碼 mInfo.getIsUpdateRecognizeAndTranslationIDOne(): " + mInfo.getIsUpdateRecognizeAndTranslationIDOne());

            // 判斷現在這個版本 有沒有 更新過舊的辨識和翻譯代碼
            if (!mInfo.getIsUpdateRecognizeAndTranslationIDOne()) {
                Log.d("20151207devlog", "Global.mVersionCode: " + Global.mVersionCode);
                mGlobal.mDBManger.updateDataVersion(1);

                UpdateManager mUpdateManager = new UpdateManager(getActivity());
                ArrayList<Page> TempAllPage = new ArrayList<>();
                mGlobal.mDBManger.getAllPage(TempAllPage);

                Log.d("20151207devlog", "TempAllPage.size(): " + TempAllPage.size());
                for (int i = 0; i < TempAllPage.size(); i++) {
                    if (TempAllPage.get(i).mHasRecognize == 1) {
                        String mOCRDataPath = Global.mDirectory + "/" + TempAllPage.get(i).mPageId + ".dat";
                        File f = new File(mOCRDataPath);
                        if (f.exists()) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;

                            try {
                                String mFrom = Global.mDirectory + "/" + TempAllPage.get(i).mPageId + ".dat";
                                fis = new FileInputStream(mFrom);
                                String mTo = Global.mDirectory + "/" + mGlobal.mDBManger.getTheNoteName(TempAllPage.get(i).mNoteId) + "" + TempAllPage.get(i).mPageId + ".dat";
                                // Opened in append mode, so an existing target file is added to
                                // rather than overwritten.
                                fos = new FileOutputStream(mTo, true);

                            } catch (FileNotFoundException e) {
                                Log.d("20151207devlog", "FileNotFoundException: " + e);
                                e.printStackTrace();
                            }

                            // The copy is attempted only when both streams opened.
                            boolean success = fis != null && fos != null && PPUtility.copyFile(fis, fos);
                            Log.d("20151207devlog", "success: " + success);
                            // The source file is deleted only after a successful copy.
                            if (success) {
                                f.delete();
                            }
                        }


                        // The database remap runs for every recognized page, whether or not its
                        // data file existed.
                        RecognizeContent TempRecognizeContent = mGlobal.mDBManger.getThePageRecognize(TempAllPage.get(i).mPageId);
                        Log.d("20151207devlog", "TempRecognizeContent.mRecognizeLanguage: " + TempRecognizeContent.mRecognizeLanguage);
                        int OCRMode = mUpdateManager.getChangeRecognizeJNISDKID(TempRecognizeContent.mRecognizeLanguage);
                        Log.d("20151207devlog", "OCRMode: " + OCRMode);
                        Log.d("20151207devlog", "TempRecognizeContent.mTranslationLanguage: " + TempRecognizeContent.mTranslationLanguage);
                        String TranslationID = mUpdateManager.getChangeTranslationID(TempRecognizeContent.mTranslationLanguage);
                        Log.d("20151207devlog", "TranslationID: " + TranslationID);

                        TempRecognizeContent.mRecognizeLanguage = OCRMode;
                        TempRecognizeContent.mTranslationLanguage = TranslationID;
                        mGlobal.mDBManger.updateRecognize(TempRecognizeContent);
                    }
                }
                // Set only after the loop, so a run cut short repeats the whole migration on the
                // next load.
                mInfo.setIsUpdateRecognizeAndTranslationIDOne(true);
            }
            // Loads the notes of the selected category, then copies them into mForSearchNote so a
            // search can filter without reloading.
            mGlobal.mDBManger.getAllNote(mLoadedNote, Global.mSelectedCategory);
            mForSearchNote.clear();

            for (int i = 0; i < mLoadedNote.size(); i++) {
                mForSearchNote.add(mLoadedNote.get(i));
            }
            Log.d(Global.TAG, "MainFragment GetAllNoteAsyncTask doInBackground() mLoadedNote.size(): " + mLoadedNote.size());
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground only returns "ok", so each finished load replaces mNote, closes the
            // spinner and posts add_new_page.
            if (result.equals("ok")) {
                mNote.clear();
                mNote.addAll(mLoadedNote);
                mLoadingDialog.dismiss();
                Log.d(Global.TAG, "MainFragment GetAllNoteAsyncTask onPostExecute()");
                Message message = new Message();
                message.what = R.id.add_new_page;
                mMainFragmentHandler.sendMessage(message);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Deletes every checked note behind a spinner; positions in mClickedNote are looked up in
     * mNote, so both must stay unchanged until the task finishes.
     */
    class DeleteNoteAndPageAsyncTask extends AsyncTask<Void, Integer, String> {

        private ProgressDialog mDeleteDialog;

        @Override
        protected void onPreExecute() {
            // A separate spinner with a message is used here, not mLoadingDialog.
            mDeleteDialog = new ProgressDialog(getActivity());
            mDeleteDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
            mDeleteDialog.setCancelable(false);
            mDeleteDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDeleteDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            for (int i = 0; i < mClickedNote.length; i++) {
                if (mClickedNote[i]) {
                    // The note's pages are deleted before the note record itself.
                    mGlobal.mDBManger.deleteNoteAndPages(mNote.get(i).mNoteId);
                    mGlobal.mDBManger.deleteNote(mNote.get(i).mNoteId);
                }
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // The grid's list is emptied here, on the main thread, and the update_note reload
                // fills it again.
                mNote.clear();
                mDeleteDialog.dismiss();
                Message message = new Message();
                message.what = R.id.update_note;
                // update_note reloads the category and resets the checks; mIsdDelete keeps the
                // next refresh from restoring the old selection.
                mMainFragmentHandler.sendMessage(message);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }
}
