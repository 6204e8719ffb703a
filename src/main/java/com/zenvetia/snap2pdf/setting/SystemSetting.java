/*
 * Runs a settings screen with rows for cloud login, translation engine, about, privacy policy and
 * more apps, each with pressed-state feedback and a click action. Cloud login and logout go
 * through the CloudStorageManager singleton. It is first pointed at a provider code with
 * setServiceProvider, then reports back through the shared mCloudListener. Results that change the
 * screen go through mSystemSettingHandler messages: one fetches account info after a login, the
 * other resets stored login data when the logout chain ends. PreferenceInfoManager keeps the
 * provider code and user name between launches, while mHasLoginCloud and mLogoutCount track state
 * for this screen instance.
 */
package com.zenvetia.snap2pdf.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.cloudstorage.CloudInfo;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;
import com.zenvetia.snap2pdf.About;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.LogCollector;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.SystemSettingAdapter;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.util.ArrayList;

public class SystemSetting extends Activity{
	
	private final String mSubject = "support@mail.example";
	private final String mTitle = "Example Technical Support Request";
	
	/**
	 * Stores the provider code (getJudgeCloudLogin), the cloud user name and the translation
	 * engine; logout writes code 0 and an empty name. It is assigned in onCreate before init reads
	 * it.
	 */
	private PreferenceInfoManager mInfo;
	
	private SystemSettingAdapter mSystemSettingAdapter;
	
	private ActionBar mActionBar;
	
	private RelativeLayout mLayoutLoading;
	
	//dropbox
	private LinearLayout mBtnDropbox;
	private TextView mTvDropbox;
	private ImageView mArrowBtn;
	/**
	 * Provider picker dialog, rebuilt on each showCloudDialog call. The logout reset message
	 * dismisses it, which relies on the dialog existing, as it does whenever logout starts from
	 * its row.
	 */
	private Dialog mShowCloudDialog;
	private CloudInfo mCloudInfo;	
	/**
	 * One callback object passed to every login, logout and drive info request; onReturn tells
	 * them apart first by flag, then by state.
	 */
	private CloudListener mCloudListener;
	/**
	 * Created in onCreate, so its messages are handled on the main thread and can touch views and
	 * dialogs whatever thread a listener callback posts from.
	 */
	private Handler mSystemSettingHandler;
	/**
	 * Shown while account info is fetched and while logout runs; the matching success and failure
	 * branches dismiss it.
	 */
	private ProgressDialog mLoadingDialog;
	
	private ImageView mDropboxIV;
	private TextView mDropboxTV;
	private ImageView mGoogleIV;
	private TextView mGoogleTV;
	private ImageView mBaidoIV;
	private TextView mBaidoTV;
	private ImageView mWeiboIV;
	private TextView mWeiboTV;
	/**
	 * Logout row of the current cloud dialog; it is rebound each time the dialog is rebuilt and
	 * hidden by the logout reset message.
	 */
	private LinearLayout mLogout;
	private TextView mLogoutTV;
	
	//logout
	private int mLogoutCount = 0;
	
	//cloud login
	private boolean mDropboxIsLogin = false;
	/**
	 * True once init finds a stored user name or a login success posts get_cloud_user_info.
	 * showCloudDialog uses it to decide whether the logout row appears, and the logout reset sets
	 * it back to false.
	 */
	private boolean mHasLoginCloud = false;
	/**
	 * Set by the provider click handlers when another provider is already stored: 0 from the
	 * dropbox row, 1 google, 2 baido, 3 weibo. The default 0 means a first login also lands in
	 * case 0 of the login callback.
	 */
	private int mWhichLogin;
	
	//PreviousButton
	private ImageView mPreviousBtn;
	
	//log
	private LogCollector mLogCollector = null;		
	
	//about
	private LinearLayout mBtnAbout;
	/**
	 * Rows with their label and arrow views, bound in init; each row's touch listener swaps its
	 * arrow image and colours on press and on release.
	 */
	private LinearLayout mBtnChangeTranslationEngine;
	private LinearLayout mBtnP;
	private LinearLayout mBtnMore;
	private TextView mTvAbout;
	private TextView mTvTranslation;
	private TextView mTvP;
	private TextView mTvMore;
	private ImageView mArrowAboutBtn;
	private ImageView mArrowTranslationBtn;
	private ImageView mArrowPBtn;
	private ImageView mArrowMoreBtn;
	
	//******************************Translation engine**************************************************
	private Dialog mShowTranslationEngineDialog;
	/**
	 * Labels inside the translation engine dialog, rebound each time showTanslationEngineDialog
	 * builds a new dialog.
	 */
	private TextView mGoogleTranslationTV;
	private TextView mBaidoTranslationTV;
	
