/*
 * Shows one page thumbnail per picture path in a grid, loads the thumbnails in the background, and
 * lets the user long-press and drag a thumbnail to a new place. getView binds each cell, shows
 * cached bitmaps, or starts a ReadImageTask whose result fills the mBitmap cache. A long click
 * records the drag start and builds mTempPosition; each ACTION_DRAG_ENTERED calls dragEnter, which
 * slides the cells in between by one slot with translate animations. On drop or drag end, swapItem
 * moves the path and its cached bitmap, refreshes the grid and clears all drag state.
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

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.camera.BatchGridview;

import java.io.File;
import java.util.ArrayList;

public class BatchGridviewAdapter extends BaseAdapter {

	private static final String TAG = "DragGridAdapter";
    private static final int ANIM_T = 150;

    private Context mContext;

    private LayoutInflater mInflater;

    private BatchGridview mView;

    /**
     * Held by reference from the constructor, so reorder and swapItem change the caller's list.
     */
    private ArrayList<String> mPicturePath;

    private Bitmap mLoadingIcon;

    /**
     * Pending thumbnail loads, kept so a load bound to a recycled ImageView can be cancelled.
     */
    private ArrayList<NotePageRecordTask> mTasks;

    private View mDragView;

    /**
     * Slot the dragged item occupies now; -1 when no drag is active, which onDragEnd uses to skip
     * a second swap.
     */
    private int mCurrentDragItemPos = -1;

    /**
     * Position where the drag began; getView dims the cell at this position.
     */
    private int mStartDragItemPos = -1;

    public DragListener mDragListener = new DragListener();

    private LongClickListener mLongClickListener = new LongClickListener();

    /**
     * Slot bookkeeping for the drag, filled with 0..count-1 on long click and updated as the
     * dragged entry moves.
     */
    protected ArrayList<Integer> mTempPosition = null;

    /**
     * Last shift animation per item position, replayed by getView so a rebound cell stays visually
     * shifted.
     */
    protected SparseArray<Animation> mPosAnim = new SparseArray<>();

    /**
     * Accumulated translation per slot, used as the start point of that slot's next shift
     * animation.
     */
    protected SparseArray<Point> mOldOffsets = new SparseArray<>();

    /**
     * Thumbnail cache indexed like mPicturePath; null entries are not loaded yet.
     */
    private ArrayList<Bitmap> mBitmap = null;

    public BatchGridviewAdapter(Context context, GridView view, ArrayList<String> picturePath) {
        mContext = context;
        mTasks = new ArrayList<>();
        mView = (BatchGridview) view;
        mInflater = LayoutInflater.from(mContext);
        mPicturePath = picturePath;

        mLoadingIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pic_icon);
    }


    /**
     * Reassigned on every getView call; it holds only the tag of the last bound cell.
     */
    ViewTag mViewTag;

    /**
     * Moves one path and shifts the ones in between, e.g. [a,b,c,d] with from 1, to 3 gives
     * [a,c,d,b].
     */
    public void reorder(int from, int to) {
        String tmp = mPicturePath.remove(from);
        mPicturePath.add(to, tmp);
    }

    @Override
    public int getCount() {
        return mPicturePath.size();
    }

    @Override
    public Object getItem(int position) {
    	return mPicturePath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds the cache lazily, with one empty slot per path present at that moment.
        if (mBitmap == null) {
            mBitmap = new ArrayList<>();

            for (int i = 0; i <  mPicturePath.size(); i++) {
                mBitmap.add(null);
            }
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.batch_camera_girdview_item_layout, null);
            mViewTag = new ViewTag(convertView, (ImageView) convertView.findViewById(R.id.imageView_ItemImage), position);
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag)convertView.getTag();
        }
        // A recycled cell keeps its old tag, so the position must be refreshed before dragEnter or
        // onLongClick read it.
        mViewTag.position = position;
        // keep the 2480x3508 page aspect ratio for the thumbnail height
         int height = (int)(3508.0f/(2480.0f/Global.mGridViewWidth));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Global.mGridViewWidth, height);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.rightMargin = (int)mContext.getResources().getDimension(
                    R.dimen.get_gridview_imageview_width);

            mViewTag.imageView.setLayoutParams(layoutParams);

          mViewTag.imageView.setTag(position);

        // Cancels earlier loads aimed at this recycled ImageView, so an old picture cannot land in
        // a cell now showing another position.
        removeUnUsedTask(mViewTag.imageView);

        if (mBitmap != null) {
            if (mBitmap.get(position) != null) {
                mViewTag.imageView.setImageBitmap(mBitmap.get(position));
            } else {

                // Shows the placeholder icon until the background load finishes.
                mViewTag.imageView.setImageBitmap(mLoadingIcon);
                ReadImageTask task = new ReadImageTask(mViewTag.imageView, position);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mTasks.add(new NotePageRecordTask(position, task));
            }

        }

        // Drops any animation left over from the position this view showed before.
        mViewTag.convertView.clearAnimation();

        if (mPosAnim.get(position) != null) {
            Animation anim = mPosAnim.get(position);
            anim.setAnimationListener(null);
            mViewTag.convertView.startAnimation(anim);
        }

        // Only the cell at the drag start is dimmed; every other cell is reset to full opacity,
        // since views are recycled.
        if (position == mStartDragItemPos) { //dragged
            makeDragStartItem(mViewTag.convertView);
        } else {
            makeDragEndItem(mViewTag.convertView);
        }

        return convertView;
    }

    /**
     * 拖动中的item淡化显示
     * @param item view
     */
    public void makeDragStartItem(View item){
        if(item == null)return;
        item.setAlpha(0.1f);
    }

    /**
     * 结束拖动恢复正常显示
     * @param item view
     */
    public void makeDragEndItem(View item){
        if(item == null)return;
        item.setAlpha(1f);
    }

    /**
     * get Views from visible range;
     * caculate the position of current selected Item and hot Item
     * check hot item should move to origin or final position
     * @param hotView the hot ite(view)
     */
    public void dragEnter(View hotView) {
        // Entering the grid itself rather than a cell has no slot to move to.
        if (hotView == mView) {
            return;
        }

        if(hotView == null)return ;

        int hotItemPosition = ((ViewTag)hotView.getTag()).position;

        if (mCurrentDragItemPos == hotItemPosition)
            return;

        int firstPosition = mView.getFirstVisiblePosition();
        // Converts adapter positions to child indexes, because getChildAt only covers the visible
        // cells.
        int startScan = mCurrentDragItemPos - firstPosition;
        int endScan = hotItemPosition - firstPosition;
        if(endScan < startScan){
            int swapTmp = endScan;
            endScan = startScan;
            startScan = swapTmp;
        }
        // Dragging forward (toward higher positions) shifts the passed cells back one slot (-1);
        // dragging backward shifts them forward (+1).
        int dir = mCurrentDragItemPos < hotItemPosition ? -1 :
                mCurrentDragItemPos > hotItemPosition ? 1 : 0; // offset direction

        View itemView;
        for (int i = startScan; i <= endScan; i++) { // scan views between current dragged item and hot item
            itemView = mView.getChildAt(i);
            if(itemView == null)continue;
            ViewTag tag = (ViewTag)itemView.getTag();
            int movingItemPos = tag.position;
                if (movingItemPos != mCurrentDragItemPos) {
                    // Each passed item moves one slot from where mTempPosition says it is, and its
                    // earlier offset is the start of the new animation.
                    final int finalOldPos = mTempPosition.get(movingItemPos).intValue();
                    int newPos = finalOldPos + dir;
                    final int finalOldIndex = finalOldPos - firstPosition;

                    itemView = mView.getChildAt(finalOldIndex);
                    Point oldOffset = new Point(0, 0);
                    if (mOldOffsets.get(finalOldPos) != null) {
                        oldOffset = mOldOffsets.get(finalOldPos);
                    }

                    final Point newOffset;
                    float newOffsetX = 0;
                    float newOffsetY = 0;
                    // With 3 columns of width 100, a forward shift from the last column wraps to
                    // the next row: x changes by -200 and y by +rowHeight; otherwise x grows by
                    // 100.
                    if (newPos > finalOldPos) {
                        if (movingItemPos % mView.mColumnCount == mView.mColumnCount - 1) {
                            newOffsetX = (int) (oldOffset.x - (mView.mColumnCount - 1) * mView.mColumnWidth);
                            newOffsetY = oldOffset.y + mView.mRowHeight;
                        } else {
                            newOffsetX = (int) (oldOffset.x + mView.mColumnWidth);
                        }
                    } else if (newPos < finalOldPos) {
                        // A backward shift from the first column wraps to the row above, the
                        // mirror of the forward case.
                        if (movingItemPos % mView.mColumnCount == 0) {
                            newOffsetX = (int) (oldOffset.x + (mView.mColumnCount - 1) * mView.mColumnWidth);
                            newOffsetY = oldOffset.y - mView.mRowHeight;
                        } else {
                            newOffsetX = (int) (oldOffset.x - mView.mColumnWidth);
                        }
                    }

                    newOffset = new Point((int)newOffsetX,(int)newOffsetY);
                    Animation anim = createTranslateAnimation(oldOffset, newOffset);

                    if (itemView != null) {
                        itemView.clearAnimation();
                        itemView.startAnimation(anim);
                        // Offset and animation are stored when the animation starts, so later
                        // moves and getView rebinding begin from this shifted spot.
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mOldOffsets.put(finalOldPos, newOffset);
                                mPosAnim.put(movingItemPos, animation);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
        }

        // Moves the dragged entry to the hot slot so the next dragEnter scans from there.
        Integer remove =  mTempPosition.remove(mCurrentDragItemPos);
        mTempPosition.add(hotItemPosition, remove);
        mCurrentDragItemPos = hotItemPosition;
    }

    /**
     * 创建交换item的动画
     * @param oldOffset 旧的坐标偏移
     * @param newOffset 新的坐标偏移
     * @return item交换的动画
     */
    private TranslateAnimation createTranslateAnimation(Point oldOffset, Point newOffset) {
        // setFillAfter keeps the cell at its new offset after the 150 ms run, until
        // notifyDataSetChanged rebinds the grid.
        final TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                oldOffset.x, Animation.ABSOLUTE, newOffset.x, Animation.ABSOLUTE,
                oldOffset.y, Animation.ABSOLUTE, newOffset.y);
        anim.setDuration(ANIM_T);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * 交换两个item的显示位置
     */
    private void swapItem(){
        // Commits the move, e.g. start 1 and current 3 move the path and its cached bitmap from
        // index 1 to 3; the grid is then redrawn in the real order and the offsets are discarded.
        reorder(mStartDragItemPos, mCurrentDragItemPos);
        if (mBitmap != null) {
            mBitmap.add(mCurrentDragItemPos, mBitmap.remove(mStartDragItemPos));
        }
        notifyDataSetChanged();

        mCurrentDragItemPos = -1;
        mStartDragItemPos = -1;
        mOldOffsets.clear();
        mPosAnim.clear();
        mTempPosition.clear();
    }

    /**
     * Longclick listener
     */
    class LongClickListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v) {
            // The pressed view is passed as local state, so ACTION_DROP can tell a drop onto the
            // dragged cell itself.
            v.startDrag(ClipData.newPlainText("DragData", "abc"), new View.DragShadowBuilder(v), v, 0);
            BatchGridviewAdapter.this.onLongClick(v);
            return true;
        }
    }

    /**
     * Action onLongClick happened
     * @param view
     */
    public void onLongClick(View view) {

        mStartDragItemPos = mCurrentDragItemPos = ((ViewTag)view.getTag()).position;
        mDragView = view;
        makeDragStartItem(view);

        // reset temporary position
        int count = getCount();
        // Every item starts in its own slot: entry i holds i.
        mTempPosition = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            mTempPosition.add(i);
        }
    }

    /**
     * Action onDrop happend
     * @param view
     */
    public void onDrop(View view) {
        if(view == null)return;
        makeDragEndItem(view);
        swapItem();
    }

    /**
     * Action onDragEnd happend
     */
    public void onDragEnd() {
        makeDragEndItem(mDragView);
        mDragView = null;
        // onDrop already reset the position to -1, so a drag that ended with a drop is not swapped
        // twice.
        if(mCurrentDragItemPos>=0) {
            swapItem();
        }
    }

    /**
     * Drag listener
     */
    class DragListener implements View.OnDragListener{
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            final int action = dragEvent.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    float currentDragItemCurrentY = view.getY();
                    float eventY = dragEvent.getY();
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropping on the dragged cell only restores its alpha and returns false; the
                    // later ACTION_DRAG_ENDED still commits any move made so far.
                    if(dragEvent.getLocalState() == view){
                        makeDragEndItem(view);
                        return false;
                    }else{
                        onDrop(view);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    onDragEnd();
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    dragEnter(view);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    class ViewTag {
        View convertView;
        ImageView imageView;
        int position;

        public ViewTag(View convertView, ImageView imageView, int position) {
            this.convertView = convertView;
            this.imageView = imageView;
            this.position = position;
        }
    }


    /**
     * Forces getView to rebuild the cache at the current path count, so every thumbnail is loaded
     * again.
     */
    public void resetCategoryBitmap() {
        if(mBitmap != null) {
            mBitmap.clear();
            mBitmap = null;
        }
    }

    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

        private int mPosition;
        public ImageView mImage;

        public ReadImageTask(ImageView image, int position) {
            mImage =  image;
            mPosition = position;
            }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            // Reads the "_tmp.jpg" file for the path under Global.mDirectory, aiming at about
            // 300x450; a missing file yields null.
            return loadBitmapFromFile(Global.mDirectory+"/"+ mPicturePath.get(mPosition)+"_tmp.jpg", 300, 450);
        }

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The cache may have been reset while loading; the image is still set on the view it
			// was started for.
			if (mBitmap != null) {
				mBitmap.set(mPosition, result);
			}

			mImage.setImageBitmap(result);
		}
    }
    private void removeUnUsedTask(ImageView img) {
        if (mTasks == null) {
            return;
        }

        ArrayList<NotePageRecordTask> temp = new ArrayList<>();
        for (NotePageRecordTask task : mTasks) {
            // Collected first and removed after the loop, because removing from mTasks while
            // iterating it would throw ConcurrentModificationException.
            if (((ReadImageTask)task.mAsyncTask).mImage.equals(img)) {
                temp.add(task);
                task.mAsyncTask.cancel(true);
            }
        }

        for (NotePageRecordTask task : temp) {
            mTasks.remove(task);
        }
    }
    private Bitmap loadBitmapFromFile(String path, int reqWidth, int reqHeight) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the size, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int scale = getScale(opts, reqWidth, reqHeight);
        scale = get2Square(scale);
        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        return bmp;
    }

    private int getScale(BitmapFactory.Options opts, int width, int height) {

        final int origWidth = opts.outWidth;
        final int origHeight = opts.outHeight;
        // Compares the long side with the long requested side and the short side with the short
        // one, so orientation does not matter; 2480x3508 against 300x450 gives 7.80 and 8.27, and
        // ceil gives 9.
        float widthScale = (float) Math.max(origWidth, origHeight) / (float) Math.max(width, height);
        float heightScale = (float) Math.min(origWidth, origHeight) / (float) Math.min(width, height);
        return (int)Math.ceil(Math.max(widthScale, heightScale));
    }

    /**
     * Returns the largest power of two below value, or 1; e.g. 9 gives 8, 4 gives 2, and 0, 1 or 2
     * give 1.
     */
    private int get2Square(int value) {
        int result = 1;
        if (value >= 0) {
            int p = 1;
            while (Math.pow(2, p) < value) {
                p++;
            }

            result =  (int)Math.pow(2, (p - 1));
        }

        return result;
    }
}
