package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that stays upright while the device turns: it is drawn turned counter-clockwise by the
 * orientation compensation given.
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The degree is 0, 90, 180 or 270, possibly plus the display rotation, so it can exceed 360.
     */
    public void setDegree(int degree) {
        setRotation(-(degree % 360));
    }
}
