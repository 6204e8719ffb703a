package com.zenvetia.fileexplorer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Activity that picks files from an internal and an external pane; each pane keeps its own list
 * size, check counts and check-all flag, and most methods take 0 for internal and 1 for external.
 */
public class FileExplorerMainActivity extends Activity {

    private ListAdapter mAdapter;//sort dialog adapter
    private ImageView mCheckAllBtn;
    private ImageView mExCheckAllBtn;
    private TextView mTextViewItemCount;
    private TextView mTextViewExItemCount;
    private ImageView mExSortBtn;
    private ImageView mSortBtn;
    /**
     * Must be allocated with at least two slots before loadDialog, which writes indexes 0 and 1.
     */
    private dialogItem mDialogItemForSort[];
    private ListAdapter mExternalAdapter;
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    public static int mInternalFileNumberMaxCount;//for check file max
    public static int mExternalFileNumberMaxCount;
    public static boolean mHasCheckAllLimit = false;
    public static boolean mHasCheckExAllLimit = false;
    private int mMode;//path mode
    public static int mChooseMode;//check mode
    private int mWhich;
    private File mMainPathFile;//default path files
    private File mExternalMainPathFile;
    private String mInternalSDCardPath;//default internal card path
    private String mDCIMInternalPath;//internal DCIM path
    private String mDCIMExternalPath;//external DCIM path
    private String mExternalSDCardPath;//external SD card path
    private int mForSetProgress;//for set progress
    private int mExternalForSetProgress;//for set progress
    private File mSelectFile;//used for FilenameFilter(Internal)
    private File mExternalSelectFile;//used for FilenameFilter(External) is Ex in the filename
    private int mFileListSize;//to remember the files number in first init
    private int mExternalFileListSize;//similar to above
    private String mFileExtension;//decides the item type when searching
    public ArrayList<chooseFilePath> mAllFilePath;
    public int mMaxCount;
    private int mInternalFileNumber;
    private int mInternalCheckFileNumber;
    private int mExternalFileNumber;
    private int mExternalCheckFileNumber;
    private int mCountItem;
    private int mExternalCountItem;
    private boolean mHasSetMaxCount;
    private boolean mHasTakeFile;
    public int mCheckAllDrawable;
    private FileAdapter mFileAdapter;
    private FEExternalFileAdapter mFEExternalFileAdapter;
    private boolean mInternalCheckAll;
    private boolean mExternalCheckAll;
    private ArrayList<fileItem>  mFileItemsArrayListTempForFile;                         //use for build Data from arrayList
    private ArrayList<fileItem>  mExternalFileItemsArrayListTempForFile;                 //use for build Data from arrayList(external)
    private boolean mHasFile;

    /**
     * Sort dialog entry; ArrayAdapter displays toString() in text1, so the label comes from text.
     */
    public class dialogItem {
        public String text;

