package com.zenvetia.snap2pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenvetia.kddiProtected.ActiveLicenseChecker_au;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;
import com.zenvetia.snap2pdf.utility.PPUtility;

import java.io.File;
import java.util.Locale;

/**
 * The launcher. It sets the Global values that every screen reads, creates the Unfiled category
 * on the first run, and opens the main screen. The au edition passes the au Market licence check
 * (ActiveLicenseChecker_au) first, which comes back here with the "checkProtect" extra "true".
 */
public class Launch_page extends Activity {

    public static final String KDDI_PACKAGE = "com.zenvetia.snap2pdf.kddi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getPackageName().equals(KDDI_PACKAGE) && !"true".equals(getIntent().getStringExtra("checkProtect"))) {
            startActivity(new Intent(this, ActiveLicenseChecker_au.class));
            finish();
            return;
        }

        initGlobal(this);
        // A picture shared with or opened in this app goes on to the main screen, which takes it in.
        startActivity(new Intent(getIntent()).setClass(this, MainActivity.class)
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        finish();
    }

    /**
     * Sets the page folder, window sizes, version and system language, and adds the Unfiled
     * category on the first run. MainActivity calls it too, so it may run more than once.
     */
    public static void initGlobal(Activity activity) {
        File directory = activity.getFilesDir();
        directory.mkdirs();
        Global.mDirectory = directory.getAbsolutePath();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Global.mRealWindowWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        DisplayMetrics window = activity.getResources().getDisplayMetrics();
        Global.mWindowWidth = window.widthPixels;
        Global.mWindowHeight = window.heightPixels;

        try {
            Global.mVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Global.TAG, "Launch_page initGlobal() e: " + e);
        }
        Global.mSystemLanguage = Locale.getDefault().getLanguage();
        Global.mSystemCountry = Locale.getDefault().getCountry();

        PreferenceInfoManager info = PreferenceInfoManager.getInstance(activity);
        if (info.getIsFirstRun()) {
            Global.mDBManger.addCategory(new Category(activity.getString(R.string.Com_unclassified),
                    PPUtility.currentTimeToUnixTimestamp(), 0));
            info.setIsFirstRun(false);
        }
    }
}
