/*
 * Supplies the token step of AbstractGetTokenTask. On the background thread it drops any earlier
 * token, asks GoogleAuthUtil for a new one for mEmail with the cloud print scope, and reports the
 * outcome to mHandler as a TOKEN_STATUS message. In that message, arg1 carries TOKEN_SUCCESS or
 * TOKEN_FAIL, arg2 the exception kind, and obj the token or the exception.
 */
package com.zenvetia.snap2pdf.printer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GetToken extends AbstractGetTokenTask {
	public static final int OTHER_EXCEPTION = -3;
	protected Handler mHandler = null;
	protected Activity mActivity;
	protected String mToken = null;
	public final static int TOKEN_STATUS = 1000;
	public final static int TOKEN_SUCCESS = 0;
	public final static int TOKEN_FAIL = -1;
	/**
	 * USER_RECOVERABLE_EXCEPTION and TOKEN_FAIL are both -1, but they travel in different fields
	 * (arg2 and arg1), so they do not clash.
	 */
	public final static int USER_RECOVERABLE_EXCEPTION = -1;
	public final static int GOOGLE_AUTH_EXCEPTION = -2;
	public final static int NONE_EXCEPTION = 0;

	// Google Cloud Print scope
	private final static String SCOPE = "oauth2:https://www.googleapis.com/auth/cloudprint";
	


	public GetToken(Activity context, String email, Handler mainHandler, String token) {
		super(email);
		mActivity = context;
		mHandler = mainHandler;
		mToken = token;
	
	}
	@Override
	protected String fetchToken() throws IOException {
		try {

			// A non-empty earlier token is cleared and invalidated first, so getToken has to issue
			// a fresh one instead of the cached value.
			if (mToken != null && mToken.length() > 0) {
				GoogleAuthUtil.clearToken(mActivity, mToken);
				GoogleAuthUtil.invalidateToken(mActivity, mToken);
			}
			mToken = GoogleAuthUtil.getToken(mActivity, mEmail, SCOPE);
			
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = TOKEN_STATUS;
				msg.arg1 = TOKEN_SUCCESS;
				msg.arg2 = NONE_EXCEPTION;
				msg.obj = mToken;
				mHandler.sendMessage(msg);
			}
			return mToken;
		} catch (UserRecoverableAuthException userRecoverableException) {
			// GooglePlayServices.apk is either old, disabled, or not present
			// so we need to show the user some UI in the activity to recover.
			onError("UserRecoverableAuthException error " + userRecoverableException.getMessage(), userRecoverableException);
			// UserRecoverableAuthException extends GoogleAuthException, so this handler has to
			// come before the GoogleAuthException one. obj carries the exception so the receiver
			// can act on it.
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = TOKEN_STATUS;
				msg.arg1 = TOKEN_FAIL;
				msg.arg2 = USER_RECOVERABLE_EXCEPTION;
				msg.obj = userRecoverableException;
				mHandler.sendMessage(msg);
			}
		} catch (GoogleAuthException fatalException) {
			onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = TOKEN_STATUS;
				msg.arg1 = TOKEN_FAIL;
				msg.arg2 = GOOGLE_AUTH_EXCEPTION;
				msg.obj = fatalException;
				mHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			onError("Exception error " + ex.getMessage(), ex);
			// This catch-all also takes any IOException from getToken, so none reaches the
			// IOException handler in doInBackground.
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = TOKEN_STATUS;
				msg.arg1 = TOKEN_FAIL;
				msg.arg2 = OTHER_EXCEPTION;
				msg.obj = ex;
				mHandler.sendMessage(msg);
			}
		}
		// Reached only after a caught failure. Resetting mToken makes a later fetchToken on this
		// object skip the clear-and-invalidate step.
		mToken = null;
        return mToken;
	}
	

}
