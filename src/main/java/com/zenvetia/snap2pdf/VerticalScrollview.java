/*
 * A ScrollView that feeds intercepted touches to its own scrolling while never taking them from
 * its children, so a child and this view both react to the same drag. Touches delivered to it
 * directly are always consumed.
 */
package com.zenvetia.snap2pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

    public VerticalScrollview(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollview(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down, move and cancel go to the ScrollView's own handling so it scrolls alongside the
        // child. Up is not forwarded, and returning false leaves every event with the child.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:

                super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                return false;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true keeps the rest of the gesture coming here even if the superclass declines
        // it.
        super.onTouchEvent(ev);
        return true;
    }

}
