/*
 * Shows a list of Item rows in a navigation drawer. getView inflates a row, or reuses a recycled
 * one, and keeps the row's child views in a ViewTag stored as the view's tag. It sets the name,
 * then highlights the row whose position equals Global.mCurrentCategorySelectIndex and colours
 * every other row plainly. Last, it chooses the icon and count visibility from the item's
 * mItemIcon key. Drawing the highlighted row also writes its name into
 * Global.mDrawerSelectCategory, so that shared value changes only when that row is bound.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class DrawerListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Item> mItemArrayList;
    /**
     * Reassigned on every getView call to the tag of the row being bound, so it is meaningful only
     * within a single call.
     */
    private ViewTag mViewTag;

    public DrawerListViewAdapter(Context c, ArrayList<Item> itemArrayList) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        mItemArrayList = itemArrayList;
    }

    @Override
    public int getCount() {
        return mItemArrayList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the item's display name rather than the Item object.
        return mItemArrayList.get(arg0).mItemName;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position itself, so ids shift when the list changes.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate and look up child views only when no recycled row is offered; a recycled row
        // brings its ViewTag with it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawerlistview_adapter_layout, null);

            mViewTag = new ViewTag((ImageView) convertView.findViewById(R.id.imageView_show_icon),
                    (TextView) convertView.findViewById(R.id.textView_item_name),
                    (TextView) convertView.findViewById(R.id.textView_item_count),
                    (RelativeLayout) convertView.findViewById(R.id.relativeLayout_adapter));
            convertView.setTag(mViewTag);

        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        mViewTag.itemName.setText(mItemArrayList.get(position).mItemName);
        // Only the selected position gets highlight colours, and only here is
        // Global.mDrawerSelectCategory updated, from the text just set.
        if (position == Global.mCurrentCategorySelectIndex) {
            Log.d(Global.TAG, "DrawerListViewAdapter getview Global.mCurrentCategorySelectIndex: " + Global.mCurrentCategorySelectIndex + " Global.mSelectedCategory: " + Global.mSelectedCategory);
            mViewTag.itemName.setTextColor(mContext.getResources().getColor(R.color.drawer_text_font_selector));
            mViewTag.categoryCount.setTextColor(mContext.getResources().getColor(R.color.drawer_text_font_selector));
            mViewTag.mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_text_font_selector_background));
            Global.mDrawerSelectCategory = mViewTag.itemName.getText().toString();
        } else {
            // Recycled rows may still carry highlight colours from an earlier position, so every
            // non-selected row is reset to the plain colours.
            mViewTag.mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.drawer_background));
            mViewTag.itemName.setTextColor(mContext.getResources().getColor(R.color.black));
            mViewTag.categoryCount.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // Independent checks on the key: "dir", "set" and "feed" show an icon and hide the count;
        // "buy" hides the icon and blanks the name; "else" shows the count. Any other key leaves
        // icon and count as the recycled view had them. A null mItemIcon throws
        // NullPointerException here.
        if (mItemArrayList.get(position).mItemIcon.equals("dir")) {
            mViewTag.itemIcon.setImageResource(R.drawable.question);
            mViewTag.itemIcon.setVisibility(View.VISIBLE);
            mViewTag.categoryCount.setVisibility(View.INVISIBLE);
        }

        if (mItemArrayList.get(position).mItemIcon.equals("set")) {
            mViewTag.itemIcon.setImageResource(R.drawable.setting);
            mViewTag.itemIcon.setVisibility(View.VISIBLE);
            mViewTag.categoryCount.setVisibility(View.INVISIBLE);
        }

        if (mItemArrayList.get(position).mItemIcon.equals("feed")) {
            mViewTag.itemIcon.setImageResource(R.drawable.feedback);
            mViewTag.itemIcon.setVisibility(View.VISIBLE);
            mViewTag.categoryCount.setVisibility(View.INVISIBLE);
        }
        if (mItemArrayList.get(position).mItemIcon.equals("buy")) {
            mViewTag.itemIcon.setVisibility(View.GONE);
            // This runs after the highlight step, so a selected "buy" row has already copied its
            // name into Global.mDrawerSelectCategory before the text is cleared.
            mViewTag.itemName.setText("");
            mViewTag.categoryCount.setVisibility(View.INVISIBLE);
        }

        if (mItemArrayList.get(position).mItemIcon.equals("else")) {
            mViewTag.itemIcon.setVisibility(View.GONE);
            mViewTag.categoryCount.setVisibility(View.VISIBLE);
            // The count is wrapped in parentheses, e.g. count 3 is shown as "(3)".
            mViewTag.categoryCount.setText("(" + mItemArrayList.get(position).count + ")");
        }

        return convertView;
    }

    /**
     * Holds the four child views found once per inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    class ViewTag {
        public ViewTag(ImageView itemIcon, TextView itemName, TextView categoryCount, RelativeLayout relativeLayout) {
            this.itemIcon = itemIcon;
            this.itemName = itemName;
            this.categoryCount = categoryCount;
            this.mRelativeLayout = relativeLayout;
        }

        ImageView itemIcon;
        TextView itemName;
        TextView categoryCount;
        RelativeLayout mRelativeLayout;
    }
}
