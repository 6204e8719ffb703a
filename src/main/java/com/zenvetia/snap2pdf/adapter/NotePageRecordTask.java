/*
 * Pairs a position with an AsyncTask. MainGridViewAdapter keeps these in a list and cancels
 * entries whose task targets a cover view being rebound.
 */
package com.zenvetia.snap2pdf.adapter;

import android.os.AsyncTask;

public class NotePageRecordTask {
    public AsyncTask mAsyncTask;
    public int mI;

    public NotePageRecordTask(int i, AsyncTask table) {
        mAsyncTask = table;
        mI = i;
    }

}
