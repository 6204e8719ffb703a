/*
 * Plain data for one drawer row: an icon key string, a display name and a count, read directly by
 * DrawerListViewAdapter.
 */
package com.zenvetia.snap2pdf.adapter;

public class Item {
    public Item(String itemIcon, String itemName, int count) {
        mItemIcon = itemIcon;
        mItemName = itemName;
        this.count = count;
    }

    public String mItemIcon;
    public String mItemName;
    public int count;


}
