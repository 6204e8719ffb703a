/*
 * Shows note names, one per row, as a plain list of strings. getView reuses recycled rows through
 * a ViewTag kept as the view's tag and sets the row's text on every bind. getItem returns the name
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

public class MultiplePagesMoveAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mNotesName;
    /**
     * Reassigned to the tag of the row being bound on every getView call, so it has no meaning
     * between calls.
     */
    private ViewTag mViewTag;

    public MultiplePagesMoveAdapter(Context c, ArrayList<String> namesArrayList) {
        mContext = c;
        mNotesName = namesArrayList;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return mNotesName.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mNotesName.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A single text view is looked up once per inflated row; recycled rows reuse the cached
        // reference.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.multiple_pages_move_adapter_items, null);

            mViewTag = new ViewTag(
                    (TextView) convertView.findViewById(R.id.TextView_note_name_text));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        // Text is set on every bind, so recycled rows always show the name for their new position.
        mViewTag.noteNameText.setText(mNotesName.get(position));

        return convertView;
    }

    /**
     * Holds the name text view of one inflated row.
     */
    class ViewTag {
        TextView noteNameText;

        public ViewTag(TextView text) {
            noteNameText = text;
        }
    }
}
