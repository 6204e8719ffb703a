/*
 * Checks two camera widgets: the preview frame must measure to the width-to-height ratio it is
 * given within the space offered, and the shutter's listener must get its callbacks in a set order
 * across one touch. Each test builds its widget directly and drives it with measure specs or raw
 * motion events. It then asserts only on the measured sizes or on the recorded callback sequence.
 */
package com.zenvetia.camera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The preview frame and the shutter as the camera screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {

    @Test
    public void previewFrameKeepsTheRatioItIsGiven() {
        PreviewFrameLayout frame = new PreviewFrameLayout(RuntimeEnvironment.getApplication(), null);
        // The ratio is width over height, 0.75. With the width fixed at 1080, the height follows
        // as 1080 / 0.75 = 1440, which fits under the 1920 bound.
        frame.setAspectRatio(1920.0 / 2560);
        frame.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        assertEquals(1080, frame.getMeasuredWidth());
        assertEquals(1440, frame.getMeasuredHeight());

        // Too tall for the space: the height is kept and the width shrinks.
        frame.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // With only 1000 of height allowed, 1440 no longer fits. The height takes the full 1000
        // and the width becomes 1000 × 0.75 = 750.
        assertEquals(750, frame.getMeasuredWidth());
        assertEquals(1000, frame.getMeasuredHeight());
    }

    @Test
    public void shutterReportsPressThenClickThenRelease() {
        final List<String> events = new ArrayList<String>();
        // A set-up activity gives the shutter a window to be attached to before any touch arrives.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShutterButton shutter = new ShutterButton(activity, null);
        activity.setContentView(shutter);
        shutter.setOnShutterButtonListener(new ShutterButton.OnShutterButtonListener() {
            @Override
            public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
                events.add(pressed ? "press" : "release");
            }

            @Override
            public void onShutterButtonClick(ShutterButton b) {
                events.add("click");
            }
        });
        // Runs the main-looper work queued by setContentView before the first touch.
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        shutter.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Advances the looper clock one second, so the up event's time of now + 1000 matches it
        // and anything posted after the down has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shutter.onTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The click is reported between the press and the release, not after the release.
        assertEquals("[press, click, release]", events.toString());
    }
}
