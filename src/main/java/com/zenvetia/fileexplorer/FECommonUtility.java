package com.zenvetia.fileexplorer;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Pinch helpers for FEImagePreview. They read the first two pointers; with fewer than two
 * fingers down there is no spacing (0) and no midpoint.
 */
public class FECommonUtility {

	public static float getSpacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static void getMidPoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
