package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.view.View;

/**
 * Stands for the maker's tips library target (not obtainable): the view with id aViewId in the
 * activity's window, looked up when the tip is shown.
 */
public class ViewTarget {
    private final int mViewId;
    private final Activity mActivity;

    public ViewTarget(int aViewId, Activity aActivity) {
        mViewId = aViewId;
        mActivity = aActivity;
    }

    /** The target view, or null when the activity's window has no such view (now). */
    public View getView() {
        return mActivity.findViewById(mViewId);
    }
}