	/**
	 * Order matters here: mInfo must exist before init reads the stored login. init builds
	 * mCloudListener, which only reaches mSystemSettingHandler when a callback arrives, after
	 * onCreate has assigned it below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_setting_layout);
		mInfo = PreferenceInfoManager.getInstance(SystemSetting.this);

		init();
		
        setActionbar();
        
		// Built once per activity. It is not cancelable, so the back key cannot close it while a
		// request is pending.
		if(mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}
		
		mSystemSettingHandler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				// Posted after a login succeeds. It shows the loading dialog, marks the screen
				// logged in and asks for account info, whose result returns as CLOUD_GET_ALL_INFO.
				// If getDriveInfo returns false, only the dialog is closed and a failure toast
				// shown, so the provider code stored in onReturn and mHasLoginCloud keep their
				// values.
				if(msg.what == R.id.get_cloud_user_info){				
					mLoadingDialog.show();
					mHasLoginCloud = true;
					
					boolean isSuccess = CloudStorageManager.getInstance().getDriveInfo(SystemSetting.this, Global.CLOUD_GET_ALL_INFO, mCloudListener);
					if(isSuccess){
						Log.v("kim test", "userInfo true");
					}
					if(!isSuccess){
						mLoadingDialog.dismiss();
						Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_login_fail), Toast.LENGTH_SHORT).show();
					}
					
					Log.d(Global.TAG, "SystemSetting mSystemSettingHandler  Cloud get mInfo success: "+isSuccess);
				}else if(msg.what == R.id.logout_update_user_info){
					mInfo.setJudgeCloudLogin(0);
					mInfo.setCloudUserName("");
					mLogout.setVisibility(View.GONE);
					mLogoutCount = 0;
					mHasLoginCloud = false;
					mTvDropbox.setText(R.string.Com_system_setting_login_cloud);
					
					mLoadingDialog.dismiss();
					mShowCloudDialog.dismiss();
					Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_logout_success), Toast.LENGTH_SHORT).show();
				}
				
				super.handleMessage(msg);
			}
		};
		
	}
	
	/**
	 * Binds the views, shows the saved engine and login, builds the row adapter, and wires every
	 * row listener and mCloudListener. Must run after mInfo is set.
	 */
	private void init(){
		
		//Dropbox
		mLayoutLoading = (RelativeLayout)findViewById(R.id.layout_loading);
		mBtnDropbox = (LinearLayout)findViewById(R.id.ll_dropbox);
		mTvDropbox = (TextView)findViewById(R.id.tv_dropbox);
		mArrowBtn = (ImageView)findViewById(R.id.ic_arrow);
		
		//about
		mBtnAbout = (LinearLayout)findViewById(R.id.ll_about);
		mBtnChangeTranslationEngine = (LinearLayout)findViewById(R.id.ll_translation_engine);
		mBtnP = (LinearLayout)findViewById(R.id.ll_p);
		mBtnMore = (LinearLayout)findViewById(R.id.ll_more);
		mTvAbout = (TextView)findViewById(R.id.tv_about);
		mTvTranslation = (TextView)findViewById(R.id.tv_translation_engine);
		mTvP = (TextView)findViewById(R.id.tv_p);
		mTvMore = (TextView)findViewById(R.id.tv_more);
		mArrowAboutBtn = (ImageView)findViewById(R.id.ic_arrow_about);
		mArrowTranslationBtn = (ImageView)findViewById(R.id.ic_arrow_translation_engine);
		mArrowPBtn = (ImageView)findViewById(R.id.ic_arrow_p);
		mArrowMoreBtn = (ImageView)findViewById(R.id.ic_arrow_more);
		
		//setting translation engine
		mLogCollector = new LogCollector(SystemSetting.this);
		// Only engine modes 0 and 6 get a label; any other value leaves the layout's default text.
		switch(Global.mEngineMode){
		   case 0:
			   	mTvTranslation.setText(this.getString(R.string.Lang_translation_google));
			   break;
		   case 6:
			   	mTvTranslation.setText(this.getString(R.string.Lang_translation_baido));
			   break;			   
		}
		
		// For this package name the ll_morex row is made INVISIBLE, which keeps its space in the
		// layout, unlike GONE.
		if(getPackageName().equals("com.zenvetia.snap2pdf.kddi")){
			LinearLayout pxLayout = (LinearLayout)findViewById(R.id.ll_px);
			LinearLayout mMoreXLayout = (LinearLayout)findViewById(R.id.ll_morex);
			
			mMoreXLayout.setVisibility(View.INVISIBLE);
		}
		
		//User has been login
		if(!mInfo.getCloudUserName().equals("")){				
			mHasLoginCloud = true;
			String mWhichLogin = "";
			switch(mInfo.getJudgeCloudLogin()){
			 case 6:
				 mWhichLogin = getString(R.string.Com_system_setting_login_dropbox);
				 break;
			 case 5:
				 mWhichLogin = getString(R.string.Com_system_setting_login_weibo);
				 break;
			 case 3:
				 mWhichLogin = getString(R.string.Com_system_setting_login_google);	
				 break;
			 case 2:
				 mWhichLogin = getString(R.string.Com_system_setting_login_baidu);
				 break;			
			}			
			mTvDropbox.setText(mWhichLogin+" - "+mInfo.getCloudUserName());			
		}
		
		// Row titles for the adapter, in the order about, eula, more app.
		final ArrayList<String> mArrayTask = new ArrayList<String>();
		mArrayTask.add(getString(R.string.Com_system_setting_about));
		mArrayTask.add(getString(R.string.Com_system_setting_eula));
		mArrayTask.add(getString(R.string.Com_system_setting_more_app));
		mSystemSettingAdapter = new SystemSettingAdapter(SystemSetting.this, mArrayTask);
		
		// Press feedback: DOWN sets the pressed arrow and highlight colours, UP restores them.
		// Returning false leaves the touch unconsumed, so the view still handles it and the click
		// listener fires.
		mBtnMore.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){	    			
	    			case MotionEvent.ACTION_DOWN :	    				
	    				mArrowMoreBtn.setImageResource(R.drawable.ic_arrow_dd);
	    				mBtnMore.setBackgroundColor(getResources().getColor(R.color.system_setting_select_color));	
	    				mTvMore.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
	    		    break;
	    			case MotionEvent.ACTION_UP :	    				
	    				mArrowMoreBtn.setImageResource(R.drawable.ic_arrow_nn);
	    				mBtnMore.setBackgroundColor(getResources().getColor(R.color.transparent));
	    				mTvMore.setTextColor(getResources().getColor(R.color.drawer_text_font));
	    			break;
	    		}
				
