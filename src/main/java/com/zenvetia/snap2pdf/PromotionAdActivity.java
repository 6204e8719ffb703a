/*
 * Shows a promotional web page in a WebView, using a URL built by getAdUrl from device and app
 * details. Both buttons close the screen; the skip button first stores -1 as the promotion ad
 * count. The button row is hidden when the launching intent passes isShowButton as false, and it
 * shows by default.
 */
package com.zenvetia.snap2pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvetia.snap2pdf.imageoperation.CommonUtility;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import java.util.Locale;
import java.util.TimeZone;

public class PromotionAdActivity extends Activity {

    private static final String TAG = "PromotionAdActivity";
    private static final boolean DEBUG = false;

    private WebView mWebView;
    private LinearLayout mWebViewLayout, mImageLayout;
    private PreferenceInfoManager mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advertisement_layout);

        Intent intent = getIntent();
        // Defaults to true, so the buttons show unless the caller disables them.
        boolean isShowButton = intent.getBooleanExtra("isShowButton", true);

        mInfo = PreferenceInfoManager.getInstance(this);
        Button reminder = (Button) findViewById(R.id.ad_remind_button);
        reminder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnSkip = (Button) findViewById(R.id.ad_skip_button);
        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The remind button only closes; skip also writes -1 into the stored promotion ad
                // count.
                mInfo.setPromotionAdCount(-1);
                finish();
            }
        });

        if (!isShowButton) {
            LinearLayout button_layout = (LinearLayout) findViewById(R.id.ad_button_linerlayout);
            button_layout.setVisibility(View.GONE);
        }

        mWebView = (WebView)findViewById(R.id.ad_webView);
        mWebViewLayout = (LinearLayout)findViewById(R.id.web_layout);
        mImageLayout = (LinearLayout)findViewById(R.id.ad_viatalk_info_layout);
        // The web page is shown and the image layout in the same screen is hidden.
        mWebView.setVisibility(View.VISIBLE);
        mImageLayout.setVisibility(View.GONE);
        String url = getAdUrl(this);
        WebSettings web_setting = mWebView.getSettings();
        // Overview mode with a wide viewport fits the page to screen width; the plain
        // WebViewClient keeps link navigation inside this view.
        web_setting.setLoadWithOverviewMode(true);
        web_setting.setUseWideViewPort(true);
        web_setting.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    /**
     * Builds a query string from OS name, OS release, app version, product name, locale country
     * and a regional code from the time zone. For example, versionName "2.1" plus build time T
     * gives SWV "2.1.T". Values are joined without URL encoding.
     */
    public String getAdUrl(Context context) {
        String OSType = "Android";
        String OSV = android.os.Build.VERSION.RELEASE;
        String regional =CommonUtility.convertIDToCode(TimeZone.getDefault().getID());
        String Product = "snap2pdf";
        // Despite the parameter name lang-ver, this carries the default locale's country code,
        // e.g. "US".
        String lang_var = Locale.getDefault().getCountry();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String SWV = pInfo.versionName + "." + CommonUtility.getBuildTime(context);
        String url = "http://mobile.vendor.example/index.asp?" +
                "OSType="+ OSType +
                "&";
        url+="OSV="+OSV+
                "&";
        url+="SWV="+SWV+
                "&";
        url+="Product="+Product+
                "&";
        url+="lang-ver="+lang_var +
                "&";
        url+="Regional=" + regional;
        return url;
    }
}
