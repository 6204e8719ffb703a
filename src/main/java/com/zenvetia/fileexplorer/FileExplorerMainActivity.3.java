package com.zenvetia.fileexplorer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**********************************************************************
* Activity that browses files on the internal and external SD card.
* The action bar holds the back and import buttons.
* Browsing supports single and multiple choice.
***********************************************************************/
public class FileExplorerMainActivity extends Activity {
	// Layout
	private LinearLayout mLinearInternalSDListView, mLoadBtn, mENGBtn, mLinearLayoutLoad;
	private FrameLayout mLoadFrame;
	// Image view
	private ImageView mPreviousBtn;
	// Text view
	private TextView mTitleTV, mFileCount, mENGTV;
	// Action bar
	private ActionBar mActionBar;
	// Adapter
	private FileAdapter mFileAdapter;
	private LanguageAdapter mLanguageAdapter;

	// File paths chosen while browsing
	public ArrayList<chooseFilePath> mAllFilePath;

	// Database for language popwindow list
	private ArrayList<Integer> mDatabaseLanguage;
	private ArrayList<Byte> mDatabaseByteLanguage;
	private byte mDefaultByteLanguage;

	// Popwindow
	private PopupWindow mLanguagePopWindow;
	private ListView mLanguagePopWindowListView;

	// String
	private String mInternalSDCardPath;
	private String mExternalSDCardPath;
	// Boolean
	private boolean mHasSetMaxCount, mDynamicTextSize;
	public int mMaxCount;
	/**
	 * These are static, so they are shared by every instance and keep their values after the
	 * activity finishes.
	 */
	public static boolean mHasCheckAllLimit, mHasCheckExAllLimit;
	
	private int mMode;
	private int mDefaultLanguage;
	
	public static int mChooseMode;
	
	// Layout
	private View mLanguagePopWindow_layout;

	private FEPref mFEPref;
	
	private ArrayList<fileItem> mFileItemsArrayList, mExternalFileItemsArrayList;
	
	private ArrayList<String> mTraversedDirectories ,mExternalTraversedDirectories;
	
	private FEExternalFileAdapter mFEExternalFileAdapter;
	
	/**
	 * One chosen file. mforSortString has the form "listview <list> <position>", e.g. "listview 0
	 * 3", where list 0 is the internal card and 1 is the external one; checkClick, removePath and
	 * showCheckItemNumber all parse or match this exact form.
	 */
	public class chooseFilePath {
		public String usr_choosePath;
		public int mPosition;
		public String mforSortString;

		chooseFilePath(String usr_Path, int mPosition, String forSortString) {
			this.usr_choosePath = usr_Path;
			this.mPosition = mPosition;
			this.mforSortString = forSortString;
		}
	}
	
