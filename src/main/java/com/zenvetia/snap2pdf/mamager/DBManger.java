/*
 * Stores notes, their pages, categories, recognition text and data-version rows in one SQLite
 * database, and keeps page images as files in Global.mDirectory. The constructor opens a readable
 * and a writable handle once. Every later call reuses those two handles: queries go through the
 * readable one, and inserts, updates and deletes go through the writable one. Failures inside the
 * query code are caught, the message is kept in mExceptionString, and the failure comes back as
 * DBSuccess.ERROR or as an empty, zero, -1 or null result instead of an exception. Notes point to
 * a category row's _id, pages point to a NoteId and recognition rows point to a PageId, so deletes
 * that span tables depend on the order of calls.
 */
package com.zenvetia.snap2pdf.mamager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.baseobject.Page;
import com.zenvetia.snap2pdf.baseobject.RecognizeContent;

import java.io.File;
import java.util.ArrayList;

  /**
   * One instance owns both database handles for its lifetime. Callers must construct it with a
   * usable Context before calling any query method, because the handle fields stay null if opening
   * fails.
   */
  public class DBManger
  {
    //±±±±±±±±±±±±±±±±±±± ENUMS ±±±±±±±±±±±±±±±±±±//
    /**
     *  public enumerator是数据库操作返回的结果
     */
    public enum DBSuccess
	{
	    //成功
            SUCCESS,
            //出错
            ERROR
	};

	/** 
	 *  数据库报错信息
	 */
    public String mExceptionString = "";
    
    
    //±±±±±±±±±±±±± INSTANCE VARIABLES ±±±±±±±±±±±//
    /**
     *  private boolean mInitSuccess是数据库初始化接口是否成功 
     */
    private boolean mInitSuccess = false;
    
    /**
     * Kept for two uses: building the DataBase helper in openDatabase, and loading the localized
     * "all" label that the category-filtered queries compare against.
     */
    private Context mContext = null;
    
	/**
	 *  private SQLiteDatabase mReadableDatabase是 
	     数据库DataBase对象
	 */
    private SQLiteDatabase mReadableDatabase = null;
	/**
	 *  private SQLiteDatabase mWritableDatabase是
	     数据库DataBase对象
	 */
    private SQLiteDatabase mWritableDatabase = null;
    /** 
     *  数据库DataBase
     */
    private DataBase mDataBase = null;

    
    //±±±±±±±±±±±±±±±±± CONSTRUCTORS ±±±±±±±±±±±±±±±±±//
    /**
     *  CLASS: DBManger
	     INPUT:  context
	     PURPOSE: Constructor.
     */   
    public DBManger(Context context)
    {
	// The context must be stored before init runs, because openDatabase reads it to build the
	// helper.
	mContext = context;
	// The outcome is stored here, but the public methods do not check it. After a failed open they
	// fail inside their own try blocks and report ERROR or an empty result.
	mInitSuccess = init();
    }

	//±±±±±±±±±±±±±±±±± PRIVATE METHODS ±±±±±±±±±±±±±±±±±//
	/**
	 *  NAME: init
	    INPUT: null
	    OUTPUT: boolean		
	    PURPOSE: 数据库初始化接口 
	 */
    private boolean init()
    {
    // Collapses the enum from openDatabase into a boolean. The catch only keeps the message of
    // anything that openDatabase lets escape.
    try{
	    		if( openDatabase() == DBSuccess.SUCCESS )
	    			return true;
	    		else
	    			return false;
    		}catch(Exception e)
	    		{
		    			mExceptionString = e.getMessage();
		    			return false;
		    	}
    }
    
	/**
	 *  NAME: openDatabase
	    INPUT: null
	    OUTPUT: DBSuccess
	    PURPOSE: 打开数据库
	 */  
    private DBSuccess openDatabase()
    {
        try
        {
            // With a null context no helper is built, and the null check below turns that into
            // ERROR without touching the handles.
            if( mContext != null )
        	mDataBase = new DataBase( mContext );

            // Guards the handle requests below, which would otherwise dereference a null helper.
            if( mDataBase == null )
        	return DBSuccess.ERROR;
            		
            // Both handles come from the same helper and are cached in fields, so every later
            // method works on these two objects rather than asking for new ones.
            mReadableDatabase = mDataBase.getReadableDatabase();
            mWritableDatabase = mDataBase.getWritableDatabase();
            // SUCCESS needs both handles, because read methods use only the readable one and write
            // methods use only the writable one.
            if( mReadableDatabase != null && mWritableDatabase != null )
        	return DBSuccess.SUCCESS;
            else
        	return DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            return DBSuccess.ERROR;
        }
    }
    
	//±±±±±±±±±±±±±±±±± PUBLIC METHODS ±±±±±±±±±±±±±±±±±//
	/**
	 *  NAME: closeDatabase
	    INPUT: null
	    OUTPUT: DBSuccess
	    PURPOSE: 关闭数据库
	 */  
    public DBSuccess closeDatabase()
    {
        try
        {
            // Only the helper is closed. The two cached handle fields keep their references, so
            // any method called after this works on closed handles and reports through its own
            // catch.
            if( mDataBase != null )
        	mDataBase.close();
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            return DBSuccess.ERROR;
        }
        
        return DBSuccess.SUCCESS;
    }
    
	/**
	 *  NAME: deleteRecognize
	    INPUT: pageId
	    OUTPUT: DBSuccess
	    PURPOSE: 删除数据库Recognize表格中存放的识别信息
	 */  
    public DBSuccess deleteRecognize(String pageId)
    {
        DBSuccess iSuccess = DBSuccess.SUCCESS;
        try
        {
            // Removes every recognition row whose PageId matches. A page with no recognition row
            // deletes nothing and still returns SUCCESS.
            if (mWritableDatabase.delete("Recognize", "PageId = ?", new String[] { String.valueOf(pageId) }) == -1) {
                iSuccess = DBSuccess.ERROR;
            }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        return iSuccess;
    }

	/**
	 *  NAME: deletePages
	    INPUT: page
	    OUTPUT: DBSuccess
	    PURPOSE: 删除页面信息
	 */ 
    public DBSuccess deletePages(Page page)
    {
        DBSuccess iSuccess = DBSuccess.SUCCESS;
        try
        {
            File fFile = null;
            
            // Removes the five image files derived from the page id, for example page id "P7"
            // gives P7.jpg, P7_pdf.jpg, P7_tmp.jpg, P7_tmp_for_image_process.jpg and
            // P7_compress.jpg. A missing file makes File.delete return false without throwing, so
            // absent variants are skipped silently.
            fFile =  new File(Global.mDirectory + "/" + page.mPageId + ".jpg");
            fFile.delete();
            
            fFile =  new File(Global.mDirectory + "/" + page.mPageId + "_pdf.jpg");
            fFile.delete();

            fFile =  new File(Global.mDirectory + "/" + page.mPageId + "_tmp.jpg");
            fFile.delete();
            
            fFile =  new File(Global.mDirectory + "/" + page.mPageId + "_tmp_for_image_process.jpg");
            fFile.delete();
            
            fFile =  new File(Global.mDirectory + "/" + page.mPageId + "_compress.jpg");
            fFile.delete();
            
            // The Page row is removed only after the file deletes, so an exception while building
            // the file paths (for example a null page) leaves the row in place. Any .dat file or
            // Recognize row for the page is not touched here.
            if (mWritableDatabase.delete("Page", "PageId = ?", new String[] { String.valueOf(page.mPageId) }) == -1) {
                iSuccess = DBSuccess.ERROR;
            }
        } catch( OutOfMemoryError e ) {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e ) {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        return iSuccess;
    }

	/**
	 *  NAME: deleteNote
	    INPUT: NoteId
	    OUTPUT: DBSuccess
	    PURPOSE: 删除笔记信息
	 */ 
    public DBSuccess deleteNote(String NoteId)
    {
        DBSuccess iSuccess = DBSuccess.SUCCESS;
        try
        {
            // Removes only the Note row. Its Page rows, image files and recognition data stay
            // until deleteNoteAndPages runs for the same id.
            if (mWritableDatabase.delete("Note", "NoteId = ?", new String[] { String.valueOf(NoteId) }) == -1) {
                iSuccess = DBSuccess.ERROR;
            }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        return iSuccess;
    }

	/**
	 *  NAME: deleteNoteAndPages
		INPUT: NoteId
		OUTPUT: DBSuccess
		PURPOSE: 删除笔记对应的页面信息与图片文件
	 */ 
    public DBSuccess deleteNoteAndPages(String NoteId)
    {
        DBSuccess iSuccess = DBSuccess.SUCCESS;
        try
        {
        	Cursor cursor = null;
        	// Walks the note's pages before deleting their rows, because each row supplies the
        	// page id (column 2) that names its files. The Note row must still exist at this
        	// point: getTheNoteName below reads it to build the .dat file name, and it returns ""
        	// once deleteNote has already run.
        	cursor = mReadableDatabase.query("Page", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, null);
        	
        	if(cursor != null) {
	        	if (cursor.getCount() > 0) {
	        		
	        		while(cursor.moveToNext()) {
	        			
	        			// Only pages whose column 8 holds 1 have the extra recognition data
	        			// removed. Other values skip straight to the image files.
	        			if (cursor.getInt(8) == 1) {
	        				
		        			// The data file name is the note name followed directly by the page
		        			// id. For example, note "Trip" with page "P1" gives Global.mDirectory
		        			// + "/TripP1.dat". getTheNoteName runs one query per flagged page.
		        			File tmpFile = new File(Global.mDirectory + "/" + getTheNoteName(NoteId) + cursor.getString(2) + ".dat");
		                    
		                	if (tmpFile.exists()) {
		                		tmpFile.delete();
		                	}
		                	// The returned DBSuccess is ignored, so a failed Recognize delete does
		                	// not change this method's result.
		                	deleteRecognize(cursor.getString(2));
	        			}
	        			
	        			File fFile = null;
	        		     
	                    // Deletes the same five image variants as deletePages, using the page id
	                    // from column 2 of the current row.
	                    fFile =  new File(Global.mDirectory + "/" + cursor.getString(2) + ".jpg");
	                    fFile.delete();
	                    
	                    fFile =  new File(Global.mDirectory + "/" + cursor.getString(2) + "_pdf.jpg");
	                    fFile.delete();

	                    fFile =  new File(Global.mDirectory + "/" + cursor.getString(2) + "_compress.jpg");
	                    fFile.delete();

	                    fFile =  new File(Global.mDirectory + "/" + cursor.getString(2) + "_tmp.jpg");
	                    fFile.delete();
	                    
	                    fFile =  new File(Global.mDirectory + "/" + cursor.getString(2) + "_tmp_for_image_process.jpg");
	                    fFile.delete();
	                    
	        		}
	        	}
        		// The cursor is closed only on the normal path. If an exception is thrown inside
        		// the loop, control jumps to the catch without reaching this close or the row
        		// delete below.
        		cursor.close();
        	}
        	
        	// One delete clears every Page row of the note at once, after all of their files have
        	// been handled. The Note row itself is left for deleteNote.
        	if (mWritableDatabase.delete("Page", "NoteId = ?", new String[] { String.valueOf(NoteId) }) == -1) {
                iSuccess = DBSuccess.ERROR;
            }
        	

        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        return iSuccess;
    }

    /**
	 *  NAME: addNote
	    INPUT: note
	    OUTPUT: DBSuccess
	    PURPOSE: 增加笔记信息
	 */ 
    public DBSuccess addNote(Note note)
    {
        DBSuccess iSuccess;
        try
        {
        	// Copies the eleven Note fields into the columns named by the Global constants. These
        	// are the same columns that getAllNote later reads back by position 1 through 11.
        	ContentValues values = new ContentValues();

        	values.put(Global.CATEGORY, note.mCategory);
        	values.put(Global.CREATETIME, note.mCreateTime);
        	values.put(Global.NOTESTYLE, note.mNoteStyle);
        	values.put(Global.DESCRIPTION, note.mDescription);
        	values.put(Global.KRYWORD, note.mKeyWord);
        	values.put(Global.FIXTIME, note.mFixTime);
        	values.put(Global.NOTEID, note.mNoteId);
        	values.put(Global.NOtENAME, note.mNoteName);
        	values.put(Global.ORIENTATION, note.mOrientation);
        	values .put(Global.PDFFORMAT, note.mPdfFormat);
        	values .put(Global.COVERSTYLE, note.mCoverStyle);
        	
        	// SQLiteDatabase.insert returns -1 when the row cannot be inserted, for example when a
        	// constraint rejects it. Any other value is the new row id and counts as SUCCESS.
        	if (mWritableDatabase.insert("Note", null, values) == -1) {
              iSuccess = DBSuccess.ERROR;
        	}else {
        		iSuccess = DBSuccess.SUCCESS;
        	}
        }
        catch( OutOfMemoryError e )
        {
        	mExceptionString = e.getMessage();
        	iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
        	mExceptionString = e.getMessage();
        	iSuccess = DBSuccess.ERROR;
        }
        
        return iSuccess;
    }
    
    public boolean checkRepeatName(String mNote) {
    	Cursor cursor = null;
    	boolean isRepeat = false;
    	try {
		// Matches the name exactly through a bound argument, so the comparison follows SQLite's
		// default case-sensitive equality for text.
		cursor = mReadableDatabase.query("Note", null, "NoteName = ?", new String[] { String.valueOf(mNote) }, null,
		    null, null);
        
        // True only when exactly one Note row has this name. Zero matches, or two or more, give
        // false, and so does an exception, which keeps isRepeat at its initial false.
        if(cursor.getCount() == 1) {
        		isRepeat = true;
        }
        cursor.close();
        
        DBSuccess iSuccess = DBSuccess.SUCCESS;

    	
    	} catch( Exception e )
	    {
    		mExceptionString = e.getMessage();
	    	DBSuccess iSuccess = DBSuccess.ERROR;

	    }
    	
    	return isRepeat;
    }

	/**
	 *  NAME: updateFixTime
	    INPUT: NoteId fixTime
	    OUTPUT: void
	    PURPOSE: 更新笔记的fix时间
	 */
    public void updateFixTime(String NoteId, long fixTime)
    {
    	DBSuccess iSuccess;
    	try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.FIXTIME, fixTime);
            // Changes only the FixTime column of the matching note and leaves the other columns as
            // stored.
            if( mWritableDatabase.update("Note", values, "NoteId = ?", new String[] { String.valueOf(NoteId) }) == -1 )
            	iSuccess = DBSuccess.ERROR;
            else
            	iSuccess = DBSuccess.SUCCESS;
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        // The method returns nothing, so the success or failure of the update is visible only in
        // this log line and, on an exception, in mExceptionString.
        Log.d(Global.TAG, "DBManager updateFixTime success: " + iSuccess);
    }
    
    public int getNotePagesCount(String NoteId) {
    	int iCount = 0;
    	DBSuccess iSuccess;
    	
    	Cursor cursor = null;
        
    	try
        {
        	// Counts the note's Page rows by fetching them all and reading getCount. The result is
        	// 0 both for a note without pages and when the query fails.
        	cursor = mReadableDatabase.query("Page", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, null);

        	iCount = cursor.getCount();
            
            cursor.close();
            iSuccess = DBSuccess.SUCCESS;
        }

        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
    	Log.d(Global.TAG, "DBManager getNotePagesCount success: " + iSuccess);
        return iCount;
    }

	/**
	 *  NAME: getTheNote
	    INPUT: NoteId
	    OUTPUT: Cursor
	    PURPOSE: 得到笔记信息的Cursor
	 */
    public Cursor getTheNote(String NoteId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        try
        {
            // Hands back the open cursor for the caller to read and close. It is null when the
            // query threw, so callers must check for null before using it.
            cursor = mReadableDatabase.query("Note", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, null);
            iSuccess = DBSuccess.SUCCESS;
        }

        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
        return cursor;
    }
    
	/**
	 *  NAME: getTheNotePdfFormat
	    INPUT: NoteId
	    OUTPUT: String
	    PURPOSE: 得到笔记的PDF格式
	 */
    public String getTheNotePdfFormat(String NoteId)
    {
    	String pdfFormat = "";
    	DBSuccess iSuccess;
        try
        {
        	Cursor cursor = null;
        	// Reads only the first matching row. Column 10 holds the PdfFormat value, matching the
        	// position used in getAllNote.
        	cursor = mReadableDatabase.query("Note", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, null);
        	
           	if (cursor.getCount() > 0) {
        		
        		cursor.moveToNext();
        		// When no note matches, pdfFormat keeps its initial "" and the result is still
        		// logged as SUCCESS.
        		pdfFormat = cursor.getString(10);
        
        	}
        	
        	iSuccess = DBSuccess.SUCCESS;
            cursor.close();
        }

        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
        return pdfFormat;
    }
    
    public RecognizeContent getTheRecognizeContent(String PageId) {
    	Cursor cursor = null;
    	RecognizeContent recognizeContent = null;
    	DBSuccess iSuccess;
    	try
        {
	    	// Builds a RecognizeContent from columns 1 to 5 of the first matching row, in the
	    	// order passed to the constructor. The result is null when there is no row or when an
	    	// exception occurs.
	    	cursor = mReadableDatabase.query("Recognize", null, "PageId = ?", new String[] { String.valueOf(PageId) }, null, null, null);
	        
	    	if(cursor != null) {
		    	if (cursor.getCount() > 0) {
		    		cursor.moveToNext();
		    		recognizeContent = new RecognizeContent(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4),cursor.getString(5));
		    	}
	    	cursor.close();
	    	}
        iSuccess = DBSuccess.SUCCESS;
        }
	    catch( Exception e )
	    {
    		mExceptionString = e.getMessage();
    		iSuccess = DBSuccess.ERROR;
	    }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
    	return recognizeContent;    	
    }

	/**
	 *  NAME: getThePage
	    INPUT: PageId
	    OUTPUT: Page
	    PURPOSE: 得到笔记的页面信息
	 */    
    public Page getThePage(String PageId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        Page page = null;
        try
        {
        	// Looks up a single page by id. Columns 1 to 8 feed the Page constructor in the same
        	// argument order used by getTheNotePagesArrayList and getAllPage, so a change to one
        	// of these places must be made in all three.
        	cursor = mReadableDatabase.query("Page", null, "PageId = ?", new String[] { String.valueOf(PageId) }, null, null, null);
            
        	if(cursor != null) {
		    	if (cursor.getCount() > 0) {
			    		cursor.moveToNext();
			    		page = new Page(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(6),cursor.getLong(7), cursor.getString(4), cursor.getInt(5),cursor.getInt(8));
		    	}
		    	// The cursor is closed whether or not a row was found. With no row, page stays
		    	// null.
		    	cursor.close();
        	}
        	
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
        return page;
    }

	/**
	 *  NAME: getTheNoteName
	    INPUT: NoteId
	    OUTPUT: String
	    PURPOSE: 得到笔记名称
	 */
    public String getTheNoteName(String NoteId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
    	String noteName = "";
        try
        {
        	// Column 3 of Note holds NoteName, the same position getAllNote reads it from. The
        	// result is "" when no note matches or the query fails, and deleteNoteAndPages relies
        	// on it for .dat file names.
        	cursor = mReadableDatabase.query("Note", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, null);

        	if (cursor.getCount() > 0) {
        		cursor.moveToNext();
        		noteName = cursor.getString(3);
        	}
        	cursor.close();
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
        return noteName;
    }

    public ArrayList<Page> getTheNotePagesArrayList(String NoteId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        ArrayList<Page> pageArrayList = new ArrayList<Page>();
        try
        {
        	// Returns the note's pages sorted by PageIndex ascending, so the list order follows
        	// the stored index and not insertion order. Even on failure the caller gets a list,
        	// possibly empty, never null.
        	cursor = mReadableDatabase.query("Page", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, "PageIndex asc");
            
        	if(cursor != null) {
		    	while (cursor.moveToNext()) {
		    		Page page = new Page(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(6),cursor.getLong(7), cursor.getString(4), cursor.getInt(5), cursor.getInt(8));
		    		pageArrayList.add(page);
		    	}
		    	cursor.close();
        	}
        	
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNotePagesArrayList success: " + iSuccess);
        return pageArrayList;
    }

    /**
     * 得到笔记页面
     *
     * @param NoteId String
     * @return Cursor
     */
    public Cursor getTheNotePages(String NoteId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        try
        {
        	// Same query and sort as getTheNotePagesArrayList, but it returns the raw cursor. The
        	// caller owns it and must close it. It is null if the query threw.
        	cursor = mReadableDatabase.query("Page", null, "NoteId = ?", new String[] { String.valueOf(NoteId) }, null, null, "PageIndex asc");
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNotePages success: " + iSuccess);
        return cursor;
    }

	/**
	 *  NAME: getThePageIndex
	    INPUT: PageId
	    OUTPUT: int
	    PURPOSE: 得到笔记页面的index
	 */
    public int getThePageIndex(String PageId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        int pageIndex = 0;
        try
        {
        	// Column 3 of Page holds the page index, as in the Page constructor calls. The result
        	// is 0 both when no row matches and on error.
        	cursor = mReadableDatabase.query("Page", null, "PageId = ?", new String[] { String.valueOf(PageId) }, null, null, null);

        	if (cursor.getCount() > 0) {
        		cursor.moveToNext();
        		pageIndex = cursor.getInt(3);

        	}
        	
        	cursor.close();
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNote success: " + iSuccess);
        return pageIndex;
    }

    public int getTheCategoryNoteCount(String categoryName)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess = null;
    	int noteCount = 0;
    	Cursor cursor2 = null;
    	// The localized "all" label selects a count over the whole Note table. Any other text is
    	// treated as a category name, so a user category whose name equals that label is also
    	// counted as all notes.
    	if(categoryName.equals(mContext.getResources().getString(R.string.Com_all))) {
        	if(categoryName.equals(mContext.getResources().getString(R.string.Com_all))) {
        		try
        		{
            		cursor2 = mReadableDatabase.query("Note", null, null, null, null, null, null);
            		noteCount = cursor2.getCount();
            		cursor2.close();
            		
            		iSuccess = DBSuccess.SUCCESS;
        		}
        		catch( Exception e )
        		{
        			mExceptionString = e.getMessage();
        			iSuccess = DBSuccess.ERROR;
        		}
        	}
    	}else {
    		try
    		{
				// The category name is first resolved to the row's _id (column 0). If no category
				// has this name, reading column 0 on the empty cursor throws, the catch runs and
				// the count stays 0.
				cursor = mReadableDatabase.query("Category", null, "CategoryName = ?", new String[] { categoryName }, null, null, null);
				cursor.moveToNext();
	        	
	        	// Notes hold the category id as text, so the filter compares against it quoted.
	        	// For example, id 3 becomes Category = '3'.
	        	cursor2 = mReadableDatabase.query("Note", null, "Category = '" + cursor.getInt(0) + "'", null, null, null, null);
		        noteCount = cursor2.getCount();
		        cursor.close();
		        cursor2.close();
	        	
	            iSuccess = DBSuccess.SUCCESS;
    		}
    		catch( Exception e )
    		{
    			mExceptionString = e.getMessage();
    			if(cursor != null) cursor.close();
    			iSuccess = DBSuccess.ERROR;
    		}
    	}
        // iSuccess is set on both branches, so the log line is written for every call that reaches
        // this point.
        if(iSuccess!=null)
        Log.d(Global.TAG, "DBManager getTheCategoryNoteCount success: " + iSuccess);
        return noteCount;
    }
    
    public DBSuccess getAllNote(ArrayList<Note> noteArrayList, String categoryName)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess = DBSuccess.ERROR;

    	if(categoryName.equals(mContext.getResources().getString(R.string.Com_all))) {
        	if(categoryName.equals(mContext.getResources().getString(R.string.Com_all))) {
        		try
        		{
            		// The "all" branch reads every note, newest CreateTime first. Rows are
            		// appended to the caller's list without clearing it, so entries already in the
            		// list stay in front.
            		cursor = mReadableDatabase.query("Note", null, null, null, null, null, "CreateTime desc");
            		
            		if(cursor.getCount() > 0) {
            			
            			while(cursor.moveToNext()) {
            				Note note = new Note();
            				
            				// The column positions 1 to 11 must match the table layout and the
            				// columns written by addNote and updateNote. Moving a column shifts
            				// every field read after it.
            				note.mCategory = cursor.getString(1);
            				note.mNoteId = cursor.getString(2);
            				note.mNoteName = cursor.getString(3);
            				note.mNoteStyle = cursor.getInt(4);
            				note.mCreateTime = cursor.getLong(5);
            				note.mFixTime = cursor.getLong(6);
            				note.mDescription = cursor.getString(7);
            				note.mKeyWord = cursor.getString(8);
            				note.mOrientation = cursor.getInt(9);
            				note.mPdfFormat = cursor.getString(10);
            				note.mCoverStyle = cursor.getInt(11);
            				
            				noteArrayList.add(note);
            			}
            		}
        		cursor.close();
            	iSuccess = DBSuccess.SUCCESS;
        		}
        		catch( Exception e )
        		{
        			mExceptionString = e.getMessage();
        			iSuccess = DBSuccess.ERROR;
        		}
        	}
    	} else {
    		Cursor tmpCategoryCursor = null;
    		try
    		{
	        	// When several categories share this name, the first row in CreateTime descending
	        	// order wins, which is the newest one.
	        	tmpCategoryCursor = mReadableDatabase.query("Category", null, "CategoryName = ?", new String[] { categoryName }, null, null, "CreateTime desc");
	        	
	        	tmpCategoryCursor.moveToNext();
	        	
	        	// Filters notes by the resolved category id, quoted as text as in
	        	// getTheCategoryNoteCount, and sorts newest first.
	        	cursor = mReadableDatabase.query("Note", null, "Category = '" + tmpCategoryCursor.getInt(0) + "'", null, null, null, "CreateTime desc");
	
	        	
	        	if(cursor.getCount() > 0) {
	        		
	        		while(cursor.moveToNext()) {
	        			Note note = new Note();
	        			
	        			note.mCategory = cursor.getString(1);
	        			note.mNoteId = cursor.getString(2);
	        			note.mNoteName = cursor.getString(3);
	        			note.mNoteStyle = cursor.getInt(4);
	        			note.mCreateTime = cursor.getLong(5);
	        			note.mFixTime = cursor.getLong(6);
	        			note.mDescription = cursor.getString(7);
	        			note.mKeyWord = cursor.getString(8);
	        			note.mOrientation = cursor.getInt(9);
	        			note.mPdfFormat = cursor.getString(10);
	        			note.mCoverStyle = cursor.getInt(11);


	        			noteArrayList.add(note);
	        		}
	        	}
	        	
	        	tmpCategoryCursor.close();
	        	cursor.close();
	        	iSuccess = DBSuccess.SUCCESS;
    		}
    		catch( Exception e )
    		{
    			// On failure, notes added before the exception stay in the caller's list even
    			// though ERROR is returned.
    			mExceptionString = e.getMessage();
    			if(tmpCategoryCursor != null) tmpCategoryCursor.close();
    			iSuccess = DBSuccess.ERROR;
    		}
    	}
        Log.d(Global.TAG, "DBManager getAllNote success: " + iSuccess);
        return iSuccess;
    }
    
    public int getCategoryId(String catagoryName)
    {
    	Cursor cursor = null;
    	int Category = -1;
    	DBSuccess iSuccess;
        try
        {
	    	// Returns column 0 (_id) of the first category with this name. -1 remains the result
	    	// when no row exists, because moving on the empty cursor leaves it unpositioned and
	    	// getInt throws into the catch.
	    	cursor = mReadableDatabase.query("Category", null, "CategoryName = ?", new String[] { String.valueOf(catagoryName) }, null, null, null);
	    	cursor.moveToNext();
	    	Category = cursor.getInt(0);
	    	iSuccess = DBSuccess.SUCCESS;
        	cursor.close();
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            if(cursor != null) cursor.close();
            iSuccess = DBSuccess.ERROR;
        }
        
        return Category;
    }
    
    public String getCategoryName(String categoryId)
    {
    	Cursor cursor = null;
    	String catagoryName = "";
    	DBSuccess iSuccess;
        try
        {
	    	// The id arrives as a String and is bound as an argument. Column 1 is the category
	    	// name, the same position getAllCategory reads. The result is "" when no row matches.
	    	cursor = mReadableDatabase.query("Category", null, "_id = ?", new String[] { String.valueOf(categoryId) }, null, null, null);
	    	
	    	cursor.moveToNext();
	    	
	        catagoryName = cursor.getString(1);
	        Log.d(Global.TAG, "getCategoryName catagoryName: " + catagoryName);
	        iSuccess = DBSuccess.SUCCESS;
        	cursor.close();
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            if(cursor != null) cursor.close();
            iSuccess = DBSuccess.ERROR;
        }

        Log.d(Global.TAG, "DBManager getCategoryName success: " + iSuccess);
        return catagoryName;
    }

    public DBSuccess getAllCategory(ArrayList<Category> categoryArrayList)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        try
        {
        	// Categories are ordered by CategoryOrder ascending. Name (column 1), create time
        	// (column 2) and order (column 3) are filled in. Rows are appended to the caller's list.
        	cursor = mReadableDatabase.query("Category", null, null, null, null, null, "CategoryOrder asc");

        	if (cursor.getCount() > 0) {
        		while(cursor.moveToNext()) {
        			Category category = new Category();

        			category.mCategoryName = cursor.getString(1);
        			category.mCreateTime = cursor.getLong(2);
        			category.mCategoryOrder = cursor.getInt(3);
        			
        			Log.d(Global.TAG, "DBManager getAllCategory mCategoryOrder: " + cursor.getInt(3));

        			categoryArrayList.add(category);
        		}
        	}
        	cursor.close();
        	
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            Log.d(Global.TAG, "DBManager catch mExceptionString: " + e);
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getAllCategory success: " + iSuccess);
        return iSuccess;
    }

    
	/**
	 *  NAME: deleteCategory
	    INPUT: category
	    OUTPUT: DBSuccess
	    PURPOSE: 删除分类
	 */
    public DBSuccess deleteCategory(Category category)
    {
    	DBSuccess iSuccess = DBSuccess.SUCCESS;
        try
        {
    	    // Deletes every category with this name. Notes whose Category column still holds the
    	    // removed id are not changed, so later lookups of that id find no category.
    	    if (mWritableDatabase.delete("Category", "CategoryName = ?", new String[] { String.valueOf(category.mCategoryName) }) == -1) {	    		
                iSuccess = DBSuccess.ERROR;
    	    }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager deleteCategory success: " + iSuccess);
        return iSuccess;
    }
    
    public DBSuccess updateNote(Note note)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.CATEGORY, note.mCategory);
        	values.put(Global.CREATETIME, note.mCreateTime);
        	values.put(Global.NOTESTYLE, note.mNoteStyle);
        	values.put(Global.DESCRIPTION, note.mDescription);
        	values.put(Global.KRYWORD, note.mKeyWord);
        	values.put(Global.FIXTIME, note.mFixTime);
        	values.put(Global.NOTEID, note.mNoteId);
        	values.put(Global.NOtENAME, note.mNoteName);
        	values.put(Global.ORIENTATION, note.mOrientation);
        	values .put(Global.PDFFORMAT, note.mPdfFormat);
        	values .put(Global.COVERSTYLE, note.mCoverStyle);
        	
	        // Rewrites all eleven Note columns of the row whose NoteId matches. Every field of the
	        // passed Note is stored, including unchanged ones, so the caller must pass a fully
	        // filled object.
	        if(mWritableDatabase.update("Note", values, "NoteId = ?", new String[] { String.valueOf(note.mNoteId) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager deleteCategory success: " + iSuccess);
        return iSuccess;
    }

    public DBSuccess updateCategoryOrder(Category category)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	// The row is found by the same name it is given, so this can change the creation time
        	// and order but never the name. updateCategoryName handles renames.
        	values.put(Global.CATEGORYNAME, category.mCategoryName);
        	values.put(Global.CREATETIME, category.mCreateTime);
        	values.put(Global.CATEGORYORDER, category.mCategoryOrder);
        	
	        // Matches every category with this name, so duplicates all receive the same order
	        // value.
	        if(mWritableDatabase.update("Category", values, "CategoryName = ?", new String[] { String.valueOf(category.mCategoryName) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager updateCategoryOrder success: " + iSuccess); 
        return iSuccess;
    }
    
    public DBSuccess updateCategoryName(String oldCategoryName, Category category)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.CATEGORYNAME, category.mCategoryName);
        	values.put(Global.CREATETIME, category.mCreateTime);
        	values.put(Global.CATEGORYORDER, category.mCategoryOrder);
        	
	        // The old name selects the row and the new values, including the new name, overwrite
	        // it. The category's _id stays the same, so notes linked to it remain attached.
	        if(mWritableDatabase.update("Category", values, "CategoryName = ?", new String[] { String.valueOf(oldCategoryName) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager updateCategoryName success: " + iSuccess); 
        return iSuccess;
    }
    
    public DBSuccess updateCategoryName(int categoryId, String newCategotyName)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.CATEGORYNAME, newCategotyName);
        	
	        // Renames by primary key and touches only the name column. For example, id 5 gives the
	        // filter _id = '5', and SQLite compares that text with the integer id through column
	        // affinity.
	        if(mWritableDatabase.update("Category", values, "_id = '" + categoryId + "'", null) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager updateCategoryName success: " + iSuccess); 
        return iSuccess;
    }

	/**
	 *  NAME: updatePageIndex
	    INPUT: page
	    OUTPUT: DBSuccess
	    PURPOSE: 更新当前笔记页面的index
	 */
    public DBSuccess updatePageIndex(Page page)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	// Writes seven Page columns but not RECOGNIZE, so the stored recognition flag is kept
        	// as it was.
        	values.put(Global.NOTEID, page.mNoteId);
        	values.put(Global.PAGEID, page.mPageId);
        	values.put(Global.PAGEINDEX, page.mPageIndex);
        	values.put(Global.CATEGORY, page.mCategory);
        	values.put(Global.CREATETIME, page.mCreateTime);
        	values.put(Global.FIXTIME, page.mFixTime);
        	values.put(Global.HASIMAGEPROCESS, page.mHasImageProcess);
        	
	        if(mWritableDatabase.update("Page", values, "PageId = ?", new String[] { String.valueOf(page.mPageId) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        
        Log.d(Global.TAG, "DBManager updatePageIndex success: " + iSuccess);  
        return iSuccess;
    }  
    
    public DBSuccess updatePageIndex(Page page, int index)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.NOTEID, page.mNoteId);
        	values.put(Global.PAGEID, page.mPageId);
        	// Uses the index argument instead of page.mPageIndex. The Page object itself is not
        	// changed, so the caller's copy keeps its old index unless updated separately.
        	values.put(Global.PAGEINDEX, index);
        	values.put(Global.CATEGORY, page.mCategory);
        	values.put(Global.CREATETIME, page.mCreateTime);
        	values.put(Global.FIXTIME, page.mFixTime);
        	values.put(Global.HASIMAGEPROCESS, page.mHasImageProcess);
        	
	        if(mWritableDatabase.update("Page", values, "PageId = ?", new String[] { String.valueOf(page.mPageId) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        
        Log.d(Global.TAG, "DBManager updatePageIndex success: " + iSuccess);  
        return iSuccess;
    }    
    
    public DBSuccess updatePage(Page page)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.NOTEID, page.mNoteId);
        	values.put(Global.PAGEID, page.mPageId);
        	values.put(Global.PAGEINDEX, page.mPageIndex);
        	values.put(Global.CATEGORY, page.mCategory);
        	values.put(Global.CREATETIME, page.mCreateTime);
        	values.put(Global.FIXTIME, page.mFixTime);
        	values.put(Global.HASIMAGEPROCESS, page.mHasImageProcess);
        	values.put(Global.HASIMAGEPROCESS, page.mHasImageProcess);
        	// Unlike the updatePageIndex overloads, this also writes the RECOGNIZE flag, so every
        	// page field is stored.
        	values.put(Global.RECOGNIZE, page.mHasRecognize);
        	
	        if(mWritableDatabase.update("Page", values, "PageId = ?", new String[] { String.valueOf(page.mPageId) }) == -1 ) {
	            iSuccess = DBSuccess.ERROR;
	        }
	        else {
	            iSuccess = DBSuccess.SUCCESS;
	        }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager updatePage success: " + iSuccess);
        return iSuccess;
    }
    
    
    public DBSuccess addPage(Page page)
    {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();
        	
        	values.put(Global.NOTEID, page.mNoteId);
        	values.put(Global.PAGEID, page.mPageId);
        	values.put(Global.PAGEINDEX, page.mPageIndex);
        	values.put(Global.CATEGORY, page.mCategory);
        	values.put(Global.CREATETIME, page.mCreateTime);
        	values.put(Global.FIXTIME, page.mFixTime);
        	values.put(Global.HASIMAGEPROCESS, page.mHasImageProcess);
        	values.put(Global.RECOGNIZE, page.mHasRecognize);

            // Inserts one page row with the same columns as updatePage. A -1 return from insert,
            // such as a rejected constraint, becomes ERROR.
            if( mWritableDatabase.insert("Page", null, values ) == -1 ) {
        	iSuccess = DBSuccess.ERROR;
            }else
            {
        	iSuccess = DBSuccess.SUCCESS;
            }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager addPage success: " + iSuccess);
        return iSuccess;
    }
    
	/**
	 *  NAME: getAllPage
	    INPUT: page
	    OUTPUT: DBSuccess
	    PURPOSE: 得到所有的页面信息
	 */ 
    public DBSuccess getAllPage(ArrayList<Page> page)
    {
    	Cursor cursor = null;
        DBSuccess iSuccess;
        try
        {
            // No ORDER BY is given, so SQLite returns rows in an unspecified order. Callers
            // needing pages in PageIndex order use getTheNotePagesArrayList instead.
            cursor = mReadableDatabase.query("Page", null, null, null, null, null, null);
            	
	        if(cursor != null ) {
	        	
	        	while( cursor.moveToNext()) {
	                Log.d("20151207debuglog", "cursor.getCount(): " + cursor.getCount());
	        		Page tmpPage = new Page(cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(6),cursor.getLong(7), cursor.getString(4), cursor.getInt(5),cursor.getInt(8));
	                page.add(tmpPage);
	                	
	        	}
	        	cursor.close();
	        }
	        iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
	        mExceptionString = e.getMessage();
	        iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNotePagesArrayList success: " + iSuccess);
        
        return iSuccess;
    }
    
	/**
	 *  NAME: updateDataVersion
	    INPUT: version
	    OUTPUT: DBSuccess
	    PURPOSE: 写入数据版本
	 */    
    public DBSuccess updateDataVersion(int version) {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.VERSION, version);


            	// Each call inserts a new DATAVERSION row rather than replacing an existing one,
            	// so repeated calls leave one row per call.
            	if( mWritableDatabase.insert("DATAVERSION", null, values ) == -1 )
        	iSuccess = DBSuccess.ERROR;
            else
        	iSuccess = DBSuccess.SUCCESS;
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d("20151207debuglog", "DBManager updateDataVersion success: " + iSuccess);
        return iSuccess;
    }
    
    public DBSuccess addCategory(Category category) {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.CATEGORYNAME, category.mCategoryName);
        	values.put(Global.CREATETIME, category.mCreateTime);
        	values.put(Global.CATEGORYORDER, category.mCategoryOrder);

            	// Inserts a category with name, creation time and order. The _id assigned by
            	// SQLite is what notes later store in their Category column.
            	if( mWritableDatabase.insert("Category", null, values ) == -1 )
        	iSuccess = DBSuccess.ERROR;
            else {
        	iSuccess = DBSuccess.SUCCESS;
            }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        
        }
        Log.d(Global.TAG, "DBManager addCategory success: " + iSuccess);
        return iSuccess;
    }
    
    public RecognizeContent getThePageRecognize(String PageId)
    {
    	Cursor cursor = null;
    	DBSuccess iSuccess;
        RecognizeContent recognizeContent = null;
        try
        {
            cursor = mReadableDatabase.query("Recognize", null, "PageId = ?", new String[] { String.valueOf(PageId) }, null, null, null);
        	
        	if(cursor != null ) {
        		if( cursor.getCount() > 0 ) {
        			cursor.moveToNext();
        			// Unlike getTheRecognizeContent, this passes the requested PageId instead of
        			// column 1 and reads only columns 2 to 5 from the first matching row. The
        			// result is null when no row exists.
        			recognizeContent = new RecognizeContent(PageId, cursor.getString(2), cursor.getString(3), cursor.getInt(4),cursor.getString(5));
        		}	
        	}
        	cursor.close();
            iSuccess = DBSuccess.SUCCESS;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager getTheNotePagesArrayList success: " + iSuccess);
        
        return recognizeContent;
    }
    
    public DBSuccess addRecognize(RecognizeContent recognizeContent) {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.PAGEID, recognizeContent.mPageId);
        	values.put(Global.EDIT_RECOGNIZE, recognizeContent.mEditRecognize);
        	values.put(Global.TRANSLATION_COGNIZE, recognizeContent.mTranslationRecognize);
        	values.put(Global.RECOGNIZE_LANGUAGE, recognizeContent.mRecognizeLanguage);
        	values.put(Global.TRANSLATION_LANGUAGE, recognizeContent.mTranslationLanguage);

            	// Inserts without checking for an existing row for the page. Calling it twice for
            	// one PageId can leave two rows, and the read methods return only the first of
            	// them.
            	if( mWritableDatabase.insert("Recognize", null, values ) == -1 )
        	iSuccess = DBSuccess.ERROR;
            else {
        	iSuccess = DBSuccess.SUCCESS;
            }
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        
        }
        Log.d(Global.TAG, "DBManager addRecognize success: " + iSuccess);
        return iSuccess;
    }
    
    public DBSuccess updateRecognize(RecognizeContent recognizeContent) {
    	DBSuccess iSuccess;
        try
        {
        	ContentValues values = new ContentValues();

        	values.put(Global.PAGEID, recognizeContent.mPageId);
        	values.put(Global.EDIT_RECOGNIZE, recognizeContent.mEditRecognize);
        	values.put(Global.TRANSLATION_COGNIZE, recognizeContent.mTranslationRecognize);
        	values.put(Global.RECOGNIZE_LANGUAGE, recognizeContent.mRecognizeLanguage);
        	values.put(Global.TRANSLATION_LANGUAGE, recognizeContent.mTranslationLanguage);

            // Matches on PageId and rewrites all five columns, so it updates every recognition row
            // for that page at once.
            if( mWritableDatabase.update("Recognize", values, "PageId = ?", new String[] { String.valueOf(recognizeContent.mPageId) }) == -1 )
            	iSuccess = DBSuccess.ERROR;
            else
            	iSuccess = DBSuccess.SUCCESS;
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        Log.d(Global.TAG, "DBManager updateRecognize success: " + iSuccess);
        		Log.d("20151207debuglog", "success;: " + iSuccess);
        return iSuccess;
    }
    
    public ArrayList<String> searchDB(String keyword, String catagoryName)
    {
    	DBSuccess iSuccess = DBSuccess.ERROR;
    	ArrayList<String> resultArrayList = new ArrayList<String>();
        try
        {
        	Cursor cursor = null;
        	Cursor cursor2 = null;
        	Cursor cursor3 = null;
        	// The keyword is wrapped for a substring match and bound as an argument. For example,
        	// "tax" becomes %tax% and matches "Taxes 2", since SQLite's LIKE ignores case for
        	// ASCII letters. A % or _ inside the keyword keeps its LIKE meaning.
        	String[] likeArgs = new String[] { "%" + keyword + "%" };
        	
        	
        	// Three separate DISTINCT queries search name, description and keyword, each returning
        	// only NoteId. With the "all" label there is no category filter.
        	if(catagoryName.equals(mContext.getResources().getString(R.string.Com_all))) {
	        	cursor = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, Global.NOtENAME + " LIKE ?", likeArgs, null, null, null, null );
		        cursor2 = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, Global.DESCRIPTION + " LIKE ?", likeArgs, null, null, null, null );
	        	cursor3 = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, Global.KRYWORD + " LIKE ?", likeArgs, null, null, null, null );

        	}else {
        		// Resolves the category name to its _id. The finally block closes this cursor even
        		// when the name is unknown and getInt throws, and the outer catch then returns an
        		// empty list.
        		Cursor tempCursor = mReadableDatabase.query("Category", null, "CategoryName = ?", new String[] { catagoryName }, null, null, null);
        		
        		int catagory;
        		try {
        			tempCursor.moveToNext();
        			catagory = tempCursor.getInt(0);
        		} finally {
        			tempCursor.close();
        		}
        		
        		// The same three field searches, each limited to notes whose Category text equals
        		// the resolved id.
        		cursor = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, "Category = '" + catagory + "' AND " + Global.NOtENAME + " LIKE ?", likeArgs, null, null, null, null );
		        cursor2 = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, "Category = '" + catagory + "' AND " + Global.DESCRIPTION + " LIKE ?", likeArgs, null, null, null, null );
		        cursor3 = mReadableDatabase.query(true, "Note", new String[] {Global.NOTEID}, "Category = '" + catagory + "' AND " + Global.KRYWORD + " LIKE ?", likeArgs, null, null, null, null );
        	}

	        // Name matches come first in the result, in the order SQLite returns them.
	        if(cursor.getCount() > 0) {
				
	        	while(cursor.moveToNext()) {
	        		resultArrayList.add(cursor.getString(0));
	        	}
	        }
	        cursor.close();

	        if(cursor2.getCount() > 0) {
				
	        	while(cursor2.moveToNext()) {
		        	// Description and keyword matches are added only if the id is not already
		        	// present. For example, a note matching on both name and keyword appears once,
		        	// at its position from the name search.
		        	if(!resultArrayList.contains(cursor2.getString(0))) {
	    				resultArrayList.add(cursor2.getString(0));
	    	        }
	            }
	        }
	        cursor2.close();
	        
	        if(cursor3.getCount() > 0) {
	        	while(cursor3.moveToNext()) {
	        		if(!resultArrayList.contains(cursor3.getString(0))) {
	    				resultArrayList.add(cursor3.getString(0));
	        		}
	            }
	        }
	        cursor3.close();
	          
	        iSuccess = DBSuccess.SUCCESS;
	        
	        // Logs every collected NoteId after the search has finished.
	        for(int i = 0; i < resultArrayList.size(); i++)
	        	Log.d(Global.TAG, "DBManager searchDB NoteId: " + resultArrayList.get(i));  
        }
        catch( OutOfMemoryError e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
        }
        catch( Exception e )
        {
            mExceptionString = e.getMessage();
            iSuccess = DBSuccess.ERROR;
            Log.d(Global.TAG, "DBManager searchDB e.getMessage(): " +  e.getMessage());

        }
        Log.d(Global.TAG, "DBManager searchDB success: " + iSuccess);  
        
        // The list can be non-empty even after an error, when the exception occurred after some
        // results were collected. It is never null.
        return resultArrayList;
    }
	
  }
