/*
 * Feeds a ViewPager directly with page views. instantiateItem inflates a page layout, labels it "n
 * / total", and either shows a bitmap already cached for that position or starts a ReadImageTask
 * on the thread pool to decode <Global.mDirectory>/<pageId>.jpg at the container's size. m_Bitmap
 * holds one slot per page; it is created lazily, filled by finished tasks, and dropped by
 * resetCategoryBitmap so the next instantiateItem builds a fresh one. Unfinished tasks are listed
 * in m_Tasks so they can be cancelled. pageSize is shared with PageFragment.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.imageoperation.CardImage;

import java.io.File;
import java.util.ArrayList;

public class PagesViewAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater m_Inflater;
    /**
     * Decoded bitmaps by position, where a null slot means not loaded yet; the whole list is null
     * before the first instantiateItem and after resetCategoryBitmap.
     */
    private ArrayList<Bitmap> m_Bitmap = null;
    
    /**
     * Tag of the most recently instantiated page only; each call overwrites it.
     */
    private ViewTag m_ViewTag;
    private Bitmap mLoading_Icon;
    
    /**
     * Tasks started and not yet finished or cancelled, each paired with its position.
     */
    private ArrayList<NotePageRecordTask> m_Tasks;

    private ArrayList<Page> mPagePath;

    public PagesViewAdapter(Context context, ArrayList<Page> PagePath) {
        this.mContext = context;
        m_Inflater = LayoutInflater.from(mContext);
        mPagePath = PagePath;

        mLoading_Icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_icon);
        m_Tasks = new ArrayList<NotePageRecordTask>();       
    }
    
    class ViewTag {
    	CardImage mCardImage;
        ImageView imageView;
        TextView pagesCount;
        
        public ViewTag(CardImage cardImage, TextView pageCount) {
            this.mCardImage = cardImage;
            this.pagesCount = pageCount;
        }
        
        public ViewTag(ImageView image, TextView pageCount) {
            this.imageView = image;
            this.pagesCount = pageCount;
        }
    }

    @Override
    public int getCount() { 
        return mPagePath.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page View itself as its key, so identity comparison is
        // enough.
        return arg0 == arg1;
    }
    
    @Override
    public int getItemPosition(Object object){
            // The base class answers POSITION_UNCHANGED, so notifyDataSetChanged leaves pages that
            // already exist in place.
            return super.getItemPosition(object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object arg2) {   
    	Log.d("MainFragment123", "MainActivity GuidePageAdapter destroyItem()");
        // The key is the View added in instantiateItem; removing it does not touch the cached
        // bitmap in m_Bitmap.
        container.removeView((View) arg2);  
    } 

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {		
    	// The slot count is fixed at mPagePath.size() here, so the cache has to be reset after
    	// mPagePath grows.
    	if (m_Bitmap == null) {
    		m_Bitmap = new ArrayList<Bitmap>();
    		for (int i = 0; i < mPagePath.size(); i++) {
    			m_Bitmap.add(null);
    		}
    	}

    	View view_Inflate = m_Inflater.inflate(R.layout.pages_view_adapter_items_layout, null);
        m_ViewTag = new ViewTag(
        		(CardImage) view_Inflate.findViewById(R.id.ImageView_pages_view),
                (TextView) view_Inflate.findViewById(R.id.TextView_pages_counts));
        view_Inflate.setTag(m_ViewTag);
        
        // Positions start at 0, so the first page reads "1 / total".
        m_ViewTag.pagesCount.setText((position+1) + " / " + mPagePath.size());
        
        // Cancels any earlier load aimed at this same CardImage before a new one may start.
        removeUnUsedTask(m_ViewTag.mCardImage);
        
        if (m_Bitmap != null) {		
	        // A cached bitmap is shown at once. Otherwise the load runs on THREAD_POOL_EXECUTOR,
	        // so several pages decode in parallel, and the task is recorded for removeUnUsedTask.
	        if (m_Bitmap.get(position) != null) {
	        	m_ViewTag.mCardImage.setCardImage(m_Bitmap.get(position));
				m_ViewTag.mCardImage.setComponentControl(m_Bitmap, m_ViewTag.mCardImage, null); 
	        } else {
	        	ReadImageTask task = new ReadImageTask(m_ViewTag.mCardImage, position, container);
	        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	m_Tasks.add(new NotePageRecordTask(position, task));	        	
	        }
        }
        
        container.addView(view_Inflate);
        return view_Inflate;
    }
    
    /**
     * Leaves m_Bitmap null so the next instantiateItem allocates a new list; tasks still running
     * keep the old list in mCache and do not write into the new one.
     */
    public void resetCategoryBitmap() {
    	m_Bitmap.clear();
    	m_Bitmap = null;
    }
    
    /**
     * Cancels, with interrupt, each recorded task whose CardImage equals the given one, then
     * removes them in a second loop, since removing during the for-each would throw
     * ConcurrentModificationException. The removal has to happen here because AsyncTask calls
     * onCancelled, not onPostExecute, for a cancelled task.
     */
    private void removeUnUsedTask(CardImage cardImage) {
    	if (m_Tasks == null) {
    		return;
    	}
    	ArrayList<NotePageRecordTask> unUse = new ArrayList<NotePageRecordTask>();
    	for (NotePageRecordTask npt: m_Tasks) {
			if (((ReadImageTask)npt.mAsyncTask).mCardImage.equals(cardImage)) {
				unUse.add(npt);
				npt.mAsyncTask.cancel(true);
			} 
    	}
    	
    	for (NotePageRecordTask npt: unUse) {
    		m_Tasks.remove(npt);
    	}
    }
    
    /**
     * Loads the bitmap of one page for one target, either a CardImage or a plain ImageView
     * depending on which constructor built it.
     */
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        public ImageView mImage;
        CardImage mCardImage;
        private int mPosition;
        ViewGroup mContainer;
        // The cache this load belongs to; resetCategoryBitmap replaces it.
        private ArrayList<Bitmap> mCache = m_Bitmap;
        
        public ReadImageTask(ImageView image, int position, ViewGroup container) {
            mImage = image;
            mPosition = position;
            mContainer = container;
        }
        
        public ReadImageTask(CardImage cardImage, int position, ViewGroup container) {
            mCardImage = cardImage;
            mPosition = position;
            mContainer = container;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected Bitmap doInBackground(ImageView... urls) {
			String pageId = mPagePath.get(mPosition).mPageId;
			String path = Global.mDirectory + "/" + pageId + ".jpg";
			int[] size = pageSize(mContainer);
			return loadBitmapFromFile(path, size[0], size[1]);
		}

        @Override
        protected void onPostExecute(Bitmap bp) {
            super.onPostExecute(bp);
            // Walks backwards so that removing by index does not skip the following entry.
            for (int i = m_Tasks.size() - 1; i >= 0; i--) {
            	if (m_Tasks.get(i).mAsyncTask == this) {
            		m_Tasks.remove(i);
            	}
            }
            // Stores the result only if no reset has happened since the task was created; a null
            // result leaves the slot empty, so the page is decoded again next time.
            if (mCache == m_Bitmap) {
            	m_Bitmap.set(mPosition, bp);
            }
            // A task built with the ImageView constructor has no CardImage and takes the else
            // branch.
            if (mCardImage != null) {
            	mCardImage.setCardImage(bp);
				mCardImage.setComponentControl(mCache, mCardImage, null);
            } else {
	            mImage.setImageBitmap(bp);
            }
        }
    }
    
    /**
     * The size a page is decoded for: the container's, or the screen's while the pager has not
     * been laid out yet and the container is still 0 x 0.
     */
    static int[] pageSize(View container) {
        int w = container.getWidth();
        int h = container.getHeight();
        // Either side at 0 triggers the fallback, because getScale divides by both the larger and
        // the smaller target side.
        if (w == 0 || h == 0) {
            DisplayMetrics dm = container.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new int[] {w, h};
    }

    /**
     * Same two-pass decode as PageFragment: bounds first, then a subsample from getScale and
     * get2Square in RGB_565; returns null when the file does not exist.
     */
    private Bitmap loadBitmapFromFile(String strPath, int w, int h) {
    	Bitmap      mainBmp  = null;
    	BitmapFactory.Options    mop = new BitmapFactory.Options();  	

    	if (new File(strPath).exists() == false) {
    		return null;
    	}

    	mop.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(strPath, mop);

    	int iscale = getScale(mop, w, h);

    	mop.inSampleSize = get2Square(iscale);
    	mop.inJustDecodeBounds = false;
    	mop.inPreferredConfig = Bitmap.Config.RGB_565;

    	mainBmp = BitmapFactory.decodeFile(strPath, mop);
    	
    	return mainBmp;
    }
    
    /**
     * Rounds up the larger of the long-side and short-side ratios; for example, a 3000 x 4000 file
     * for 1080 x 1920 gives 3.
     */
    private int getScale(BitmapFactory.Options mop, int w, int h) {
    	int width      = mop.outWidth;
    	int height     = mop.outHeight;
    	float scaleneed     = 1.0f;
    	float scalemax  = 1.0f;
    	float scalemin  = 1.0f;

    	scalemax = Math.max(width, height) / (float)Math.max(w, h);
    	scalemin = Math.min(width, height) / (float)Math.min(w, h);

    	scaleneed = Math.max(scalemax, scalemin);
    	int iscale = (int)Math.ceil(scaleneed);
    	return iscale;
    }
       
    /**
     * Largest power of two strictly below iscale, or 1 for 0 to 2; for example, 5 gives 4 and 3
     * gives 2.
     */
    private int get2Square(int iscale) {
    	if (iscale < 0) {
    		return 1;
    	}

    	int iexp = 1;
    	int ivalue = (int)Math.pow(2, iexp);

    	while(ivalue < iscale) {
    		iexp++;
    		ivalue = (int)Math.pow(2, iexp);
    	}

    	int rscale = (int)Math.pow(2, iexp-1);
    	return rscale;
    }    
}
