package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.targets.ViewTarget;

/**
 * Stands for the maker's tips library window (not obtainable): a dimmed overlay over the
 * activity with a box holding the title and description. With the main target visible, the
 * target view is outlined and the box sits below it (above it when there is no room); otherwise
 * the box covers the target. A missing target leaves the box in the middle. A tap anywhere (or
 * on the dismiss button, when set) dismisses it.
 */
public class TipsWindow {
    private static final int DIM_COLOR = 0x99000000;
    private static final int BOX_COLOR = 0xFFFFF8DC;
    private static final int FRAME_COLOR = 0xFFFFC107;

    private final Activity mActivity;
    private String mTitle = "";
    private String mDescription = "";
    private ViewTarget mTarget;
    private boolean mMainTargetVisible;
    private boolean mButtonDismiss;

    public TipsWindow(Activity aActivity) {
        mActivity = aActivity;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    public void setMainTarget(ViewTarget aTarget) {
        mTarget = aTarget;
    }

    public void setMainTargetVisible(boolean aVisible) {
        mMainTargetVisible = aVisible;
    }

    public void setButtonDismiss(boolean aButtonDismiss) {
        mButtonDismiss = aButtonDismiss;
    }

    /** Shows the tip; aOnDismiss runs once when it is dismissed. */
    void show(final Runnable aOnDismiss) {
        final View target = mTarget == null ? null : mTarget.getView();
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        View.OnClickListener dismissOnTap = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        final LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable boxBackground = new GradientDrawable();
        boxBackground.setColor(BOX_COLOR);
        boxBackground.setCornerRadius(padding / 2f);
        box.setBackground(boxBackground);
        // Wrapped, not the vertical default of the parent's width, so the texts size the box.
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        TextView title = new TextView(mActivity);
        title.setText(mTitle);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title, wrap);
        TextView description = new TextView(mActivity);
        description.setText(mDescription);
        description.setTextColor(Color.DKGRAY);
        box.addView(description, wrap);
        if (mButtonDismiss) {
            Button dismiss = new Button(mActivity);
            dismiss.setText(android.R.string.ok);
            dismiss.setOnClickListener(dismissOnTap);
            box.addView(dismiss, wrap);
        }

        final View frame = new View(mActivity);
        if (target != null && mMainTargetVisible) {
            GradientDrawable outline = new GradientDrawable();
            outline.setStroke(padding / 4, FRAME_COLOR);
            frame.setBackground(outline);
        }

        FrameLayout overlay = new FrameLayout(mActivity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (target != null && target.isShown()) {
                    placeOverTarget(this, target, frame, box);
                }
            }
        };
        overlay.setBackgroundColor(DIM_COLOR);
        int targetWidth = target == null ? 0 : target.getWidth();
        int targetHeight = target == null ? 0 : target.getHeight();
        overlay.addView(frame, new FrameLayout.LayoutParams(targetWidth, targetHeight));
        overlay.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setOnClickListener(dismissOnTap);
        box.setOnClickListener(dismissOnTap);

        dialog.setContentView(overlay);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                aOnDismiss.run();
            }
        });
        dialog.show();
    }

    /** Lays the outline on the target and the box next to it (or on it), inside the overlay. */
    private void placeOverTarget(View aOverlay, View aTarget, View aFrame, View aBox) {
        int[] overlayPos = new int[2];
        int[] targetPos = new int[2];
        aOverlay.getLocationOnScreen(overlayPos);
        aTarget.getLocationOnScreen(targetPos);
        int left = targetPos[0] - overlayPos[0];
        int top = targetPos[1] - overlayPos[1];
        int right = left + aTarget.getWidth();
        int bottom = top + aTarget.getHeight();
        aFrame.layout(left, top, right, bottom);

        int width = aBox.getMeasuredWidth();
        int height = aBox.getMeasuredHeight();
        int x = Math.max(0, Math.min((left + right - width) / 2, aOverlay.getWidth() - width));
        int y;
        if (!mMainTargetVisible) {
            y = (top + bottom - height) / 2;
        } else if (bottom + height <= aOverlay.getHeight()) {
            y = bottom;
        } else {
            y = top - height;
        }
        y = Math.max(0, Math.min(y, aOverlay.getHeight() - height));
        aBox.layout(x, y, x + width, y + height);
    }
}
