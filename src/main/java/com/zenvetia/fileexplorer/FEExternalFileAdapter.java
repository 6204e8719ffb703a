/*
 * Backs a ListView of external-storage entries. getView binds each fileItem in the shared list to
 * a recycled row that holds an icon, a name, a date, a parent-path label, a check box and an order
 * badge. The badge shows where the entry's path sits in the shared choose-path list. Image
 * thumbnails are decoded on a serial AsyncTask and cached in a Bitmap array indexed by position,
 * and that array is rebuilt whenever the list size changes. The public check methods write
 * setCheck flags straight into the shared list, and the next getView pass shows them.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/////////////////////////////////External Card data//////////////////////////////////////////////////////////////////////
//define the adapter for external card///////////////////////////////////////////////////////////////////////////
public class FEExternalFileAdapter extends BaseAdapter
{
    private final String TAG = "FileExplorerLog";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the caller's own list object. Check flags are written into its items directly, so
     * the caller sees every change.
     */
    private ArrayList<FileExplorerMainActivity.fileItem> mFileItemArraylist;
    private Handler mHandlerShowPic;
    /**
     * This is the ordered selection. An entry's index here, plus one, is the number shown in its
     * order badge.
     */
    private ArrayList<FileExplorerMainActivity.chooseFilePath> mChooseFilePathArray;
    /**
     * Holds thumbnail tasks with their positions, so that a reused row's earlier load can be found
     * and cancelled.
     */
    private ArrayList<FERecordTask> mTasks;
    private Bitmap mLoadingIcon;
    private boolean mDynamicTextSize;
    private int mAdapterLayout;

    private Message mMsg;
    /**
     * Holds the views of the row most recently bound by getView. setShowClickBox acts on this row
     * only.
     */
    private ViewTag mViewTag;

    /**
     * Thumbnail cache indexed by list position. A null slot means the image is not loaded yet or
     * its load returned nothing.
     */
    private Bitmap[] mBitmap = null;


    public FEExternalFileAdapter(Context context, ArrayList<FileExplorerMainActivity.fileItem> fAryl,
    								Handler handlerShowPic, ArrayList<FileExplorerMainActivity.chooseFilePath> chooseFileAry,
    								int choosemode, int adapterlayout, boolean dynamicflag )
    {
    	mContext = context; 
        mInflater = LayoutInflater.from(context); 
        mFileItemArraylist = fAryl;
        mHandlerShowPic = handlerShowPic;
        mChooseFilePathArray = chooseFileAry;
        mDynamicTextSize = dynamicflag;
        // A layout id of 0 selects the default row layout. Any other layout must still contain
        // every view id looked up in getView.
        if(adapterlayout!=0)
        	mAdapterLayout = adapterlayout;
        else
        	mAdapterLayout = R.layout.file_adapter_layout;
		
        mTasks = new ArrayList<FERecordTask>();
        //Make bitmap for loading image
        mLoadingIcon = BitmapFactory.decodeResource(context.getResources(), FileExplorerMainActivity.mGlobalJpgBackgroundDrawable);
    }

    @Override
    public int getCount()
    {  	
        return mFileItemArraylist.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the item's date string rather than the item itself, so callers that need the
        // path or type must index the list themselves.
        return mFileItemArraylist.get(position).date;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {   	
    	// A size mismatch means the cached thumbnails no longer line up with positions. They are
    	// recycled, and an empty array of the new size takes their place.
    	if( mBitmap == null || mBitmap.length != mFileItemArraylist.size() )
    	{  		
    		if( mBitmap != null )
    		{    			
	    		for(int i=0;i<mBitmap.length;i++)
	    		{
	    			if( mBitmap[i] != null )
	    			{
	    				mBitmap[i].recycle();
	    				mBitmap[i] = null;
	    			}
	    		}  	   	
	    		mBitmap = null;  	    		
    		}
    		
    		mBitmap = new Bitmap[mFileItemArraylist.size()];
    		for(int i=0;i<mBitmap.length;i++)
    		{
    			mBitmap[i] = null;
    		} 
    	}

        // A new row is inflated and its child views are cached in a ViewTag once. A reused row
        // reads that tag instead of searching its view hierarchy again.
        if(convertView==null)
        {
            convertView = mInflater.inflate(mAdapterLayout, null);
            mViewTag = new ViewTag(	(ImageView)convertView.findViewById(R.id.imageView_show_pic),
            						(TextView)convertView.findViewById(R.id.textView_file_name),
            						(TextView)convertView.findViewById(R.id.textView_file_date),
            						(CheckBox)convertView.findViewById(R.id.checkBox),
            						(TextView)convertView.findViewById(R.id.textView_select_count),
            						(TextView)convertView.findViewById(R.id.textView_forShowPath),
            						(RelativeLayout)convertView.findViewById(R.id.relativeLayout_adapter));
            convertView.setTag(mViewTag);
        }
        else
        {
        	mViewTag = (ViewTag)convertView.getTag();
        }

        // Touches on the box do not toggle it by themselves; its state comes only from setCheck
        // further down.
        mViewTag.check.setClickable(false);

        int chosenumber = -1;
        // Scanning backwards and overwriting leaves the lowest matching index. For example, a path
        // found at indexes 4 and 1 gives 1, which is shown as badge "2".
        for(int i =  mChooseFilePathArray.size()-1;i>=0;i--)
        {
        	if(mFileItemArraylist.get(position).path.equals(mChooseFilePathArray.get(i).usr_choosePath))
        	{
        		chosenumber = i;
        	}
        }

        if(!mDynamicTextSize) //not change the size 
        {
        	mViewTag.fileorder.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_order_size));
            mViewTag.filename.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_name_size));
            mViewTag.filedate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_date_size));
            mViewTag.showpath.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_listview_file_path_size));
        }

        // An entry that is not chosen hides its badge. Otherwise the badge shows chosenumber+1 in
        // the normal colour while the index is below mExternalFileNumberMaxCount, and in the
        // over-limit colour from there on. For example, a max of 3 marks the fourth choice as
        // over. With no limit checked, the normal colour is used.
        if(chosenumber<0)
        {
        	mViewTag.fileorder.setVisibility(View.INVISIBLE);
        }
        else if( FileExplorerMainActivity.mHasCheckExAllLimit==true && FileExplorerMainActivity.mExternalFileNumberMaxCount>chosenumber )
        {
        	mViewTag.fileorder.setText(chosenumber+1+"");
        	mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
        	mViewTag.fileorder.setVisibility(View.VISIBLE);
        }
        else if(FileExplorerMainActivity.mHasCheckExAllLimit==true && FileExplorerMainActivity.mExternalFileNumberMaxCount<=chosenumber )
        {
        	mViewTag.fileorder.setText(chosenumber+1+"");
        	mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_over_color));
        	mViewTag.fileorder.setVisibility(View.VISIBLE);
        }
        else if(FileExplorerMainActivity.mHasCheckExAllLimit==false)
        {
        	mViewTag.fileorder.setText(chosenumber+1+"");
        	mViewTag.fileorder.setTextColor(mContext.getResources().getColor(R.color.fileexplorer_order_color));
        	mViewTag.fileorder.setVisibility(View.VISIBLE);
        }
	
	
        // The listener reads the icon's position tag when it is clicked, so the handler gets the
        // entry the row currently shows, not the one bound when the listener was made.
        mViewTag.iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	mMsg = new Message();
            	mMsg.what = R.id.show_external_pic;
            	mMsg.arg1 = (Integer)v.getTag();
            	mHandlerShowPic.sendMessage(mMsg);
            }
        });

        mViewTag.check.setTag(position);
        mViewTag.iv.setTag(position);
        mViewTag.check.setFocusable(false);

        // This call must come after mViewTag is set for this row, because setShowClickBox reads
        // that field rather than taking the row.
        setShowClickBox(FileExplorerMainActivity.mChooseMode);
        
        // Hidden by default; only file and image rows show the parent path again below.
        mViewTag.showpath.setVisibility(View.INVISIBLE);
        
        // The row may be reused for another position, so any load still aimed at its ImageView is
        // cancelled first. Otherwise a late result could paint the previous entry's thumbnail into
        // this row.
        removeUnUsedTask(mViewTag.iv);
        if(mFileItemArraylist.get(position).type.equals("dir"))
        {        	
            mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalDirIconDrawable);
            mViewTag.check.setVisibility(View.GONE);            
        }
        else if(mFileItemArraylist.get(position).type.equals("file"))
        {
        	// Keeps the text before the first occurrence of the file name. For example,
        	// "/sdcard/DCIM/a.jpg" with name "a.jpg" gives "/sdcard/DCIM/". Pattern.quote makes
        	// dots in names match literally.
        	String[] tmp = mFileItemArraylist.get(position).path.split(Pattern.quote(mFileItemArraylist.get(position).fileName));
        	mViewTag.showpath.setText(tmp[0]);
        	mViewTag.showpath.setVisibility(View.VISIBLE);
            mViewTag.iv.setImageResource(FileExplorerMainActivity.mGlobalFileIconDrawable);
        }
        else if(mFileItemArraylist.get(position).type.equals("image"))
        {
        	String[] tmp = mFileItemArraylist.get(position).path.split(Pattern.quote(mFileItemArraylist.get(position).fileName));
        	mViewTag.showpath.setText(tmp[0]);
        	mViewTag.showpath.setVisibility(View.VISIBLE);

        	if( mBitmap != null )
        	{
        		// A cached thumbnail is reused. Otherwise the loading icon shows at once and a
        		// decode is queued; SERIAL_EXECUTOR runs these decodes one at a time in submission
        		// order.
        		if( mBitmap[position] != null )
        		{
        			mViewTag.iv.setImageBitmap(mBitmap[position]);
        		}
        		else
        		{
        			mViewTag.iv.setImageBitmap(mLoadingIcon);
        			ReadImageTask rt = new ReadImageTask(mViewTag.iv, position);
        			rt.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        			mTasks.add(new FERecordTask(position, rt));
        		}
        	}
        }

        mViewTag.filename.setText(mFileItemArraylist.get(position).fileName);

        mViewTag.filedate.setText(mFileItemArraylist.get(position).date);

        mViewTag.check.setChecked(mFileItemArraylist.get(position).setCheck);

        // Single-choose mode hides the check box and the badge after all the settings above,
        // overriding them.
        if(FileExplorerMainActivity.mChooseMode == 1)
        {
        	mViewTag.check.setVisibility(View.INVISIBLE);	
        	mViewTag.fileorder.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
      
    /*
       set the check box appear or not(single choose or not)
       0: for multiple choose, 1:for single choose
    */
    public void setShowClickBox(int choosemode)
    {
    	// Any value other than 0 or 1 leaves the box's visibility as it was.
    	if(choosemode==0)
        	mViewTag.check.setVisibility(View.VISIBLE);//appear the check box
        else if(choosemode==1)
        	mViewTag.check.setVisibility(View.INVISIBLE);//don't appear the check box
    }
      
	/*
	 add for selectall and reverse
	*/
    public void setCheckAllCheckList()
    {
        for(int i = 0; i < mFileItemArraylist.size(); i++)
        {
			// Directories are always left unchecked, so select-all marks only the non-directory
			// entries.
			if(mFileItemArraylist.get(i).type.equals("dir"))
				mFileItemArraylist.get(i).setCheck=false;
			else
				mFileItemArraylist.get(i).setCheck=true;
        }
    }
	
	
	//add for search and select all
	public void setSearchCheckAllCheckList()
	{
		for(int i = 0; i < mFileItemArraylist.size(); i++)
        {
			mFileItemArraylist.get(i).setCheck=true;
        }
	}
	
	//add for search and select all
	public void setSearchCheckAllCheckListForLimit(int times, int choosemode)
	{
		// In single mode the first times entries are checked whatever their type, so times must
		// not exceed the list size.
		if( choosemode == 1 ) //single choose
		{
			for( int i = 0; i < times; i++ )
			{
				mFileItemArraylist.get(i).setCheck = true;
			}
		}
		else if( choosemode == 0 )//multiple choose
		{
			int count=0;
			// Multiple mode checks only image and file entries, counting each one it checks. If a
			// pass ends with count below times, the for loop starts again from the first entry and
			// counts already-checked entries again.
			while(count!=times)
			{
				for(int i =0;i<mFileItemArraylist.size();i++)
				{
					if( mFileItemArraylist.get(i).type.equals("image") || mFileItemArraylist.get(i).type.equals("file") )
					{
						mFileItemArraylist.get(i).setCheck = true;
						count++;
						if(count==times)
							break;
					}
				}
			}
		}
	}
            
    public void setClickCheckBox(int pos)
    {
        // Flips the entry's flag. The box shows the new state at the next getView for that
        // position.
        if(mFileItemArraylist.get(pos).setCheck)
            mFileItemArraylist.get(pos).setCheck = false;
        else
            mFileItemArraylist.get(pos).setCheck = true;
    }
    
    public void setClickCheckBoxToFalse(int pos)
    {
        mFileItemArraylist.get(pos).setCheck = false;
    }
    
    public void resetBitmap()
    {
    	// Drops the reference without recycling the bitmaps. The next getView allocates a fresh
    	// array, and pending tasks holding the old array no longer store their results.
    	if( mBitmap != null )
    		mBitmap = null;
    }
    
    public void setRverseAllCheckList()
    {
        for(int i = 0; i < mFileItemArraylist.size(); i++)
        {
            mFileItemArraylist.get(i).setCheck=false;
        }
    }
        
    public ArrayList<FileExplorerMainActivity.fileItem> getBooleanArray()
    {
        return mFileItemArraylist;
    }
    
    /*load the bimap from the file path*/
    private Bitmap FEloadBitmapFromFile(String path, int width, int height)
	{
    	// Decodes in two passes. The first, with inJustDecodeBounds set, only reads the image size
    	// into opt; the second decodes a downsampled copy. A missing file returns null.
    	Bitmap bitmap;
    	File file;
    	int scaleSize;
    	int returnSize;
    	BitmapFactory.Options opt;
    	
    	file = new File(path);
    	bitmap = null;
    	if( file.exists() )
    	{
    		opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, opt);
            // Example: a 4000x3000 image with a 50x50 target gives scale 80, which is rounded down
            // to sample size 64, so the decode is about 62x46 pixels.
            scaleSize = FEgetScale(opt, width, height);
            returnSize = FEget2Square(scaleSize);
            opt.inSampleSize = returnSize;
            opt.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel instead of four and drops alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
    		bitmap = BitmapFactory.decodeFile(path, opt);
    	}
    	
		return bitmap;
	}
    
    /*Get the scale size*/
    private int FEgetScale(BitmapFactory.Options options, int newWidth, int newHeight)
	{
		int scale;
		int width;
		int height;
		
		width = options.outWidth;
		height = options.outHeight;
		// Takes the larger of two ceiling ratios: long side over long target side, and short side
		// over short target side. Dividing by this factor fits the image into the target box in
		// either orientation.
		scale = (int)Math.max(Math.ceil((float)Math.max(height, width)/Math.max(newHeight, newWidth)), Math.ceil((float)Math.min(height, width)/Math.min(newHeight, newWidth)));
		
		return scale;
	}
    
    /*get the square number*/
    private int FEget2Square(int num)
    {
    	// Returns 2^(i-1), where i is the smallest value of at least 1 with 2^i not below num. For
    	// example, 80 gives 64 and 5 gives 4. An exact power such as 8 gives 4, and values up to 2
    	// give 1.
    	int i=1; 
    	int sqrnum=0;
    	
    	if(num<0)
    		return 1;
    	
    	while (((int)Math.pow(2, i)) < num)
    		i++;
    	
    	sqrnum = (int)Math.pow(2, i-1);
    	return sqrnum;
    }
    
    /**
     * Stored as the row's tag, so getView looks up each child view only once per inflated row.
     */
    class ViewTag
    {
    	ImageView iv;
    	TextView filename;
    	TextView filedate;
    	TextView fileorder;
    	TextView showpath;
    	CheckBox check;
    	RelativeLayout relativeLayout_adapter;
    	
    	public ViewTag(ImageView iv, TextView filename, TextView filedate, CheckBox check, TextView fileorder, TextView showpath, RelativeLayout relativeLayout_adapter)
    	{
    		this.iv = iv;
    		this.filename = filename;
    		this.filedate = filedate;
    		this.check = check;
    		this.fileorder = fileorder;
    		this.showpath = showpath;
    		this.relativeLayout_adapter =relativeLayout_adapter;
    	}
    }
    
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> 
    {    		
    	public ImageView mImage;
    	private int mPosition;
    	/**
    	 * Captures the cache array in use when the task is made, so onPostExecute can tell whether
    	 * it was reset or rebuilt in the meantime.
    	 */
    	private Bitmap[] mCache = mBitmap;

    	public ReadImageTask(ImageView image, int pos) 
    	{
    		mImage = image;
    		mPosition = pos;
    	}

    	
    	protected void onPreExecute() 
    	{
    		super.onPreExecute();    		
    	}

    	protected Bitmap doInBackground(ImageView... imageViews)
    	{
    		Bitmap bitmap = null;

    		// The list may have shrunk since the task was queued, so a position out of range
    		// decodes nothing and returns null.
    		if( mPosition < mFileItemArraylist.size() )
    		{
    			// Runs on a background thread. The 50x50 size is the thumbnail box passed on to
    			// FEgetScale.
    			bitmap = FEloadBitmapFromFile(mFileItemArraylist.get(mPosition).path,50,50);
    		}
    		
    		return bitmap;
    	}

    	
    	protected void onPostExecute(Bitmap bitmap) 
    	{
    		super.onPostExecute(bitmap);

    		// A null result is stored too, leaving the slot empty so the row queues another load
    		// the next time it is bound. Nothing is stored once the array was reset or rebuilt.
    		if (mBitmap != null && mBitmap == mCache) {
    			mBitmap[mPosition] = bitmap;
    		}
    		
    		if(bitmap!=null)
    		{
    			mImage.setImageBitmap(bitmap);
    		}
    	}
	}
    
    private void removeUnUsedTask(ImageView imageview)
    {
    	boolean find;
    	
    	if( mTasks==null )
			return;
		
		find = false;
		ArrayList<FERecordTask> tmp = new ArrayList<FERecordTask>();
		for( FERecordTask record : mTasks )
		{
			// Matches are collected in a separate list, because removing from mTasks inside this
			// for-each would throw ConcurrentModificationException.
			if( ((ReadImageTask)record.asyncTask).mImage.equals(imageview) )
			{
				find = true;
				tmp.add(record);
				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its bitmap
				// is neither cached nor shown.
				record.asyncTask.cancel(true);
			}			
		}
		if(find)
		{
			for( FERecordTask record : tmp )
			{
				mTasks.remove(record);
			}
		}
    }
    
    
}
