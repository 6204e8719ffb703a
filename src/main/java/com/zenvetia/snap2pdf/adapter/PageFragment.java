/*
 * Shows a single page image in a pager fragment. newInstance stores the file path in a field and
 * in the arguments Bundle. onCreateView inflates the page layout and starts a ReadImageTask, which
 * decodes the file off the UI thread at a size fitted to the pager container and then hands the
 * bitmap to the CardImage. Decoding takes two passes: first the bounds only, then a power-of-two
 * subsample from getScale and get2Square, using RGB_565 at two bytes per pixel.
 */
package com.zenvetia.snap2pdf.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.imageoperation.CardImage;

import java.io.File;

public class PageFragment extends Fragment {
    /**
     * Full file path of the image; null after the system recreates the fragment, until
     * onCreateView restores it from the arguments.
     */
    private String mPath;
    private CardImage mCardImage = null;
    
    /**
     * The path is also kept in the arguments Bundle, so a fragment the system recreates can
     * restore mPath.
     */
    public static PageFragment newInstance(String path) {
    	PageFragment fragment = new PageFragment();
    	fragment.setImageID(path);
    	Bundle args = new Bundle();
    	args.putString("path", path);
    	fragment.setArguments(args);
        return fragment;
    }
    
    public void setImageID(String path) {
    	mPath = path;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pages_view_adapter_items_layout, null);
        mCardImage = (CardImage) v.findViewById(R.id.ImageView_pages_view);
        if (mPath == null && getArguments() != null) {
            mPath = getArguments().getString("path");
        }
        // execute() queues the task on AsyncTask's default serial executor, so these fragments
        // decode one at a time.
        new ReadImageTask(mCardImage, container).execute();
        return v;
    }
    
    /**
     * Holds the CardImage and the container for one load; the container's size decides the decode
     * size.
     */
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
    	CardImage mCardImage;
    	ViewGroup mContainer;
    	
        public ReadImageTask(CardImage cardImage, ViewGroup container) {
        	mCardImage = cardImage;
        	mContainer = container;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... urls) {
        	// The container width and height are read when the task runs. Before the pager has
        	// been laid out they are 0, and the screen size is used instead.
        	int[] size = PagesViewAdapter.pageSize(mContainer);
        	// A missing file yields null, which onPostExecute passes on to setCardImage unchanged.
        	Bitmap b = loadBitmapFromFile(mPath, size[0], size[1]);
        	Log.d(Global.TAG, "PageFragment mContainer.getWidth(): " + mContainer.getWidth() + " mContainer.getHeight(): " + mContainer.getHeight());
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            mCardImage.setCardImage(result);
            // setComponentControl is called only after the bitmap is set, with the same CardImage
            // as its argument.
            mCardImage.setComponentControl(mCardImage); 
        }
    }
    
    private Bitmap loadBitmapFromFile(String strPath, int w, int h) {
    	Bitmap      mainBmp  = null;
    	BitmapFactory.Options    mop = new BitmapFactory.Options();  	

    	// A missing file returns null at once, before BitmapFactory is called.
    	if(new File(strPath).exists() == false)
    		return null;

    	// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
    	// no pixels.
    	mop.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(strPath, mop);

    	int iscale = getScale(mop, w, h);

    	mop.inSampleSize = get2Square(iscale);
    	// The same Options object is reused, so bounds-only mode must be switched off before the
    	// real decode.
    	mop.inJustDecodeBounds = false;
    	mop.inPreferredConfig = Bitmap.Config.RGB_565;

    	mainBmp = BitmapFactory.decodeFile(strPath, mop);
    	
    	return mainBmp;
    }
    
    /**
     * Compares the long side with the long side and the short side with the short side, so it does
     * not matter whether image and screen share an orientation, and rounds the larger ratio up.
     * Example: a 3000 x 4000 file for a 1080 x 1920 container gives 4000/1920 = 2.08 and 3000/1080
     * = 2.78, so 3. Unreadable bounds (0 x 0) give 0.
     */
    private int getScale(BitmapFactory.Options mop, int w, int h)
    {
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
     * Returns the largest power of two strictly below iscale, or 1 for iscale of 0, 1 or 2.
     * Traces: 3 stops the loop at 4 and returns 2; 4 also returns 2; 5 runs to 8 and returns 4.
     */
    private int get2Square(int iscale)
    {
    	if (iscale < 0) {
    		return 1;
    	}

    	int iexp = 1;
    	int ivalue = (int)Math.pow(2, iexp);

    	while(ivalue < iscale)
    	{
    		iexp++;
    		ivalue = (int)Math.pow(2, iexp);
    	}

    	int rscale = (int)Math.pow(2, iexp-1);
    	return rscale;
    }
}
