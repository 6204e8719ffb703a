/*
 * Shows one note's pages in a grid, lets the user select pages to move, copy, print, export or
 * delete, and turns picked files or camera shots into new pages. The isWhichCall extra picks the
 * start: 0 only loads the pages, 1 copies the files listed in Global.mLoadPicture into pages, and
 * 2 runs each camera shot through ImageEditTask before saving it. Background AsyncTasks do the
 * file and database work and report by posting R.id codes to the static mMultiplePagesViewHandler.
 * That handler steps the per-shot processing chain and rebuilds the grid on R.id.get_all_pages.
 * Selection is kept by grid position in mClickedPages and is copied into Global.mHasClickItem and
 * mPageId before an action starts. Global.mIsNotePageEdit switches the action bar, the bottom bar
 * and item taps between normal and edit mode.
 */
package com.zenvetia.snap2pdf.dragView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.camera.Camera;
import com.zenvetia.export.ExportFile;
import com.zenvetia.iap.Payment;
import com.zenvetia.imageprocessingsdk.ImageEditTask;
import com.zenvetia.imageprocessingsdk.PhotoInfo;
import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.Dialog_fragment;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.LoadPictureRelay;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.PagesView;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.DragGridAdapter;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.license.License_register;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.printer.Printer;
import com.zenvetia.snap2pdf.utility.PPJpeg;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static com.zenvetia.snap2pdf.Global.TAG;

/**
 * Framework Activity that also receives EasyPermissions callbacks for the camera permission it
 * requests with code 66.
 */
