/*
 * Collects an account and a sixteen-character activation code typed into four four-character
 * fields, then registers them with a license server on a worker thread and reports the result.
 * onCreate picks one of two layouts depending on whether the device has a Google account: without
 * one the user types an account, with one a spinner lists the device's accounts. Submitting calls
 * handleDialog, which checks the input, shows a progress dialog and starts a thread that calls
 * PPLicenseChecker and posts the numeric status to mHandler. The handler maps each status to an
 * error message, or on 1 or 3 leaves lite mode and closes the screen.
 */
package com.zenvetia.snap2pdf.license;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.util.ArrayList;

public class License_register extends Activity {
	private PreferenceInfoManager mInfo;
	
	private ActionBar mActionBar;
	private ImageView mPreviousBtn;
	private TextView mDiscardTV;
	private TextView mSubmitTV;
	
	private Handler mHandler;
	
	/**
	 * Account sent for registration. It is preset to the spinner's first entry, updated on
	 * selection, or read from the typed field at submit time, and stays null when neither source
	 * supplies one.
	 */
	private String mSelectAccount = null;
	/**
	 * Joined code from the four fields, written on the UI thread just before the worker thread
	 * starts and then read by that thread.
	 */
	private String mProductSN = "";
	
	private LinearLayout mErrorMessageLayout = null;
	private EditText mProduct_sn1 = null;
	private EditText mProduct_sn2 = null;
	private EditText mProduct_sn3 = null;
	private EditText mProduct_sn4 = null;
	
