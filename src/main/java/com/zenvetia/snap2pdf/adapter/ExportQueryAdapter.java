/*
 * Shows a list of strings, one row each, with an icon beside every row. getView inflates a row, or
 * reuses a recycled one through a ViewTag stored as its tag, then sets the text. getItem returns
 * the string itself, and the id is the position.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class ExportQueryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mItems;
    /**
     * Reassigned to the current row's tag on every getView call.
     */
    private ViewTag mViewTag;

    public ExportQueryAdapter(Context c, ArrayList<String> items) {
        mContext = c;
        mItems = items;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.export_query_adapter_layout, null);

            mViewTag = new ViewTag(
                    (ImageView) convertView.findViewById(R.id.imageView_export_icon),
                    (TextView) convertView.findViewById(R.id.textview_export));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        mViewTag.exportText.setText(mItems.get(position));

        // Forced visible on every bind, so a recycled row always shows its icon.
        mViewTag.exportIcon.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Caches the icon and text views of one inflated row for reuse when it is recycled.
     */
    class ViewTag {
        ImageView exportIcon;
        TextView exportText;

        public ViewTag(ImageView icon, TextView name) {
            exportText = name;
            exportIcon = icon;
        }
    }
}
