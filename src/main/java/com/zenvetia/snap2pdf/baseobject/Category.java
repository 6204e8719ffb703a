/*
 * Holds one category as a plain value: its name, creation time and sort order, all in public
 * fields.
 */
package com.zenvetia.snap2pdf.baseobject;

public class Category {
    public String mCategoryName;
    public long mCreateTime;
    public int mCategoryOrder;

    public Category() {

    }

    public Category(String categoryName, long createTime, int categoryOrder) {
        mCategoryName = categoryName;
        mCreateTime = createTime;
        mCategoryOrder = categoryOrder;
    }
}