	private EditText mEmailAccount = null;
	private TextView mErrorMessage = null;
	
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Filled by PPUtility.getGoogleAccounts and used directly as the spinner adapter's data.
	 */
	private ArrayList<String> mRegAccountNameList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is built first and on the main thread, so it exists before any submit and
		// its handleMessage runs on the UI thread where the views can be changed.
		setHandler();
		mInfo = PreferenceInfoManager.getInstance(this);
		// The two layouts use different ids for the discard and submit views, so they are looked
		// up separately in each branch; only the no-account layout has the typed account field.
		if (!PPUtility.isExistGoogleAccount(this)) {
			setContentView(R.layout.license_cn_layout);
			mEmailAccount = (EditText)findViewById(R.id.product_account);
			mDiscardTV = (TextView)findViewById(R.id.textview_cn_discard);
			mSubmitTV = (TextView)findViewById(R.id.textview_cn_submit);
		} else {
			setContentView(R.layout.license_layout);
			mDiscardTV = (TextView)findViewById(R.id.textview_discard);
			mSubmitTV = (TextView)findViewById(R.id.textview_submit);
			
			mRegAccountNameList.clear();
			PPUtility.getGoogleAccounts(this, mRegAccountNameList);
			Spinner spinner_account = (Spinner) findViewById(R.id.account_spinner); 
			if(spinner_account != null){
				spinner_account.setFocusable(false);
				// With an empty account list the spinner gets no adapter and mSelectAccount stays
				// null.
				if(spinner_account != null && mRegAccountNameList.size() > 0) {
					// Preselects the first account so a submit without touching the spinner still
					// has an account to send.
					mSelectAccount = mRegAccountNameList.get(0);
					ArrayAdapter<String> adapter_font= new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item, mRegAccountNameList);
					adapter_font.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_account.setAdapter(adapter_font);
					spinner_account.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							mSelectAccount = parent.getSelectedItem().toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
				}
			}
		}
		setActionbar();

		// The link text and the click handler both take the address from
		// PPUtility.getActiveCodeUrl; the click opens it through an ACTION_VIEW intent.
		TextView tv = (TextView)findViewById(R.id.get_activation_code);
		if(tv != null) {
			tv.setText( Html.fromHtml("<a href=\"" + PPUtility.getActiveCodeUrl(this) + "\">" + getResources().getString(R.string.Prot_setting_active_code_hint) + "</a>"));
			tv.setClickable(true);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = PPUtility.getActiveCodeUrl(License_register.this);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		}

		mErrorMessageLayout = (LinearLayout)findViewById(R.id.active_code_error_layout);
		mErrorMessage = (TextView)findViewById(R.id.active_code_error_message);
		
		mProduct_sn1 = (EditText)findViewById(R.id.product_sn1);
		if(mProduct_sn1 != null) {
			// Entry starts in the first code field.
			mProduct_sn1.requestFocus();
			mProduct_sn1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = s.toString();
					int len = text.length();
					// Focus moves on only when the field holds exactly 4 characters: typing "ABCD"
					// jumps to the second field, while a length such as 3 or 5 does not.
					if(len == 4) {
						mProduct_sn2.requestFocus();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}			
			});
		} 
		mProduct_sn2 = (EditText)findViewById(R.id.product_sn2);
		if(mProduct_sn2 != null) {
			mProduct_sn2.addTextChangedListener(new TextWatcher() {				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text = s.toString();
					int len = text.length();
					
					if(len == 4) {
						mProduct_sn3.requestFocus();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					String text1 = s.toString();
					int lenText = text1.length();
					if(lenText == 0) {
						mProduct_sn1.requestFocus();
					}
				}
			});
		}
		mProduct_sn3 = (EditText)findViewById(R.id.product_sn3);
		if(mProduct_sn3 != null) {
			mProduct_sn3.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String text2 = s.toString();
					int lenText2 = text2.length();
					if(lenText2 == 4) {
						mProduct_sn4.requestFocus();
					}
				}			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					String text2 = s.toString();
					int lenText2 = text2.length();
					if(lenText2 == 0) {
						mProduct_sn2.requestFocus();
					}
				}
			});
		}
		mProduct_sn4 = (EditText)findViewById(R.id.product_sn4);
		// The last field only steps backward when emptied; it has no forward jump.
		if(mProduct_sn4 != null) {
			mProduct_sn4.addTextChangedListener(new TextWatcher() {	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String text3 = s.toString();
					int lenText3 = text3.length();
					if(lenText3 == 0) {
						mProduct_sn3.requestFocus();
					}
				}
			});
		}
			
		// Discard and the action bar's back button both leave through finishThisActivity without
		// setting a result.
		mDiscardTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		
		mSubmitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDialog(mHandler);
			}
		});
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Set action bar.
	 */

	private void setActionbar() {
		// getActionBar can return null; the custom view and its back button are still built, but
		// they are attached only when an action bar exists.
		mActionBar = getActionBar();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.license_action_bar, null);
		mPreviousBtn = (ImageView) layout.findViewById(R.id.imageView_previous);
		mPreviousBtn.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishThisActivity();
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// A transparent icon plus hidden title and home leave only the custom layout visible.
			mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
	private void setHandler() {
		mHandler = new Handler() {
			// msg.what is the result code returned by the license server check
			public void handleMessage(android.os.Message msg) {
				// The error area is shown for every status, including success and codes the switch
				// does not list; for those codes the previous message text stays as it was.
				mErrorMessageLayout.setVisibility(View.VISIBLE);
				switch (msg.what) {
					// Several server statuses share one message, so adding a code means adding a
					// case label to the matching group.
					case -5005:
					case -5002:
					case -5001:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_data_empty);
						break;
					case -5004:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_revicer_data_empty);
						break;
					case -5003:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_connect_timeout);
						break;
					case -2:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_account);
						break;
					case -3:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_licence_code);
						break;
					case -4:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_quota);
						break;
					case -25:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_device_not_found);
						break;
					case -24:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_server);
						break;
					case -11:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_sn_not_found);
						break;
					case -21:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_sn);
						break;
					case -30:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_platform);
						break;
					// Statuses 1 and 3 count as success, matching the test in the worker thread
					// that stores the license data; the global flags and stored preference switch
					// the app out of lite mode before the screen closes.
					case 3:
					case 1:
						Global.mHasAdjustNoteOrPage = true;
						mInfo.setOfficeVersion(false);
						Global.mLiteVersion = false;
						Toast.makeText(License_register.this, getString(R.string.Prot_setting_active_code_successfully),
								       Toast.LENGTH_SHORT).show();
						finishThisActivity();
						break;
					case -5000:
					case -1:
						mErrorMessage.setText(R.string.Prot_setting_active_code_error_unknow);
						break;
					default:
						break;
				}
			}
		};
	}
	/**
	 * Always returns false; the outcome reaches the user through the handler, a toast or the error
	 * views.
	 */
	private boolean handleDialog(final Handler handler) {
		// Without a network connection a toast is shown and nothing is validated or sent.
		if (!PPUtility.isAvailable(this)) {
			Toast.makeText(this, getResources().getString(R.string.Net_network_failed_alert_dlg_message), Toast.LENGTH_LONG).show();
			return false;
		}
		boolean submit = true;
		// The account is checked here only when there is no Google account; an empty typed account
		// shows the account error and skips the code checks.
		if (!PPUtility.isExistGoogleAccount(this)) {
			if(mEmailAccount!=null){
				mSelectAccount = mEmailAccount.getText().toString();	
			}
			if (mSelectAccount == null || mSelectAccount.length() == 0) {
				mErrorMessageLayout.setVisibility(View.VISIBLE);
				mErrorMessage.setText(R.string.Prot_setting_active_code_error_account);
				submit = false;
			}
		}
		if(submit == true && mProduct_sn1 != null && mProduct_sn2 != null 
		   && mProduct_sn3 != null && mProduct_sn4 != null) {
			String str_sn1 = mProduct_sn1.getText().toString();
			String str_sn2 = mProduct_sn2.getText().toString();
			String str_sn3 = mProduct_sn3.getText().toString();
			String str_sn4 = mProduct_sn4.getText().toString();
	
			// All four fields must hold exactly 4 characters. If all four are empty the "no code"
			// message is shown, and any other mix, such as lengths 4, 4, 3, 0, shows the general
			// code error.
			if(str_sn1.length() == 4 && str_sn2.length() == 4 && str_sn3.length() == 4 && str_sn4.length() == 4) {
				mProductSN = str_sn1 + str_sn2 + str_sn3 + str_sn4;
				String msg = getString(R.string.Prot_setting_active_code_message_activating);
				// Indeterminate progress dialog, dismissed at the end of the worker thread.
				mProgressDialog = ProgressDialog.show(this, null,msg, true);
				
				Thread t = new Thread() {
					public void run() {
						// The app's private data directory is passed to the checker as the place
						// for license data.
						String licenseDataPath = getApplicationInfo().dataDir + "/";
						String mac = "";
						if (!PPUtility.isExistGoogleAccount(License_register.this)) {
							// Without a Google account the Wi-Fi MAC address identifies the device
							String str = PPLicenseChecker.getWifiMacAddress(License_register.this);
							if (str != null) {
								mac = str.toUpperCase();
							}
						} else {
							// With a Google account, the uppercased account name is used as the
							// device identifier.
							mac = mSelectAccount.toUpperCase();
						}
						String username = mSelectAccount;
						String product_sn = mProductSN;
						
						int status = 0;
		
						// The server is contacted only when account, code and identifier are all
						// non-empty; otherwise no message reaches the handler.
						if (username.length() > 0 && product_sn.length() > 0 
								&& mac.length() > 0) {
							String getData = PPLicenseChecker.getUrlData("register", product_sn, mac, 2, username);
							PPLicenseChecker pp = new PPLicenseChecker();
							status = pp.doServerChecker("http://license-server.example/Register/PPRManage.dll?v=100&dt=DT_TOKEN_PLACEHOLDER", getData, mac, licenseDataPath);
							
							// On success, the activation date, code, identifier and active-code
							// mode are saved before the status is posted, so they are already
							// stored when the handler closes the screen.
							if (status == 1 || status == 3) {
								String now = PPUtility.getActivationDateInfo(); 
								mInfo.setCurrentDate(now);
								mInfo.setProductSNCode(product_sn);
								mInfo.setAccount(mac);
								mInfo.setLicenseModeActiveCode(1);
							}
							// The status goes through the handler so the UI is updated on the main
							// thread.
							Message msg = new Message();
							msg.what = status;
							handler.sendMessage(msg);
						} else if(mac == null || mac.length() == 0) {
							mErrorMessageLayout.setVisibility(View.VISIBLE);
							mErrorMessage.setText(R.string.Prot_setting_active_code_error_sn);
						} else {
					    	if(username == null || username.length() == 0) {
					    		mErrorMessageLayout.setVisibility(View.VISIBLE);
						    	mErrorMessage.setText(R.string.Prot_setting_active_code_error_account);
					    	}
				    	}
						// Runs at the end of every path in the thread, so the progress dialog does
						// not stay up after a failed or skipped request.
						if(mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				};
				t.start();
			} else if (str_sn1.length() == 0 && str_sn2.length() == 0 && str_sn3.length() == 0 && str_sn4.length() == 0) {
				mErrorMessageLayout.setVisibility(View.VISIBLE);
				mErrorMessage.setText(R.string.Prot_setting_active_code_error_no_sn);
			} else {
				mErrorMessageLayout.setVisibility(View.VISIBLE);
				mErrorMessage.setText(R.string.Prot_setting_active_code_error_sn);
			}
		}	

		return false;
	}
	/**
	 * Single exit used by discard, back and successful activation.
	 */
	private void finishThisActivity() {
		finish();
	}
}