        dialogItem(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    public class fileItem {
        public String    path;         // full path
        public String    fileName;     // file name
        public String    date;         // modified date
        public Bitmap iv;              // thumbnail image
        public long dataTime;          // use for sort time
        public String    type;         // "image" or "file"
        public boolean setCheck;       // check state

        fileItem(String fullPath, String fileName, String date, Bitmap bm, long data, String Type,boolean setCheck) {
            this.path = fullPath;
            this.fileName = fileName;
            this.date = date;
            this.iv = bm;
            this.dataTime = data;
            this.type = Type;
            this.setCheck = setCheck;
        }

        /**
         * Returns only the name, so any adapter that relies on toString() shows the file name, not
         * the full path.
         */
        @Override
        public String toString() {
            return fileName;
        }
    }
    /**
     * The value of which picks both the message and the action: 0 and 2 use the number of found
     * files, 1 and 3 use mMaxCount; 0 and 1 act on the internal pane, 2 and 3 on the external one.
     * Any other value shows an empty message, and OK then only refreshes the count.
     */
    protected void dialogForLimitPages(int which){//show the limit dialog before check all
        // Kept in a field because the OK listener runs after this method returns and reads mWhich;
        // a second call before the click changes which branch OK runs.
        mWhich = which;
        String forLimitFile="";
        String limitFileForPre = getResources().getString(R.string.Tip_FElimit_for_import);

        switch (mWhich){
            case 0://need filter By internal
                forLimitFile = String.format(limitFileForPre,mInternalFileNumber);
                break;
            case 1://limit internal
                forLimitFile = String.format(limitFileForPre,mMaxCount);
                break;
            case 2://need filter by external
                forLimitFile = String.format(limitFileForPre,mExternalFileNumber);
                break;
            case 3://limit external
                forLimitFile = String.format(limitFileForPre,mMaxCount);
                break;
            default:
                break;
        }
        new AlertDialog.Builder(FileExplorerMainActivity.this)
                .setCancelable(true)
                .setMessage(forLimitFile)
                .setPositiveButton(R.string.Com_FEdetermine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mWhich){
                            case 0://need filter By internal
                                selectInternalDialogAll(0);
                                break;
                            case 1://limit internal
                                selectInternalDialogAll(1);
                                break;
                            case 2://need filter by external
                                selectExternalDialogAll(2);
                                break;
                            case 3://limit external
                                selectExternalDialogAll(3);
                                break;
                            default:
                                break;
                        }
                        // Read after the select-all call so the shown count includes the paths it
                        // just added.
                        int fileLength = mAllFilePath.size();
                        setFileCount(fileLength);//update select file count
                    }
                })
                .setNegativeButton(R.string.Com_FEcencal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Check-all for the external pane: stores the limit and the current check count, hides the
     * sort button and marks every row checked.
     */
    private void selectExternalDialogAll(int exAll){//only work for external
        mExternalFileNumberMaxCount = mMaxCount;
        mExternalCountItem = mExternalCheckFileNumber;
        setM_External_File_PathAll();
        mHasCheckExAllLimit = true;
        mExSortBtn.setVisibility(View.INVISIBLE);
        mExternalCheckAll = true;//this is very important to judge the remaining
        mExCheckAllBtn.setImageResource(mCheckAllDrawable);

        // For 2, existing checks are cleared first, so check-all starts from a clean list.
        if(exAll==2){//if need filter and is external
            mFEExternalFileAdapter.setRverseAllCheckList();//filter set false;
        }

        mFEExternalFileAdapter.setCheckAllCheckList();//make all show true;
        // In mode 0 the label shows the SD card path instead of a count.
        if(mMode==0) {
            mTextViewExItemCount.setText(mExternalSDCardPath);
        }else{
            mTextViewExItemCount.setText(String.valueOf(mExternalCheckFileNumber));//total select file count
        }
        // Both lists are refreshed, not only the external one.
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    /**
     * Check-all for the internal pane; mirrors selectExternalDialogAll, with 0 meaning clear
     * existing checks first.
     */
    private void selectInternalDialogAll(int inAll){//only work for internal
        mHasCheckAllLimit = true;
        mInternalCheckAll = true;//this is very important to judge the remaining
        mInternalFileNumberMaxCount = mMaxCount;
        mCountItem = mInternalCheckFileNumber;
        mSortBtn.setVisibility(View.INVISIBLE);
        mCheckAllBtn.setImageResource(mCheckAllDrawable);

        setM_Internal_File_PathAll();//set the total path

        if(inAll==0){//if need filter and is internal
            mFileAdapter.setRverseAllCheckList();//filter set false;
        }

        mFileAdapter.setCheckAllCheckList();//make all show true;

        if(mMode==0) {
            mTextViewItemCount.setText(mInternalSDCardPath);
        }else{
            mTextViewItemCount.setText(String.valueOf(mInternalCheckFileNumber));//total select file count
        }
        InternalNotifyDataSetChanged();
        ExternalNotifyDataSetChanged();
    }

    /**
     * Recursive check for at least one file that judgeFileV2 accepts below the path; the result
     * goes into mHasTakeFile and mHasFile.
     */
    private void hasFile(File mainFilePath){//marks whether any matching file exists below the path
        // Either flag being true stops the walk. Both are reset only at the end of
        // setFileListLengthForCheckAll, so a call made elsewhere can return early on a leftover
        // true.
        if(mHasFile){//a matching file was already found
            return;
        }
        File allFileNumber = mainFilePath;

        if( mHasTakeFile ){
            return;
        }

        // Missing paths, names starting with a dot and empty paths are skipped.
        if(!(allFileNumber.exists() && !(allFileNumber.getName().startsWith(".")) && !allFileNumber.getPath().isEmpty())){
            return;
        }
        final File[] allFileList = allFileNumber.listFiles();

        // listFiles() returns null for a non-directory or an unreadable directory.
        if(allFileList==null){
            return;
        }
        // The loop goes on after a match, but every deeper call returns at the first check.
        for (File file :allFileList) {
            if(file.isDirectory() ){
                hasFile(file);
            }else{
                if(judgeFileV2(file.getName())) {
                    mHasTakeFile = true;
                    mHasFile = true;
                }
            }
        }
    }

    /**
     * Serves both panes: inOrEx 0 fills the internal list and count, 1 the external ones; other
     * values recurse but add nothing. Counts and lists only grow here, so they must be cleared
     * before a fresh scan.
     */
    public void searchInternalAllFile(File mainFilePath,final int inOrEx){//search all file
        File allFileNumber = mainFilePath;

        if(!(allFileNumber.exists() && !(allFileNumber.getName().startsWith(".")) && !allFileNumber.getPath().isEmpty())){
            return;
        }
        final File[] allFileList = allFileNumber.listFiles();
        if(allFileList==null){
            return;
        }
        for (File file :allFileList) {
            if(file.isDirectory() ){
                searchInternalAllFile(file,inOrEx);
            }else{
                try{
                    if(judgeFileV2(file.getName())) {
                        // A new formatter per file, so no SimpleDateFormat instance is shared
                        // between calls.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                        // Entries become "image" only when mFileExtension is "jpg", otherwise
                        // "file"; the thumbnail is always null here.
                        if(mFileExtension.equals("jpg")) {
                            if (inOrEx == 0) {
                                mInternalCheckFileNumber++;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(),"image",false));
                            } else if (inOrEx == 1) {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(),"image",false));
                            }
                        }else{
                            if (inOrEx == 0) {
                                mInternalCheckFileNumber++;
                                mFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(), "file",false)
                                );
                            } else if (inOrEx == 1) {
                                mExternalCheckFileNumber++;
                                mExternalFileItemsArrayListTempForFile.add(
                                        new fileItem(file.getPath(), file.getName(), dateformat.format(file.lastModified()), null, file.lastModified(), "file",false)
                                );
                            }
                        }
                    }
                }catch (Exception e){
                    // A failure on one file shows this toast and the scan goes on with the next
                    // entry, so the toast can repeat once per failing file.
                    Toast.makeText(FileExplorerMainActivity.this, getResources().getString(R.string.Data_FEcanExternalSDEmpty), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sets check-all and sort button visibility for one pane (0 internal, 1 external) and the
     * progress step. It always ends by clearing mHasTakeFile and mHasFile.
     */
    private void setFileListLengthForCheckAll(int ExOrIn){//set file
        if(ExOrIn==0) {
            if(mMainPathFile.exists()) {//check file has exist or not.
                // Must run before the visibility checks below, which read mHasTakeFile.
                hasFile(mMainPathFile);
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Besides filtering, this overwrites mSelectFile; after list() returns it
                        // holds the last entry tested.
                        mSelectFile = new File(dir, name);
                        return (mSelectFile.isFile() || mSelectFile.isDirectory()) && !mSelectFile.isHidden();
                    }
                };
                String[] fileList = mMainPathFile.list(filter);

                if (fileList == null) {
                    Log.d("FileExplorerLog","fileList==null");
                    // A one-entry array keeps the loop below from running over null; the entry
                    // still goes through judgeFileV2 like any name.
                    fileList  = new String[1];
                    fileList[0] = "123.cpp";//placeholder entry when listing fails
                } else {
                    Log.d("FileExplorerLog","fileList!=null");
                }

                ArrayList<String> listAll = new ArrayList<>();//all files

                // Runs only while mFileListSize is 0. Later calls keep the earlier count and leave
                // listAll empty, so mForSetProgress becomes 0 on those calls.
                if (mFileListSize == 0) {//first into the application
                    for(String aFileList:fileList){
                        File file = new File(mMainPathFile,aFileList);
                        if(file.isDirectory()) {
                            listAll.add(aFileList);
                        }else{
                            if(judgeFileV2(aFileList)){
                                listAll.add(aFileList);
                                mFileListSize++;
                            }
                        }
                    }
                }

                // Without a set max count, only mChooseMode 0 changes visibility; other modes
                // leave the buttons as they are.
                if (!mHasSetMaxCount) {//no need CountPage
                    if(mChooseMode==0) {
                        if (mMode == 1) {
                            if(!mHasTakeFile) {
                                mCheckAllBtn.setVisibility(View.INVISIBLE);
                            }else{
                                mCheckAllBtn.setVisibility(View.VISIBLE);
                            }
                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                                if(!mHasTakeFile) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(mFileListSize == 0){
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    if (mChooseMode==0) {
                        // The result is compared with mInternalCheckFileNumber below; an equal,
                        // non-zero value keeps check-all visible.
                        int inAll = search_Internal_And_External_All_File(0,1);
                        if (mMode == 1) {
                            if (mHasTakeFile && !mInternalCheckAll) {
                                if (mInternalCheckFileNumber == 0) {
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(inAll==mInternalCheckFileNumber && mFileListSize!=0){
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }else{
                                    mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mSortBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (mMode == 0) {
                            if (mMainPathFile.getPath().equals(mDCIMInternalPath)) {
                                if (mHasTakeFile && !mInternalCheckAll) {
                                    if ((mInternalCheckFileNumber) == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(inAll==mInternalCheckFileNumber && 0!=inAll){
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mSortBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                // When neither condition holds and mFileListSize is not 0,
                                // visibility is left unchanged.
                                if (mFileListSize != 0 && !mInternalCheckAll) {
                                    if (mInternalCheckFileNumber == 0) {
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                }else if(inAll==mInternalCheckFileNumber && mFileListSize!=0){
                                    mCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                                else{
                                    if(mFileListSize == 0){
                                        mCheckAllBtn.setVisibility(View.INVISIBLE);
                                        mSortBtn.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
                // Integer division: 250 entries give 2, and fewer than 100 give 0.
                mForSetProgress = listAll.size() / 100;
            }
        }else if(ExOrIn==1) {//external file
            if(mExternalMainPathFile!=null  && mExternalMainPathFile.exists()) {
                hasFile(mExternalMainPathFile);
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        mExternalSelectFile = new File(dir, name);
                        return (mExternalSelectFile.isFile() || mExternalSelectFile.isDirectory()) && !mExternalSelectFile.isHidden();
                    }
                };

                String[] fileList = mExternalMainPathFile.list(filter);
                ArrayList<String> listAll = new ArrayList<>();//all files

                // A null listing is skipped here instead of using a placeholder, so
                // mExternalFileListSize stays 0.
                if (mExternalFileListSize == 0 && fileList != null) {//first into the application
                    for (String aFileList : fileList) {
                        File file = new File(mExternalMainPathFile, aFileList);
                        if(file.isDirectory()) {
                            listAll.add(aFileList);
                        }else{
                            if(judgeFileV2(aFileList)){
                                listAll.add(aFileList);
                                mExternalFileListSize++;
                            }
                        }
                    }
                }

                if (mHasSetMaxCount) {
                    if (mChooseMode==0) {
                        // The result is compared with mExternalCheckFileNumber below.
                        int inAll = search_Internal_And_External_All_File(1,1);
                        if (mMode == 1) {
                            if (mHasTakeFile && !mExternalCheckAll) {
                                if (inAll == mExternalCheckFileNumber) {
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(inAll==mExternalCheckFileNumber && mExternalFileListSize!=0){
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (mMode == 0) {
                            if (mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
                                if (mHasTakeFile && !mExternalCheckAll) {
                                    if (inAll == mExternalCheckFileNumber) {
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }else{
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if(inAll==mExternalCheckFileNumber && 0!=inAll){
                                        mExCheckAllBtn.setVisibility(View.VISIBLE);
                                    }else{
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    }
                                }

                            } else {
                                if (mExternalFileListSize != 0 && !mExternalCheckAll) {
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }else if(inAll==mExternalCheckFileNumber && mExternalFileListSize!=0){
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                } else {
                                    if(mExternalFileListSize == 0){
                                        mExCheckAllBtn.setVisibility(View.INVISIBLE);//now no file
                                    }
                                }
                            }
                        }
                    }
                }else{//need no limit
                    if(mChooseMode == 0) {
                        if (mMode == 1) {
                            if(!mHasTakeFile) {
                                mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                mExSortBtn.setVisibility(View.INVISIBLE);
                            }else{
                                mExCheckAllBtn.setVisibility(View.VISIBLE);
                            }
                        } else if (mMode == 0) {
                            if (mExternalMainPathFile.getPath().equals(mDCIMExternalPath)) {
                                if(!mHasTakeFile) {
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mExSortBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if(mExternalFileListSize == 0){
                                    mExCheckAllBtn.setVisibility(View.INVISIBLE);
                                    mExSortBtn.setVisibility(View.INVISIBLE);
                                }else{
                                    mExCheckAllBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // Same step rule as internal: 250 entries give 2, fewer than 100 give 0.
                mExternalForSetProgress = listAll.size() / 100;
            }
        }
        // Cleared so the next call walks the tree again instead of returning early.
        mHasTakeFile = false;
        mHasFile = false;
    }

    /**
     * Rebuilds the two sort labels, then the adapter for the pane: 0 sets mAdapter, 1 sets
     * mExternalAdapter, other values only rebuild the labels. Both adapters wrap the same array,
     * so new labels show in both.
     */
    public void loadDialog(int which) {
        mDialogItemForSort[0] = new dialogItem(getResources().getString(R.string.Com_FEfilename));
        mDialogItemForSort[1] = new dialogItem(getResources().getString(R.string.Com_FEfiledate));

        switch (which){
            case 0:
                mAdapter = new ArrayAdapter<dialogItem>(this, android.R.layout.select_dialog_item, android.R.id.text1, mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                       return super.getView(position, convertView, parent);
                    }
                };
                break;
            case 1:
                mExternalAdapter = new ArrayAdapter<dialogItem>(this, android.R.layout.select_dialog_item, android.R.id.text1, mDialogItemForSort) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return super.getView(position, convertView, parent);
                    }
                };
                break;
            default:
                break;
        }
    }




}
