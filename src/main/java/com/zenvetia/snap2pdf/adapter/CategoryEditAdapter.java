/*
 * Lists category names for editing, each row with a delete icon that is hidden for the
 * unclassified category. A tap on the icon does not delete anything here: it sends the row
 * position to the handler given to the constructor, and the handler's owner acts on it.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class CategoryEditAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mCategory;
    private LayoutInflater mInflater;
    private ViewTag mViewTag;

    private Handler mCategoryEditHandler;


    public CategoryEditAdapter(Context context, ArrayList<String> category, Handler handler) {
        mContext = context;
        mCategory = category;
        mInflater = LayoutInflater.from(mContext);

        mCategoryEditHandler = handler;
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
            convertView = mInflater.inflate(R.layout.category_edit_listview_adapter_layout, null);
            mViewTag = new ViewTag((TextView) convertView.findViewById(R.id.TextView_category_text),
                    (ImageView) convertView.findViewById(R.id.ImageView_style_colors));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }
        mViewTag.categoryText.setText(mCategory.get(position));
        // Compared with the localized string, so only a row whose text matches it exactly loses
        // its delete icon.
        if (mCategory.get(position).equals(mContext.getString(R.string.Com_unclassified))) {
            mViewTag.deleteBtn.setVisibility(View.INVISIBLE);
        } else {
            mViewTag.deleteBtn.setVisibility(View.VISIBLE);
        }
        mViewTag.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message message = new Message();
                message.what = R.id.delet_category;
                // The position comes from the icon's tag, not from the captured variable, so a
                // recycled row reports the row it shows now.
                message.arg1 = (Integer) v.getTag();
                mCategoryEditHandler.sendMessage(message);
            }
        });
        // Set on every bind, so a recycled icon always carries the position it currently shows.
        mViewTag.deleteBtn.setTag(position);
        return convertView;
    }

    class ViewTag {
        TextView categoryText;
        ImageView deleteBtn;

        public ViewTag(TextView categoryText, ImageView deleteBtn) {
            this.categoryText = categoryText;
            this.deleteBtn = deleteBtn;
        }
    }
}
