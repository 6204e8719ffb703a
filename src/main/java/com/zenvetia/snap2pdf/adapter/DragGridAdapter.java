/*
 * Supplies page thumbnails to a DragGridView and lets the user reorder pages by dragging them.
 * getView builds the thumbnail cache (mBitmap) and checked states (mClickedPages) on first use,
 * sizing both to mPages. It sets each cell's size from the document format and loads missing
 * thumbnails on background tasks. A long click starts a platform drag and records the start slot.
 * Each drag-enter animates the items in between and permutes mTempPosition. A drop or the drag end
 * calls swapItem, which moves the entry in mPages, mBitmap and mClickedPages together and stores
 * the new page indexes, so those three lists must stay the same length.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.dragView.DragGridView;
import com.zenvetia.snap2pdf.dragView.MultiplePagesView;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.util.ArrayList;

public class DragGridAdapter extends BaseAdapter{
    private static final String TAG = "DragGridAdapter";
    private Context mContext;
    private DragGridView mView;
    private LayoutInflater mInflater;
    /**
     * Updated by each dragEnter to the hovered item's position; swapItem uses it as the
     * destination and then sets it back to -1.
     */
    private int mCurrentDragItemPos = -1; // -1 or valid index
    /**
     * Set by onLongClick; getView fades the view bound to this position so the item stays dimmed
     * while views are re-bound during a drag.
     */
    private int mStartDragItemPos = -1; // -1 or valid index
    private ViewTag mViewTag;
    /**
     * Its callbacks drive dragEnter, onDrop and onDragEnd.
     */
    public DragListener mDragListener = new DragListener();
    private LongClickListener mLongClickListener = new LongClickListener();

    /**
     * Built as 0..count-1 on long click and permuted on each dragEnter by moving the entry at the
     * current drag slot to the destination slot; dragEnter reads an item's previous slot from it,
     * and swapItem clears it.
     */
    protected ArrayList<Integer> mTempPosition = null;
    private View mDragView;

    /** Duration in milliseconds of the item shift animation while dragging */
    private static final int ANIM_T = 150;

    /**
     * Pairs each pending thumbnail load with its position so removeUnUsedTask can cancel loads
     * aimed at a recycled ImageView.
     */
    private ArrayList<NotePageRecordTask> mTasks;
    /**
     * Last shift animation started for each item position during a drag; getView replays it so
     * re-bound views keep their shifted place.
     */
    protected SparseArray<Animation> mPosAnim = new SparseArray<Animation>();
    /**
     * Accumulated translation per slot, so the next shift of that slot starts where the previous
     * one ended instead of at zero.
     */
    protected SparseArray<Point> oldOffsets = new SparseArray<Point>();

    private float mOneGridWidthRate;
    private int mOneGridHeight;
    private ArrayList<Page> mPages;

    private ArrayList<Boolean> mIsReLoads = new ArrayList<Boolean>();
    private Bitmap mLoadingIcon;
    private int mOrientation = 0;
    private String mFormat;
    /**
     * Replaced in getView by the width/height pair from Global.getDocumentFormat.
     */
    private int[] pdfSize = new int[2];
    private String mNoteID;
    /**
     * Thumbnail cache parallel to mPages; null until the first getView, and a null entry means
     * that page has not been loaded yet.
     */
    private ArrayList<Bitmap> mBitmap = null;
    /**
     * Checked state per page, parallel to mPages and read only in edit mode.
     */
    private ArrayList<Boolean> mClickedPages = null;

    public DragGridAdapter(Context context, GridView view, ArrayList<Page> pages, int orientation, String format,String notedID) {
        mContext = context;
        // The cast means a plain GridView here fails with ClassCastException; the column count
        // comes from the shared static in MultiplePagesView.
        mView = (DragGridView) view;
        mView.setNumColumns(MultiplePagesView.mGridViewCountNumber);
        mInflater = LayoutInflater.from(context);
        mTasks = new ArrayList<NotePageRecordTask>();
		mPages = pages;
        mLoadingIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_icon);
        mOrientation = orientation;
        mFormat = format;
        mNoteID = notedID;
    }

	/**
	 * Moves one entry in all three parallel lists, so the entries in between shift by one: pages A
	 * B C D with reorder(0, 2) become B C A D. mBitmap and mClickedPages must already exist, which
	 * getView ensures. Every page is then renumbered and saved, not only those that moved.
	 */
	public void reorder(int startIndex,int endIndex) {
        Page tempPage = mPages.remove(startIndex);
        Bitmap tempBitmap = mBitmap.remove(startIndex);
        Boolean tempBoolean = mClickedPages.remove(startIndex);

        mClickedPages.add(endIndex, tempBoolean);
        mBitmap.add(endIndex, tempBitmap);
        mPages.add(endIndex, tempPage);

        Global.mDBManger.updateFixTime(mNoteID, PPUtility.currentTimeToUnixTimestamp());
        Global.mHasAdjustNoteOrPage = true;

        for(int i=0;i<mPages.size();i++) {
            mPages.get(i).mPageIndex=i;
            Global.mDBManger.updatePageIndex(mPages.get(i));
        }

	}

    @Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object getItem(int i) {
        return mPages.get(i);
	}

    public void setGridViewCount(){
        mView.setNumColumns(MultiplePagesView.mGridViewCountNumber);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.d(Global.TAG, "DragGridAdapter getView mPages.size(): " + mPages.size());
        // Sized to the page count at first call; resetCategoryBitmap sets it back to null so the
        // next call rebuilds it at the current size.
        if(mBitmap == null){
            mBitmap = new ArrayList<Bitmap>();
            for(int j = 0; j < mPages.size(); j++){
                mBitmap.add(null);
            }
        }

        if(mClickedPages == null){
            mClickedPages = new ArrayList<Boolean>();
            for(int j = 0; j < mPages.size(); j++){
                mClickedPages.add(false);
            }
        }

        // A recycled view reuses its holder, whose stale position is overwritten a few lines
        // below.
        if(view == null) {
            view = mInflater.inflate(R.layout.multiple_pageview_gridview_item, null);
            mViewTag = new ViewTag(view, (ImageView) view.findViewById(R.id.imageView_ItemImage),(ImageView)view.findViewById(R.id.txt_cb),i,(TextView)view.findViewById(R.id.TextView_Page_index),(FrameLayout)view.findViewById(R.id.g_one),(ImageView)view.findViewById(R.id.imageview_browse));
            view.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) view.getTag();
        }

        /*Browse*/
        if(mPages.get(i).mHasRecognize == 1){
            mViewTag.mBrowse.setVisibility(View.VISIBLE);
        }else{
            mViewTag.mBrowse.setVisibility(View.GONE);
        }

        // The check mark shows only in edit mode, choosing the checked or unchecked image from
        // this page's stored state.
        if(!Global.mIsNotePageEdit){
            mViewTag.cbView.setVisibility(View.INVISIBLE);
        }else{
            if(mClickedPages != null){
                if(mClickedPages.get(i)){
                    mViewTag.cbView.setVisibility(View.VISIBLE);
                    mViewTag.cbView.setImageResource(R.drawable.image_doc_checked);
                }else{
                    mViewTag.cbView.setVisibility(View.VISIBLE);
                    mViewTag.cbView.setImageResource(R.drawable.image_doc_check);
                }
            }
        }

        // Shows the stored one-based page index rather than the adapter position.
        mViewTag.index.setText(String.valueOf(mPages.get(i).mPageIndex+1));
        mViewTag.position = i;

        /*get original pdf format and render this format*/
        if(mOrientation == Global.VERTICAL){
            pdfSize = Global.getDocumentFormat(mFormat, mOrientation);
            mOneGridWidthRate = (float)pdfSize[0] / (float)Global.mGridViewWidth;
            mOneGridHeight = (int) ((float)pdfSize[1] / mOneGridWidthRate);
        }else if(mOrientation == Global.HORIZONTAL){
            pdfSize = Global.getDocumentFormat(mFormat, mOrientation);
            mOneGridWidthRate = (float)pdfSize[0] / (float)Global.mGridViewWidth;
            mOneGridHeight = (int) ((float)pdfSize[1] / mOneGridWidthRate);
        }

        /*set one pic view height*/
        Log.d(Global.TAG, "DragGridAdapter getView Global.mGridViewWidth(): " + Global.mGridViewWidth + " mOneGridHeight: "+mOneGridHeight+" mOneGridWidthRate: "+mOneGridWidthRate);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(Global.mGridViewWidth, mOneGridHeight);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams browseParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        browseParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        imageParams.gravity = Gravity.CENTER;
        // i % 3 is the column because the grid's column count is set from the same value; counts
        // other than 3 or 5 get no extra margins.
        if(MultiplePagesView.mGridViewCountNumber == 3){
            switch (i%3) {
                case 0:
                    imageParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_left_and_right);
                    imageParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_left);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    break;
                case 1:
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_mid);
                    browseParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    break;
                case 2:
                    imageParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    imageParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_left_and_right);
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_right);
                    browseParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_left_and_right);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    break;
                default:
                    break;
            }
        }else if(MultiplePagesView.mGridViewCountNumber == 5){
            // Columns 2 and 3 share the same settings, and neither sets image margins.
            switch (i%5) {
                case 0:
                    imageParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_left_and_right);
                    imageParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    browseParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_left);
                    break;
                case 1:
                    imageParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    imageParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    browseParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_mid);
                    break;
                case 2:
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_right);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    break;
                case 3:
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_right);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    break;
                case 4:
                    imageParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_mid);
                    imageParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_left_and_right);
                    browseParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_imageview_left_and_right);
                    browseParams.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_browse_mid);
                    checkParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.gridview_checkbox_right);
                    break;
                default:
                    break;
            }
        }
        mViewTag.mBrowse.setLayoutParams(browseParams);
        mViewTag.imageView.setLayoutParams(imageParams);
        mViewTag.cbView.setLayoutParams(checkParams);
        // Both children are tagged with the position so click handlers can find their page.
        mViewTag.cbView.setTag(i);
        mViewTag.imageView.setTag(i);

        // Cancels any load still targeting this recycled ImageView, so a bitmap for an earlier
        // position cannot land on it after this bind.
        removeUnUsedTask(mViewTag.imageView);

        // Shows the cached thumbnail, or the placeholder while a pool-executor task loads it; the
        // task is recorded so a later bind of the same view can cancel it.
        if(mBitmap != null){
            if(mBitmap.get(i) != null){
                mViewTag.imageView.setImageBitmap(mBitmap.get(i));
                Log.d(Global.TAG, "DragGridAdapter getview mBitmap!=null");
            }else{
                Log.d(Global.TAG, "DragGridAdapter getview mBitmap==null");
                mViewTag.imageView.setImageBitmap(mLoadingIcon);
                ReadImageTask loadpic = new ReadImageTask(mViewTag.imageView, i);

                loadpic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mTasks.add(new NotePageRecordTask(i, loadpic));
            }
        }


        // The stored shift animation is replayed with its listener removed, so replaying does not
        // write into oldOffsets or mPosAnim a second time.
        mViewTag.convertView.clearAnimation();
        if(mPosAnim.get(i) != null) {
            Animation anim = mPosAnim.get(i);
            anim.setAnimationListener(null);
            mViewTag.convertView.startAnimation(anim);
        }

        // Only the item being dragged stays faded; every other cell has its full opacity restored.
        if(i == mStartDragItemPos) {
            makeDragStartItem(mViewTag.convertView);
        } else {
            makeDragEndItem(mViewTag.convertView);
        }

        return view;
    }


    /**
     * Returning true for ACTION_DRAG_STARTED keeps this view receiving the rest of the drag's
     * events.
     */
    class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            boolean ret = false;
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED: // 1
                    ret = true;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION: // 2
                    float itemY = view.getY();
                    float eventY = dragEvent.getY();
                    ret = true;
                    break;
                case DragEvent.ACTION_DROP: // 3
                    // The local state is the long-clicked view passed to startDrag, so a drop on
                    // the item itself only restores its opacity and reports the drop as unhandled.
                    if (dragEvent.getLocalState() == view) {
                        makeDragEndItem(view);
                    } else {
                        onDrop(view);
                        ret = true;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED: // 4
                    // The platform sends drag-ended to each view that accepted the drag; onDragEnd
                    // reorders only while a drag position is still set, so a drop that already ran
                    // swapItem is not applied twice.
                    onDragEnd();
                    ret = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED: // 5
                    dragEnter(view);
                    ret = true;
                    break;
                case DragEvent.ACTION_DRAG_EXITED: // 6
                    ret = true;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            ClipData data = ClipData.newPlainText("DragData", "abc");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // The dragged view is passed as local state so ACTION_DROP can recognise a drop onto
            // itself.
            view.startDrag(data, shadowBuilder, view, 0);
            DragGridAdapter.this.onLongClick(view);
            return true;
        }
    }

    public void makeDragStartItem(View view) {
        if(view == null) return;
        view.setAlpha(0.1f);
    }


    public void makeDragEndItem(View view) {
        if(view == null) return;
        view.setAlpha(1f);

    }

    /**
     * Runs when the drag enters an item. beg and end are child indices relative to the first
     * visible position, put in ascending order. offset is -1 when moving forward, so items in
     * between shift back one slot, and +1 when moving back. With 3 columns and a drag from 0 to 2,
     * items 1 and 2 each move one column width left, and mTempPosition becomes 1, 2, 0, ... .
     */
    public void dragEnter(View view) {
        if(view == mView) return;
        if(view == null) return;

        int destPos = ((ViewTag)view.getTag()).position;
        if(mCurrentDragItemPos == destPos) return;

        int firstPos = mView.getFirstVisiblePosition();
        int beg = mCurrentDragItemPos - firstPos;
        int end = destPos - firstPos;
        if(end < beg) {
            int temp = beg;
            beg = end;
            end = temp;
        }

        /* movement of items */
        int offset = mCurrentDragItemPos < destPos ? -1 : mCurrentDragItemPos > destPos ? 1 : 0;

        for(int i = beg; i <= end; i++) {
            View item = mView.getChildAt(i);
            if(item == null) continue;

            int itemPos = ((ViewTag)item.getTag()).position;
            if(itemPos == mCurrentDragItemPos) continue;

            /* old position */
            int finalOldPos = mTempPosition.get(itemPos);

            /* new position */
            int finalNewPos = finalOldPos + offset;

            /* move related item */
            View oldPosItem = mView.getChildAt(finalOldPos - firstPos);
            Point oldOffset = new Point(0, 0);
            if(oldOffsets.get(finalOldPos) != null) {
                oldOffset = oldOffsets.get(finalOldPos);
            }

            int x = 0;
            int y = 0;

            if(finalNewPos > finalOldPos) {
                // Leaving the last column wraps to the first column of the next row, and leaving
                // the first column wraps to the last column of the row above; the column is tested
                // on the item's original position.
                if(itemPos % mView.mColumnCount == (mView.mColumnCount - 1)) {
                    x = (int) (oldOffset.x - mView.columnWidth * (mView.mColumnCount - 1));
                    y = oldOffset.y + mView.rowHeight;
                } else
                    x = (int) (oldOffset.x + mView.columnWidth);
            } else if (finalNewPos < finalOldPos) {
                if(itemPos % mView.mColumnCount == 0) {
                    x = (int) (oldOffset.x + mView.columnWidth * (mView.mColumnCount - 1));
                    y = oldOffset.y - mView.rowHeight;
                } else
                    x = (int) (oldOffset.x - mView.columnWidth);
            }

            Point newOffset = new Point(x, y);

            TranslateAnimation translateAnim = createTranslateAnimation(oldOffset, newOffset);

            if(oldPosItem != null) {
                oldPosItem.clearAnimation();
                oldPosItem.startAnimation(translateAnim);

                final Point newOffsetFinal = newOffset;
                final int finalOldPosFinal = finalOldPos;
                final int itemPosFinal = itemPos;
                // Offsets are recorded only once the animation starts, so a slot whose view is
                // off-screen gets no animation and no new offset.
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        oldOffsets.put(finalOldPosFinal, newOffsetFinal);
                        mPosAnim.put(itemPosFinal, animation);
                    }

                    @Override public void onAnimationEnd(Animation animation) { }

                    @Override public void onAnimationRepeat(Animation animation) { }
                });
            }
        }

        /* update location */
        Integer oldCurrent = mTempPosition.remove(mCurrentDragItemPos);
        mTempPosition.add(destPos, oldCurrent);
        mCurrentDragItemPos = destPos;
    }

    private TranslateAnimation createTranslateAnimation(Point oldOffset, Point newOffset) {
        // Absolute pixel deltas from the old offset to the new one; fill-after leaves the view at
        // the new offset once the 150 ms run ends.
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, oldOffset.x,
                Animation.ABSOLUTE, newOffset.x,
                Animation.ABSOLUTE, oldOffset.y,
                Animation.ABSOLUTE, newOffset.y);

        translateAnim.setDuration(ANIM_T);
        translateAnim.setFillEnabled(true);
        translateAnim.setFillAfter(true);

        return translateAnim;
    }

    /**
     * Commits the drag from the start slot to the current slot, redraws and clears all drag state.
     * A drop at the start slot still rewrites every page index.
     */
    private void swapItem() {
        reorder(mStartDragItemPos, mCurrentDragItemPos);

        notifyDataSetChanged();

        mCurrentDragItemPos = -1;
        mStartDragItemPos = -1;
        oldOffsets.clear();
        mPosAnim.clear();
        mTempPosition.clear();
    }

    public void onLongClick(View view) {
        // Both slots start at the pressed item, and mTempPosition starts as the identity order of
        // all pages.
        mStartDragItemPos = mCurrentDragItemPos = ((ViewTag)view.getTag()).position;
        mDragView = view;

        makeDragStartItem(view);
        int count = getCount();
        mTempPosition = new ArrayList<Integer>(count);
        for(int i = 0; i < count; i++) {
            mTempPosition.add(i);
        }
    }

    public void onDrop(View v) {
        if(v == null) return;
        makeDragEndItem(v);
        swapItem();
    }

    /**
     * Restores the dragged view's opacity even when the drop landed outside any item, then commits
     * the move if no drop has done so.
     */
    public void onDragEnd() {
        makeDragEndItem(mDragView);
        mDragView = null;

        if(mCurrentDragItemPos >= 0)
            swapItem();
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

	/**
	 * View holder stored in each cell's tag; position is rewritten on every bind and read by the
	 * drag handlers.
	 */
	class ViewTag {
		View convertView;
		ImageView imageView;
        ImageView cbView;
		int position;
        TextView index;
        FrameLayout frame;
        ImageView mBrowse;

    public ViewTag(View convertView, ImageView imageView,ImageView cbView, int position,TextView index,FrameLayout frame,ImageView browse) {
			super();
			this.convertView = convertView;
			this.imageView = imageView;
            this.cbView = cbView;
			this.position = position;
            this.index = index;
            this.frame = frame;
            this.mBrowse = browse;
		}
	}

    /**
     * Keeps the caller's list itself; getView indexes it by position, so it must match mPages in
     * length.
     */
    public void setCategoryCheckedNumber(ArrayList<Boolean> category) {
        this.mClickedPages = category;
    }

    /**
     * Clearing also empties the list object passed in through setCategoryCheckedNumber; the next
     * getView rebuilds it with every page unchecked.
     */
    public void resetCategoryChecked() {
        if (mClickedPages != null) {
            mClickedPages.clear();
            mClickedPages = null;
        }
    }

    /**
     * Drops every cached thumbnail, so the next getView rebuilds the cache and reloads each
     * visible page.
     */
    public void resetCategoryBitmap(){
        if( mBitmap != null){
            mBitmap.clear();
            mBitmap = null;
        }
    }

	/**
	 * Holds the Page object rather than only its position, so the result is stored at wherever
	 * that page sits after a reorder; a cancelled AsyncTask skips onPostExecute, so a cancelled
	 * load never touches the view.
	 */
	private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

        public ImageView mImage;
        private int mPosition;
        private Page mPage;

        public ReadImageTask(ImageView image, int position) {
            mImage = image;
            mPosition = position;
            mPage = mPages.get(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            Log.d(Global.TAG, "DragGirdAdapter ReadImageTask doInBackground() 路徑: "+ Global.mDirectory+"/" + mPage.mPageId + ".jpg");
            // Requests about 550x300; a missing file yields null, which clears the image in
            // onPostExecute.
            Bitmap bitmap = loadBitmapFromFile(Global.mDirectory+"/" + mPage.mPageId + "_compress.jpg", 550, 300);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread. The cache is indexed by the page's current position, and
            // nothing is stored while the cache is reset.
            int index = mPages.indexOf(mPage);
            if (mBitmap != null && index >= 0) {
                mBitmap.set(index, bitmap);
            }

            mImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Matches tasks by ImageView identity and cancels them with interruption; removal runs in a
     * second pass to avoid modifying mTasks while iterating it.
     */
    private void removeUnUsedTask(ImageView image) {
        if (mTasks == null) return;
        ArrayList<NotePageRecordTask> willRemoveList = new ArrayList<NotePageRecordTask>();

        for (NotePageRecordTask task : mTasks) {
            if(((ReadImageTask)task.mAsyncTask).mImage.equals(image))
            {
                willRemoveList.add(task);
                task.mAsyncTask.cancel(true);
            }
        }
        for (NotePageRecordTask task : willRemoveList) {
            mTasks.remove(task);
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, the second decodes subsampled in
     * RGB_565, which takes half the memory of ARGB_8888.
     */
    private Bitmap loadBitmapFromFile(String filePath, int width, int height) {
		Bitmap bitmap = null;

		File file = new File(filePath);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			// How much to scale down the source image
			int scaleFactor = getScale(options, width, height);
			options.inSampleSize = get2Square(scaleFactor);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(filePath, options);
		}
		return bitmap;
	}

	/**
	 * Compares the long sides and the short sides separately and rounds the larger ratio up, so
	 * the result does not depend on orientation: a 2480x3508 image against 550x300 gives 6.38 and
	 * 8.27, so 9.
	 */
	private int getScale(BitmapFactory.Options options, int requestW, int requestH) {
		int imageW = options.outWidth;
		int imageH = options.outHeight;

		int maxScaleA = Math.max(imageW, imageH);
		int minScaleA = Math.min(imageW, imageH);
		int maxScaleB = Math.max(requestW, requestH);
		int minScaleB = Math.min(requestW, requestH);

		float factorA = (float) maxScaleA / (float) maxScaleB;
		float factorB = (float) minScaleA / (float) minScaleB;

		int scaleFactor = (int) Math.ceil(Math.max(factorA, factorB));

		return scaleFactor;
	}

	/**
	 * Returns the largest power of two strictly below scale, with a minimum of 1: 9 gives 8, 8
	 * gives 4, and 0, 1 or 2 give 1. The decoded image can therefore stay larger than requested;
	 * 2480x3508 at sample size 8 decodes to about 310x438.
	 */
	private int get2Square(int scale) {

		if (scale < 0) return 1;

		int power = 1;
		while ((int) Math.pow(2, power) < scale) {
			power++;
		}

		return (int)Math.pow(2, power - 1);
	}

}
