/*
 * Lists category names as plain text rows. getView inflates a row or reuses a recycled one through
 * a ViewTag kept as its tag, then sets the text and size on every bind. getItem returns the name
 * string, and the id is the position.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class NoteSettingCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mCategory;
    /**
     * Reassigned to the current row's tag on every getView call.
     */
    private ViewTag mViewTag;

    public NoteSettingCategoryAdapter(Context c, ArrayList<String> category) {
        mContext = c;
        mCategory = category;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return mCategory.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_setting_attri_category_layout, null);

            mViewTag = new ViewTag(
                    (TextView) convertView.findViewById(R.id.TextView_category_text));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        mViewTag.categoryText.setText(mCategory.get(position));
        // Size 14 in scaled pixels, the unit setTextSize(float) uses, reapplied on each bind so
        // recycled rows stay uniform.
        mViewTag.categoryText.setTextSize(14);

        return convertView;
    }

    /**
     * Caches the category text view of one inflated row.
     */
    class ViewTag {
        TextView categoryText;

        public ViewTag(TextView text) {
            categoryText = text;
        }
    }

}
