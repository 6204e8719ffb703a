/*
 * An Activity that gates the app behind a store license check before opening Launch_page. On first
 * creation it binds an ALMLClient and calls authorizeLicense on a background thread, with
 * mAlmlCallback receiving the result. A success is accepted only when checkPubKey verifies the
 * signature with the embedded RSA key and the apass status is 1. mHandler then sends a reward
 * action and starts the main screen. Any other outcome either posts a dialog ID to mHandler, which
 * onCreateDialog builds, or toasts a translated message and finishes. generatePubKey runs before
 * the client is bound so mPublicKey is set before any result is checked, and onDestroy unbinds the
 * client.
 */
package com.zenvetia.kddiProtected;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;
import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.Launch_page;
import com.zenvetia.snap2pdf.R;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.CAReward_Ack.CARController;

import net.gree.reward.sdk.GreeAdsReward;

public class ActiveLicenseChecker_au extends Activity {
    private static final String TAG = "ActiveLicenseChecker_au";

    /**
     * Because this is a compile-time true constant, every call to log writes at debug level.
     */
    private static final boolean DEBUG = true;

    public void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    } 

    /**
     * Evaluates to 3600 and is passed to authorizeLicense as its cache argument; the long suffix
     * makes the product a long.
     */
    private static final long CACHE_TIME = 60 * 60L;
    /**
     * Shares msg.what with the three dialog IDs (0, 1, 2), so it must stay distinct from them or
     * the switch in mHandler would route it to a dialog.
     */
    private static final int START_MAIN = 3;

    private static final boolean mHasTimeProtection = false;
    
    /**
     * Base64 form of an X.509 SubjectPublicKeyInfo RSA key, decoded once in generatePubKey.
     */
    private static final String ALML_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArcmJPDss3ra+FW77G6it7zG/oxKVh8/OAICFFCQ+x2BXFOVz59o4CjKpae11TpwYOEzY0wj+1GwxCwLyKP4vke8fovWUN1bJcbiEJ0OknWabK85gBHgRSfBUs/uescEyG9obJCmsjM4ULHZVpheTFKd08/yRiHRJl/uxtIwEurbWaElcnR9wMVqhCg39sbNPXThL79hvRTBV1VCH6htXROPr1tC8m++q+0ZsoggBRqx6eB5wRvgQJQlWXK4f9DgZIsRKXizEM5sr9s+hv8CID/FoNdkjJsfUMH9EBnkJFZ+KB2PEawcRn1Wx97eXdYXc1cTmQH6CFJCdDdwPjCZ60wIDAQAB";
    /**
     * Sent with the authorize request and appended to the signed data when checkPubKey compares
     * the decrypted signature.
     */
    private static final String SEED="YOUR_ALML_SEED";

    // Indices for the proper dialog to be selected
    private final int DIALOG_ID_LVL_DISCARD = 0;
    private final int DIALOG_ID_LVL_ERROR = 1;
    private final int DIALOG_ID_LVL_DISCONNECT = 2;

    private ALMLClient mAlmlClient;
    private PublicKey mPublicKey;
    private ProgressDialog myDialog = null;

    /**
     * Created during Activity construction with no explicit Looper, so it is bound to the UI
     * thread; work posted or sent here, including dialogs and the Toast from displayResult, runs
     * there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DIALOG_ID_LVL_DISCARD:
                showDialog(DIALOG_ID_LVL_DISCARD);
                break;
            case DIALOG_ID_LVL_ERROR:
                showDialog(DIALOG_ID_LVL_ERROR);
                break;
            case DIALOG_ID_LVL_DISCONNECT:
                showDialog(DIALOG_ID_LVL_DISCONNECT);
                break;
            // Reached only after a verified, apass-joined license; the reward action is sent
            // before the next activity opens.
            case START_MAIN:
            	// KDDI Reward Start
        		String actionUrl = getResources().getString(R.string.Scheme_KDDI_GREE_Ads) 
        				+ "://" 
        				+ getResources().getString(R.string.Host_KDDI_GREE_Ads);
        		GreeAdsReward.sendAction(ActiveLicenseChecker_au.this, "YOUR_GREE_CAMPAIGN_ID", "install", actionUrl, "");
        		// KDDI Reward End
        		
            	startMainActivity();
                break;
            default:
                break;
            }
        }
    };

    private void startMainActivity(){
		Log.d(Global.TAG, "kddi bf startMainActivity");		
		// The CARController static settings are assigned before notifyAppLaunch is called, which
		// receives the application context and this activity's launch Intent.
		CARController.appkey = "YOUR_CAR_APP_KEY";
		CARController.cid = "YOUR_CAR_CID";
		CARController.pid = "1";
		CARController.mcwait = false;

		CARController.nor = 1;

		CARController.cpi = "1";
		CARController.analytics = false;

		CARController.notifyAppLaunch(getApplicationContext(), getIntent());
		Log.d(Global.TAG, "kddi af startMainActivity");
		
		// The "checkProtect" extra marks the launch as coming from this checker, and finish
		// removes this screen so Back does not return to it.
		Intent main = new Intent(this,Launch_page.class);
		main.putExtra("checkProtect", "true");
		this.startActivity(main);
		finish();
    }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Callback given to authorizeLicense; it dismisses the progress dialog, then either starts the
     * main screen, posts the discard dialog, or toasts a message and finishes.
     */
    private ALMLClient.IALMLClientCallback mAlmlCallback =
        new ALMLClient.IALMLClientCallback() {
            @Override
            public void onAuthorizeLicenseResult(int resultCode, String signData,
                String signature, Map<String, Object> resultInfo) {
            	String msg;
                
                log("onAuthorizeLicenseResult:");
                log("resultCode: " + resultCode + " license: " + signData + " createTime: " + signature);
                if(resultInfo!=null){
                	if(resultInfo.size()>0){
                       for (int i=0; i<resultInfo.size(); i++) {
                           log("resultInfo.get(" + i + "): " + resultInfo.get(i));
                       }
                  }
                }
                // If the activity is already finishing, no dialog or navigation is attempted on
                // it.
                if(isFinishing())
            	{
            		return;
            	}
                if(myDialog!=null){
    				myDialog.dismiss();
    			}
                // 0: ALML_SUCCESS
                if (resultCode == 0 && signData!=null) {
                	log("ALMLConstants.ALML_SUCCESS");
                    // A missing signature or a failed verification both lead to the unlicensed
                    // dialog, not a toast.
                    if (signature == null || !checkPubKey(signData, signature)) {
                        mHandler.sendEmptyMessage(DIALOG_ID_LVL_DISCARD);
                        return;
                    }
                    // Each of the three keys must map to an Integer, because the cast unboxes to
                    // int and throws on null.
                    int accountStatus = (Integer)resultInfo.get("accountStatus");
                    int apassStatus = (Integer)resultInfo.get("apassStatus");
                    int lifelogStatus = (Integer)resultInfo.get("lifelogStatus");
                        // 1: joined, 2: not joined
                        if (1 == apassStatus) {
                            log("ALML_APASS_STATUS_JOINED");
                           mHandler.sendEmptyMessage(START_MAIN);
                        } else if (2 == apassStatus) {
                            msg = translateApassStatus(apassStatus);
                            displayResult(msg);
                        } else {
                            msg = translateApassStatus(apassStatus);
                            displayResult(msg);
                        }
                } else {
                	msg = translateResultCode(resultCode);
                    displayResult(msg);
                }
            }
        };

    /**
     * Maps negative library result codes to display text; unknown codes fall through to a generic
     * string that includes the number.
     */
    private static String translateResultCode(int state) {
        String msg = "";

        switch (state) {
        case -20:
             msg = "ALML_ITEM_BUY_CANCEL";
             break;
        case -21:
             msg = "ALML_ALREADY_BOUGHT";
            break;
        case -1:
        	msg = "通信エラー";
            break;
        case -2:
        	msg = "サーバエラー";
            break;
        case -3:
        	msg = "サーバメンテナンス中";
            break;
        case -5:
        	msg = "バージョンアップ中";
            break;
        case -6:
        	msg = "バージョンアップ未実施";
            break;
        case -7:
        	msg = "不正アクセス";
            break;
        case -4:
        	msg = "ユーザ認証エラー";
            break;
        case -9:
        	msg = "CAPTCHA認証エラー";
            break;
        case -40:
        	msg = "au oneトークン未設定";
            break;
        case -93:
        	msg = "aST無効エラー";
            break;
        case -8:
        	msg = "入力値エラー";
            break;
        case -98:
        	msg = "au Market接続エラー";
            break;
        case -99:
        	msg = "予期しないエラー";
            break;
        default:
             msg = "failed" + " resultCode=" + state;
             break;
        }
        return msg;
    }

    /**
     * Same lookup pattern for account status values 0, 1, 2 and -1, with a numbered fallback.
     */
    private static String translateAccountStatus(int state) {
        String msg = "";

        switch (state) {
        case 0:
            msg = "ALML_STATUS_NOT_ACCOUNT_APPLI";
            break;
        case 1:
            msg = "ALML_STATUS_JOINED";
            break;
        case 2:
            msg = "ALML_STATUS_NOT_JOINED";
            break;
        case -1:
            msg = "ALML_STATUS_ERROR";
            break;
        default:
            msg = "ALML_STATUS failed" + " resultCode=" + state;
            break;
        }
        return msg;
    }

    /**
     * Turns an apass status into the toast text; 1 has its own case although the callback never
     * passes 1 here.
     */
    private static String translateApassStatus(int state) {
        String msg = "";

        switch (state) {
        case 1:
            msg = "ALML_APASS_STATUS_JOINED";
            break;
        case 2:
            msg = "auスマートパス未入会";
            break;
        case 0:
            msg = "非auスマートパスアプリ";
            break;
        case -1:
        	msg = "正常終了でない場合に本ステータスが返却されます";
            break;
        default:
            msg = "ALML_APASS_STATUS failed" + " resultCode=" + state;
            break;
        }
        return msg;
    }

    /**
     * Verifies by RSA-decrypting the Base64 signature with mPublicKey and comparing the plaintext
     * to the first argument followed by SEED; e.g. data "X" with seed "S" passes only if the
     * decrypted text is exactly "XS". Every failure path returns false.
     */
    private boolean checkPubKey(String createTime, String signature) {
        // Null when generatePubKey could not build the key, so verification fails.
        if (mPublicKey == null) {
            return false;
        }
        byte[] decodedSignature;
        try {
            decodedSignature = Base64.decode(signature, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return false;
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            return false;
        } catch (NoSuchPaddingException e) {
            return false;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
        } catch (InvalidKeyException e) {
            return false;
        }

        byte[] decryptSignarue = null;

        try {
            decryptSignarue = cipher.doFinal(decodedSignature);
        } catch (IllegalBlockSizeException e) {
            return false;
        } catch (BadPaddingException e) {
            return false;
        }

        // Bytes become a String in the platform default charset before comparison.
        String decryptCrtTime = new String(decryptSignarue);

        if (decryptCrtTime.equals(createTime + SEED)) {
            return true;
        }
        return false;
    }

    /**
     * Parses ALML_PUBLIC_KEY into mPublicKey; on a parse exception the field stays null and
     * checkPubKey rejects every signature.
     */
    private void generatePubKey() {
        byte[] decodedKey = Base64.decode(ALML_PUBLIC_KEY, Base64.NO_WRAP);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            mPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeySpecException e) {
        }
    }

    /**
     * Posting lets a caller on any thread trigger the Toast and finish on the UI thread.
     */
    private void displayResult(final String result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toastFinish(result);
            }
        });
    }

    private void toastFinish(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GreeAdsReward.setAppInfo("YOUR_GREE_SITE_ID", "YOUR_GREE_SITE_KEY", false);
        
        // Runs only on a fresh start, so recreation from saved state neither rebinds the client
        // nor repeats the license request.
        if (savedInstanceState == null) {
            generatePubKey();
        	mAlmlClient = new ALMLClient();
            // A return of 0 starts the check, -1 and -2 toast a reason and finish, and any other
            // value does neither.
            int ret = mAlmlClient.bind(this);
            if (ret == 0) {
                log("bind success"); 
                myDialog = ProgressDialog.show(ActiveLicenseChecker_au.this, "", 
                        getString(R.string.Prot_ids_lvl_dialog_checking_license_body), true);
                // authorizeLicense is called off the UI thread; if it throws, the progress dialog
                // is dismissed and the activity closes without a message.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            mAlmlClient.authorizeLicense(getPackageName(), mAlmlCallback, 
                                CACHE_TIME, SEED);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(myDialog!=null){
                				myDialog.dismiss();
                			}
                            finish();
                        }
                    }
                }.start();
            } else if (-1 == ret) {
                displayResult("au one Market アプリケーションが未インストール");
            } else if (-2 == ret) {
                displayResult("パーミッションが未定義");
            }
            if(myDialog!=null){
				myDialog.dismiss();
			}
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DISCARD and ERROR offer a button that opens this package's store page and a quit button;
        // DISCONNECT offers quit only.
        switch (id) {
        case DIALOG_ID_LVL_DISCARD:
            // With setCancelable(false), Back is handled only by the key listener, which dismisses
            // the dialog and finishes.
            return new AlertDialog.Builder(this).setIcon(R.drawable.app_icon)
                 .setTitle(R.string.Prot_ids_lvl_dialog_unlicensed_title).setCancelable(false)
                 .setMessage(R.string.Prot_ids_lvl_dialog_unlicensed_body)
                 .setPositiveButton(R.string.Prot_ids_lvl_dialog_get_button,
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                        	 Intent marketIntent =
                        	 new Intent("android.intent.action.VIEW",Uri.parse
                        	 ("http://market.android.com/details?id=" + getPackageName()));
                        	 startActivity(marketIntent);
                        	 finish();
                         }
                     }
                 ).setNegativeButton(R.string.Prot_ids_lvl_dialog_quit_button,
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                        	 finish();
                         }
                     }
                 ).setOnKeyListener(new DialogInterface.OnKeyListener() {
                     @Override
                     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
                    		 dialog.dismiss();
                    		 finish();
                    	 }
                         // Returning false leaves the key event unconsumed, after the dialog and
                         // activity are already closing.
                         return false;
                     }
                 }).create();

        case DIALOG_ID_LVL_ERROR:
           return new AlertDialog.Builder(this).setIcon(R.drawable.app_icon)
                .setTitle(R.string.Prot_ids_lvl_dialog_error_title).setCancelable(false)
                .setMessage(R.string.Prot_ids_lvl_dialog_unlicensed_error_body)
                .setPositiveButton(R.string.Prot_ids_lvl_dialog_get_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                       	 Intent marketIntent =
                    	 new Intent("android.intent.action.VIEW",Uri.parse
                       	 ("http://market.android.com/details?id=" + getPackageName()));
                       	 startActivity(marketIntent);
                       	 finish();
                        }
                    }
                ).setNegativeButton(R.string.Prot_ids_lvl_dialog_quit_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    }
                ).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                   	 if (keyCode == KeyEvent.KEYCODE_BACK) {
                   		 dialog.dismiss();
                   		 finish();
                   	 }
                        return false;
                    }
                }).create();

        case DIALOG_ID_LVL_DISCONNECT:
            return new AlertDialog.Builder(this).setIcon(R.drawable.app_icon)
                .setTitle(R.string.Prot_ids_lvl_dialog_error_title).setCancelable(false)
                .setMessage(R.string.Prot_ids_lvl_dialog_unlicensed_error_body)
                .setNegativeButton(R.string.Prot_ids_lvl_dialog_quit_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        }
                    }
                ).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                   	 if (keyCode == KeyEvent.KEYCODE_BACK) {
                   		 dialog.dismiss();
                   		 finish();
                   	 }
                        return false;
                    }
                }).create();
        default:
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if onCreate created it on a fresh start, so the null check
        // prevents unbinding one that was never made.
        if (mAlmlClient != null) {
            mAlmlClient.unbind();
        }
    }
    
}
