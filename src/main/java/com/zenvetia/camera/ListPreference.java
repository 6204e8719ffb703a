package com.zenvetia.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting with a fixed list of choices: entries to show, and the values stored for them.
 */
public class ListPreference extends CameraPreference {

    private final String mKey;
    private final String mDefaultValue;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListPreference);
        mKey = a.getString(R.styleable.ListPreference_android_key);
        mDefaultValue = a.getString(R.styleable.ListPreference_android_defaultValue);
        mEntries = a.getTextArray(R.styleable.ListPreference_android_entries);
        mEntryValues = a.getTextArray(R.styleable.ListPreference_android_entryValues);
        a.recycle();
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /**
     * The stored value, or the default when none is stored.
     */
    public String getValue() {
        return getSharedPreferences().getString(mKey, mDefaultValue);
    }

    public void setValueIndex(int index) {
        getSharedPreferences().edit().putString(mKey, mEntryValues[index].toString()).apply();
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps only the entries whose value is in supported, in their order.
     */
    public void filterUnsupported(List<String> supported) {
        ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (supported.indexOf(mEntryValues[i].toString()) >= 0) {
                entries.add(mEntries[i]);
                entryValues.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = entryValues.toArray(new CharSequence[entryValues.size()]);
    }
}
