/*
 * Checks that dimension strings such as "10dp" become whole pixel sizes for fixed display metrics
 * (density 2, scaled density 3, xdpi 254), and that a missing or unreadable value gives 0.
 */
package com.zenvetia.snap2pdf.dragView;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The grid views' horizontalSpacing strings, turned into pixels. */
@RunWith(RobolectricTestRunner.class)
public class DimensionConverterTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Fixed metrics make each expected value easy to work out: dp and dip scale by 2, sp by 3, and
     * in, mm and pt go through xdpi.
     */
    private static DisplayMetrics metrics() {
        DisplayMetrics m = new DisplayMetrics();
        m.density = 2f;
        m.scaledDensity = 3f;
        m.xdpi = 254f;
        return m;
    }

    @Test
    public void layoutSpacingConvertsToPixels() {
        // Robolectric builds the attribute set, so the string is read the way a grid view's layout
        // attribute would be; 10dp at density 2 gives 20.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.horizontalSpacing, "10dp").build();
        String spacing = attrs.getAttributeValue(ANDROID, "horizontalSpacing");
        assertEquals(20, DimensionConverter.stringToDimensionPixelSize(spacing, metrics()));
    }

    @Test
    public void everyUnitAndTheUnreadable() {
        DisplayMetrics m = metrics();
        assertEquals(20, DimensionConverter.stringToDimensionPixelSize("10.0dip", m));
        assertEquals(20, DimensionConverter.stringToDimensionPixelSize("10dp", m));
        assertEquals(7, DimensionConverter.stringToDimensionPixelSize("7px", m));
        assertEquals(15, DimensionConverter.stringToDimensionPixelSize("5.0sp", m));
        // At 254 dots per inch, 1in is 254 px, 1mm is 254 / 25.4 = 10 px, and 72pt (one inch) is
        // 254 px again.
        assertEquals(254, DimensionConverter.stringToDimensionPixelSize("1.0in", m));
        assertEquals(10, DimensionConverter.stringToDimensionPixelSize("1.0mm", m));
        assertEquals(254, DimensionConverter.stringToDimensionPixelSize("72pt", m));
        // 0.1dip works out to 0.2 px, yet 1 is expected, so a non-zero size below one pixel must
        // not come out as 0.
        assertEquals(1, DimensionConverter.stringToDimensionPixelSize("0.1dip", m));
        assertEquals(0, DimensionConverter.stringToDimensionPixelSize(null, m));
        // A value starting with "@" and a word with no number both give 0, the same as null.
        assertEquals(0, DimensionConverter.stringToDimensionPixelSize("@2131165184", m));
        assertEquals(0, DimensionConverter.stringToDimensionPixelSize("wide", m));
    }
}
