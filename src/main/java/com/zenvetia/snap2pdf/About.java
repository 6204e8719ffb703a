/*
 * Settings screen that shows the app's version and build date and offers a button that opens a web
 * page. onCreate inflates the layout, then setActionbar installs a custom action bar whose back
 * arrow finishes the activity. Last, init wires the button and fills the version text.
 */
package com.zenvetia.snap2pdf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.snap2pdf.utility.PPUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class About extends Activity {
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_main);

        setActionbar();
        init();
    }

    private void init() {
        Button btn_go_web = (Button) findViewById(R.id.btn_go_web);

        // The button and text view are null-checked, so a layout without them still loads.
        if (null != btn_go_web)
            btn_go_web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPUtility.goWebView(About.this, false, getString(R.string.Tip_system_setting_pp_http), 1);
                }
            });

        // The build date comes from the generated BuildConfig.buildTime; if formatting fails, the
        // text simply omits the date.
        String buildDateString = "";
        try {
            Date buildDate = BuildConfig.buildTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            buildDateString = sdf.format(buildDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version name is read from the installed package; if the lookup fails, the constant
        // from ConstVarDefine is shown instead, giving "Version 1.0.0 " followed by the date.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = ConstVarDefine.VersionString;
        }

        TextView tv_about_version = (TextView) findViewById(R.id.tv_verion);
        if (null != tv_about_version)
            tv_about_version.setText("Version " + versionName + " " + buildDateString);

    }

    private void setActionbar() {
        mActionBar = getActionBar();

        LayoutInflater mInflater = LayoutInflater.from(this);
        LinearLayout mCustomView = (LinearLayout) mInflater.inflate(R.layout.about_actionbar, null);

        ImageView mTitleImageView = (ImageView) mCustomView.findViewById(R.id.tv_note_setting_previous);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.tv_note_setting);

        mTitleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleTextView.setText(getString(R.string.Com_system_setting_about));

        // Without an action bar the custom view is inflated but never shown; otherwise it fills
        // the bar and replaces the title and home icon.
        if (null != mActionBar) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
