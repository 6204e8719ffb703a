package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A list of camera preferences, which may hold groups in turn.
 */
public class PreferenceGroup extends CameraPreference {

    private final ArrayList<CameraPreference> mList = new ArrayList<CameraPreference>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChild(CameraPreference child) {
        mList.add(child);
    }

    public void removePreference(int index) {
        mList.remove(index);
    }

    public CameraPreference get(int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }

    /**
     * Searches the nested groups too; null when no list has the key.
     */
    public ListPreference findPreference(String key) {
        for (CameraPreference pref : mList) {
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;
                if (listPref.getKey().equals(key)) {
                    return listPref;
                }
            } else if (pref instanceof PreferenceGroup) {
                ListPreference listPref = ((PreferenceGroup) pref).findPreference(key);
                if (listPref != null) {
                    return listPref;
                }
            }
        }
        return null;
    }
}
