package com.zenvetia.snap2pdf.printer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

/**
 * Abstract class to handle fetching OAuth2 token.
 */
abstract public class AbstractGetTokenTask extends AsyncTask<Void, Void, Void> {


	private final static String TAG = "Zenvetia";

	protected String mEmail;


	/**
	 * Package-private, so only classes in this package can subclass it directly.
	 */
	AbstractGetTokenTask(String email) {
		mEmail = email;
	}

	/**
	 * fetch token
	 * @param params
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the background thread. IOException and JSONException go to onError, and the
		// result is always null.
		try {
			fetchTokenServer();
		} catch (IOException e) {
			// The fetchToken() method handles Google-specific exceptions,
			// so this indicates something went wrong at a higher level.
			onError("Following Error occured, please try again. " + e.getMessage(), e);
		} catch (JSONException e) {
			onError("Bad response: " + e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Only logs, and only when e is non-null. Subclasses override it to react.
	 */
	protected void onError(String msg, Exception e) {
		if (e != null) {
			Log.i(TAG, "Exception: ",e);
		}
	}
	
    /**
     * The token is discarded here. Only the side effects of fetchToken count.
     */
    private void fetchTokenServer() throws IOException, JSONException {
    	String token = fetchToken();
        if (token == null) {
            return;
        }
    }
    
    protected abstract String fetchToken() throws IOException;
	
}
