package com.zenvetia.camera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter. Like a camera's two-stage key it reports the press (focus), the click (snap) and
 * the release, always in that order.
 */
public class ShutterButton extends RotateImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton b, boolean pressed);

        void onShutterButtonClick(ShutterButton b);
    }

    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed == mOldPressed) {
            return;
        }
        mOldPressed = pressed;
        if (pressed) {
            callShutterButtonFocus(true);
        } else {
            // Some paths clear the pressed state before the click is delivered. Posting the
            // release puts it after the click, so a click still finds the focus it started.
            post(new Runnable() {
                @Override
                public void run() {
                    callShutterButtonFocus(false);
                }
            });
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(this, pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
