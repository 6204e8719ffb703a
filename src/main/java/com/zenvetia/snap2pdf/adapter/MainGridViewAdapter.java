/*
 * Shows notes as square grid cells. Each bind reads the page count and category name from
 * MainFragment.mGlobal.mDBManger, then shows either a dashed placeholder or a thumbnail of the
 * note's first page. Thumbnails are decoded off the UI thread by ReadImageTask and stored by
 * position in mBitmap. mTasks records every started task, so rebinding a cover view cancels the
 * tasks still aimed at it. resetBitmap drops the cache so running tasks discard their results. The
 * check-mark array passed to setCategoryCheckedNumber is only consulted while
 * Global.mIsCategoryEdit is true.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.util.ArrayList;

public class MainGridViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Note> mNoteArrayList;
    private Context mContext;
    private GridView mGridView;
    private ViewTag mViewTag;
    /**
     * Checked flag per grid position, supplied by the caller; null means no marks are drawn.
     */
    private boolean[] mClickedNote = null;
    /**
     * Thumbnail per position, with null for not yet loaded. The list is null until the first
     * getView or after resetBitmap, and it is sized once to the note count at build time.
     */
    private ArrayList<Bitmap> mBitmap = null;
    /**
     * Every started ReadImageTask with its position; entries are removed only when their cover
     * view is rebound.
     */
    private ArrayList<NotePageRecordTask> mTasks = new ArrayList<NotePageRecordTask>();

    public MainGridViewAdapter(Context c, ArrayList<Note> notes, GridView gridView) {
        mInflater = LayoutInflater.from(c);
        mNoteArrayList = notes;
        mContext = c;
        mGridView = gridView;

    }

    @Override
    public int getCount() {
        return mNoteArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNoteArrayList.get(position).mNoteName;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int count;

        // Built lazily with one null slot per note. It is never resized, so notes added later fall
        // outside it and get no thumbnail.
        if (mBitmap == null) {
            mBitmap = new ArrayList<Bitmap>();
            for (int i = 0; i < mNoteArrayList.size(); i++) {
                mBitmap.add(null);
            }
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_main_gridview_adapter, null);
            // Cells are square, sized to window width divided by column count, e.g. 1080 px over 3
            // columns gives 360x360.
            convertView.setLayoutParams(new AbsListView.LayoutParams(Global.mWindowWidth / mGridView.getNumColumns(), Global.mWindowWidth / mGridView.getNumColumns()));

            mViewTag = new ViewTag(
                    (ImageView) convertView.findViewById(R.id.imageView_doc_background),
                    (ImageView) convertView.findViewById(R.id.imageView_doc_checke),
                    (TextView) convertView.findViewById(R.id.textView_doc_name),
                    (TextView) convertView.findViewById(R.id.textView_doc_groups_name),
                    (TextView) convertView.findViewById(R.id.textView_doc_pages_count),
                    (RelativeLayout) convertView.findViewById(R.id.relativeLayout_gridview),
                    (TextView) convertView.findViewById(R.id.textView_doc_pages_date),
                    (ImageView) convertView.findViewById(R.id.imageView_cover),
                    (ImageView) convertView.findViewById(R.id.imageView_cover_background));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }
        mViewTag.noteCover.setTag(position);
        mViewTag.noteCoverBackground.setTag(position);

        // One database query per bind, run on the UI thread.
        count = MainFragment.mGlobal.mDBManger.getNotePagesCount(mNoteArrayList.get(position).mNoteId);
        Log.d(Global.TAG, "MainGridViewAdapter 取筆記本頁數資料庫");
        mViewTag.pageCount.setText(String.valueOf(count));

        Log.d(Global.TAG, "MainGridViewAdapter mNoteArrayList.get(position).mCoverStyle: " + mNoteArrayList.get(position).mCoverStyle);
        Log.d(Global.TAG, "MainGridViewAdapter mNoteArrayList.get(position).mNoteId: " + mNoteArrayList.get(position).mNoteId);
        // Cover style 0 means show the first page; any other style shows the dashed placeholder.
        if (mNoteArrayList.get(position).mCoverStyle == 0) {
            if (count == 0) {
                mViewTag.noteCover.setVisibility(View.GONE);
                mViewTag.noteCoverBackground.setVisibility(View.VISIBLE);
                mViewTag.noteCoverBackground.setImageResource(R.drawable.dashed_frame);
                Log.d(Global.TAG, "MainGridViewAdapter 封面顯示第一頁 沒有第一頁，設定空白 position: " + position);
            } else {
                // Tasks already aimed at this recycled ImageView are cancelled first. Otherwise a
                // task for the view's previous position could later draw another note's cover into
                // it.
                removeUnUsedTask(mViewTag.noteCover);
                // When the position is past the end of the cache, no branch runs and the cover
                // view keeps whatever the recycled row showed.
                if (mBitmap != null && mBitmap.size() > position) {
                    if (mBitmap.get(position) != null) {
                        Log.d(Global.TAG, "MainGridViewAdapter 封面顯示第一頁 有第一頁 mBitmap!=null position: " + position);
                        mViewTag.noteCoverBackground.setVisibility(View.GONE);
                        mViewTag.noteCover.setVisibility(View.VISIBLE);
                        mViewTag.noteCover.setImageBitmap(mBitmap.get(position));
                    } else {
                        Log.d(Global.TAG, "MainGridViewAdapter 封面顯示第一頁 有第一頁 mBitmap==null position: " + position);
                        mViewTag.noteCoverBackground.setVisibility(View.GONE);
                        mViewTag.noteCover.setVisibility(View.VISIBLE);
                        mViewTag.noteCover.setBackgroundResource(R.drawable.morepage_green);
                        mViewTag.noteCover.setImageResource(R.drawable.morepage_green);
                        ReadImageTask mTask = new ReadImageTask(mViewTag.noteCover, position);
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        mTasks.add(new NotePageRecordTask(position, mTask));

                    }
                }
            }
        } else {
            mViewTag.noteCoverBackground.setVisibility(View.VISIBLE);
            mViewTag.noteCover.setVisibility(View.GONE);
            mViewTag.noteCoverBackground.setImageResource(R.drawable.dashed_frame);
            Log.d(Global.TAG, "MainGridViewAdapter 封面不顯示第一頁");

        }

        mViewTag.noteName.setText(mNoteArrayList.get(position).mNoteName);
        mViewTag.pageDate.setText(PPUtility.convertFromUnixTimestampDetailOnlyDate(mNoteArrayList.get(position).mCreateTime));
        mViewTag.categoryGroup.setText(MainFragment.mGlobal.mDBManger.getCategoryName(mNoteArrayList.get(position).mCategory));
        // The note's style value indexes Global.mDocumentStyle directly; a value outside that
        // array throws.
        mViewTag.background.setImageResource(Global.mDocumentStyle[mNoteArrayList.get(position).mNoteStyle]);

        // Outside edit mode the check frame is hidden. In edit mode, a null array or an
        // out-of-range position leaves the frame as the recycled view had it.
        if (Global.mIsCategoryEdit == false) {
            Log.d(Global.TAG, "MainGridViewAdapter 進入編輯模式");
            mViewTag.checkFrame.setVisibility(View.INVISIBLE);
        } else {
            Log.d(Global.TAG, "MainGridViewAdapter 長壓才會變true");
            if (mClickedNote != null) {
                Log.d(Global.TAG, "MainGridViewAdapter mClickedNote != null");
                if (position < mClickedNote.length) {
                    if (mClickedNote[position]) {
                        Log.d(Global.TAG, "MainGridViewAdapter 打勾 mClickedNote[" + position + "]: " + mClickedNote[position]);
                        mViewTag.checkFrame.setVisibility(View.VISIBLE);
                        mViewTag.checkFrame.setBackgroundResource(R.drawable.image_doc_checked);
                    } else {
                        Log.d(Global.TAG, "MainGridViewAdapter 取消打勾 mClickedNote[" + position + "]: " + mClickedNote[position]);
                        mViewTag.checkFrame.setVisibility(View.VISIBLE);
                        mViewTag.checkFrame.setBackgroundResource(R.drawable.image_doc_check);
                    }
                }
            } else {
                Log.d(Global.TAG, "MainGridViewAdapter mClickedNote == null");
            }

        }

        return convertView;
    }

    /**
     * Caches the nine child views of one grid cell so recycled cells skip findViewById.
     */
    class ViewTag {
        RelativeLayout mRelativeLayout;
        ImageView background;
        ImageView checkFrame;
        ImageView noteCover;
        TextView noteName;
        TextView categoryGroup;
        TextView pageCount;
        TextView pageDate;
        ImageView noteCoverBackground;

        public ViewTag(ImageView background, ImageView checkFrame, TextView noteName, TextView categoryGroup, TextView pageCount, RelativeLayout relativeLayout, TextView pageDate, ImageView cover, ImageView noteCoverBackground) {
            this.mRelativeLayout = relativeLayout;
            this.background = background;
            this.checkFrame = checkFrame;
            this.noteCover = cover;
            this.noteName = noteName;
            this.categoryGroup = categoryGroup;
            this.pageCount = pageCount;
            this.pageDate = pageDate;
            this.noteCoverBackground = noteCoverBackground;
        }
    }

    /**
     * Decodes the first page of the note at mPosition into a bitmap on the thread pool, then
     * stores and shows it on the UI thread.
     */
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

        public ImageView mImage;
        public ArrayList<Page> Pages;
        private int mPosition;
        /**
         * Captures the cache list that exists when the task is constructed; onPostExecute compares
         * it with mBitmap to detect a resetBitmap in between.
         */
        private ArrayList<Bitmap> mCache = mBitmap;

        public ReadImageTask(ImageView image, int position) {
            mImage = image;
            mPosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {

            if (mBitmap != null) {
                Log.d(Global.TAG, "MainGridViewAdapter ReadImageTask doInBackground　mBitmap != null　mBitmap.size: " + mBitmap.size());
            } else {
                Log.d(Global.TAG, "MainGridViewAdapter ReadImageTask doInBackground　mBitmap == nul");
            }
            // getView starts this task only when the page count is nonzero, so the list is
            // expected to hold a first page.
            Pages = MainFragment.mGlobal.mDBManger.getTheNotePagesArrayList(mNoteArrayList.get(mPosition).mNoteId);
            // Reads "<mPageId>_tmp.jpg" from Global.mDirectory, downsampled against a 300x450 box.
            return loadBitmapFromFile(Global.mDirectory + "/" + Pages.get(0).mPageId + "_tmp.jpg", 300, 450);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // After resetBitmap, even once the cache is rebuilt, the result is neither cached nor
            // shown. mPosition stays below the cache size because getView checks it before
            // starting the task.
            if (mBitmap != null && mBitmap == mCache) {
                mBitmap.set(mPosition, result);
                mImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Cancels tasks whose target is this view, interrupting them if they are running. Cancelled
     * AsyncTasks skip onPostExecute. Matches are collected first and removed afterwards, because
     * removing while iterating mTasks would throw ConcurrentModificationException.
     */
    private void removeUnUsedTask(ImageView image) {
        if (mTasks == null) {
            return;
        }
        ArrayList<NotePageRecordTask> rt = new ArrayList<NotePageRecordTask>();
        for (NotePageRecordTask task : mTasks) {
            if (((ReadImageTask) task.mAsyncTask).mImage.equals(image)) {
                rt.add(task);
                task.mAsyncTask.cancel(true);
            }
        }
        for (NotePageRecordTask r : rt) {
            mTasks.remove(r);
        }
    }

    /**
     * Keeps the caller's array, not a copy, so later changes to it show on the next bind. A null
     * argument throws in the log line.
     */
    public void setCategoryCheckedNumber(boolean[] clickedCategory) {
        mClickedNote = clickedCategory;
        Log.d(Global.TAG, "MainGridViewAdapter setCategoryCheckedNumber mClickedNote: " + mClickedNote.length);
    }

    /**
     * With the array cleared, edit-mode binds leave check frames untouched until a new array is
     * set.
     */
    public void resetCategoryChecked() {

        if (mClickedNote != null) {
            mClickedNote = null;

        }

    }

    /**
     * The next getView rebuilds an all-null cache. Tasks started before this see a different list
     * from the one they captured and drop their results.
     */
    public void resetBitmap() {
        if (mBitmap != null) {
            mBitmap = null;
        }
    }


    /**
     * Returns the live cache list, or null before the first bind or after resetBitmap.
     */
    public ArrayList<Bitmap> getBitmap() {

        return mBitmap;
    }

    /**
     * Two decodes: the first reads only the image bounds to pick a sample size, the second decodes
     * pixels in RGB_565 at 2 bytes per pixel. A missing file returns null, which keeps the slot a
     * cache miss, so the next bind tries again.
     */
    private Bitmap loadBitmapFromFile(String fileName, int width, int height) {
        if (new File(fileName).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            int scale = getScale(options, width, height);
            options.inSampleSize = get2Square(scale);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(fileName, options);
        } else {
            return null;
        }
    }

    /**
     * Compares long side with long target and short side with short target, and keeps the larger
     * ratio rounded up. E.g. 1000x1000 against 300x450 gives max(2.22, 3.33), which rounds to 4.
     */
    private int getScale(BitmapFactory.Options options, int width, int height) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;

        int MaxSize = Math.max(outHeight, outWidth);
        int MinSize = Math.min(outHeight, outWidth);
        int MaxReqSize = Math.max(width, height);
        int MinReqSize = Math.min(width, height);

        float scaleMax = (float) MaxSize / (float) MaxReqSize;
        float scaleMin = (float) MinSize / (float) MinReqSize;
        int sample = (int) Math.ceil(Math.max(scaleMax, scaleMin));
        return sample;
    }

    /**
     * Returns the largest power of two strictly below scale, and at least 1. Scale 4: square goes
     * 2 then 4, i ends at 2, result 2. Scale 5 gives 4. Scales 0 to 2 and negative scales give 1.
     * So a 1200x1800 image with scale 4 decodes at sample 2 to 600x900, larger than the target
     * box.
     */
    private int get2Square(int scale) {
        int number = 1;
        if (scale >= 0) {

            int square = (int) Math.pow(2, 1);
            int i = 1;
            while (square < scale) {
                square = (int) Math.pow(2, ++i);

            }
            number = (int) Math.pow(2, i - 1);
        }
        return number;
    }
}
