package com.zenvetia.snap2pdf.printer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.zenvetia.snap2pdf.R;

/**
 * Provides the user interface and input/output plumbing for the Hello sample.
 */
public class HelloActivity extends Activity {
	private static final String TAG = "PlayHelloActivity";

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";

	/**
	 * The TextView used for simple program output.
	 */
	private TextView mOut;

	/**
	 * The actual type of process we're running.
	 */
	public enum Type {
		FOREGROUND, BACKGROUND, BACKGROUND_WITH_SYNC
	}

	private Type requestType;
	public static String TYPE_KEY = "type_key";

	/**
	 * Finds the TextView, reads the request type and, if an account name was
	 * passed in, starts fetching its token.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_tester);
		mOut = (TextView) findViewById(R.id.message);

		Bundle bundle = getIntent().getExtras();
		// The intent extras must exist and hold TYPE_KEY as an exact constant name. Otherwise
		// valueOf or getString throws and onCreate fails.
		requestType = Type.valueOf(bundle.getString(TYPE_KEY));
		Log.d("20150513alexlog", "requestType: " + requestType.name() + " Type.valueOf(extras.getString(TYPE_KEY)): " + Type.valueOf(bundle.getString(TYPE_KEY)));
		setTitle(getTitle() + " - " + requestType.name());

		// With an account name supplied, the token fetch starts at once. Otherwise it waits for
		// greetTheUser.
		if (bundle.containsKey(EXTRA_ACCOUNTNAME)) {
			Log.d("20150513alexlog", "extras.getString(EXTRA_ACCOUNTNAME): " + bundle.getString(EXTRA_ACCOUNTNAME));
			mEmail = bundle.getString(EXTRA_ACCOUNTNAME);
			getTask(this, mEmail).execute();
		}
	}

	/**
	 * The request codes tell apart the results arriving in onActivityResult.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

	private String mEmail;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			// Receiving a result from the AccountPicker
			if (resultCode == RESULT_OK) {
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// With the account name acquired, go get the auth token.
				getTask(this, mEmail).execute();
			} else if (resultCode == RESULT_CANCELED) {
				// The account picker dialog closed without selecting an account.
				// Notify users that they must pick an account to proceed.
				Toast.makeText(this, "You must pick an account", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			// Receiving a result that follows a GoogleAuthException, try auth
			// again
			handleAuthorizeResult(resultCode, data);
			return;
		}
		// Unknown request codes fall through to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the user action to make a hello request, by starting a new task.
	 * 
	 * @param view
	 *            The View object that triggered this method.
	 */
	public void greetTheUser(View view) {
		// Without an account, the picker opens first, and onActivityResult then starts the token
		// fetch.
		if (mEmail == null) {
			pickUserAccount();
		} else {
			if (isDeviceOnline()) {
				getTask(this, mEmail).execute();
			} else {
				Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Checks whether the device currently has a network connection */
	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// True only when there is an active network that is connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starts an activity in Google Play Services so the user can pick an
	 * account
	 */
	private void pickUserAccount() {
		String[] accountTypes = new String[] { "com.google" };
		// Only Google accounts are offered. Passing false lets the picker skip its dialog when
		// exactly one account fits.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	/**
	 * Retries fetching the token after the user has resolved an
	 * authorization problem.
	 */
	private void handleAuthorizeResult(int resultCode, Intent data) {
		if (data == null && resultCode != RESULT_CANCELED) {
			show("Unknown error, click the button again");
			return;
		}
		if (resultCode == RESULT_OK) {
			Log.i(TAG, "Retrying");
			getTask(this, mEmail).execute();
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			show("User rejected authorization.");
			return;
		}
		show("Unknown error, click the button again");
	}

	/**
	 * Updates the user interface to show a message to the user.
	 */
	public void show(final String message) {

		// Because an AsyncTask may call this method, make sure that the
		// following code instead executes on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mOut.setText(message);
			}
		});
	}

	/**
	 * Creates the task that fetches the auth token for the given account.
	 */
	private AbstractGetTokenTask getTask(Activity activity, String email) {
		// GetToken replies to mHandler with what == 1000 messages.
		return new GetToken(activity, email, mHandler, null);
	}

	/**
	 * Created during activity construction, so replies are handled on the UI thread. On success
	 * obj holds the token String. On failure with arg2 == -1, obj holds a
	 * UserRecoverableAuthException.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final android.os.Message msg) {
			if (msg.what == GetToken.TOKEN_STATUS) {
				// arg1 == 0: token received; otherwise arg2 == -1 means the user can recover
				if (msg.arg1 == GetToken.TOKEN_SUCCESS) {
					Toast.makeText(HelloActivity.this, "token=" + (String) msg.obj, Toast.LENGTH_LONG).show();
					Log.i("Robin", "token received");
				} else {
					if (msg.arg2 == GetToken.USER_RECOVERABLE_EXCEPTION) {
						// Unable to authenticate, such as when the user has
						// not yet granted
						// the app access to the account, but the user can fix
						// this.
						// Forward the user to an activity in Google Play
						// Services.
						Intent intent = ((UserRecoverableAuthException) msg.obj).getIntent();
						// The result returns under this code, and onActivityResult then retries
						// the fetch.
						startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					}
				}
			}
		}
	};
}
