package com.zenvetia.camera.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer over the camera preview that holds the head-up display. It is made of plain views;
 * touches that no control takes pass on to the views beneath.
 */
public class GLRootView extends FrameLayout {

    public GLRootView(Context context) {
        super(context);
    }

    /**
     * The camera makes a new root each time it attaches the display again, so the display is
     * first taken from the root it was in.
     */
    public void setContentPane(HeadUpDisplay content) {
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        removeAllViews();
        addView(content);
    }
}
