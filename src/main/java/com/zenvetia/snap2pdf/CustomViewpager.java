/*
 * ViewPager whose swiping can be switched off with setPagingEnabled. When disabled, both touch
 * callbacks return false, so the pager neither intercepts nor handles touches and child views
 * still receive them. When enabled, any exception from the superclass handling is logged and
 * treated as an unhandled touch instead of propagating.
 */
package com.zenvetia.snap2pdf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewpager extends ViewPager {
    /**
     * Starts true, so a pager behaves normally until disabled.
     */
    private boolean isPagingEnabled = true;

    public CustomViewpager(Context context, AttributeSet atts) {
        super(context, atts);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isPagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                Log.d(Global.TAG, "CustomViewpager onTouchEvent e: " + e);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                Log.d(Global.TAG, "CustomViewpager onInterceptTouchEvent e: " + e);
                return false;
            }
        } else {
            return false;
        }
    }

    public void setPagingEnabled(boolean b) {
        isPagingEnabled = b;
    }
}
