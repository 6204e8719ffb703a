package com.zenvetia.fileexplorer;

import android.os.AsyncTask;

/**
 * A thumbnail load an adapter has started for a row, kept so that it can be cancelled when the
 * row's view is reused.
 */
public class FERecordTask {
	public int position;
	public AsyncTask<?, ?, ?> asyncTask;

	public FERecordTask(int position, AsyncTask<?, ?, ?> asyncTask) {
		this.position = position;
		this.asyncTask = asyncTask;
	}
}
