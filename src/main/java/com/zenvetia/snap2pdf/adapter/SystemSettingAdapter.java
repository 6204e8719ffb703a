/*
 * Shows a list of style names, each next to a colour swatch, by inflating one row layout per item
 * and recycling rows through a ViewTag holder stored as the view tag. The swatch is picked in
 * getView by comparing the row's text with six localized style-name strings. The adapter reads the
 * list it was given at construction and keeps no copy of its own.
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

/**
 * Adapter listing style names, each with its color swatch.
 */
public class SystemSettingAdapter extends BaseAdapter {
    /**
     * The inflater, list and context come from the constructor; mViewTag only holds the holder of
     * the row that getView is currently filling.
     */
    private LayoutInflater mInflater;
    private ArrayList<String> mItem;
    private ViewTag mViewTag;
    private Context mContext;

    /**
     * Caches the row's swatch and label views so a recycled row skips findViewById.
     */
    class ViewTag {
        ImageView styleColor;
        TextView styleColorText;

        public ViewTag(ImageView edittext, TextView textview) {
            this.styleColor = edittext;
            this.styleColorText = textview;
        }
    }

    public SystemSettingAdapter(Context context, ArrayList<String> item) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItem = item;
    }

    @Override
    public int getCount() {
        return mItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are stable only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is free to recycle, so a row is inflated and its holder
        // is attached as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.system_setting_adapter_layout, null);
            mViewTag = new ViewTag((ImageView) convertView.findViewById(R.id.ImageView_style_colors), (TextView) convertView.findViewById(R.id.TextView_style_text));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        mViewTag.styleColorText.setText(mItem.get(position));
        mViewTag.styleColorText.setTextSize(14);

        // Names are matched against string resources, so matching follows the current locale; a
        // name that equals none of the six sets no image, and a recycled row then keeps the swatch
        // it showed last.
        if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_apple_green))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_green);
        } else if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_ocean_blue))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_oceanblue);
        } else if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_califonia_orange))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_orange);
        } else if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_ruby_red))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_rubyred);
        } else if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_violet_purple))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_romanticpurple);
        } else if (mItem.get(position).equals(mContext.getString(R.string.Menu_note_setting_handsome_black))) {
            mViewTag.styleColor.setImageResource(R.drawable.style_black);
        }

        return convertView;
    }
}
