/*
 * Callback taking an integer error code, a Handler and a Context.
 */
package com.zenvetia.recognize;

import android.content.Context;
import android.os.Handler;

public interface LiteFull {
	public void onLiteFull(int errorMsg, Handler handler, Context context);
}
