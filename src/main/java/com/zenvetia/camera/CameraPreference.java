package com.zenvetia.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvetia.snap2pdf.R;

/**
 * One entry of the camera settings, as PreferenceInflater reads it from XML. The values are kept
 * in the ComboPreferences of the screen the entry was inflated for.
 */
public abstract class CameraPreference {

    private final Context mContext;
    private final String mTitle;

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference);
        mTitle = a.getString(R.styleable.CameraPreference_android_title);
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    protected SharedPreferences getSharedPreferences() {
        return ComboPreferences.get(mContext);
    }
}
