/*
 * Turns a list of language string resource ids into rows of the language popup, reusing recycled
 * row views and, unless dynamic text size is on, forcing one fixed text size.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the recognition-language popup: one string resource id per language.
 */
public class LanguageAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Integer> mLanguage;
    private boolean mDynamicTextSize;

    public LanguageAdapter(Context context, ArrayList<Integer> language, boolean dynamicflag)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLanguage = language;
        mDynamicTextSize = dynamicflag;
    }

    @Override
    public int getCount()
    {
        return mLanguage.size();
    }

    @Override
    public Object getItem(int position)
    {
        // The item is the Integer string resource id, not the displayed text.
        return mLanguage.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A recycled row is reused as it is; a new one is inflated without a parent, so its
            // root gets no layout parameters from the list.
            convertView = mInflater.inflate(R.layout.file_explorer_language_layout, null);
        }
        TextView language = (TextView) convertView.findViewById(R.id.textview_language);
        language.setText(mContext.getString(mLanguage.get(position)));
        if (!mDynamicTextSize)
        {
            // getDimension returns pixels already scaled for the screen, so the size is set in
            // pixels to avoid scaling it twice; with dynamic text size on, the layout's own size
            // stays.
            language.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.filexeplorer_language_text_size_14dp));
        }
        return convertView;
    }
}
