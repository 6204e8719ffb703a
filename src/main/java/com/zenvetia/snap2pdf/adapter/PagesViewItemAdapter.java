/*
 * Supplies one PageFragment per page to a ViewPager, each pointed at
 * <Global.mDirectory>/<pageId>_tmp.jpg. As a FragmentStatePagerAdapter it destroys fragments that
 * leave the window and keeps only their saved state, so getItem runs again when a page comes back.
 */
package com.zenvetia.snap2pdf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.baseobject.Page;

import java.util.ArrayList;

public class PagesViewItemAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Page> mPages;

	 public PagesViewItemAdapter(FragmentManager fm, ArrayList<Page> pages) {
	  super(fm);
	  mPages = pages;
	 }
	 
	 @Override
	 public Fragment getItem(int position) {
		 
		 Log.d(Global.TAG, "PagesViewItemAdapter getItem");

		 return PageFragment.newInstance(Global.mDirectory + "/" + mPages.get(position).mPageId + "_tmp.jpg");
	 }
	
	 @Override
	 public int getCount() {
	  return mPages.size();
	 }
	
}
