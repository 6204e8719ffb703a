package com.zenvetia.snap2pdf.dragView;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a raw dimension attribute string, as the grid views read it from their AttributeSet, into
 * pixels. Compiled layouts give it as "10.0dip"; hand-written values such as "10dp" parse too.
 */
public class DimensionConverter {

	private static final Pattern DIMENSION = Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*(px|dip|dp|sp|pt|in|mm)\\s*$");

	/**
	 * Rounds like Resources.getDimensionPixelSize: to the nearest pixel, and at least 1 for a
	 * non-zero value. Null, a resource reference ("@2131...") or any other text gives 0.
	 */
	public static int stringToDimensionPixelSize(String dimension, DisplayMetrics metrics) {
		if (dimension == null) {
			return 0;
		}
		Matcher m = DIMENSION.matcher(dimension);
		if (!m.matches()) {
			return 0;
		}
		float value = Float.parseFloat(m.group(1));
		float f = TypedValue.applyDimension(unitOf(m.group(2)), value, metrics);
		int res = (int) (f >= 0 ? f + 0.5f : f - 0.5f);
		if (res != 0) {
			return res;
		}
		if (value == 0) {
			return 0;
		}
		return value > 0 ? 1 : -1;
	}

	private static int unitOf(String unit) {
		switch (unit) {
		case "px":
			return TypedValue.COMPLEX_UNIT_PX;
		case "sp":
			return TypedValue.COMPLEX_UNIT_SP;
		case "pt":
			return TypedValue.COMPLEX_UNIT_PT;
		case "in":
			return TypedValue.COMPLEX_UNIT_IN;
		case "mm":
			return TypedValue.COMPLEX_UNIT_MM;
		default:
			return TypedValue.COMPLEX_UNIT_DIP;
		}
	}
}
