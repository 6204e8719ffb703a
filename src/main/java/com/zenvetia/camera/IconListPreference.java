package com.zenvetia.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenvetia.snap2pdf.R;

import java.util.Arrays;
import java.util.List;

/**
 * A list setting with one icon per entry.
 */
public class IconListPreference extends ListPreference {

    private int[] mIconIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference);
        int iconsId = a.getResourceId(R.styleable.IconListPreference_icons, 0);
        a.recycle();
        TypedArray icons = context.getResources().obtainTypedArray(iconsId);
        mIconIds = new int[icons.length()];
        for (int i = 0; i < mIconIds.length; i++) {
            mIconIds[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    /**
     * Drops the icons of the dropped entries too, so that icon i stays the icon of entry i.
     */
    @Override
    public void filterUnsupported(List<String> supported) {
        CharSequence[] entryValues = getEntryValues();
        int[] iconIds = new int[entryValues.length];
        int count = 0;
        for (int i = 0; i < entryValues.length; i++) {
            if (supported.indexOf(entryValues[i].toString()) >= 0) {
                iconIds[count++] = mIconIds[i];
            }
        }
        mIconIds = Arrays.copyOf(iconIds, count);
        super.filterUnsupported(supported);
    }
}