public class MultiplePagesView extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Last step of a camera import, started once every shot in mPageIds has passed through the
     * processing chain: renders each shot into its PDF-format images, adds a Page row for it, then
     * tells the handler to reload the grid and the progress dialog to close.
     */
    class ProcessCameraMultiplePagesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            // doInBackground only returns "ok", so in practice this branch always runs; a
            // different result would leave both the grid and the progress dialog as they are.
            if (result.equals("ok")) {
                //Close Dialog
                Message msg = new Message();
                // The camera_multiple_add_pdf_pages branch resets
                // Global.mLoadingPictureProcessCount to 0 before reloading the pages, so the next
                // camera import starts its chain at the first shot again.
                msg.what = R.id.camera_multiple_add_pdf_pages;
                mMultiplePagesViewHandler.sendMessage(msg);

                Message finish_msg = new Message();
                finish_msg.what = R.id.dialog_finish;
                // Closes the Dialog_fragment progress dialog that GetCameraAllPagesAsyncTask
                // opened with the shot count.
                Dialog_fragment.mDialogFragmentHandler.sendMessage(finish_msg);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            int cat_id = 0;
            // Adding to an existing note gives each page an index starting at mPageInsertIndex and
            // uses that note's own paper format; otherwise the note is filled as new, in A4
            // portrait, with indexes 0, 1, 2 in mPageIds order.
            if (isViewPageAddPage) {
                Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask 新增page 有載入圖片 ");

                Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask Global.mSelectedCategory: " + Global.mSelectedCategory);

                // The all-categories entry is never stored as a page's category: when it is the
                // current selection, the unclassified category's id is looked up instead.
                String catName = Global.mSelectedCategory;
                if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
                    catName = getString(R.string.Com_unclassified);
                }

                Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask noteName: " + catName);

                cat_id = Global.mDBManger.getCategoryId(catName);

                // Get Note document type and format.
                Cursor note_cursor = Global.mDBManger.getTheNote(mNoteID.get(0));
                // moveToNext places the cursor on the note's row; column 9 is read as the document
                // type and column 10 as the format string.
                note_cursor.moveToNext();
                int get_type = note_cursor.getInt(9);
                String get_format = note_cursor.getString(10);
                note_cursor.close();
                // The format array returned here replaces mPdfFormat and is passed unchanged to
                // drawImage for every shot in this batch.
                mPdfFormat = Global.getDocumentFormat(get_format, get_type);

                for (int i = 0; i < mPageIds.size(); i++) {

                    Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask 將照片放到對應的Pdf裡: " + i);

                    // Each shot's working <id>_tmp.jpg is handed to drawImage together with the
                    // <id>_pdf.jpg and <id>_compress.jpg paths, all inside Global.mDirectory, plus
                    // the note's format.
                    PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_pdf.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_compress.jpg", mPdfFormat);
                    Page mCameraPage = new Page(mNoteID.get(0), mPageIds.get(i), mPageInsertIndex, PPUtility.currentTimeToUnixTimestamp(), PPUtility.currentTimeToUnixTimestamp(), String.valueOf(cat_id), 0, 0);
                    Global.mDBManger.addPage(mCameraPage);
                    // mPageInsertIndex is a field, so it keeps counting across shots: three shots
                    // added to a note whose grid had 5 pages (insertPageIndex 5) get indexes 5, 6
                    // and 7.
                    mPageInsertIndex++;

                    Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask 將照片放到對應的Pdf裡: " + i + " 完成");
                }
                // The note is stamped with the current time once for the whole batch, after all
                // shots have been added.
                Global.mDBManger.updateFixTime(mNoteID.get(0), PPUtility.currentTimeToUnixTimestamp());

                // Global.mHasAdjustNoteOrPage is only raised in this class; it is not read
                // anywhere in this activity.
                Global.mHasAdjustNoteOrPage = true;
                // Emptying mPageIds means the list no longer names any shot once they have all
                // been stored as pages.
                mPageIds.clear();
            } else {
                Log.d(TAG, "MultiplePagesView 新增筆記本 ProcessCameraMultiplePagesAsyncTask Global.mSelectedCategory: " + Global.mSelectedCategory);
                String catName = Global.mSelectedCategory;
                if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
                    catName = getString(R.string.Com_unclassified);
                }

                Log.d(TAG, "MultiplePagesView ProcessCameraMultiplePagesAsyncTask noteName: " + catName);
                cat_id = Global.mDBManger.getCategoryId(catName);

                // Get new Note document type and format.
                mPdfFormat = Global.getDocumentFormat("A4", Global.VERTICAL);

                for (int i = 0; i < mPageIds.size(); i++) {
                    PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_pdf.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_compress.jpg", mPdfFormat);
                    // For a new note the loop counter is the page index, so pages follow the order
                    // of mPageIds: 0, 1, 2 and so on.
                    Page mCameraPage = new Page(mNoteID.get(0), mPageIds.get(i), i, PPUtility.currentTimeToUnixTimestamp(), PPUtility.currentTimeToUnixTimestamp(), String.valueOf(cat_id), 0, 0);
                    Global.mDBManger.addPage(mCameraPage);
                }

                Global.mHasAdjustNoteOrPage = true;
                mPageIds.clear();
            }
            return "ok";
        }
    }

    /**
     * First step of a camera import: shows one progress dialog sized to the number of shots,
     * copies every <id>.jpg to a working <id>_tmp.jpg, then posts get_camera_all_pages so the
     * handler starts processing the shot at Global.mLoadingPictureProcessCount.
     */
    class GetCameraAllPagesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "MultiplePagesView GetCameraAllPagesAsyncTask 複製照片完畢 onPostExecute()");
            if (result.equals("ok")) {
                Message msg = new Message();
                msg.what = R.id.get_camera_all_pages;
                mMultiplePagesViewHandler.sendMessage(msg);

            }
        }

        @Override
        protected void onPreExecute() {
            // Any earlier dialog under the MuDialog tag is removed in the same transaction, so
            // only one progress dialog is on screen; adding the transaction to the back stack lets
            // Back pop it.
            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("MuDialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // Create and show the dialog.
            Dialog_fragment newFragment = Dialog_fragment.newInstance(mPageIds.size());
            // The dialog is created with the number of shots in mPageIds, which must already hold
            // the ids from the ArrayPageId extra at this point.
            newFragment.show(ft, "MuDialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "MultiplePagesView GetCameraAllPagesAsyncTask 開始複製照片");
            for (int i = 0; i < mPageIds.size(); i++) {
                try {
                    // The original captures stay untouched; later processing steps are pointed
                    // only at the _tmp copy made here.
                    mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg");
                    mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", true);
                } catch (FileNotFoundException e) {
                    // The page's own processing step then fails on the missing _tmp.jpg and
                    // reports it, so the chain posted below stays the only one.
                    e.printStackTrace();
                    continue;
                }
                // The copy runs only when both streams opened; a missing source skips to the next
                // shot through the continue above.
                PPUtility.copyFile(mSourceFile, mDestinationFile);
            }
            // The result is "ok" even if some shots could not be copied, so the processing chain
            // starts in every case.
            return "ok";
        }
    }

    /**
     * Imports the picked files from Global.mLoadPicture: for each index it copies the file to
     * <id>.jpg, shrinks or re-encodes large images, makes the _tmp copy, and saves the page
     * straight away with no ImageEditTask step. mPageIds must already hold one id per picture,
     * which onCreate adds before executing this task.
     */
    class CopyFilesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask 複製照片結束 onPostExecute()");
                Message msg = new Message();
                // load_add_pdf_pages makes the handler run GetAllPagesAsyncTask, which fills the
                // grid with all of the note's pages, the new ones included.
                msg.what = R.id.load_add_pdf_pages;
                mMultiplePagesViewHandler.sendMessage(msg);

                //Close Dialog
                Message finish_msg = new Message();
                finish_msg.what = R.id.dialog_finish;
                if (Dialog_fragment.mDialogFragmentHandler != null)
                    Dialog_fragment.mDialogFragmentHandler.sendMessage(finish_msg);
                // Cleared only after the whole copy has finished, because onPreExecute and
                // doInBackground both read its length and paths.
                Global.mLoadPicture = null;
            }
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask 開始複製照片");
            // Same single-progress-dialog pattern as the camera task, this time sized to the
            // number of picked files.
            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("MuDialog");
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            // Create and show the dialog.
            Dialog_fragment newFragment = Dialog_fragment.newInstance(Global.mLoadPicture.length);
            newFragment.show(ft, "MuDialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Index i is used for both Global.mLoadPicture and mPageIds, so the two must have the
            // same length, which onCreate ensures by adding one id per picture.
            for (int i = 0; i < Global.mLoadPicture.length; i++) {
                try {
                    mSourceFile = new FileInputStream(Global.mLoadPicture[i]);
                    mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg", true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                PPUtility.copyFile(mSourceFile, mDestinationFile);

                // 檢查圖片Size
                BitmapFactory.Options f_opts = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
                // outWidth and outHeight, so the size check stays cheap even for huge photos.
                f_opts.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg", f_opts);

                // The pixel count chooses the branch below, e.g. a 4000 x 3000 image gives
                // 12,000,000.
                long f_size = (long) (f_opts.outWidth * f_opts.outHeight);

                // Above 13,000,000 pixels the image is decoded with inSampleSize 2, which halves
                // each side, and written back as JPEG quality 100: 4000 x 3500 = 14,000,000
                // becomes 2000 x 1750, a quarter of the pixels.
                if (f_size > 13000000) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    f_opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 2;
                    Bitmap bitmap_temp = BitmapFactory.decodeFile(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg", opts);
                    // Write back to the file
                    try {
                        File fWrite = new File(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg");
                        // This stream is opened without the append flag, so the re-encoded image
                        // replaces the copied file rather than being added after it.
                        OutputStream outStream = new FileOutputStream(fWrite);
                        bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.close();
                        // The decoded pixels are released as soon as the JPEG has been written
                        // back.
                        bitmap_temp.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (f_size > 4000000) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    f_opts.inJustDecodeBounds = false;
                    opts.inSampleSize = 1;
                    Bitmap bitmap_temp = BitmapFactory.decodeFile(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg", opts);
                    // Write back to the file
                    try {
                        File fWrite = new File(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg");
                        OutputStream outStream = new FileOutputStream(fWrite);
                        bitmap_temp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.close();
                        bitmap_temp.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 複製給暫存用
                try {
                    // The working copy is taken after any resize, so page rendering below starts
                    // from the possibly reduced image.
                    mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageIds.get(i) + ".jpg");
                    mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                PPUtility.copyFile(mSourceFile, mDestinationFile);

                // Lite build only: the native library is called with the page directory, the
                // account name and the first page id; its outputs are only logged and change
                // nothing else in this task.
                if (Global.mLiteVersion) { //for cameraLite.
                    String mInputPath = Global.mDirectory + "/";
                    String mMail = mInfo.getGmailAccountName();
                    if (mMail == null || mMail.equals(""))
                        mMail = "user@mail.example";
                    // The first picture's id is used on every pass of the loop, not the id of the
                    // current picture.
                    String mInput = mPageIds.get(0);
                    // Buffer lengths come from that id's length: two extra chars for EncodeID's
                    // output and one extra for GetResult, whose first char is logged apart from
                    // the rest.
                    char[] mOut = new char[mInput.length() + 2];
                    JNISDK_LITE.EncodeID(mInput.toCharArray(), mInput.length(), mOut);
                    char[] GetResult = new char[mInput.length() + 1];

                    int rtn2 = JNISDK_LITE.Protection(mInputPath.getBytes(),
                            mMail.getBytes(), 7, mInput.toCharArray(), mInput.length(), mOut, mOut.length, GetResult, 2);
                    Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask rtn2=" + rtn2);
                    Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask getResult[0]=" + GetResult[0]);
                    String result = String.valueOf(GetResult, 1, GetResult.length - 1);
                    Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask result=" + result);
                }
                int cat_id = 0;
                // Pages are written one picture at a time inside this loop, whereas the camera
                // path stores all shots together after processing.
                if (isViewPageAddPage) {
                    Global.mHasAdjustNoteOrPage = true;
                    Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask 要新增page Global.mSelectedCategory: " + Global.mSelectedCategory);

                    String catName = Global.mSelectedCategory;
                    if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
                        catName = getString(R.string.Com_unclassified);
                    }

                    Log.d(TAG, "MultiplePagesView CopyFilesAsyncTask 要新增page noteName: " + catName);
                    cat_id = Global.mDBManger.getCategoryId(catName);

                    // Get Note document type and format.
                    Cursor note_cursor = Global.mDBManger.getTheNote(mNoteID.get(0));
                    // The note row is read again on every pass; only column 9 (type) and column 10
                    // (format) are used from it.
                    note_cursor.moveToNext();
                    int get_type = note_cursor.getInt(9);
                    String get_format = note_cursor.getString(10);
                    note_cursor.close();
                    mPdfFormat = Global.getDocumentFormat(get_format, get_type);

                    // One update_progress per picture advances the progress dialog; the message is
                    // skipped while no Dialog_fragment handler exists.
                    Message get_image_msg = new Message();
                    get_image_msg.what = R.id.update_progress;
                    if (Dialog_fragment.mDialogFragmentHandler != null)
                        Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                    PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_pdf.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_compress.jpg", mPdfFormat);
                    Page mCameraPage = new Page(mNoteID.get(0), mPageIds.get(i), mPageInsertIndex, PPUtility.currentTimeToUnixTimestamp(), PPUtility.currentTimeToUnixTimestamp(), String.valueOf(cat_id), 0, 0);
                    Global.mDBManger.addPage(mCameraPage);
                    // The field keeps counting across pictures: inserting three files at index 5
                    // gives pages 5, 6 and 7.
                    mPageInsertIndex++;
                    // In this path the note's time stamp is written once per picture, not once per
                    // batch.
                    Global.mDBManger.updateFixTime(mNoteID.get(0), PPUtility.currentTimeToUnixTimestamp());
                } else {
                    Global.mHasAdjustNoteOrPage = true;
                    // Get new Note document type and format.
                    mPdfFormat = Global.getDocumentFormat("A4", Global.VERTICAL);

                    Log.d(TAG, "MultiplePagesView 新增筆記本 Global.mSelectedCategory: " + Global.mSelectedCategory);
                    String catName = Global.mSelectedCategory;
                    if (Global.mSelectedCategory.equals(getString(R.string.Com_all))) {
                        catName = getString(R.string.Com_unclassified);
                    }

                    Log.d(TAG, "MultiplePagesView 新增筆記本 noteName: " + catName);
                    cat_id = Global.mDBManger.getCategoryId(catName);

                    Message get_image_msg = new Message();
                    get_image_msg.what = R.id.update_progress;
                    if (Dialog_fragment.mDialogFragmentHandler != null)
                        Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                    PPJpeg.drawImage(Global.mDirectory + "/" + mPageIds.get(i) + "_tmp.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_pdf.jpg", Global.mDirectory + "/" + mPageIds.get(i) + "_compress.jpg", mPdfFormat);
                    // The index is the picture's position in Global.mLoadPicture, so pages keep
                    // the order in which the files were picked.
                    Page mCameraPage = new Page(mNoteID.get(0), mPageIds.get(i), i, PPUtility.currentTimeToUnixTimestamp(), PPUtility.currentTimeToUnixTimestamp(), String.valueOf(cat_id), 0, 0);
                    Global.mDBManger.addPage(mCameraPage);
                }
            }
            return "ok";
        }
    }

    /**
     * Action codes put into the "action" extra for MultiplePagesMoveAndCopy: 0 moves the selected
     * pages, 1 copies them.
     */
    private final int MOVE_PAGE = 0;
    private final int COPY_PAGE = 1;

    /**
     * Built once, on the first get_all_pages message, and reused afterwards; it is null until that
     * first load has finished.
     */
    private DragGridAdapter mDragGridAdapter;
    private GridView mGridview;
    private TextView mCategory, mCloudTV,
            mEmailTV, mPhoneTV, mEditCategory, mSerialNumberTV, mGooglePlayTV;
    private String mCategoryNameForShow;
    private ImageView mPreviousBtn, mEnterEditModeBtn, mEditDeleteBtn, mEditMoveBtn, mEditExportShare, mEmailIV, mPhoneIV, mCloudIV, mCameraBtn, mLoadPicBtn,
            mEditCopy, mEditPrint, mSelectAllBtn, mEditPreviousBtn;
    private ActionBar mActionBar;
    private Dialog mShowLimitDialog, mShowCopyDialog, mShowMoveDialog, mShowExportDialog, mShowDeleteDialog, mShowBuyDialog, mShowBuyVersionDialog;
    /**
     * Cursor field reused by both page-loading tasks; each task closes it when done.
     */
    private Cursor mGetPageCursor;
    /**
     * One-element list: index 0 is this note's id from the noteID extra. It is passed whole to
     * Printer and to ExportFile.
     */
    private ArrayList<String> mNoteID;
    /**
     * One-element list with the note's name (column 3), passed to ExportFile and used to build the
     * .dat file names removed on delete.
     */
    private ArrayList<String> mNoteName;
    /**
     * mPages is the grid's page list in index order; mPageTemp holds the reloaded list while a
     * delete runs.
     */
    private ArrayList<Page> mPages, mPageTemp;
    private LinearLayout mLinearLayout, mLinearLayoutEdit, mPageBottomLinearLayout;
    /**
     * Selection flag per grid position, rebuilt with the same length as mPages whenever edit mode
     * is entered or the pages are reloaded in edit mode.
     */
    private ArrayList<Boolean> mClickedPages;
    /**
     * Start mode from the isWhichCall extra: 0 shows the pages, 1 imports the Global.mLoadPicture
     * files, 2 processes camera shots.
     */
    private int mWhichCall = 0;
    /**
     * Ids of the selected existing pages, gathered just before move, copy, print, export or delete
     * and handed to those screens; this is a different list from mPageIds, which holds the ids of
     * pages being imported.
     */
    private ArrayList<String> mPageId;
    /**
     * Number of selectable pages; when the selection count equals it, everything counts as
     * selected and the select-all icon switches.
     */
    private int mRecordChooseCountForCheckAllBtn;
    /**
     * Tracks whether the select-all button last selected everything, so its next tap clears all
     * instead.
     */
    private boolean mIsCheckAll;
    /**
     * Index given to the next imported page when adding to an existing note; read from the
     * insertPageIndex extra and advanced once per saved page.
     */
    public int mPageInsertIndex = 0;
    private int mPdfFormat[] = new int[2];
    /**
     * True when an import adds pages to an existing note rather than filling a new one; read only
     * in start modes 1 and 2.
     */
    public boolean isViewPageAddPage = false;
    private ArrayList<String> mPageIds;                // For loading local picture/camera to view page
    /**
     * Grid column count, 3 or 5, set in onCreate and again on every configuration change.
     */
    public static int mGridViewCountNumber;
    /**
     * Streams shared by every copy step, both in the background tasks and in the handler on the
     * main thread.
     */
    private FileInputStream mSourceFile;
    private FileOutputStream mDestinationFile;
    /**
     * Processing type for the shot at Global.mLoadingPictureProcessCount; it is read when the next
     * ImageEditTask is created.
     */
    private ImageEditTask.IPType mIPTyp;
    /**
     * Non-cancelable spinner shown while pages load or a delete runs, and dismissed in the
     * get_all_pages branch.
     */
    private ProgressDialog mLoadingDialog = null;
    /**
     * Preference access, used for the account name in the lite import and for the office-version
     * check after payment.
     */
    private PreferenceInfoManager mInfo;
    /**
     * The note's format string (column 10), handed to ExportFile as a one-element list.
     */
    private String mNoteFormat;
    /**
     * Static so the AsyncTasks and ImageEditTask can post to it; every new instance's onCreate
     * replaces it.
     */
    public static Handler mMultiplePagesViewHandler;

    /**
     * Request code for the Payment activity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_LICENSE = 9015;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multiple_pageview_gridview);

        // Created before the switch below: start mode 1 fills this list before its task runs, and
        // start mode 2 replaces it with the intent's list.
        mPageIds = new ArrayList<>();
        mGridview = (GridView) findViewById(R.id.gridview);
        mPageBottomLinearLayout = (LinearLayout) findViewById(R.id.LinearLayout_edit_buttom);

        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        int width = dMetrics.widthPixels;
        int height = dMetrics.heightPixels;

        // Portrait always gets 3 columns; each cell is a third of the display width minus the
        // gridview_imageview_width dimension, e.g. 1080 / 3 - 24 = 336 px for a 24 px dimension.
        if (height > width) {// Portrait
            Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 3 - getResources().getDimension(R.dimen.gridview_imageview_width));
            mGridViewCountNumber = 3;
        } else { // Landscape
            // Landscape gets 5 columns when Global.mRealWindowWidth is above 720, otherwise 3,
            // with the cell width computed the same way.
            if (Global.mRealWindowWidth > 720) {
                Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 5 - getResources().getDimension(R.dimen.gridview_imageview_width));
                mGridViewCountNumber = 5;
            } else {
                Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 3 - getResources().getDimension(R.dimen.gridview_imageview_width));
                mGridViewCountNumber = 3;
            }
        }

        // Edit mode is a global flag, so a grid opened while it is still set starts with the
        // bottom action bar visible.
        if (Global.mIsNotePageEdit) {
            mPageBottomLinearLayout.setVisibility(View.VISIBLE);
        }

        mEditDeleteBtn = (ImageView) findViewById(R.id.TextView_delete);
        mEditMoveBtn = (ImageView) findViewById(R.id.TextView_move);
        mEditCopy = (ImageView) findViewById(R.id.TextView_copy);
        mEditPrint = (ImageView) findViewById(R.id.TextView_print);
        mEditExportShare = (ImageView) findViewById(R.id.TextView_share);

        mPageId = new ArrayList<>();
        mInfo = PreferenceInfoManager.getInstance(this);

        // The spinner must exist before the switch below, because
        // GetAllPagesAsyncTask.onPreExecute runs synchronously inside execute() and shows it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(MultiplePagesView.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        Log.d(TAG, "MultiplePagesView getWidth(): " + getWindowManager().getDefaultDisplay().getWidth());
        Log.d(TAG, "MultiplePagesView dimen(): " + getResources().getDimension(R.dimen.gridview_imageview_width));
        Log.d(TAG, "MultiplePagesView Global.mGridViewWidth(): " + Global.mGridViewWidth);

        mNoteID = new ArrayList<>();
        mNoteName = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();

        // The noteID extra is required; the extras bundle and the note row are used without
        // checks.
        mNoteID.add(bundle.getString("noteID"));

        // mDBManger is static, since other code reaches it as Global.mDBManger, so going through
        // MainFragment.mGlobal gives the same manager.
        Global mGlobal = MainFragment.mGlobal;
        Cursor note_cursor = mGlobal.mDBManger.getTheNote(mNoteID.get(0));

        note_cursor.moveToNext();
        // Column 3 is the note name shown in the action bar and used for .dat files; column 10 is
        // the format later handed to ExportFile.
        mNoteName.add(note_cursor.getString(3));
        mNoteFormat = note_cursor.getString(10);
        note_cursor.close();

        mWhichCall = bundle.getInt("isWhichCall");

        // Each start mode launches exactly one task; every one of them ends by posting a message
        // that leads to GetAllPagesAsyncTask.
        switch (mWhichCall) {
            case 0:
                new GetAllPagesAsyncTask().execute();
                break;
            case 1:
                // The insert index is read only when adding to an existing note; a new note
                // numbers its pages from 0.
                isViewPageAddPage = bundle.getBoolean("isViewPageAddPage");
                if (isViewPageAddPage) {
                    mPageInsertIndex = bundle.getInt("insertPageIndex");
                }

                // One new page id per picked file, in the same order as Global.mLoadPicture.
                for (int i = 0; i < Global.mLoadPicture.length; i++) {
                    mPageIds.add(PPUtility.getUUID());
                }

                new CopyFilesAsyncTask().execute();

                break;
            case 2:
                isViewPageAddPage = bundle.getBoolean("isViewPageAddPage");
                if (isViewPageAddPage) {
                    mPageInsertIndex = bundle.getInt("insertPageIndex");
                }
                // Camera mode: the ids come from the ArrayPageId extra and are indexed by the same
                // counter as Global.mMultiCameraImageProcessOrder, so both lists must describe the
                // shots in the same order.
                mPageIds = (ArrayList<String>) getIntent().getSerializableExtra("ArrayPageId");
                new GetCameraAllPagesAsyncTask().execute();
                break;
        }

        // Listeners and the action bar are set up after the task has started; no task result can
        // arrive before onCreate returns.
        setWidghtAction();
        setActionbar();

        // Assigned after the tasks above were started, yet in time: onPostExecute runs on the main
        // thread, which stays busy in onCreate until it returns. CopyFilesAsyncTask's background
        // loop posts only to the Dialog_fragment handler.
        mMultiplePagesViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.get_all_pages) {
                    // First load: builds the adapter from the page list, the note's type (column
                    // 9), its format (column 10) and its id, and shows the note name in the action
                    // bar.
                    if (mDragGridAdapter == null) {
                        Global mGlobal = MainFragment.mGlobal;
                        Cursor note_cursor = mGlobal.mDBManger.getTheNote(mNoteID.get(0));
                        note_cursor.moveToNext();
                        mCategoryNameForShow = note_cursor.getString(3);
                        if (mCategory != null)
                            mCategory.setText(mCategoryNameForShow);

                        mDragGridAdapter = new DragGridAdapter(MultiplePagesView.this, mGridview, mPages, note_cursor.getInt(9), note_cursor.getString(10), mNoteID.get(0));
                        mGridview.setAdapter(mDragGridAdapter);

                        note_cursor.close();

                        // Restores edit mode after returning to the grid: every position starts
                        // unselected, then positions flagged in Global.mHasClickItem are selected
                        // again; that array must not be longer than mPages, or set(i) throws.
                        if (Global.mIsNotePageEdit) {
                            if (mClickedPages == null) {
                                mClickedPages = new ArrayList<>();
                            } else {
                                mClickedPages.clear();
                            }

                            for (int i = 0; i < mPages.size(); i++) {
                                mClickedPages.add(false);
                            }

                            mRecordChooseCountForCheckAllBtn = mPages.size();

                            if (Global.mHasClickItem != null) {
                                for (int i = 0; i < Global.mHasClickItem.length; i++) {
                                    if (Global.mHasClickItem[i]) {
                                        mClickedPages.set(i, true);
                                    }
                                }
                            }

                            int checkChooseCount = 0;
                            for (int i = 0; i < mPages.size(); i++) {
                                if (mClickedPages.get(i)) {
                                    checkChooseCount++;
                                }
                            }

                            // Example: 4 pages with all 4 restored shows the all-selected icon and
                            // sets mIsCheckAll; an empty note gives 0 == 0 and also counts as all
                            // selected.
                            if (checkChooseCount == mRecordChooseCountForCheckAllBtn) {
                                mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector);
                                mIsCheckAll = true;
                            } else {
                                mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector_focus);
                                mIsCheckAll = false;
                            }

                            mDragGridAdapter.setCategoryCheckedNumber(mClickedPages);
                        }
                    } else {
                        // Later loads, e.g. after a delete: an empty note leaves edit mode;
                        // otherwise the selection is rebuilt, all unselected, for the new page
                        // count.
                        if (mPages.size() == 0) {
                            if (Global.mIsNotePageEdit) {
                                mPageBottomLinearLayout.setVisibility(View.GONE);
                                mDragGridAdapter.resetCategoryChecked();
                                Global.mIsNotePageEdit = false;

                                // Set Action bar(edit mode, note mode)
                                setActionbar();
                                Global.mIsNotePageMovePage = false;
                                mIsCheckAll = false;
                            }
                        } else {
                            if (Global.mIsNotePageEdit) {
                                if (mClickedPages == null) {
                                    mClickedPages = new ArrayList<>();
                                } else {
                                    mClickedPages.clear();
                                }

                                for (int i = 0; i < mPages.size(); i++) {
                                    mClickedPages.add(false);
                                }

                                mRecordChooseCountForCheckAllBtn = mPages.size();
                                mDragGridAdapter.setCategoryCheckedNumber(mClickedPages);
                            }
                        }
                        // Redraws with the refilled mPages after a delete.
                        mDragGridAdapter.notifyDataSetChanged();
                    }

                    // The lite limit flag shows the buy dialog once and is then cleared.
                    if (Global.mCameraLiteArriveLimit) {
                        dialogForBuyOfficeVersion();
                        Global.mCameraLiteArriveLimit = false;
                    }

                    // Closes the spinner shown by GetAllPagesAsyncTask or by the delete
                    // confirmation.
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                } else if (msg.what == R.id.image_processing_fail) {
                    Toast.makeText(MultiplePagesView.this, R.string.Com_IOException, Toast.LENGTH_LONG).show();

                    if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 1) {
                        new File(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp.jpg").delete();
                        try {
                            mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp_bright.jpg");
                            mDestinationFile = new FileOutputStream(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp.jpg", true);
                            PPUtility.copyFile(mSourceFile, mDestinationFile);
                            new File(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp_bright.jpg").delete();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Moves on to the next shot; once the counter equals mPageIds.size() every
                    // shot has been handled.
                    Global.mLoadingPictureProcessCount++;

                    // Type codes: 0 LIGHT_AND_CLIP, 1 LIGHT, 2 and 4 CLIP with
                    // ImageEditTask.mDocOrBookCut set to 0 or 1; code 3 sets nothing and the shot
                    // is left unprocessed.
                    if (Global.mLoadingPictureProcessCount != mPageIds.size()) {
                        switch (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount)) {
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

                    // All shots handled: they are saved as pages.
                    if (Global.mLoadingPictureProcessCount == mPageIds.size()) {
                        new ProcessCameraMultiplePagesAsyncTask().execute();
                    } else {

                        // Code 3 skips ImageEditTask: the progress step is still sent and
                        // image_processing_finish is posted to this handler, which then advances
                        // past the shot.
                        if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 3) {
                            Message get_image_msg = new Message();
                            get_image_msg.what = R.id.update_progress;
                            Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                            Message progress_msg = new Message();
                            progress_msg.what = R.id.image_processing_finish;
                            mMultiplePagesViewHandler.sendMessage(progress_msg);
                        } else {
                            Message get_image_msg = new Message();
                            get_image_msg.what = R.id.update_progress;
                            Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                            try {
                                PhotoInfo photoInfo = new PhotoInfo(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
                                // The task receives this handler; its image_processing_finish and
                                // image_processing_fail branches move the chain to the next shot.
                                // The screen is kept on while it runs, and GetAllPagesAsyncTask
                                // clears that flag when the pages are reloaded.
                                ImageEditTask mAutoTask = new ImageEditTask(MultiplePagesView.this, mIPTyp, photoInfo, null, mMultiplePagesViewHandler, 50);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mAutoTask.execute();
                            } catch (Exception e) {

                            }
                        }
                    }
                } else if (msg.what == R.id.edit_page_view) {
                    // Enters edit mode only when the note has pages, starting with nothing
                    // selected; the flag is set before setActionbar so the edit bar is inflated.
                    if (!Global.mIsNotePageEdit && mPages.size() > 0) {
                        if (mClickedPages == null) {
                            mClickedPages = new ArrayList<>();
                        } else {
                            mClickedPages.clear();
                        }

                        for (int i = 0; i < mPages.size(); i++) {
                            mClickedPages.add(false);
                        }

                        mRecordChooseCountForCheckAllBtn = mPages.size();

                        if (!Global.mIsNotePageEdit) {
                            Global.mIsNotePageEdit = true;
                        }
                        mDragGridAdapter.setCategoryCheckedNumber(mClickedPages);
                        mDragGridAdapter.notifyDataSetChanged();

                        // Set Action bar(edit mode, note mode)
                        setActionbar();
                        mPageBottomLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Set on every edit_page_view while in edit mode, including repeated taps.
                    if (Global.mIsNotePageEdit) {
                        Global.mIsNotePageMovePage = true;
                    }
                } else if (msg.what == R.id.retrieve_page_view) {
                    // Leaves edit mode: the flag is cleared first so setActionbar inflates the
                    // normal bar, then all selections and the gathered page ids are cleared.
                    if (Global.mIsNotePageEdit) {
                        mPageBottomLinearLayout.setVisibility(View.GONE);
                        mDragGridAdapter.resetCategoryChecked();
                        mDragGridAdapter.notifyDataSetChanged();
                        Global.mIsNotePageEdit = false;

                        // Set Action bar(edit mode, note mode)
                        setActionbar();
                        Global.mIsNotePageMovePage = false;
                        mIsCheckAll = false;

                        if (mClickedPages != null) {
                            for (int i = 0; i < mClickedPages.size(); i++) {
                                mClickedPages.set(i, false);
                            }
                        }

                        mRecordChooseCountForCheckAllBtn = mClickedPages.size();

                        if (mPageId != null)
                            mPageId.clear();
                    }

                } else if (msg.what == R.id.copy_load_pages) {
                    // Nothing to do.
                } else if (msg.what == R.id.load_add_pdf_pages) {
                    // After a file import, loads the note's pages into the grid.
                    new GetAllPagesAsyncTask().execute();
                }

                // Starts the camera chain at Global.mLoadingPictureProcessCount, which
                // camera_multiple_add_pdf_pages resets to 0 after each finished chain.
                if (msg.what == R.id.get_camera_all_pages) {

                    switch (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount)) {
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


                    // The first shot has code 3: the counter steps past it here, and if it was the
                    // only shot the pages are saved at once.
                    if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 3) {
                        Global.mLoadingPictureProcessCount++;

                        if (Global.mLoadingPictureProcessCount == Global.mMultiCameraImageProcessOrder.size()) {

                            Message get_image_msg = new Message();
                            get_image_msg.what = R.id.update_progress;
                            Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                            new ProcessCameraMultiplePagesAsyncTask().execute();
                        } else {
                            switch (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount)) {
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

                            // The next shot is also code 3: the counter is stepped back so the
                            // finish branch's own increment lands on it. Example for codes [3, 3,
                            // 0]: 0 → 1, back to 0, finish makes 1 and posts finish again, that
                            // makes 2, and code 0 starts LIGHT_AND_CLIP on the third shot.
                            if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 3) {
                                Global.mLoadingPictureProcessCount--;
                                Message get_image_msg = new Message();
                                get_image_msg.what = R.id.update_progress;
                                Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                                Message progress_msg = new Message();
                                progress_msg.what = R.id.image_processing_finish;
                                mMultiplePagesViewHandler.sendMessage(progress_msg);
                            } else {


                                PhotoInfo photoInfo = new PhotoInfo(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
                                ImageEditTask mAutoTask = new ImageEditTask(MultiplePagesView.this, mIPTyp, photoInfo, null, mMultiplePagesViewHandler, 50);
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                mAutoTask.execute();
                            }
                        }
                    } else {
                        // The first shot needs processing; mIPTyp was set by the switch above.
                        PhotoInfo photoInfo = new PhotoInfo(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
                        ImageEditTask mAutoTask = new ImageEditTask(MultiplePagesView.this, mIPTyp, photoInfo, null, mMultiplePagesViewHandler, 50);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mAutoTask.execute();
                    }

                } else if (msg.what == R.id.image_processing_finish) {
                    Log.d(TAG, "MultiplePagesView 自動亮化和扭正影像處理成功");
                    // For LIGHT (code 1) the shot's image is taken from <id>_tmp_bright.jpg: it
                    // replaces <id>_tmp.jpg and is then removed, so the saving step reads _tmp.jpg
                    // whatever the code.
                    if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 1) {
                        new File(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp.jpg").delete();
                        try {
                            mSourceFile = new FileInputStream(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp_bright.jpg");
                            // The old _tmp.jpg was deleted just before, so this append-mode stream
                            // starts a new file.
                            mDestinationFile = new
                                    FileOutputStream(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp.jpg", true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        PPUtility.copyFile(mSourceFile, mDestinationFile);
                        new File(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp_bright.jpg").delete();
                    }

                    Global.mLoadingPictureProcessCount++;

                    if (Global.mLoadingPictureProcessCount != mPageIds.size()) {
                        switch (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount)) {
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


                    // All shots handled: they are saved as pages; otherwise the next shot is
                    // either skipped (code 3) or processed.
                    if (Global.mLoadingPictureProcessCount == mPageIds.size()) {
                        new ProcessCameraMultiplePagesAsyncTask().execute();
                    } else {
                        if (Global.mMultiCameraImageProcessOrder.get(Global.mLoadingPictureProcessCount) == 3) {
                            Message get_image_msg = new Message();
                            get_image_msg.what = R.id.update_progress;
                            Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                            Message progress_msg = new Message();
                            progress_msg.what = R.id.image_processing_finish;
                            mMultiplePagesViewHandler.sendMessage(progress_msg);
                        } else {


                            Message get_image_msg = new Message();
                            get_image_msg.what = R.id.update_progress;
                            Dialog_fragment.mDialogFragmentHandler.sendMessage(get_image_msg);

                            PhotoInfo photoInfo = new PhotoInfo(Global.mDirectory + "/" + mPageIds.get(Global.mLoadingPictureProcessCount) + "_tmp");
                            ImageEditTask mAutoTask = new ImageEditTask(MultiplePagesView.this, mIPTyp, photoInfo, null, mMultiplePagesViewHandler, 50);
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            mAutoTask.execute();
                        }
                    }
                } else if (msg.what == R.id.camera_multiple_add_pdf_pages) {
                    // Resets the shared counter before reloading, so the next camera import begins
                    // at its first shot.
                    Global.mLoadingPictureProcessCount = 0;
                    new GetAllPagesAsyncTask().execute();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Wires grid taps and the five bottom-bar actions. The action buttons read mClickedPages,
     * which exists once edit mode has been entered or restored, and the bar is only visible in
     * edit mode.
     */
    public void setWidghtAction() {
        mGridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // In edit mode a tap toggles that position and recomputes the select-all state;
                // outside edit mode it opens PagesView at the tapped index and closes this grid.
                if (Global.mIsNotePageEdit) {
                    if (mClickedPages != null) {
                        if (mClickedPages.get(position)) {
                            mClickedPages.set(position, false);
                        } else {
                            mClickedPages.set(position, true);
                        }

                        int checkChooseCount = 0;

                        for (int i = 0; i < mClickedPages.size(); i++) {
                            if (mClickedPages.get(i)) {
                                checkChooseCount++;
                            }
                        }

                        Log.d(Global.TAG, "MultiplePagesView mGridview.setOnItemClickListener checkChooseCount: " + checkChooseCount + " mRecordChooseCountForCheckAllBtn: " + mRecordChooseCountForCheckAllBtn);

                        // Example: with 3 pages, the tap that selects the last one gives 3 == 3,
                        // so the icon switches and mIsCheckAll becomes true.
                        if (checkChooseCount == mRecordChooseCountForCheckAllBtn) {
                            mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector);
                            mIsCheckAll = true;
                        } else {
                            mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector_focus);
                            mIsCheckAll = false;
                        }

                        mDragGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    Intent i = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("noteID", mNoteID.get(0));
                    bundle.putInt("selectIndex", position);
                    i.putExtras(bundle);
                    i.setClass(MultiplePagesView.this, PagesView.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        mEditMoveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global.mHasClickItem keeps the selection by position, and the get_all_pages
                // branch restores it from there; the selected page ids go into mPageId for the
                // next screen.
                Global.mHasClickItem = new boolean[mClickedPages.size()];
                boolean hasClickItem = false;
                mPageId.clear();

                for (int i = 0; i < mClickedPages.size(); i++) {
                    if (mClickedPages.get(i)) {
                        Global.mHasClickItem[i] = true;
                        mPageId.add(mPages.get(i).mPageId);
                        hasClickItem = true;
                    }
                }

                if (hasClickItem) {

                    //Check NoteCount
                    Global mGlobal = MainFragment.mGlobal;
                    ArrayList<Note> notes = new ArrayList<Note>();

                    // A move needs a second note in the current category: when getAllNote finds
                    // only one, only a toast is shown.
                    mGlobal.mDBManger.getAllNote(notes, Global.mSelectedCategory);
                    if (notes.size() == 1) {
                        Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_confirm_can_not_move_page), Toast.LENGTH_SHORT).show();
                    } else {
                        moveAndCopyDialog(0);
                    }

                } else {
                    Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_unselected_page_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mEditCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copy gathers the selection the same way but has no one-note check, so it is
                // offered even when the category holds a single note.
                Global.mHasClickItem = new boolean[mClickedPages.size()];
                boolean hasClickItem = false;
                mPageId.clear();
                for (int i = 0; i < mClickedPages.size(); i++) {
                    if (mClickedPages.get(i)) {
                        Global.mHasClickItem[i] = true;
                        Log.d(TAG, "MultiplePagesView mEditCopy mPageId.size(): " + mPageId.size());
                        mPageId.add(mPages.get(i).mPageId);
                        hasClickItem = true;
                    }
                }

                if (hasClickItem) {
                    moveAndCopyDialog(1);
                } else {
                    Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_unselected_page_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mEditPrint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing is refused on Global.mOldVersion and without a network connection;
                // otherwise the selected pages go to Printer with Global.ExportType 1 and
                // Global.mIsPrinter set.
                if (Global.mOldVersion) {
                    Toast.makeText(MultiplePagesView.this, MultiplePagesView.this.getResources().getString(R.string.Com_not_support), Toast.LENGTH_SHORT).show();
                } else {
                    if (PPUtility.checkInternetConnection(MultiplePagesView.this)) {
                        if (mPageId != null) {
                            mPageId.clear();
                        }

                        Global.mHasClickItem = new boolean[mClickedPages.size()];
                        boolean hasClickItem = false;
                        for (int i = 0; i < mClickedPages.size(); i++) {
                            if (mClickedPages.get(i)) {
                                Global.mHasClickItem[i] = true;
                                mPageId.add(mPages.get(i).mPageId);
                                hasClickItem = true;
                            }
                        }
                        if (hasClickItem) {
                            Global.mIsPrinter = true;
                            Global.ExportFileType printType = Global.ExportFileType.NONE;
                            Global.ExportFileType showType = Global.ExportFileType.PDF;

                            Global.ExportType = 1;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("whoCall", 1);
                            intent.putExtra("ArrayNoteId", getNoteIds());
                            intent.putExtra("ArrayPageId", getPageIds());
                            intent.putExtras(bundle);
                            intent.setClass(MultiplePagesView.this, Printer.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_unselected_page_toast), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MultiplePagesView.this, MultiplePagesView.this.getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mEditExportShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selection gathering as move and copy, followed by the export choice dialog.
                if (mPageId != null) {
                    mPageId.clear();
                }

                Global.mHasClickItem = new boolean[mClickedPages.size()];
                boolean hasClickItem = false;

                for (int i = 0; i < mClickedPages.size(); i++) {
                    if (mClickedPages.get(i)) {
                        Global.mHasClickItem[i] = true;
                        mPageId.add(mPages.get(i).mPageId);
                        hasClickItem = true;
                    }
                }
                if (hasClickItem) {
                    showExportDialog();
                } else {
                    Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_unselected_page_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mEditDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The deletion itself happens after confirmation in UpdateAllPagesAsyncTask, which
                // works from mClickedPages by position.
                boolean hasClickItem = false;
                for (int i = 0; i < mClickedPages.size(); i++) {
                    if (mClickedPages.get(i)) {
                        mPageId.add(mPages.get(i).mPageId);
                        hasClickItem = true;
                    }
                }
                if (hasClickItem) {
                    dialogForDeletePages();
                } else {
                    Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_unselected_page_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the whole custom action bar from Global.mIsNotePageEdit on every call, so callers
     * must set that flag first to get the matching bar: the edit bar has the note name, select-all
     * and back, and the normal bar has back, load picture, camera and edit.
     */
    private void setActionbar() {
        mActionBar = getActionBar();

        if (Global.mIsNotePageEdit) {
            mLinearLayoutEdit = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.multiple_pageview_actionbar_edit_layout, null);

            mEditCategory = (TextView) mLinearLayoutEdit.findViewById(R.id.imageView_edit_category);
            mSelectAllBtn = (ImageView) mLinearLayoutEdit.findViewById(R.id.imageView_edit_select_all);
            mEditPreviousBtn = (ImageView) mLinearLayoutEdit.findViewById(R.id.imageView_edit_previous);

            Global mGlobal = MainFragment.mGlobal;
            // The note name (column 3) is read again for the edit bar.
            Cursor note_cursor = mGlobal.mDBManger.getTheNote(mNoteID.get(0));
            note_cursor.moveToNext();
            mCategoryNameForShow = note_cursor.getString(3);
            note_cursor.close();
            mEditCategory.setText(mCategoryNameForShow);

            mSelectAllBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects or clears every position depending on mIsCheckAll, not on the
                    // current selection count.
                    if (!mIsCheckAll) {
                        for (int i = 0; i < mClickedPages.size(); i++) {
                            mClickedPages.set(i, true);
                        }
                        mIsCheckAll = true;
                        mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector);
                    } else {
                        for (int i = 0; i < mClickedPages.size(); i++) {
                            mClickedPages.set(i, false);
                        }
                        mIsCheckAll = false;
                        mSelectAllBtn.setImageResource(R.drawable.explorer_uncheckall_selector_focus);
                    }
                    mDragGridAdapter.notifyDataSetChanged();
                }
            });

            // Closes the activity; the global flags are reset so the next screen starts outside
            // edit mode.
            mEditPreviousBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set Action bar(edit mode, note mode)
                    mPageBottomLinearLayout.setVisibility(View.GONE);
                    setActionbar();
                    Global.mIsNotePageEdit = false;
                    Global.mIsNotePageMovePage = false;

                    mIsCheckAll = false;

                    finish();
                }
            });

            if (mActionBar != null) {
                mActionBar.setDisplayShowCustomEnabled(true);
                mActionBar.setCustomView(mLinearLayoutEdit, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
            }

        } else {
            mLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.multiple_pageview_actionbar_layout, null);
            mPreviousBtn = (ImageView) mLinearLayout.findViewById(R.id.imageView_previous);
            mLoadPicBtn = (ImageView) mLinearLayout.findViewById(R.id.imageView_load_pic);
            mCameraBtn = (ImageView) mLinearLayout.findViewById(R.id.imageView_camera);
            mEnterEditModeBtn = (ImageView) mLinearLayout.findViewById(R.id.imageView_note_info);
            mCategory = (TextView) mLinearLayout.findViewById(R.id.imageView_category);
            // mCategoryNameForShow is still null on the first call from onCreate; the first
            // get_all_pages sets this text.
            mCategory.setText(mCategoryNameForShow);

            mPreviousBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActionbar();
                    mPageBottomLinearLayout.setVisibility(View.GONE);
                    Global.mIsNotePageEdit = false;
                    Global.mIsNotePageMovePage = false;
                    mIsCheckAll = false;
                    finish();
                }
            });

            // A long press shows the button's label as a toast at the top right, offset by the
            // button's width dimension and placed just below the action bar.
            mLoadPicBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int actionBarHeight = PPUtility.getActionBarHeight(MultiplePagesView.this);
                    Toast t = Toast.makeText(MultiplePagesView.this, getString(R.string.Menu_actionbar_load_pic_toast), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.multiple_page_view_action_bar_load_pic_width), actionBarHeight);
                    t.show();
                    return true;
                }
            });

            mLoadPicBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("devtest", "version" + Global.mLiteVersion);

                    // Lite build: the native GetCount must be positive before the page limit is
                    // checked; otherwise the buy dialog is shown.
                    if (Global.mLiteVersion) {
                        int getCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 2);
                        Log.v("devtest", "count" + getCount);
                        if (getCount > 0) {
                            Log.d(TAG, "MultiplePagesView mLoadPicBtn getCount: " + getCount);
                            // Up to 198 existing pages more pictures may be added; at 199 the
                            // limit dialog is shown instead.
                            if (mPages.size() < 199) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("NotePageSize", mPages.size());
                                bundle.putString("noteID", mNoteID.get(0));
                                // New pages go at the end: insertPageIndex equals the current page
                                // count, e.g. 12 for a note with 12 pages.
                                bundle.putInt("insertPageIndex", mPages.size());
                                intent.putExtras(bundle);
                                intent.setClass(MultiplePagesView.this, LoadPictureRelay.class);
                                startActivity(intent);
                                finish();
                            } else {
                                dialogForLimitPages();
                            }
                        } else {
                            dialogForBuyOfficeVersion();
                        }
                    } else {
                        if (mPages.size() < 199) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("NotePageSize", mPages.size());
                            bundle.putString("noteID", mNoteID.get(0));
                            bundle.putInt("insertPageIndex", mPages.size());
                            intent.putExtras(bundle);
                            intent.setClass(MultiplePagesView.this, LoadPictureRelay.class);
                            startActivity(intent);
                            finish();
                        } else {
                            dialogForLimitPages();
                        }
                    }
                }
            });

            mCameraBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int actionBarHeight = PPUtility.getActionBarHeight(MultiplePagesView.this);
                    Toast t = Toast.makeText(MultiplePagesView.this, getString(R.string.Com_actionbar_camera_toast), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.multiple_page_view_action_bar_camera_width), actionBarHeight);
                    t.show();
                    return true;
                }
            });

            mCameraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If the camera permission is missing, it is requested with code 66;
                    // onPermissionsGranted then calls takePhoto.
                    if (EasyPermissions.hasPermissions(MultiplePagesView.this, Manifest.permission.CAMERA)) {
                        takePhoto();
                    } else {
                        EasyPermissions.requestPermissions(MultiplePagesView.this,
                                getString(R.string.Com_ask_camera_permission),
                                66,
                                Manifest.permission.CAMERA);
                    }
                }
            });

            mEnterEditModeBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int actionBarHeight = PPUtility.getActionBarHeight(MultiplePagesView.this);
                    Toast t = Toast.makeText(MultiplePagesView.this, getString(R.string.Com_category_edit_dialog_determine_btn), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.multiple_page_view_action_bar_edit_mode_width), actionBarHeight);
                    t.show();
                    return true;
                }
            });

            mEnterEditModeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message i = new Message();
                    i.what = R.id.edit_page_view;
                    mMultiplePagesViewHandler.sendMessage(i);
                }
            });

            if (mActionBar != null) {
                mActionBar.setDisplayShowCustomEnabled(true);
                mActionBar.setCustomView(mLinearLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
                mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    /**
     * Opens Camera to append shots at the end of the note and closes this grid. The lite path
     * checks only that the native GetCount is positive; the full path checks the 199-page limit.
     */
    private void takePhoto(){
        if (Global.mLiteVersion) {
            int getCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 1);
            Log.d(TAG, "MultiplePagesView mCameraBtn.setOnClickListener getCount: " + getCount);

            if (getCount > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("NotePageSize", mPages.size());
                bundle.putString("noteID", mNoteID.get(0));
                bundle.putInt("insertPageIndex", mPages.size());
                intent.putExtras(bundle);
                intent.setClass(MultiplePagesView.this, Camera.class);
                startActivity(intent);
                finish();
            } else {
                dialogForBuyOfficeVersion();
            }
        } else {
            if (mPages.size() < 199) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("NotePageSize", mPages.size());
                bundle.putString("noteID", mNoteID.get(0));
                bundle.putInt("insertPageIndex", mPages.size());
                intent.putExtras(bundle);
                intent.setClass(MultiplePagesView.this, Camera.class);
                startActivity(intent);
                finish();
            } else {
                dialogForLimitPages();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Calls takePhoto only if the camera permission is now held.
        if(EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)){
            takePhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN". This will display a dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // If some permission denied, the SettingsDialog will open.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Recomputes the columns on rotation using a 600 threshold on Global.mRealWindowWidth in
     * landscape, e.g. a 1920 px wide landscape display gives 5 columns of 1920 / 5 = 384 px less
     * the dimension. The adapter takes the new count before redrawing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Global.mRealWindowWidth > 600) {
                mGridViewCountNumber = 5;
                Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 5 - getResources().getDimension(R.dimen.gridview_imageview_width));
            } else {
                Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 3 - getResources().getDimension(R.dimen.gridview_imageview_width));
                mGridViewCountNumber = 3;
            }
        } else {
            Global.mGridViewWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() / 3 - getResources().getDimension(R.dimen.gridview_imageview_width));
            mGridViewCountNumber = 3;
        }

        if (mDragGridAdapter != null) {
            mDragGridAdapter.setGridViewCount();
            mDragGridAdapter.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "MultiplePages onConfigurationChanged");
    }

    /**
     * Returns the live mPageId list, not a copy.
     */
    private ArrayList<String> getPageIds() {
        return mPageId;
    }

    /**
     * Returns the live one-element note id list.
     */
    private ArrayList<String> getNoteIds() {
        return mNoteID;
    }

    // Dialog System
    protected void dialogForLimitPages() {
        // Any earlier limit dialog is dismissed before a new one is built; errors from dismissing
        // are ignored.
        if (mShowLimitDialog != null) {
            try {
                if (mShowLimitDialog != null)
                    mShowLimitDialog.dismiss();
            } catch (Exception localException) {

            }
        }
        mShowLimitDialog = new Dialog(MultiplePagesView.this, R.style.LodingDialog);
        mShowLimitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowLimitDialog.setContentView(R.layout.multiple_page_limit_dialog_layout);

        mShowLimitDialog.show();
        mShowLimitDialog.setCancelable(true);

        TextView contentTextView = (TextView) mShowLimitDialog.findViewById(R.id.textview_dialog_content);
        contentTextView.setText(getString(R.string.Menu_can_not_add_page_limited));

        LinearLayout mOutsideLayout = (LinearLayout) mShowLimitDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mSaveLayout = (LinearLayout) mShowLimitDialog.findViewById(R.id.textview_save);

        // Tapping outside the content and tapping the confirm area both just close the dialog.
        mOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowLimitDialog.dismiss();
            }
        });

        mSaveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowLimitDialog.dismiss();
            }
        });
    }

    /**
     * Offers two ways to unlock: entering a serial number in License_register, or buying through
     * the Payment activity, whose result comes back under REQUEST_CODE_LICENSE.
     */
    public void showBuyDialog() {
        if (mShowBuyVersionDialog != null) {
            try {
                if (mShowBuyDialog != null)
                    mShowBuyVersionDialog.dismiss();
            } catch (Exception localException) {

            }
        }
        mShowBuyVersionDialog = new Dialog(MultiplePagesView.this, R.style.LodingDialog);
        mShowBuyVersionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowBuyVersionDialog.setContentView(R.layout.multiple_page_buy_genuine_doc_dialog);

        mShowBuyVersionDialog.show();
        mShowBuyVersionDialog.setCancelable(true);

        LinearLayout mOutsideLayout = (LinearLayout) mShowBuyVersionDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mSerialNumberLayout = (LinearLayout) mShowBuyVersionDialog.findViewById(R.id.linearLayout_serial_number);
        LinearLayout mGooglePlayLayout = (LinearLayout) mShowBuyVersionDialog.findViewById(R.id.linearLayout_google_play);

        mSerialNumberTV = (TextView) mShowBuyVersionDialog.findViewById(R.id.textView_serial_number);
        mGooglePlayTV = (TextView) mShowBuyVersionDialog.findViewById(R.id.textView_google_play);

        // The touch listeners only recolour the label on press and release and return false, so
        // the click listeners below still fire.
        mSerialNumberLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSerialNumberTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mSerialNumberTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                }
                return false;
            }
        });

        mGooglePlayLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mGooglePlayTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
                        break;
                    case MotionEvent.ACTION_UP:
                        mGooglePlayTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
                        break;
                }
                return false;
            }
        });

        mOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowBuyVersionDialog.dismiss();
            }
        });

        mSerialNumberLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call = new Intent();
                call.setClass(MultiplePagesView.this, License_register.class);
                startActivity(call);
                mShowBuyVersionDialog.dismiss();
            }
        });

        mGooglePlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; Payment opens only when the device counts as a Play
                // market device and not an Amazon one, and with no network a toast is shown
                // instead.
                mShowBuyVersionDialog.dismiss();
                if (PPUtility.checkInternetConnection(MultiplePagesView.this)) {
                    if (!PPUtility.isAmazonMarket(MultiplePagesView.this) && PPUtility.isPlayMarket(MultiplePagesView.this)) {
                        Intent intent = new Intent(MultiplePagesView.this, Payment.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, REQUEST_CODE_LICENSE);
                    }
                } else {
                    Toast.makeText(MultiplePagesView.this, MultiplePagesView.this.getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks whether to buy; confirming opens showBuyDialog unless Global.mWhichVersion is 2, in
     * which case License_register opens directly.
     */
    protected void dialogForBuyOfficeVersion() {
        if (mShowBuyDialog != null) {
            try {
                if (mShowBuyDialog != null)
                    mShowBuyDialog.dismiss();
            } catch (Exception localException) {

            }
        }
        mShowBuyDialog = new Dialog(MultiplePagesView.this, R.style.LodingDialog);
        mShowBuyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowBuyDialog.setContentView(R.layout.multiple_page_buy_doc_dialog);

        mShowBuyDialog.show();
        mShowBuyDialog.setCancelable(true);

        LinearLayout mOutsideLayout = (LinearLayout) mShowBuyDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mSaveLayout = (LinearLayout) mShowBuyDialog.findViewById(R.id.textview_save);
        LinearLayout mNoLayout = (LinearLayout) mShowBuyDialog.findViewById(R.id.textview_no);

        mOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowBuyDialog.dismiss();
            }
        });

        mSaveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowBuyDialog.dismiss();
                if (Global.mWhichVersion != 2) {
                    showBuyDialog();
                } else {
                    Intent call = new Intent();
                    call.setClass(MultiplePagesView.this, License_register.class);
                    startActivity(call);
                }
            }
        });

        mNoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowBuyDialog.dismiss();
            }
        });
    }

    protected void dialogForDeletePages() {
        if (mShowDeleteDialog != null) {
            try {
                if (mShowDeleteDialog != null)
                    mShowDeleteDialog.dismiss();
            } catch (Exception localException) {

            }
        }
        mShowDeleteDialog = new Dialog(MultiplePagesView.this, R.style.LodingDialog);
        mShowDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowDeleteDialog.setContentView(R.layout.multiple_page_delete_doc_dialog);

        mShowDeleteDialog.show();
        mShowDeleteDialog.setCancelable(true);

        LinearLayout mOutsideLayout = (LinearLayout) mShowDeleteDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mSaveLayout = (LinearLayout) mShowDeleteDialog.findViewById(R.id.textview_save);
        LinearLayout mNoLayout = (LinearLayout) mShowDeleteDialog.findViewById(R.id.textview_no);

        mOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowDeleteDialog.dismiss();
            }
        });

        // Confirming shows the spinner, stamps the note with the current time and starts
        // UpdateAllPagesAsyncTask; the spinner is dismissed in the get_all_pages branch that the
        // task ends with.
        mSaveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowDeleteDialog.dismiss();
                mLoadingDialog.show();

                boolean hasClickItem = false;
                for (int i = 0; i < mClickedPages.size(); i++) {
                    if (mClickedPages.get(i)) {
                        hasClickItem = true;
                    }
                }

                if (hasClickItem) {
                    Global mGlobal = MainFragment.mGlobal;
                    mGlobal.mDBManger.updateFixTime(mNoteID.get(0), PPUtility.currentTimeToUnixTimestamp());
                    new UpdateAllPagesAsyncTask().execute();
                    Global.mHasAdjustNoteOrPage = true;
                    mIsCheckAll = false;
                }
            }
        });

        mNoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowDeleteDialog.dismiss();
            }
        });
    }

    /**
     * Both cases hand this note's id, the action code and the selected ids from mPageId to
     * MultiplePagesMoveAndCopy and then close this grid; any other value does nothing.
     */
    protected void moveAndCopyDialog(int i) {
        switch (i) {
            case 0:
                Global.mHasAdjustNoteOrPage = true;
                Intent m = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("noteID", mNoteID.get(0));
                mBundle.putInt("action", MOVE_PAGE);
                m.putExtra("ArrayPageId", getPageIds());
                m.putExtras(mBundle);
                m.setClass(MultiplePagesView.this, MultiplePagesMoveAndCopy.class);
                startActivity(m);
                finish();
                break;
            case 1:
                Global.mHasAdjustNoteOrPage = true;
                Intent c = new Intent();
                Bundle cBundle = new Bundle();
                cBundle.putString("noteID", mNoteID.get(0));
                cBundle.putInt("action", COPY_PAGE);
                c.putExtra("ArrayPageId", getPageIds());
                c.putExtras(cBundle);
                c.setClass(MultiplePagesView.this, MultiplePagesMoveAndCopy.class);
                startActivity(c);
                finish();
                break;
        }
    }

    /**
     * The email, phone and cloud choices set Global.ExportType to 0, 1 and 2 before opening
     * ExportFile; cloud also requires a network connection.
     */
    public void showExportDialog() {
        if (mShowExportDialog != null) {
            try {
                if (mShowExportDialog != null)
                    mShowExportDialog.dismiss();
            } catch (Exception localException) {

            }
        }
        mShowExportDialog = new Dialog(MultiplePagesView.this, R.style.LodingDialog);
        mShowExportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowExportDialog.setContentView(R.layout.multiple_page_export_doc_dialog);

        mShowExportDialog.show();
        mShowExportDialog.setCancelable(true);

        LinearLayout mOutsideLayout = (LinearLayout) mShowExportDialog.findViewById(R.id.linearLayout_outside);
        LinearLayout mEmailLayout = (LinearLayout) mShowExportDialog.findViewById(R.id.linearLayout_email);
        LinearLayout mPhoneLayout = (LinearLayout) mShowExportDialog.findViewById(R.id.linearLayout_phone);
        LinearLayout mCloudLayout = (LinearLayout) mShowExportDialog.findViewById(R.id.linearLayout_cloud);

        mEmailIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_email);
        mEmailTV = (TextView) mShowExportDialog.findViewById(R.id.textView_email);
        mPhoneIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_phone);
        mPhoneTV = (TextView) mShowExportDialog.findViewById(R.id.textView_phone);
        mCloudIV = (ImageView) mShowExportDialog.findViewById(R.id.imageView_cloud);
        mCloudTV = (TextView) mShowExportDialog.findViewById(R.id.textView_cloud);

        // Pressing a choice swaps in its focus icon and colour and releasing restores them;
        // returning false leaves the click to the click listeners.
        mEmailLayout.setOnTouchListener(new OnTouchListener() {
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
                }
                return false;
            }
        });

        mPhoneLayout.setOnTouchListener(new OnTouchListener() {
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
                }
                return false;
            }
        });

        mCloudLayout.setOnTouchListener(new OnTouchListener() {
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
                }
                return false;
            }
        });

        mOutsideLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mShowExportDialog.dismiss();
            }
        });

        mEmailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Global.ExportFileType type = Global.ExportFileType.PDF;
                Global.ExportType = 0;
                showExportFileDialog(type);

                mShowExportDialog.dismiss();
            }
        });

        mPhoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Global.ExportFileType type = Global.ExportFileType.PDF;
                Global.ExportType = 1;
                showExportFileDialog(type);
                mShowExportDialog.dismiss();
            }
        });

        mCloudLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPUtility.checkInternetConnection(MultiplePagesView.this)) {
                    Global.ExportFileType type = Global.ExportFileType.NONE;
                    Global.ExportFileType showType = Global.ExportFileType.PDF;
                    Global.ExportType = 2;
                    showExportFileDialog(showType);
                } else {
                    Toast.makeText(MultiplePagesView.this, MultiplePagesView.this.getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
                }
                mShowExportDialog.dismiss();
            }
        });
    }

    /**
     * Replaces any ExportFile dialog under the same tag and passes the note id, the note name, the
     * selected page ids and the note's format as lists.
     */
    private void showExportFileDialog(Global.ExportFileType type) {
        FragmentTransaction ft = MultiplePagesView.this.getFragmentManager().beginTransaction();
        Fragment prev = MultiplePagesView.this.getFragmentManager().findFragmentByTag("ExportFileDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        ArrayList<String> myFormat = new ArrayList<>();
        myFormat.add(mNoteFormat);
        ExportFile newFragment = ExportFile.newInstance(mNoteID, mNoteName, 1, mPageId, myFormat, 1);
        newFragment.show(ft, "ExportFileDialog");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "MultiplePagesView onStop()");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "MultiplePagesView onResume()");
        super.onResume();
    }

    /**
     * Reads the note's pages from the database into mPages in a background thread, then posts
     * get_all_pages. It appends to mPages without clearing it first.
     */
    class GetAllPagesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                Log.d(TAG, "MultiplePagesView GetAllPagesAsyncTask onPostExecute() ");
                // Clears the keep-screen-on flag that was set while ImageEditTask ran.
                MultiplePagesView.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                Message msg = new Message();
                msg.what = R.id.get_all_pages;
                mMultiplePagesViewHandler.sendMessage(msg);
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            if (mPages == null) {
                mPages = new ArrayList<>();
            }
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "MultiplePagesView GetAllPagesAsyncTask doInBackground() ");
            Global mGlobal = MainFragment.mGlobal;
            mGetPageCursor = mGlobal.mDBManger.getTheNotePages(mNoteID.get(0));

            if (mGetPageCursor != null) {
                if (mGetPageCursor.getCount() > 0) {
                    while (mGetPageCursor.moveToNext()) {
                        // Arguments follow the same order as the Page built on insert (note id,
                        // page id, index, two timestamps, category id, two ints), read from cursor
                        // columns 1, 2, 3, 6, 7, 4, 5 and 8.
                        Page page = new Page(mGetPageCursor.getString(1), mGetPageCursor.getString(2), mGetPageCursor.getInt(3), mGetPageCursor.getLong(6),
                                mGetPageCursor.getLong(7), mGetPageCursor.getString(4), mGetPageCursor.getInt(5), mGetPageCursor.getInt(8));
                        Log.d(TAG, "MultiplePagesView GetAllPagesAsyncTask doInBackground page: " + page.mPageId);
                        mPages.add(page);
                    }
                }
                mGetPageCursor.close();
            }
            return "ok";
        }
    }

    /**
     * Deletes the selected pages, renumbers the rest from 0 and reloads them. The selection is
     * read by position, so mClickedPages and mPages must still line up when it starts.
     */
    class UpdateAllPagesAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("ok")) {
                // mPages is refilled in place, so the list object handed to the adapter at
                // construction stays the one that holds the current pages.
                mPages.clear();
                for (int i = 0; i < mPageTemp.size(); i++) {
                    mPages.add(mPageTemp.get(i));
                }
                // Positions shift after a delete, so cached thumbnails and checks are reset before
                // the redraw.
                mDragGridAdapter.resetCategoryBitmap();
                mDragGridAdapter.resetCategoryChecked();

                Message msg = new Message();
                msg.what = R.id.get_all_pages;
                // The adapter exists by now, so get_all_pages takes its reload branch.
                mMultiplePagesViewHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPreExecute() {
            mPageTemp = new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Deletes by position in the old list; mPages itself does not change until
            // onPostExecute.
            for (int i = 0; i < mClickedPages.size(); i++) {
                if (mClickedPages.get(i)) {
                    Global mGlobal = MainFragment.mGlobal;
                    mGlobal.mDBManger.deletePages(mPages.get(i));

                    //delete obj
                    if (mPages.get(i).mHasRecognize == 1) {
                        // A page with mHasRecognize 1 also loses its <note name><page id>.dat file
                        // and its recognize rows.
                        File deletefObj = new File(Global.mDirectory + "/" + mNoteName.get(0) + mPages.get(i).mPageId + ".dat");
                        if (deletefObj.exists())
                            deletefObj.delete();
                        mGlobal.mDBManger.deleteRecognize(mPages.get(i).mPageId);
                    }
                }
            }

            //Renew PageIndex
            Global mGlobal = MainFragment.mGlobal;
            // Renumbers the remaining pages in cursor order: deleting indexes 1 and 3 from 0..4
            // leaves the other three pages with 0, 1 and 2.
            mGetPageCursor = mGlobal.mDBManger.getTheNotePages(mNoteID.get(0));

            if (mGetPageCursor != null) {
                if (mGetPageCursor.getCount() > 0) {
                    int begin = 0;
                    while (mGetPageCursor.moveToNext()) {
                        Page page = new Page(mGetPageCursor.getString(1), mGetPageCursor.getString(2), mGetPageCursor.getInt(3), mGetPageCursor.getLong(6),
                                mGetPageCursor.getLong(7), mGetPageCursor.getString(4), mGetPageCursor.getInt(5), mGetPageCursor.getInt(8));
                        mGlobal.mDBManger.updatePageIndex(page, begin);
                        begin++;
                    }
                }
                mGetPageCursor.close();
            }

            //put to arrayList
            mPageTemp.clear();
            // The cleared list is replaced by a new list from the database, so mPageTemp ends up
            // being a different object.
            mPageTemp = mGlobal.mDBManger.getTheNotePagesArrayList(mNoteID.get(0));
            return "ok";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Check Taking Camera premission
        if (requestCode == 16061) {
            // When a result arrives with request code 16061, the camera permission is checked
            // again and the camera opens if it is now granted.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                takePhoto();
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LICENSE) {
                // A successful Payment result turns lite mode off only if the preferences do not
                // mark an office version and Global.mWhichVersion is 0.
                if (!mInfo.getOfficeVersion() && Global.mWhichVersion == 0)
                    Global.mLiteVersion = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode any key leaves edit mode and returns false instead of closing; Back outside
        // edit mode finishes the activity.
        if (Global.mIsNotePageEdit) {
            mPageBottomLinearLayout.setVisibility(View.GONE);
            mDragGridAdapter.resetCategoryChecked();
            mDragGridAdapter.notifyDataSetChanged();
            Global.mIsNotePageEdit = false;

            // Set Action bar(edit mode, note mode)
            setActionbar();
            Global.mIsNotePageMovePage = false;
            mIsCheckAll = false;
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !Global.mIsNotePageEdit) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because super is not called, the framework's own saving of view and fragment state is
     * skipped as well.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MultiplePagesView onDestroy()");
    }
}