	/**
	 * Adds the item at lPosition from the internal list (lTypeList 0) or, for any other value, the
	 * external list. It then returns every path collected so far, not only this one, and finishes
	 * the activity.
	 */
	private void sucessReturn(final int lTypeList, final int lPosition) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		String forSortString = "listview " + lTypeList + " " + lPosition;
		if (lTypeList == 0) {
			mAllFilePath.add(new chooseFilePath(mFileItemsArrayList.get(lPosition).path,
					lPosition, forSortString));
		} else {
			mAllFilePath.add(new chooseFilePath(mExternalFileItemsArrayList.get(lPosition).path,
					lPosition, forSortString));
		}
		String strPaths[] = new String[mAllFilePath.size()];
		for (int i = 0; i < mAllFilePath.size(); i++) {
			strPaths[i] = mAllFilePath.get(i).usr_choosePath;
		}
		bundle.putSerializable("FERESULT", new FEResult(strPaths));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish(); 
	}
	

	private void InternalNotifyDataSetChanged() {
		if (mFileAdapter != null) {
			mFileAdapter.notifyDataSetChanged();
		}
	}
	
	private void ExternalNotifyDataSetChanged() {
		if (mFEExternalFileAdapter != null) {
			mFEExternalFileAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's size is fixed when it is created and depends on the display size, so it is
		// rebuilt here. If it was showing, it is dismissed and shown again with the new size.
		if (mFEPref.mIsIdentIdentification) {
			// Rebuild the language popwindow for the new orientation
			float mPopWindowWidth = getWindowManager().getDefaultDisplay()
					.getWidth() / 2;
			float mListViewheight = this.getResources().getDimension(
					R.dimen.filexeplorer_language_listview_size_5dp)
					* mDatabaseLanguage.size();
			if (mFEPref.mChooseMode == 0 && mFEPref.mMode == 0) {
				boolean bIsShowing = false;
				switch ((getScrOrientation())) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mLanguagePopWindow != null
							&& mLanguagePopWindow.isShowing()) {
						mLanguagePopWindow.dismiss();
						bIsShowing = true;
					}
					// The height is capped at the display height minus the action bar, the bottom
					// bar and three process-view heights. For example, 1920 - 168 - 150 - 3*60 =
					// 1422 px. A shorter list uses WRAP_CONTENT.
					if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this)
							- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
								(getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) 
										- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
					} else {
						mLanguagePopWindow = new PopupWindow(
								mLanguagePopWindow_layout,
								(int) mPopWindowWidth,
								ActionBar.LayoutParams.WRAP_CONTENT);
					}
					if (bIsShowing) {
						int pixHeight = (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, pixHeight);
					}
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					if (mLanguagePopWindow != null&& mLanguagePopWindow.isShowing()) {
						mLanguagePopWindow.dismiss();
						bIsShowing = true;
					}
					if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) 
							- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
								(getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this)
										- (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
					} else {
						mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth,
										ActionBar.LayoutParams.WRAP_CONTENT);
					}
					if (bIsShowing) {
						int pixHeight = (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						// In landscape the popup is offset by the full display width; in portrait
						// the offset is 0.
						mLanguagePopWindow.showAsDropDown(mENGTV, getWindowManager().getDefaultDisplay().getWidth(), pixHeight);
					}
					break;
				default:
					break;
				}
				// In the default case (square or undefined orientation) no new popup is built, so
				// these settings apply to the existing one.
				mLanguagePopWindow.setFocusable(true);
				mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
				mLanguagePopWindow.setOutsideTouchable(true);
			}
		}
	}
	
	private int getScrOrientation() {   
		int ori = getResources().getConfiguration().orientation;   
		// Undefined orientation: derive it from the display size
		if (ori == Configuration.ORIENTATION_UNDEFINED) { 
			Display d = getWindowManager().getDefaultDisplay();   
			// ORIENTATION_UNDEFINED is resolved from the display size. Equal width and height maps
			// to ORIENTATION_SQUARE, which onConfigurationChanged handles in its default branch.
			if (d.getWidth() == d.getHeight())   {
			    ori = Configuration.ORIENTATION_SQUARE;   
			}else   {
			    ori = d.getWidth() < d.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;   
			}
		}
		return ori; 
	} 
	
	public static int getActionBarHeight(Context context) {
		int height = 0;
		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		// Returns 0 when the theme does not define actionBarSize.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,tv, true))
		{
			height = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
		}
		return height;
	}
	
	private boolean checkClick(int type) {
		boolean lChecked = false;
		if (!mAllFilePath.isEmpty()) {
			// True if at least one chosen entry belongs to the given list. Types other than 0 and
			// 1 always give false.
			for (int i = mAllFilePath.size() - 1; i >= 0; i--) {
				String ForSortString = mAllFilePath.get(i).mforSortString;
				switch (type) {
				case 0:// internal sd card
					// "listview " is nine characters, so index 9 is the list digit. Any change to
					// the key prefix must move this index.
					if (ForSortString.charAt(9) == '0') {
						lChecked = true;
					}
					break;
				case 1:// external sd card
					if (ForSortString.charAt(9) == '1') {
						lChecked = true;
					}
					break;
				}
			}
		}
		return lChecked;
	}
	
	private void removePath(final int sdp, final int position) {
		// Matches the whole key, so list and position must both equal those used when the entry
		// was added.
		String temp = "listview " + sdp + " " + position;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			if (mAllFilePath.get(i).mforSortString.equals(temp)) {
				mAllFilePath.remove(i);
			}
		}
	}
	
	private int showCheckItemNumber(int listView) {
		int j = 0;
		for (int i = 0; i < mAllFilePath.size(); i++) {
			// This is a substring test on the "listview <list>" prefix, not an exact match on the
			// list number.
			if (mAllFilePath.get(i).mforSortString.contains("listview "+listView)) {
				j++;
			}
		}
		return j;
	}
	
	/**
	 * Leaving without a choice still reports RESULT_OK. The result holds a one-element path array
	 * and the current language byte.
	 */
	private void emptyReturn() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		String strPaths[] = new String[1];
		strPaths[0] = "";
		bundle.putSerializable("FERESULT", new FEResult(strPaths, mDefaultByteLanguage));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * The shown count is capped only when mHasSetMaxCount is set. For example, with mMaxCount 5
	 * and updateCount 7 it shows 5, while the list itself keeps 7 entries.
	 */
	private void setFileCount(final int updateCount) {
		if (mHasSetMaxCount) {
			if (updateCount > mMaxCount) {
				mFileCount.setText(String.valueOf(mMaxCount));
			} else {
				mFileCount.setText(String.valueOf(updateCount));
			}
		} else {
			mFileCount.setText(String.valueOf(updateCount));
		}
	}
	
	// Set the main interface.
	private void setActionbar() {
		mActionBar = getActionBar();
		mTitleTV =  (TextView) mLinearLayoutLoad.findViewById(R.id.textview_image_process);
		mFileCount = (TextView) mLinearLayoutLoad.findViewById(R.id.textview_all_file_count);
		// Title depends on whether a directory has been entered
		if (mMode == 0) {
			// In mode 0 the title reads "import" at the root and "go to last" once a directory has
			// been entered.
			if (mTraversedDirectories.isEmpty()) {
				mTitleTV.setText(getString(R.string.Menu_FEImport));
			} else {
				mTitleTV.setText(getString(R.string.Com_FEgoto_last));
			}
		}
		
		mPreviousBtn = (ImageView) mLinearLayoutLoad.findViewById(R.id.imageView_cut_previous);
		mENGBtn = (LinearLayout) mLinearLayoutLoad.findViewById(R.id.linearLayout_ENG);
		mENGBtn.setVisibility(View.GONE);
		mENGTV = (TextView) mLinearLayoutLoad.findViewById(R.id.textview_eng);
		mLoadBtn = (LinearLayout) mLinearLayoutLoad.findViewById(R.id.linearLayout_load);
		mLoadFrame = (FrameLayout) mLinearLayoutLoad.findViewById(R.id.frameLayout_load);
		// With dynamic text size off, the sizes come from fixed pixel dimensions; with it on, they
		// are left as the layout sets them.
		if (!mDynamicTextSize) {
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_previous_title_size));
			mFileCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_all_file_count_size));
			mENGTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.filexeplorer_action_bar_language_title_size));
		}
		// Single choice has no import step, so the load frame is hidden. INVISIBLE still keeps its
		// space in the bar.
		if (mChooseMode == 1) {
			mLoadFrame.setVisibility(View.INVISIBLE);
		}
		if (mFEPref.mIsIdentIdentification) {
			mENGTV.setText(this.getString(mDefaultLanguage));
			mENGBtn.setVisibility(View.VISIBLE);
			
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			mLanguagePopWindow_layout = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.file_explorer_language_popwindow_layout, null);
			// ListView and database for action bar spinner
			mLanguagePopWindowListView = (ListView) mLanguagePopWindow_layout.findViewById(R.id.listview_language);
			mLanguageAdapter = new LanguageAdapter(FileExplorerMainActivity.this, mDatabaseLanguage, mDynamicTextSize);
			mLanguagePopWindowListView.setAdapter(mLanguageAdapter);
			// Integer division: the popup is half the display width, rounded down.
			float mPopWindowWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
			float mListViewheight = this.getResources().getDimension(R.dimen.filexeplorer_language_listview_size_5dp) * mDatabaseLanguage.size();
			if (mListViewheight > (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) - (int) this.getResources().getDimension(R.dimen.filexeplorer_bottom_height) - (int) (this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3))) {
				mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth, (getWindowManager().getDefaultDisplay().getHeight() - getActionBarHeight(this) - (int) getResources().getDimension(R.dimen.filexeplorer_bottom_height) 
						- (int) (getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height) * 3)));
			} else {
				mLanguagePopWindow = new PopupWindow(mLanguagePopWindow_layout, (int) mPopWindowWidth, ActionBar.LayoutParams.WRAP_CONTENT);
			}
			mLanguagePopWindow.setFocusable(true);
			// A background drawable lets outside touches dismiss the popup. Color 0 keeps that
			// background fully transparent.
			mLanguagePopWindow.setBackgroundDrawable(new ColorDrawable(0));
			mLanguagePopWindow.setOutsideTouchable(true);
			// *********************************************************************
			// The language list item click listener
			// *********************************************************************
			mLanguagePopWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The same position indexes both mDatabaseLanguage and mDatabaseByteLanguage,
					// so the two lists must be parallel and of equal length.
					mENGTV.setText(FileExplorerMainActivity.this.getString(mDatabaseLanguage.get(position)));
					mDefaultByteLanguage = mDatabaseByteLanguage.get(position);
					mLanguagePopWindow.dismiss();
				}	
			});
			
			mENGBtn.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int Y = FileExplorerMainActivity.getActionBarHeight(FileExplorerMainActivity.this);
					Toast toast = Toast.makeText(FileExplorerMainActivity.this, "ENG", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, (int) FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_action_bar_width_two), Y);
					toast.show();
					return true;
				}
			});
			
			mENGBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click toggles the popup: it shows it below the language label when
					// hidden and dismisses it when showing.
					if (mLanguagePopWindow != null && !mLanguagePopWindow.isShowing()) {
						int pixHeight = (int) (FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_pop_process_view_height));
						mLanguagePopWindow.showAsDropDown(mENGTV, 0, pixHeight);
					} else {
						mLanguagePopWindow.dismiss();
					}
				}
			});
		}
		
		mLoadBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int Y = FileExplorerMainActivity.getActionBarHeight(FileExplorerMainActivity.this);
				Toast toast = Toast.makeText(FileExplorerMainActivity.this, FileExplorerMainActivity.this.getString(R.string.Menu_FEload), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.RIGHT,
						(int) FileExplorerMainActivity.this.getResources().getDimension(R.dimen.filexeplorer_action_bar_width_one), Y);
				toast.show();
				return true;
			}
		});
		// After choosing the files, the import button returns the chosen paths to the caller.
		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				if (!mAllFilePath.isEmpty()) {
					// When either check-all limit flag is set, entries are dropped from the end
					// until mMaxCount remain. For example, 12 entries with mMaxCount 10 removes
					// indices 11 and 10.
					if (mHasCheckAllLimit || mHasCheckExAllLimit) {
						for (int i = mAllFilePath.size() - 1; i >= mMaxCount; i--) {
							mAllFilePath.remove(i);
						}
						Toast.makeText(FileExplorerMainActivity.this,String.format(getResources().getString(R.string.Com_FEupperlimit), mMaxCount),Toast.LENGTH_SHORT).show();
					}
					String strPaths[] = new String[mAllFilePath.size()];
					for (int i = 0; i < mAllFilePath.size(); i++) {
						strPaths[i] = mAllFilePath.get(i).usr_choosePath;
					}
					// The language byte is returned only when identification is enabled.
					bundle.putSerializable("FERESULT", mFEPref.mIsIdentIdentification ? new FEResult(strPaths, mDefaultByteLanguage) : new FEResult(strPaths));
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(FileExplorerMainActivity.this, getResources().getString(R.string.Com_FEfile_explorer_select_file), Toast.LENGTH_SHORT).show();	
				}
			}
		});

		mPreviousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Internal sd card list is showing
				if (mLinearInternalSDListView.getVisibility() == View.VISIBLE) {
					// Single choose only allow return last paths for files browser
					if (mChooseMode == 1) {
						// With no directory to go back to, back leaves the activity; otherwise it
						// moves up one level.
						if (mTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							internalLastDir();
						}
						// Multi choose allow return last paths for files browser and reverse select current directory files
					} else if (mChooseMode == 0) {
						// Multiple choice with chosen internal entries. The current directory's
						// check-all state is reversed and the count refreshed before leaving or
						// going up. Mode 1 always leaves.
						if (checkClick(0)) {
							if (mChooseMode == 0&& mMode == 1) {
								internalReverseCheckAllStatus("", 0);
								setFileCount(mAllFilePath.size());
								emptyReturn();
							} else if (mChooseMode == 0&& mMode == 0) {
								internalReverseCheckAllStatus(mInternalSDCardPath, 0);
								setFileCount(mAllFilePath.size());
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							}
						} else {
							if (mChooseMode == 0
									&& mMode == 1) {
								emptyReturn();
							} else if (mChooseMode == 0&& mMode == 0) {
								if (mTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									internalLastDir();
								}
							}
						}
					}
				} else {
					// Single choose only allow return last paths for files browser
					if (mChooseMode == 1) {
						if (mExternalTraversedDirectories.isEmpty()) {
							emptyReturn();
						} else {
							externalLastDir();
						}
						// Multi choose allow return last paths for files browser and reverse select current directory files
					} else if (mChooseMode == 0) {
						if (checkClick(1)) {
							if (mChooseMode == 0 && mMode == 0) {
								// Only the external branch clears its limit flag before reversing;
								// the internal branch leaves mHasCheckAllLimit as it is.
								mHasCheckExAllLimit = false;
								externalReverseCheckAllStatus(mExternalSDCardPath);
								setFileCount(mAllFilePath.size());
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							} else if (mChooseMode == 0&& mMode == 1) {
								externalReverseCheckAllStatus("");
								setFileCount(mAllFilePath.size());
								emptyReturn();

							}
						} else {
							if (mChooseMode == 0&& mMode == 0) {
								if (mExternalTraversedDirectories.isEmpty()) {
									emptyReturn();
								} else {
									externalLastDir();
								}
							} else if (mChooseMode == 0&& mMode == 1) {
								emptyReturn();
							}
						}
					}
				}
			}
		});

		// Set the internal settings to ActionBar
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			// The custom view replaces the default title and home icon, which are turned off
			// below.
			mActionBar.setCustomView(mLinearLayoutLoad, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
			mActionBar.setIcon(new ColorDrawable(0));
			// disable actionBar title
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}
}
