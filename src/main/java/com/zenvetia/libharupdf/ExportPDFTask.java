/*
 * Builds one or more PDF files from a note's page images in the background and reports the outcome
 * through a Handler. The constructor reads the note's orientation from the database.
 * doInBackground turns page IDs into "<id>_tmp.jpg" paths under Global.mDirectory and calls the
 * native PPPDF.createPDF either once for all pages or once per chunk of mSize pages, adding output
 * paths to Global's printer lists and updating Printer.mPrinterProgress. onPostExecute then sends
 * export_pdf_finish or export_pdf_fail according to mbSuccess, which only doInBackground sets.
 */
package com.zenvetia.libharupdf;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.printer.Printer;

import java.io.File;
import java.util.ArrayList;

public class ExportPDFTask extends AsyncTask<Long, Integer, Long>{

	private String mNoteID = null;
	private String mPdfFormat;
	/**
	 * Page-size code from PPDF.OutputType; it stays 0 (Letter) when mPdfFormat matches none of the
	 * switch cases.
	 */
	private int mOutType = 0;
	private int mOrientation;
	/**
	 * Maximum pages per output file; when it equals the page count a single PDF is written.
	 */
	private int mSize = 0;
	/**
	 * Written on the worker thread in doInBackground and read afterwards on the UI thread in
	 * onPostExecute.
	 */
	private boolean mbSuccess = false;
	private ArrayList<String> mPageIDs = null;
	private Handler m_MessageHandler = null;
	private Context mContext = null;
	private File mPDFFile = null;

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs on the UI thread after doInBackground returns; with no handler the outcome is not
		// reported anywhere.
		if(m_MessageHandler != null)
		{
			if(mbSuccess)
				m_MessageHandler.sendEmptyMessage(R.id.export_pdf_finish);
			else
				m_MessageHandler.sendEmptyMessage(R.id.export_pdf_fail);
		}
	}

	public ExportPDFTask(Context context, String noteId, ArrayList<String> pageIDs, File file, Handler msgHandler, String pdfFormat, int size) {

		mPdfFormat = pdfFormat;
		mPageIDs = pageIDs;
		mNoteID = noteId;
		mPDFFile = file;
		mSize = size;
		m_MessageHandler = msgHandler;
		mContext = context;

		Global mGlobal = MainFragment.mGlobal;
		// The database query runs in the constructor, so it happens on the thread that creates the
		// task, not in the background; moveToNext positions the cursor on the first row.
		Cursor cursor = Global.mDBManger.getTheNote(mNoteID);
		cursor.moveToNext();

		// Column 9 of the note holds the page orientation
		mOrientation = cursor.getInt(9);
		cursor.close();
	}

	@Override
	protected Long doInBackground(Long... params) {
		int iPageCount = mPageIDs.size();
		String[] paths = new String[mSize];
		int ret = 0;

		// Single-file case: every page goes into mPDFFile itself.
		if (mSize == iPageCount) {
			paths = new String[iPageCount];
			for(int i = 0; i < iPageCount; i ++)
			{
				paths[i] = Global.mDirectory + "/" + mPageIDs.get(i) + "_tmp.jpg";
			}
			if(Global.PDFLib != null)
			{
				// The PPDF.OutputType codes have the same values as PPPDF's HPDF_PAGE_SIZE
				// constants, so they can be passed straight to createPDF.
				switch (mPdfFormat) {
					case "A3":mOutType = PPDF.OutputType.PAGE_SIZE_A3;break;
					case "A4":mOutType = PPDF.OutputType.PAGE_SIZE_A4;break;
					case "A5":mOutType = PPDF.OutputType.PAGE_SIZE_A5;break;
					case "B4":mOutType = PPDF.OutputType.PAGE_SIZE_B4;break;
					case "B5":mOutType = PPDF.OutputType.PAGE_SIZE_B5;break;
					case "Letter":mOutType = PPDF.OutputType.PAGE_SIZE_LETTER;break;
					case "Legal":mOutType = PPDF.OutputType.PAGE_SIZE_LEGAL;break;
				}

				// The final argument 300 is the DPI; a return value of 0 is treated as success.
				ret = PPPDF.createPDF(mPDFFile.getAbsolutePath(), paths, mOutType, mOrientation, 300);
				if(Global.mIsPrinter){
					Global.mPrinterAllFilePath.add(mPDFFile.getAbsolutePath());
					Global.mPrinterFilePath.add(mPDFFile.getAbsolutePath());
					Printer.mPrinterProgress = 10;
				}

				if(ret == 0)
					mbSuccess = true;
				Log.d(Global.TAG, "ExportPDFTask createPDF x: " + ret);
			}
		}else{
			// Split the pages into several PDF files of at most mSize pages each
			int count;
			// Ceiling division: 7 pages with mSize 3 gives 7/3 + 1 = 3 files, while 6 pages gives
			// 2.
			if(iPageCount % mSize != 0 )
				count = iPageCount/mSize + 1 ;
			else
				count = iPageCount/mSize;

			Log.d(Global.TAG, "ExportPDFTask count: " + count + " iPageCount: " + iPageCount + " mSize: " + mSize);
			Global.mPrintFileCountNumber = count;

			for(int k = 0; k < count; k++){
				int pageIDCount;
				// Pages left from chunk k onward; for 7 pages, mSize 3 and k = 2 this is 1, so a
				// one-element array is made and the last file holds a single page.
				pageIDCount = iPageCount - (mSize*k);
				if(pageIDCount < mSize){
					paths = new String[pageIDCount];
				}

				for(int i = 0; i < mSize; i ++)
				{
					if((i +(mSize*k))>= iPageCount){
						break;
					}
					paths[i] = Global.mDirectory + "/" + mPageIDs.get(i +(mSize*k)) + "_tmp.jpg";
				}

				if(Global.PDFLib != null)
				{
					switch (mPdfFormat) {
						case "A3":mOutType = PPDF.OutputType.PAGE_SIZE_A3;break;
						case "A4":mOutType = PPDF.OutputType.PAGE_SIZE_A4;break;
						case "A5":mOutType = PPDF.OutputType.PAGE_SIZE_A5;break;
						case "B4":mOutType = PPDF.OutputType.PAGE_SIZE_B4;break;
						case "B5":mOutType = PPDF.OutputType.PAGE_SIZE_B5;break;
						case "Letter":mOutType = PPDF.OutputType.PAGE_SIZE_LETTER;break;
						case "Legal":mOutType = PPDF.OutputType.PAGE_SIZE_LEGAL;break;
					}

					if(k == 0) {
						// The base is the text before the first ".pdf" in the path; chunk 0 keeps
						// base.pdf and later chunks append k, giving base1.pdf, base2.pdf.
						String ss = mPDFFile.getAbsolutePath().split("\\.pdf")[0] + ".pdf";
						Global.mPrinterAllFilePath.add(ss);
						Global.mPrinterFilePath.add(ss);
						ret = PPPDF.createPDF(ss, paths, mOutType, mOrientation, 300);
					}else {
						String ss = mPDFFile.getAbsolutePath().split("\\.pdf")[0] + k + ".pdf";
						Global.mPrinterAllFilePath.add(ss);
						Global.mPrinterFilePath.add(ss);
						ret = PPPDF.createPDF(ss, paths, mOutType, mOrientation, 300);
					}
					// Progress scales from 0 to 10 by chunks written: with count 3 it takes the
					// values 0, 3 and 6.
					Printer.mPrinterProgress = (int)((k/(float)count)*10);
				}

				// Every file must succeed for the whole export to be marked successful.
				mbSuccess = (k == 0 || mbSuccess) && Global.PDFLib != null && ret == 0;
				Log.d(Global.TAG, "ExportPDFTask createPDF x: " + ret);
			}
		}
		return 0L;
	}

}
