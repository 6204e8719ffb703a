package com.zenvetia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds two storage lists, internal and external, each with its own path bar, list and buttons.
 * Every list drawn from either side is recorded in mAllFilePath.
 */
public class FileExplorerMainActivity extends Activity
{
    private ListView mInternalSDListViewShowFile;
    private ListView mExternalSDListViewShowFile;
    private LinearLayout mLinearInternalSDListView;
    private LinearLayout mLinearExternalSDListView;


    /**
     * One row of a list. The type is "image", "file" or "dir". Only "image" and "file" rows are
     * counted or added to mAllFilePath.
     */
    public class fileItem
    {
        public String path;//real path ie.mnt/sdcard1/xxx.xxx or mnt/sdcard1/xxx/
        public String fileName;// already split from line path ie.xxx.xxx
        public String date;
        public Bitmap iv;// ie.JPEG file
        public long dataTime;

        public String type;//image, file or dir

        public boolean setCheck;

        fileItem(String p, String n, String d ,
		         Bitmap ivv, long dt, String t, boolean sc)
        {
            path = p;
            fileName = n;
            date= d;
            iv= ivv;
            dataTime= dt;
            type= t;
            setCheck= sc;
        }//fileItem
        /**
         * Adapters that render rows through toString() show the bare file name, not the full path.
         */
        public String toString()//call itself automatically
        {
            return fileName;
        }//toString
    }// fileItem

    public static int mGlobalFileIconDrawable;
    public static int mGlobalDirIconDrawable;
    public static int mGlobalJpgBackgroundDrawable;
    public int mReverseCheckAllDrawable;


    /**
     * One chosen file. mPosition is the row index in the list it came from. mforSortString encodes
     * both the side and that index, e.g. "listview 1 7" for row 7 of the external list.
     */
    public class chooseFilePath
    {
        public String usr_choosePath;
        public int mPosition;
        public String mforSortString;
        chooseFilePath(String path , int p , String forSortString)
        {
            usr_choosePath = path;
            mPosition = p;
            mforSortString = forSortString;
        }

    }//chooseFilePath

    private ImageView mCheckAllBtn;
    private ImageView mSortBtn;
    private ImageView mViewZoomBtn;

    private ImageView mExCheckAllBtn;
    private ImageView mExSortBtn;
    private ImageView mExViewZoomBtn;

    private TextView mTextViewItemCount;
    private TextView mTextViewInternalBarPathTitle;
    private TextView mTextViewExternalBarPathTitle;
    private TextView mTextViewExItemCount;

    private TextView mNoFile;
    private TextView mExNoFile;
    private LinearLayout mLinearLayoutLoad;

    private String mFileExtension;
    private String mInternalSDCardPath;
    private String mDCIMInternalPath;
    private String mDCIMExternalPath;
    private String mExternalSDCardPath;

    private	File mMainPathFile;
    private	File mExternalMainPathFile;

    private ArrayList<fileItem> mFileItemsArrayList;
    private ArrayList<fileItem> mExternalFileItemsArrayList;

	/* directory names along the internal start path */
    private ArrayList<String> mTraversedDirectories;
    private ArrayList<String> mExternalTraversedDirectories;

    public static int mChooseMode;
    private int mMode;
    private boolean mDynamicTextSize;

    private FEPref mFEPref;

    private boolean mHasExternalDCIM;

    private boolean mHasSetMaxCount;
    public int mMaxCount;

    private int mSortIconDrawable;
    private int mStaticTrianglePositionDrawable;
    private int mStaticTriangleNagativeDrawable;

    public int mCheckAllDrawable;
    private int mAdapterLayout;
    public Handler mShowClickBoxHandler;
    /**
     * Entries are positional, so they only stay correct while the source lists keep the order they
     * had when the entries were added.
     */
    public ArrayList<chooseFilePath> mAllFilePath;