				return false;
			}
		});
		
		// Opens the more app URL in the web view helper with 3 as the last argument, where the
		// privacy row passes 2.
		mBtnMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PPUtility.goWebView(SystemSetting.this, false, getString(R.string.Menu_system_setting_more_app_http), 3);
			}
		});
		
		// Same press feedback as the more row, applied to the privacy row's arrow, background and
		// label.
		mBtnP.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){	    			
	    			case MotionEvent.ACTION_DOWN :	    				
	    				mArrowPBtn.setImageResource(R.drawable.ic_arrow_dd);
	    				mBtnP.setBackgroundColor(getResources().getColor(R.color.system_setting_select_color));	
	    				mTvP.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
	    		    break;
	    			case MotionEvent.ACTION_UP :	    				
	    				mArrowPBtn.setImageResource(R.drawable.ic_arrow_nn);
	    				mBtnP.setBackgroundColor(getResources().getColor(R.color.transparent));
	    				mTvP.setTextColor(getResources().getColor(R.color.drawer_text_font));
	    			break;
	    		}
				
				return false;
			}
		});
		
		mBtnP.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// mWhichVersion 1 selects the kddi privacy policy URL; any other value selects the
				// default one.
				if(Global.mWhichVersion == 1) {
					PPUtility.goWebView(SystemSetting.this, false, getString(R.string.kddi_privacy_policy_url), 2);
				}
				else {
					PPUtility.goWebView(SystemSetting.this, false, getString(R.string.Tip_privacy_policy_url), 2);
				}
					
			}
		});
		
		// Press feedback for the translation engine row; false keeps its click listener working.
		mBtnChangeTranslationEngine.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){	    			
    			case MotionEvent.ACTION_DOWN :	    				
    				mArrowTranslationBtn.setImageResource(R.drawable.ic_arrow_dd);
    				mBtnChangeTranslationEngine.setBackgroundColor(getResources().getColor(R.color.system_setting_select_color));	
    				mTvTranslation.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
    		    break;
    			case MotionEvent.ACTION_UP :	    				
    				mArrowTranslationBtn.setImageResource(R.drawable.ic_arrow_nn);
    				mBtnChangeTranslationEngine.setBackgroundColor(getResources().getColor(R.color.transparent));
    				mTvTranslation.setTextColor(getResources().getColor(R.color.drawer_text_font));
    			break;
    		}
				
				return false;
			}
		});
		
		// Press feedback for the about row; false keeps its click listener working.
		mBtnAbout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){	    			
    			case MotionEvent.ACTION_DOWN :	    				
    				mArrowAboutBtn.setImageResource(R.drawable.ic_arrow_dd);
    				mBtnAbout.setBackgroundColor(getResources().getColor(R.color.system_setting_select_color));	
    				mTvAbout.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
    		    break;
    			case MotionEvent.ACTION_UP :	    				
    				mArrowAboutBtn.setImageResource(R.drawable.ic_arrow_nn);
    				mBtnAbout.setBackgroundColor(getResources().getColor(R.color.transparent));
    				mTvAbout.setTextColor(getResources().getColor(R.color.drawer_text_font));
    			break;
    		}
				
				return false;
			}
		});
		
		
		// Opens the engine picker, which updates mTvTranslation when a choice is made.
		mBtnChangeTranslationEngine.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTanslationEngineDialog();
			}
		});
		
		// Opens the About activity on top of this one.
		mBtnAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
						
				Intent intent = new Intent();
				intent.setClass(SystemSetting.this, About.class);
				startActivity(intent);
			}
		});
		
		///drop box
		
		mBtnDropbox.setOnTouchListener(new OnTouchListener() {
			
			// Press feedback for the cloud row; false lets its click open the provider dialog.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()){	    			
    			case MotionEvent.ACTION_DOWN :	    				
    				mArrowBtn.setImageResource(R.drawable.ic_arrow_dd);
    				mBtnDropbox.setBackgroundColor(getResources().getColor(R.color.system_setting_select_color));	
    				mTvDropbox.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
    		    break;
    			case MotionEvent.ACTION_UP :	    				
    				mArrowBtn.setImageResource(R.drawable.ic_arrow_nn);
    				mBtnDropbox.setBackgroundColor(getResources().getColor(R.color.transparent));
    				mTvDropbox.setTextColor(getResources().getColor(R.color.drawer_text_font));
    			break;
    		}
				
				return false;
			}
		});
		
		
		// The dialog is built fresh on each click, so the logout row follows the current value of
		// mHasLoginCloud.
		mBtnDropbox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCloudDialog();
			}
		});
		
		// Each flag uses state 0 for success and -1 for failure. Login also reports -2 for cancel,
		// and drive info treats -3 like -1.
		mCloudListener = new CloudListener() {
			
			@Override
			public void onReturn(int flag, int state, String message, Object object) {
				switch(flag) {
					// login
					case Global.CLOUD_LOGIN_ID:
					{
						switch(state) {
								case 0:
								{
									switch (mWhichLogin) {
										case 0:
											// Stores the provider that the click handler set just
											// before login; e.g. tapping the google row sets 3, so
											// 3 is saved. The CLOUD_GET_ALL_INFO branch then reads
											// this code to pick the label.
											mInfo.setJudgeCloudLogin(CloudStorageManager.getServiceProvider());
										break;
							
										case 1:
											mInfo.setJudgeCloudLogin(CloudStorageManager.getServiceProvider());
										break;
							
										case 2:
											mInfo.setJudgeCloudLogin(CloudStorageManager.getServiceProvider());
										break;
							
										case 3:
											mInfo.setJudgeCloudLogin(CloudStorageManager.getServiceProvider());
										break;
									}
						
									// Hands off to the handler's get_cloud_user_info branch, which
									// shows the loading dialog and requests account info on the
									// main thread.
									Message mMelMsg = new Message();
									mMelMsg.what = R.id.get_cloud_user_info;
									mSystemSettingHandler.sendMessage(mMelMsg);
								}
								break;
								
								case -2:
									// Cancel leaves the stored provider code and name as they were
									// and shows no toast.
									Log.d(Global.TAG, "SystemSetting Cloud Login CANCEL");
								break;
						
								case -1:
									// A failed login also leaves the stored code and name
									// unchanged; only a toast and a log entry follow.
									Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_login_fail), Toast.LENGTH_SHORT).show();
									Log.d(Global.TAG, "SystemSetting Cloud Login EXCEPTION message: "+message);
								break;
						}
					}
					break;
					
				// logout
				case Global.CLOUD_LOGOUT:
				{
					// The stored provider code and user name are cleared only when the whole chain
					// has logged out (logout_update_user_info); a failed logout (-1) keeps them.
					switch(state) {
						case 0:
						{
							// This continues the chain begun by the logout row. Providers are
							// logged out in the order 6, 3, 5, 2, and mLogoutCount records how many
							// steps have started. When logout returns true, the next step waits
							// for this callback. When it returns false, the next provider is tried
							// at once. After the last step, the UI reset message is posted.
							if(mLogoutCount == 1){
								Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==1");
								mLogoutCount = mLogoutCount+1;	
								// Example: the logout click set the count to 1 and provider 6
								// returned true. This callback raises the count to 2 and tries
								// provider 3; if that also returns true, the next callback arrives
								// with 2 and takes the branch below.
								CloudStorageManager.setServiceProvider(3);
								 
								if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
									
									// Provider 3 returned false, so the count-2 step runs now
									// instead of waiting for a callback.
									if(mLogoutCount == 2){
										Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==2");
										mLogoutCount = mLogoutCount+1;
										CloudStorageManager.setServiceProvider(5);
										if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
											
											if(mLogoutCount == 3){
												Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==3");
												logoutBaiduThenUpdate();
											}
										}
									}
								}
							}
							else if(mLogoutCount == 2){
								// Callback after provider 3's logout returned true: move on to
								// provider 5 with the count at 3.
								Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==2");
								mLogoutCount = mLogoutCount+1;
								CloudStorageManager.setServiceProvider(5);
								if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
									
									if(mLogoutCount == 3){
										Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==3");
										logoutBaiduThenUpdate();

									}
								}
							}
							else if(mLogoutCount >= 3){
								// The >= test covers two callbacks. After provider 5 the count is
								// 3, so logoutBaiduThenUpdate starts provider 2; after provider 2
								// it is 4, so only the reset message is posted.
								Log.d(Global.TAG, "SystemSetting 登出成功 mLogoutCount==3");
								logoutBaiduThenUpdate();

							}
							
						}
						break;
						
					  // On failure the chain goes no further: the loading dialog closes, a toast
					  // and a log entry follow, and the next logout starts from the first provider.
					  case -1:
							mLogoutCount = 0;
							mLoadingDialog.dismiss();
						
							Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_logout_fail), Toast.LENGTH_SHORT).show();									
							Log.d(Global.TAG, "SystemSetting Cloud Login EXCEPTION message: "+message);
						
						break;	
					}
				}
				
				break;
				
					// get drive info
					case Global.CLOUD_GET_ALL_INFO:
						
						switch(state) {
							case 0:
								
								// Label prefix for the result; code 0 leaves it empty. This local
								// hides the int field mWhichLogin.
								String mWhichLogin = "";
								switch(mInfo.getJudgeCloudLogin()){
									 case 0: 
										 Log.v("kim test 1114", "has login none");
										 break;
									 case 6:
										 Log.v("kim test 1114", "has login dropbox");
										 mWhichLogin = getString(R.string.Com_system_setting_login_dropbox);
										 break;
									 case 5:
										 Log.v("kim test 1114", "has login weibo");
										 mWhichLogin = getString(R.string.Com_system_setting_login_weibo);
										 break;
									 case 3:
										 Log.v("kim test 1114", "has login google");
										 mWhichLogin = getString(R.string.Com_system_setting_login_google);
										 break;
									 case 2:
										 Log.v("kim test 1114", "has login daidu");
										 mWhichLogin = getString(R.string.Com_system_setting_login_baidu);
										 break;			
									}	
								
								// The result object is cast to CloudInfo. Its display name becomes
								// both the row label and the stored user name that init reads on
								// later launches; e.g. code 6 with display name "u1" shows the
								// dropbox label, then " - u1".
								mCloudInfo = (CloudInfo)object;
						
								mLoadingDialog.dismiss();
								mTvDropbox.setText(mWhichLogin+" - "+mCloudInfo.mDisplayName);
								Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_login_success), Toast.LENGTH_SHORT).show();
								mInfo.setCloudUserName(mCloudInfo.mDisplayName);
								Log.d(Global.TAG, "SystemSetting Cloud get Info mCloudInfo.mDisplayName: "+mCloudInfo.mDisplayName + " mCloudInfo.mTotalSpace: " + mCloudInfo.mTotalSpace);
							break;
						
							case -1:
							case -3:
								// On failure the provider code written at login time stays stored,
								// and mHasLoginCloud stays true as set by the handler.
								mLoadingDialog.dismiss();
								Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_cloud_login_fail), Toast.LENGTH_SHORT).show();
								Log.d(Global.TAG, "SystemSetting Cloud get Info EXCEPTION message: "+message);
								break;
						}
					break;
			}
			}// end of onReturn

			@Override
			public void onProgress(int flag, long total, long current) {
				
			}
		};		
	}
	
	
	/**
	 * Each call dismisses any earlier engine dialog, ignoring errors from that dismiss, and builds
	 * a new one so its listeners bind to fresh views. Choosing a row sets Global.mEngineMode to 0
	 * or 6 (the values init maps to labels), stores it through mInfo and updates the row label.
	 */
	public void showTanslationEngineDialog(){
			
		  if(mShowTranslationEngineDialog != null){
			  try{			
				  if(mShowTranslationEngineDialog != null){
					  mShowTranslationEngineDialog.dismiss();
				  }
			  }catch(Exception ex){}
		  }		
			
		  mShowTranslationEngineDialog = new Dialog(this, R.style.LodingDialog);
		  // requestWindowFeature has to run before setContentView, or Android rejects it.
		  mShowTranslationEngineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  mShowTranslationEngineDialog.setContentView(R.layout.setting_translation_engine_dialog);		
		  mShowTranslationEngineDialog.show();
		  mShowTranslationEngineDialog.setCancelable(true);			
			
		  LinearLayout mOutsideLayout = (LinearLayout)mShowTranslationEngineDialog.findViewById(R.id.linearLayout_outside);
		  LinearLayout mGoogleLayout = (LinearLayout)mShowTranslationEngineDialog.findViewById(R.id.linearLayout_Google);
		  LinearLayout mBaidoLayout = (LinearLayout)mShowTranslationEngineDialog.findViewById(R.id.linearLayout_baido);	
		  
		  mGoogleTranslationTV = (TextView)mShowTranslationEngineDialog.findViewById(R.id.textView_google);
		  mBaidoTranslationTV = (TextView)mShowTranslationEngineDialog.findViewById(R.id.textView_baido);

		  // Colour feedback only; returning false lets the click listener below pick the engine.
		  mGoogleLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){										    			
	    			case MotionEvent.ACTION_DOWN :	    				
	    				mGoogleTranslationTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
	    		    break;
	    			case MotionEvent.ACTION_UP :	    				
	    				mGoogleTranslationTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
	    			break;
	    		}		
				return false;
			}
		});
		  
		  mBaidoLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){										    			
		    			case MotionEvent.ACTION_DOWN :	    				
		    				mBaidoTranslationTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
		    		    break;
		    			case MotionEvent.ACTION_UP :	    				
		    				mBaidoTranslationTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
		    			break;
		    		}
					return false;
				}
			});
			
			// A tap on the outer container closes the dialog like a tap outside it; no engine is
			// changed.
			mOutsideLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mShowTranslationEngineDialog.dismiss();
				}
			});
	
			mGoogleLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The global is set first so the current session uses the new engine, then the
					// same value is stored through mInfo.
					Global.mEngineMode = 0;
					mInfo.setTranslationEngine(Global.mEngineMode);
					mTvTranslation.setText(getString(R.string.Lang_translation_google));	

					mShowTranslationEngineDialog.dismiss();								
				}
			});
			
			mBaidoLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same steps as the google row, with mode 6 and the baido label.
					Global.mEngineMode = 6;
					mInfo.setTranslationEngine(Global.mEngineMode);
					mTvTranslation.setText(getString(R.string.Lang_translation_baido));			
					mShowTranslationEngineDialog.dismiss();								
				}
			});	
		
	}
	
	 /**
	  * Puts setting_action_bar in place of the action bar content; its previous button finishes
	  * this activity. The listener is bound before the null check, so with no action bar the view
	  * is built but never shown.
	  */
	 private void setActionbar(){
	        mActionBar = getActionBar();
	        LinearLayout mActionBarLayout = (LinearLayout)LayoutInflater.from(SystemSetting.this).inflate(R.layout.setting_action_bar, null);
			mPreviousBtn = (ImageView)mActionBarLayout.findViewById(R.id.imageView_previous);
			
			mPreviousBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
			});		
			
				
			if (mActionBar != null) {
		
				mActionBar.setDisplayShowCustomEnabled(true);
			    mActionBar.setCustomView(mActionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
			    // A transparent icon with title and home hidden leaves only the custom view
			    // visible.
			    mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
			    mActionBar.setDisplayShowTitleEnabled(false);
			    mActionBar.setDisplayShowHomeEnabled(false);			    
			}
	}
	
	/*dropbox****************************************************************************************/
	 
	public void showCloudDialog(){
		
		  // Any earlier dialog is dismissed, ignoring errors, before a new one is built. The view
		  // fields and mLogout below are rebound to the new dialog's views.
		  if(mShowCloudDialog != null){
			  try{			
				  if(mShowCloudDialog != null){
					  mShowCloudDialog.dismiss();
				  }
			  }catch(Exception ex){}
		  }		
			
		  mShowCloudDialog = new Dialog(this, R.style.LodingDialog);
		  mShowCloudDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  mShowCloudDialog.setContentView(R.layout.cloud_login_dialog_layout_two);		
		  mShowCloudDialog.show();
		  mShowCloudDialog.setCancelable(true);
		  
		  
		  LinearLayout mOutsideLayout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_outside);
		  LinearLayout mDropboxLayout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_dropbox);
		  LinearLayout mGoogleLayout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_google);
		  LinearLayout mBaidoLayout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_baido);
		  LinearLayout mWeiboLayout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_weibo);
		  mLogout = (LinearLayout)mShowCloudDialog.findViewById(R.id.linearLayout_logout);
		  
		  // mWhichVersion 1 hides the dropbox row and 2 hides the google row; other values show
		  // all four provider rows.
		  switch(Global.mWhichVersion){
			   case 1: 
				   mDropboxLayout.setVisibility(View.GONE);
				   break;
			   case 2:
				   mGoogleLayout.setVisibility(View.GONE);
				   break;
		  }	
		  
		  if(mHasLoginCloud){
			  mLogout.setVisibility(View.VISIBLE);	  
		  }else{
			  mLogout.setVisibility(View.GONE);	  
		  }
		  
		  mDropboxIV = (ImageView)mShowCloudDialog.findViewById(R.id.imageView_dropbox);
		  mDropboxTV = (TextView)mShowCloudDialog.findViewById(R.id.textView_dropbox);
		  mGoogleIV = (ImageView)mShowCloudDialog.findViewById(R.id.imageView_google);
		  mGoogleTV = (TextView)mShowCloudDialog.findViewById(R.id.textView_google);
		  mBaidoIV = (ImageView)mShowCloudDialog.findViewById(R.id.imageView_baido);
		  mBaidoTV = (TextView)mShowCloudDialog.findViewById(R.id.textView_baido);
		  mWeiboIV = (ImageView)mShowCloudDialog.findViewById(R.id.imageView_weibo);
		  mWeiboTV = (TextView)mShowCloudDialog.findViewById(R.id.textView_weibo);
		  mLogoutTV = (TextView)mShowCloudDialog.findViewById(R.id.textView_logout);
		  
		  // Shows the loading dialog, raises the count (0 after a finished or failed chain, so it
		  // becomes 1) and starts with provider 6. A true return hands the next step to onReturn's
		  // CLOUD_LOGOUT branch; a false return moves on here. Example: if 6, 3 and 5 all return
		  // false, the count goes 1, 2, 3, and logoutBaiduThenUpdate raises it to 4.
		  mLogout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				    mLoadingDialog.show();
					mLogoutCount = mLogoutCount+1;							 
					CloudStorageManager.setServiceProvider(6);
					if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
						if(mLogoutCount == 1){
							Log.d(Global.TAG, "SystemSetting mLogout.setOnClickListener 登出成功 mLogoutCount==1");
							mLogoutCount = mLogoutCount+1;
							CloudStorageManager.setServiceProvider(3);
							if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
								
								if(mLogoutCount == 2){
									Log.d(Global.TAG, "SystemSetting mLogout.setOnClickListener 登出成功 mLogoutCount==2");
									mLogoutCount = mLogoutCount+1;
									CloudStorageManager.setServiceProvider(5);
									if(!CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
										
										if(mLogoutCount == 3){
											Log.d(Global.TAG, "SystemSetting mLogout.setOnClickListene 登出成功 mLogoutCount==3");
											logoutBaiduThenUpdate();

										}
									}
								}
							}
						}
					}
					
				}
				
			});
			
		  // Colour feedback for the logout label; returning false keeps the click chain above
		  // reachable.
		  mLogout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){										    			
	    			case MotionEvent.ACTION_DOWN :	    				
	    				mLogoutTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
	    		    break;
	    			case MotionEvent.ACTION_UP :	    				
	    				mLogoutTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
	    			break;
	    		}		
				return false;
			}
		});
		  
		  // Provider rows swap to the focus icon and highlight colour on press and back on
		  // release; returning false keeps their clicks working.
		  mDropboxLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){										    			
	    			case MotionEvent.ACTION_DOWN :	    				
	    				mDropboxIV.setImageResource(R.drawable.dropbox_focus);			
	    				mDropboxTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
	    		    break;
	    			case MotionEvent.ACTION_UP :	    				
	    				mDropboxIV.setImageResource(R.drawable.dropbox);							
	    				mDropboxTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
	    			break;
	    		}
				return false;
			}
		});
		  
		  mGoogleLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){										    			
		    			case MotionEvent.ACTION_DOWN :	    				
		    				mGoogleIV.setImageResource(R.drawable.google_focus);			
		    				mGoogleTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
		    		    break;
		    			case MotionEvent.ACTION_UP :	    				
		    				mGoogleIV.setImageResource(R.drawable.google);							
		    				mGoogleTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
		    			break;
		    		}
					return false;
				}
			});
		  
		  mBaidoLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){										    			
		    			case MotionEvent.ACTION_DOWN :	    				
		    				mBaidoIV.setImageResource(R.drawable.baido_focus);			
		    				mBaidoTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
		    		    break;
		    			case MotionEvent.ACTION_UP :	    				
		    				mBaidoIV.setImageResource(R.drawable.baido);							
		    				mBaidoTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
		    			break;
		    		}
					return false;
				}
			});
		  
		  mWeiboLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){										    			
		    			case MotionEvent.ACTION_DOWN :	    				
		    				mWeiboIV.setImageResource(R.drawable.weibo_focus);			
		    				mWeiboTV.setTextColor(getResources().getColor(R.color.drawer_text_font_selector));
		    		    break;
		    			case MotionEvent.ACTION_UP :	    				
		    				mWeiboIV.setImageResource(R.drawable.weibo);							
		    				mWeiboTV.setTextColor(getResources().getColor(R.color.drawer_text_font));
		    			break;
		    		}
					return false;
				}
			});
		  
		  
		  // Closing through the outer container leaves the login state untouched.
		  mOutsideLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mShowCloudDialog.dismiss();
				
			}
		});
			
		  // Runs only with a network connection. Stored code 0 logs in to provider 6 directly.
		  // Codes 3, 2 and 5 set mWhichLogin to 0 first, then log in to 6. Code 6 only shows the
		  // already-logged-in toast, and any other code does nothing. The dialog is closed at the
		  // end whichever branch ran.
		  mDropboxLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(PPUtility.checkInternetConnection(SystemSetting.this)){	
				    switch(mInfo.getJudgeCloudLogin()){
					   
				   case 0:
					   Log.v("kim test 1114", "dropbox dropbox login");
					   CloudStorageManager.setServiceProvider(6);
					   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
					   break;
					   
				   case 3:
					   Log.v("kim test 1114", "dropbox google has been login");
					   mWhichLogin = 0;
					   CloudStorageManager.setServiceProvider(6);
					   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
					   break;
					   
				   case 2:
					   Log.v("kim test 1114", "dropbox baidu has been login");
					   mWhichLogin = 0;
					   CloudStorageManager.setServiceProvider(6);
					   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
					   break;
					   
				   case 5:
					   Log.v("kim test 1114", "dropbox weibo has been login");
					   mWhichLogin = 0;
					   CloudStorageManager.setServiceProvider(6);
					   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
					   break;
					   
				   case 6:
					   Log.v("kim test 1114", "dropbox dropbox has been login");
					   Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_already_login_cloud), Toast.LENGTH_SHORT).show();
					   break;
				 }				   
				}else{
				  Toast.makeText(SystemSetting.this, getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
				}	
				
				mShowCloudDialog.dismiss();
			}
		});
		  
		  // Same pattern for provider 3: codes 6, 2 and 5 set mWhichLogin to 1 before login, and a
		  // stored 3 only shows the toast.
		  mGoogleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(PPUtility.checkInternetConnection(SystemSetting.this)){
					switch(mInfo.getJudgeCloudLogin()){
					  
					   case 0:
						   CloudStorageManager.setServiceProvider(3);
						   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
						   break;
						   
					   case 6:
						   mWhichLogin = 1;
						   CloudStorageManager.setServiceProvider(3);
						   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
						   break;
						   
					   case 2:
						   mWhichLogin = 1;
						   CloudStorageManager.setServiceProvider(3);
						   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
						   break;
						   
					   case 5:
						   mWhichLogin = 1;
						   CloudStorageManager.setServiceProvider(3);
						   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
						   break;
						   
				   case 3:
					  mWhichLogin = 1;
					  Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_already_login_cloud), Toast.LENGTH_SHORT).show();
					break;
					}						
				}else{
					Toast.makeText(SystemSetting.this, getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
				}
				
				mShowCloudDialog.dismiss();
			}
		});
		  
		  // Same pattern for provider 2: codes 6, 3 and 5 set mWhichLogin to 2 before login, and a
		  // stored 2 only shows the toast.
		  mBaidoLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(PPUtility.checkInternetConnection(SystemSetting.this)){
						switch(mInfo.getJudgeCloudLogin()){
						  
						   case 0:
							   CloudStorageManager.setServiceProvider(2);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
							   
						   case 6:						   
							   mWhichLogin = 2;	   
							   CloudStorageManager.setServiceProvider(2);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);						
							   break;
		
						   case 3:
							   mWhichLogin = 2;  
							   CloudStorageManager.setServiceProvider(2);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
		
						   case 5:
							   mWhichLogin = 2;
							   CloudStorageManager.setServiceProvider(2);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
		
						   case 2:
							   mWhichLogin = 2;
							   Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_already_login_cloud), Toast.LENGTH_SHORT).show();
							   break;
						 }						
					}else{
						Toast.makeText(SystemSetting.this, getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
					}	
					
					mShowCloudDialog.dismiss();
				}
			});
		  
		  // Same pattern for provider 5: codes 6, 3 and 2 set mWhichLogin to 3 before login, and a
		  // stored 5 only shows the toast.
		  mWeiboLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(PPUtility.checkInternetConnection(SystemSetting.this)){
						switch(mInfo.getJudgeCloudLogin()){
						  
						   case 0:
							   CloudStorageManager.setServiceProvider(5);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
							   
						   case 6:						   
							   mWhichLogin = 3;	   
							   CloudStorageManager.setServiceProvider(5);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);						
							   break;
		
						   case 3:
							   mWhichLogin = 3;  
							   CloudStorageManager.setServiceProvider(5);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
		
						   case 2:
							   mWhichLogin = 3;
							   CloudStorageManager.setServiceProvider(5);
							   CloudStorageManager.getInstance().login(SystemSetting.this, SystemSetting.this, Global.CLOUD_LOGIN_ID, mCloudListener);
							   break;
		
						   case 5:
							   mWhichLogin = 3;
							   Toast.makeText(SystemSetting.this, getResources().getString(R.string.Com_already_login_cloud), Toast.LENGTH_SHORT).show();
							   break;
						 }						
					}else{
						Toast.makeText(SystemSetting.this, getResources().getString(R.string.Net_can_not_connect_network), Toast.LENGTH_SHORT).show();
					}
				
					mShowCloudDialog.dismiss();
				}
			});
	}
	
	
	/**
	 * Last steps of the logout chain: Baidu (2) when the count is 3, then the UI reset message. When
	 * that logout returns true, its callback comes back here with the count at 4.
	 */
	private void logoutBaiduThenUpdate(){
		if(mLogoutCount == 3){
			mLogoutCount = mLogoutCount+1;
			CloudStorageManager.setServiceProvider(2);
			if(CloudStorageManager.getInstance().logout(SystemSetting.this, Global.CLOUD_LOGOUT, mCloudListener)){
				return;
			}
		}
		// Reached when the count was not 3, or when provider 2's logout returned false. Example:
		// the count of 4 from provider 2's callback skips the if and posts the reset, which the
		// handler runs on the main thread.
		Message mMsg = new Message();
		mMsg.what = R.id.logout_update_user_info;
		mSystemSettingHandler.sendMessage(mMsg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
