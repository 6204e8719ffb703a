package com.zenvetia.camera;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the camera preview at the picture's aspect ratio: the largest width × height of that
 * ratio that fits the space given.
 */
public class PreviewFrameLayout extends FrameLayout {

    /**
     * Portrait width / height, e.g. 1920 / 2560 = 0.75. Zero until set: then the frame measures
     * like a plain FrameLayout.
     */
    private volatile double mAspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The first call comes from the thread that opens the camera, before the window is
     * attached, so the new layout is posted from there.
     */
    public void setAspectRatio(double ratio) {
        if (mAspectRatio == ratio) {
            return;
        }
        mAspectRatio = ratio;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestLayout();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        double ratio = mAspectRatio;
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Keep the width unless the derived height does not fit; then keep the height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && width > height * ratio) {
            width = (int) (height * ratio + 0.5);
        } else {
            height = (int) (width / ratio + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