    /*	counts the chosen paths whose list marker equals hardPathIndex */
    public int search_Internal_And_External_All_File(int hardPathIndex, int side/*0,1=int,ext*/)
    {
        // The marker read below is a single character. Any hardPathIndex above 9 gives a longer
        // string that never matches, so the result is 0.
        int result=0;
        String s=String.valueOf(hardPathIndex);

		/*	mforSortString is "listview <0|1> <index>", so charAt(9) is the list marker
			(0 = internal, 1 = external)
		*/
        if(side==1)
        {
            // Every branch below counts the same way. side only chooses which branch runs, and any
            // side other than 0 or 1 falls through to return 0.
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                {
                    result++;
                }
            }//for

            return result;
        }
        else if(side==0)
        {

            if(mMainPathFile.getPath().equals(mDCIMInternalPath) && hardPathIndex==0)
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;
                    }
                }//for
                return result;
            }

            // With side 0, a hardPathIndex other than 0 or 1 also ends in return 0.
            if(hardPathIndex==0)//internal
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;
                    }

                }//for
                return result;
            }//if
            else if(hardPathIndex==1)//external
            {
                for(int i=mAllFilePath.size()-1; i>=0; i--)
                {
                    if( String.valueOf( mAllFilePath.get(i).mforSortString.charAt(9)).equals(s) )
                    {
                        result++;

                    }

                }//for
                return result;
            }//else if
        }//else if

        return 0;
    }//search_Internal_And_External_All_File


    private void setM_Internal_File_PathAll()
    {
        String aNewSortForDest="";
        if(!mAllFilePath.isEmpty())//drop the internal entries first
        {
            // Walks backwards so that remove(i) does not shift entries that are still to be
            // checked.
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                char aReverseChar;
                aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
                if(aReverseChar=='0')
                {
                    mAllFilePath.remove(i);
                }
            }
        }
        // add every image or file item of the internal list
        for(int i=0; i<mFileItemsArrayList.size(); i++)
        {
            if(mFileItemsArrayList.get(i).type.equals("image")  || mFileItemsArrayList.get(i).type.equals("file") )
            {
                aNewSortForDest="listview 0 "+i;
                mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(i).path ,
					i/*fileItem的Index*/,aNewSortForDest/*forSort*/)	 );
            }
        }
    }//setM_Internal_File_PathAll

    /*
	 * 作用、取得此次要載入的檔案內總共有多少檔案（lock dir），也就是將會要有幾個檔案內容要被顯示，以供
	 * 設定mMaxCount使用。
	 * */
    private int get_External_File_Size_For_MaxCount()
    {
        int external_mMaxCount=0;
        // Applies the same image/file filter as setM_External_File_PathAll, so the count equals
        // the number of entries that method adds.
        for(fileItem f:mExternalFileItemsArrayList)
        {
            if(	f.type.equals("image")
                || f.type.equals("file")	 )
            {
                external_mMaxCount++;
            }
        }
        return external_mMaxCount;
    }//get_External_File_Size_For_MaxCount


    /*
		 * 作用、取得此次要載入的檔案內總共有多少檔案（lock dir），也就是將會要有幾個檔案內容要被顯示，以供
		 * 設定mMaxCount使用。
		 * */
    private int get_Internal_File_Size_For_MaxCount()
    {
        int internal_mMaxCount=0;
        // Applies the same image/file filter as setM_Internal_File_PathAll, so the count equals
        // the number of entries that method adds.
        for(fileItem f:mFileItemsArrayList)
        {
            if(	f.type.equals("image")
                || f.type.equals("file")	 )
            {
                internal_mMaxCount++;
            }
        }
        return internal_mMaxCount;
    }//get_Internal_File_Size_For_MaxCount


    /* removes every internal entry ("listview 0 ...") */
    public void setM_Internal_File_PathReverseAll()
    {
        // Backwards for the same reason as the other removal loops: removal must not skip the next
        // entry.
        for(int i=mAllFilePath.size()-1; i>=0; i--)
        {
            char aReverseChar;
            aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
            if(aReverseChar=='0')
            {
                mAllFilePath.remove(i);
            }
        }//for
    }//setM_Internal_File_PathReverseAll

    public void setM_External_File_PathAll()
    {
        String aNewSortForDest="";
        if(!mAllFilePath.isEmpty())//drop the external entries first
        {
            for(int i=mAllFilePath.size()-1; i>=0; i--)
            {
                char aReverseChar;
                aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
                if(aReverseChar=='1')
                {
                    mAllFilePath.remove(i);
                }
            }
        }

        // The external list gets the same treatment under marker '1'. Its entries and the internal
        // '0' entries can sit in mAllFilePath side by side.
        for(int i=0; i<mExternalFileItemsArrayList.size(); i++)
        {
            if( mExternalFileItemsArrayList.get(i).type.equals("image")  || mExternalFileItemsArrayList.get(i).type.equals("file") )
            {
                aNewSortForDest="listview 1 "+i;

                mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(i).path , i,aNewSortForDest)	 );
            }
        }
    }//setM_External_File_PathAll

    public void setM_External_File_PathReverseAll()
    {
        for(int i=mAllFilePath.size()-1; i>=0; i--)
        {
            char aReverseChar;
            aReverseChar=mAllFilePath.get(i).mforSortString.charAt(9);
            if(aReverseChar=='1')
            {
                mAllFilePath.remove(i);
            }
        }//for
    }//setM_External_File_PathReverseAll


    private boolean judgeFileV2(String aLocalPathString)
    {
        // A null or empty extension accepts every path.
        if(mFileExtension==null)
        {
            return true;
        }//if
        if(mFileExtension.isEmpty() )
        {
            return true;
        }//if
        // Only the path is lowercased. Example: "IMG.JPG" matches "jpg" but never "JPG". No dot is
        // required, so "xjpg" also matches "jpg".
        if( aLocalPathString.toLowerCase().endsWith(mFileExtension) )
        {
            return true;
        }//if
        return false;
    }//judgeFileV2

    public void setHandler(){
        // The views this handler touches are looked up in init() before setHandler() is called
        // there. msg.arg1 must be a valid row index into the list named by msg.what.
        mShowClickBoxHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 這裡設置了消息的處理方式
                if(msg.what == R.id.show_internal_pic){
                    if(  mFileExtension.equals("jpg")
                            && !mFileItemsArrayList.get(msg.arg1).type.equals("dir") ){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // "filePath" is put only while the list is visible. Otherwise
                        // FEShowPicture starts without it.
                        if(mInternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                            bundle.putString("filePath", mFileItemsArrayList.get(msg.arg1).path);
                        }

                        intent.putExtras(bundle);
                        intent.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                        startActivity(intent);
                    }

                }else if(msg.what == R.id.show_external_pic){
                    if(  mFileExtension.equals("jpg")
                            && !mExternalFileItemsArrayList.get(msg.arg1).type.equals("dir") ){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if(mExternalSDListViewShowFile.getVisibility() == View.VISIBLE){
                            bundle.putString("filePath", mExternalFileItemsArrayList.get(msg.arg1).path);
                        }

                        intent.putExtras(bundle);
                        intent.setClass(FileExplorerMainActivity.this, FEShowPicture.class);
                        startActivity(intent);
                    }

                }else if(msg.what == R.id.check_external_dir){
                    // The check_*_dir messages turn a list's touch input back on.
                    mExternalSDListViewShowFile.setEnabled(true);
                }else if(msg.what == R.id.check_internal_dir){
                    mInternalSDListViewShowFile.setEnabled(true);
                }

                super.handleMessage(msg);
            }
        };
    }//setHandler

    private void initProperty(String path, String fileExtension, int chooseMode, int mode, int maxCount
		, /*optional for layout change*/ int layoutId, int actionBarId, int AdapterLayoutId , int sortImage
		, int fileIcon , int dirIcon , int jpgBackground , int deselectAllPic , int selectAllPic
		,int positionTriangle,int nagativeTriangle)
    {
        // A null path falls back to the primary external storage root, with a trailing '/'.
        if(path != null)
        {
            Log.d("20161107alexLog", "FileExplorerMainActivity initProperty path: " + path);
            mInternalSDCardPath = path;
        }
        else
        {
            Log.d("20161107alexLog", "FileExplorerMainActivity initProperty path == null ");
            mInternalSDCardPath = Environment.getExternalStorageDirectory() + "/" ;
        }
        //split the start path into the traversed directories

        if( mode == 0 ){
            // Empty segments come from the leading or doubled '/' and are skipped. Example:
            // "/mnt/sdcard/" adds "mnt" and "sdcard"; split() already drops the trailing empty
            // string.
            String[] split = mInternalSDCardPath.split("/");
            for(int i=0; i<split.length; i++)
            {
                if(split[i]==null)
                    continue;
                if( split[i].equals("") )
                    continue;

                mTraversedDirectories.add(split[i]);
            }//for
        }//if

        // A null extension leaves mFileExtension as it was.
        if(fileExtension != null){
            mFileExtension = fileExtension;
        }

        mChooseMode = chooseMode;

        // Only mode 0 is stored. Any other mode leaves mMode at its previous value.
        if(mode == 0)
        {
            mMode = mode;
        }//if

        // Zero means no limit and gives no warning. A negative value shows a warning and also
        // leaves the limit unset.
        if(maxCount > 0){//positive choose
            mMaxCount = maxCount;
            mHasSetMaxCount = true;
        }else if(maxCount < 0){
            Toast.makeText(this , getResources().getString(R.string.Com_FEsetMaxountWarn),Toast.LENGTH_SHORT).show();
        }//end if

        // The layout is set here, so init(), which calls findViewById, has to run after
        // initProperty().
        if(layoutId != 0)
        {
            setContentView(layoutId);
        }
        else
        {
            setContentView(R.layout.activity_file_exploer_main);
        }//end setContentView;

        if(actionBarId != 0)
        {
            mLinearLayoutLoad = ( LinearLayout ) LayoutInflater.from(this).inflate(actionBarId, null );
        }
        else
        {
            mLinearLayoutLoad = ( LinearLayout ) LayoutInflater.from(this).inflate(R.layout.file_explorer_action_bar, null );
        }

        if(AdapterLayoutId != 0)
            mAdapterLayout = AdapterLayoutId;
        else
            mAdapterLayout = 0;

        if(sortImage != 0)
            mSortIconDrawable=sortImage;
        else
            mSortIconDrawable=0;

        // These are static, so the last activity to initialise sets the icons for every instance.
        // A value of 0 means "use the default", which initDrawable() fills in.
        if(fileIcon != 0)
            mGlobalFileIconDrawable = fileIcon;
        else
            mGlobalFileIconDrawable = 0;

        if(dirIcon != 0)
        {

            mGlobalDirIconDrawable = dirIcon;
        }
        else
        {
            mGlobalDirIconDrawable = 0;// initDrawable() replace resid
        }

        if(jpgBackground != 0)
            mGlobalJpgBackgroundDrawable = jpgBackground;
        else
            mGlobalJpgBackgroundDrawable = 0;

        if(deselectAllPic != 0)
            mReverseCheckAllDrawable = deselectAllPic;
        else
            mReverseCheckAllDrawable = 0;

        if(selectAllPic != 0)
            mCheckAllDrawable = selectAllPic;
        else
            mCheckAllDrawable = 0;

        if(positionTriangle != 0)
            mStaticTrianglePositionDrawable = positionTriangle;
        else
            mStaticTrianglePositionDrawable = 0;

        if(nagativeTriangle != 0)
            mStaticTriangleNagativeDrawable = nagativeTriangle;
        else
            mStaticTriangleNagativeDrawable = 0;
    }//initProperty

    /**
     * Must run before init(), which passes these ids to setImageResource. Each 0 left by
     * initProperty becomes the library's own drawable.
     */
    private void initDrawable ()
    {
        if(mCheckAllDrawable == 0)
            mCheckAllDrawable = R.drawable.all_n ;

        if(mReverseCheckAllDrawable==0 )
            mReverseCheckAllDrawable = R.drawable.uncheckall_n ;

        if(mGlobalDirIconDrawable == 0)
            mGlobalDirIconDrawable = R.drawable.directory_icon ;

        if(mGlobalFileIconDrawable == 0)
            mGlobalFileIconDrawable = R.drawable.file_icon ;

        if(mGlobalJpgBackgroundDrawable==0 )
            mGlobalJpgBackgroundDrawable = R.drawable.pic_icon ;

        if(mSortIconDrawable==0 )
            mSortIconDrawable = R.drawable.sort ;

        if(mStaticTrianglePositionDrawable==0)
            mStaticTrianglePositionDrawable = R.drawable.triangle_position;

        if(mStaticTriangleNagativeDrawable==0)
            mStaticTriangleNagativeDrawable = R.drawable.triangle_nagative;
    }//initDrawable

    private void init()
    {
        // Always ends in '/'. It is compared below by its last path segment.
        String aSDRoot = Environment.getExternalStorageDirectory() + "/" ;

        boolean aHasSetPath=false;

        if(mFEPref.mPath == null  || mFEPref.mPath.equals("")){
            aHasSetPath=false;
        }else{
            aHasSetPath=true;
        }
        Log.d("20161107alexLog", "FileExplorerMainActivity aHasSetPath: "+aHasSetPath );
        if(!aHasSetPath )
        {

            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.d("20161107alexLog", "FileExplorerMainActivity mExternalSDCardPath: "+mExternalSDCardPath );

            // If the detected external path ends in the same segment as the internal path, both
            // name one volume. The internal path is then replaced by the first path from
            // getInternalSDcardPath. Example: "/storage/emulated/0/" splits to ["", "storage",
            // "emulated", "0"], and its last segment is "0".
            String[] aExsplit = mExternalSDCardPath .split("/");
            String[] aInsplit = mInternalSDCardPath .split("/");
            boolean aCheckPath = false;

            for(int i=0;i<aExsplit.length;i++){
                Log.d("20161107alexLog", "FileExplorerMainActivity aExsplit["+i+"]: "+aExsplit[i] );
            }
            for(int i=0;i<aInsplit.length;i++){
                Log.d("20161107alexLog", "FileExplorerMainActivity aInsplit["+i+"]: "+aInsplit[i] );
            }

            if( aExsplit.length != 0 && aInsplit.length != 0 ){
                if( aExsplit[aExsplit.length-1].equals( aInsplit[aInsplit.length-1]) ){
                    String[] aPaths = FEStorageOptions.getInternalSDcardPath(this);
                    if(aPaths != null  && aPaths.length >= 1){
                        aCheckPath = true;
                        mInternalSDCardPath = aPaths[0];
                    }
                }
            }

            Log.d("20161107alexLog", "FileExplorerMainActivity aCheckPath: "+aCheckPath );
            Log.d("20161107alexLog", "FileExplorerMainActivity mExternalSDCardPath: "+mExternalSDCardPath );
            Log.d("20161107alexLog", "FileExplorerMainActivity mInternalSDCardPath: "+mInternalSDCardPath );
            if(aCheckPath){
                String[] aSplitA = mExternalSDCardPath.split("/");
                String[] aSplitB = mInternalSDCardPath.split("/");

                // If the segments still match, appending "NoPath" gives a file that does not
                // exist, and the check below hides the external bar. If they differ,
                // mExternalMainPathFile is not assigned here, and the null test below covers that.
                if(aSplitA[aSplitA.length-1].equals(aSplitB[aSplitB.length-1])){
                    mExternalMainPathFile  = new File(mExternalSDCardPath+"NoPath");//nonexistent path, hides the external bar
                }
            }else{
                mExternalMainPathFile  = new File(mExternalSDCardPath);
            }

            // Both the null case and the missing-path case hide the whole external bar.
            if(mExternalMainPathFile  == null || !mExternalMainPathFile.exists() )
            {//無任何路徑檔案
                LinearLayout aExterBar = (LinearLayout)findViewById(R.id.linearLayout_external_bar);
                aExterBar.setVisibility(View.GONE);
            }
        }
        else//set Path
        {

            mExternalSDCardPath = FEStorageOptions.determineStorageOptions();
            Log.d("20161107alexLog", "FileExplorerMainActivity 有指定路徑 mExternalSDCardPath: "+mExternalSDCardPath );
            String[] aExsplit = mExternalSDCardPath .split("/");
            // With a path from preferences, only the local aSDRoot is corrected for the
            // comparison. mInternalSDCardPath keeps the value from initProperty.
            String[] aInsplit = aSDRoot .split("/");
            boolean aCheckPath = false;

            if( aExsplit.length != 0 && aInsplit.length != 0 ){

                if( aExsplit[aExsplit.length-1].equals( aInsplit[aInsplit.length-1]) ){
                    String[] aPaths = FEStorageOptions.getInternalSDcardPath(this);
                    if(aPaths != null  && aPaths.length >= 1){
                        aCheckPath = true;
                        aSDRoot = aPaths[0];

                    }
                }
            }

            Log.d("20161107alexLog", "FileExplorerMainActivity 有指定路徑 aCheckPath: "+aCheckPath );
            if(aCheckPath){

                String[] aSplitA = mExternalSDCardPath.split("/");
                String[] aSplitB = aSDRoot.split("/");

                if(aSplitA[aSplitA.length-1].equals(aSplitB[aSplitB.length-1])){
                    mExternalMainPathFile  = new File(mExternalSDCardPath+"NoPath");//nonexistent path, hides the external bar
                }
            }else{
                mExternalMainPathFile  = new File(mExternalSDCardPath);
            }

            if(mExternalMainPathFile  == null || !mExternalMainPathFile.exists() )
            {
                LinearLayout aExterBar = (LinearLayout)findViewById(R.id.linearLayout_external_bar);
                aExterBar.setVisibility(View.GONE);
            }
        }//set Path

        Log.d("20161107alexLog", "FileExplorerMainActivity mMode: "+mMode);
        // Runs only in mode 0 and only when the external root exists. The concatenation with
        // "DCIM" relies on mExternalSDCardPath ending in '/'.
        if(mMode == 0 && mExternalMainPathFile != null && mExternalMainPathFile.exists()){
            File aCheckExternalDCIM = new File(mExternalSDCardPath+"DCIM");
            Log.d("20161107alexLog", "FileExplorerMainActivity aCheckExternalDCIM.getAbsolutePath(): "+aCheckExternalDCIM.getAbsolutePath() );
            if(aCheckExternalDCIM.exists()){

                // When the card has a DCIM folder, the external list starts there and the
                // traversed directories are built from that path.
                mDCIMExternalPath =mExternalSDCardPath+"DCIM";
                mHasExternalDCIM = true;
                mExternalSDCardPath = mDCIMExternalPath ;//setDCIM
                mExternalMainPathFile = new File(mExternalSDCardPath);
                Log.d("20150903alexloga", "b");
            }
            String[] aExSpilt =mExternalSDCardPath.split("/");
            for(int i=0; i<aExSpilt.length; i++)
            {


                // Same segment splitting as for the internal start path: empty pieces from '/' are
                // skipped.
                if(aExSpilt[i]==null)
                {
                    continue;
                }
                if( aExSpilt[i].equals("") )
                {
                    continue;
                }
                mExternalTraversedDirectories.add(aExSpilt[i]);
            }//for
        }//if


        // Makes sure the internal path ends in '/' so that later concatenations build valid paths.
        // An empty path stays empty.
        if( mInternalSDCardPath.length()!=0 && mInternalSDCardPath.charAt( (mInternalSDCardPath.length()-1) ) != '/')
        {
            mInternalSDCardPath += "/";
        }

        mMainPathFile = new File(mInternalSDCardPath);

        mTextViewItemCount = (TextView)findViewById(R.id.textView_item_count);
        mTextViewInternalBarPathTitle =(TextView) findViewById(R.id.textView_show_SD_bar);//title set path
        mTextViewExternalBarPathTitle =(TextView) findViewById(R.id.textView_show_ex_SD_bar);//title set path
        mTextViewExItemCount = (TextView) findViewById(R.id.textView_ex_item_count);

        mExCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_ex_clickAll);
        // The external sort and select-all buttons start hidden. The select-all buttons on both
        // sides start with the deselect icon.
        mExCheckAllBtn.setVisibility( View.INVISIBLE );
        mExCheckAllBtn.setImageResource(mReverseCheckAllDrawable);

        mExSortBtn = (ImageView) findViewById(R.id.imageView_ex_Sort);
        mExSortBtn.setImageResource(mSortIconDrawable);
        mExSortBtn.setVisibility( View.INVISIBLE );

        mExViewZoomBtn= (ImageView) findViewById(R.id.imageView_ex_view_zoom);
        mExViewZoomBtn.setImageResource(mStaticTrianglePositionDrawable);

        mCheckAllBtn = (ImageView) findViewById(R.id.imageView_button_clickAll);
        mSortBtn = (ImageView) findViewById(R.id.imageView_Sort);
        mViewZoomBtn= (ImageView) findViewById(R.id.imageView_view_zoom);
        mViewZoomBtn.setImageResource(mStaticTriangleNagativeDrawable);

        mInternalSDListViewShowFile=(ListView) findViewById(R.id.listView_show);
        mExternalSDListViewShowFile=(ListView) findViewById(R.id.listView_ex_show);
        mLinearInternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_internalSD_listview);
        mLinearExternalSDListView = (LinearLayout) findViewById(R.id.linearlayout_externalSD_listview);

        // The external list starts collapsed, and its zoom icon is the opposite triangle of the
        // internal one.
        mLinearExternalSDListView.setVisibility(View.GONE);

        mNoFile=(TextView) findViewById(R.id.textview_no_file);
        mExNoFile=(TextView) findViewById(R.id.textview_ex_no_file);

	/* fixed bar text size unless dynamic text size is on */
        if(!mDynamicTextSize)
        {
            mTextViewItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                           getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
            mTextViewExItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                             getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            mTextViewInternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			                            getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));

            mTextViewExternalBarPathTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.filexeplorer_internal_and_external_bar_path_size));
        }

        mCheckAllBtn.setVisibility( View.VISIBLE );
        mCheckAllBtn.setImageResource(mReverseCheckAllDrawable);

        mSortBtn.setImageResource(mSortIconDrawable);




        // In choose mode 1, the select-all buttons are hidden on both sides.
        if(mChooseMode == 1)
        {
            mCheckAllBtn.setVisibility( View.INVISIBLE );
            mExCheckAllBtn.setVisibility( View.INVISIBLE );
        }//if

        // Comes last, once the list views and paths it reads have been set.
        setHandler();


    }//init
}//FileExplorerMainActivity
