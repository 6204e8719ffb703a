/*
 * Builds the navigation drawer's category list and reports clicks on it to the host activity
 * through NavigationDrawerCallbacks. Categories are read from the database on an AsyncTask into
 * mCategory, and the task's completion is posted to the static handler. The handler then runs
 * setDrawer on the main thread, which turns them into labels and adapter items: "All" first, each
 * category with its note count, then four fixed entries. onCreate must run first, because it
 * assigns the handler that the load started in onCreateView posts to. A refresh message clears
 * every list and reloads the same way with a visible spinner.
 */
package com.zenvetia.snap2pdf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvetia.lite.JNISDK_LITE;
import com.zenvetia.snap2pdf.adapter.DrawerListViewAdapter;
import com.zenvetia.snap2pdf.adapter.Item;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.mamager.PreferenceInfoManager;

import java.util.ArrayList;
import java.util.Locale;


public class NavigationDrawerFragment extends Fragment {

	/**
	 * Host activity, cast in onAttach; receives the selected drawer label or the literal
	 * "clickEditCategory".
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Items backing the adapter, built by setDrawer from mCategoryDrawerList in the same order, so
	 * a click position indexes both lists.
	 */
	private ArrayList<Item> mDrawerList;
	private ListView mDrawerListView;
	/**
	 * Public and static so messages can be posted through the class; null until onCreate assigns
	 * it, and each new fragment instance replaces it.
	 */
	public static Handler mNavigationDrawerFragmentHandler = null;

	private Global mGlobal = null;

	/**
	 * Shared list from Global.getCategoryInstance(), cleared and refilled here and cleared again
	 * in onDestroy.
	 */
	private ArrayList<Global.CategoryData> mCategoryDrawerData;
	private DrawerListViewAdapter mDrawerListViewAdapter;
	private ImageView mEditCategoryBtn;
	/**
	 * Labels in drawer order: "All", then category names, then directions, settings, feedback and
	 * buy entries.
	 */
	private ArrayList<String> mCategoryDrawerList;
	private PreferenceInfoManager mInfo;
	/**
	 * Filled by getAllCategory on a background thread and read by setDrawer only after the task's
	 * message arrives on the main thread.
	 */
	private ArrayList<Category> mCategory;
	/**
	 * Scratch list reused to count each category's notes; emptied after every count.
	 */
	private ArrayList<Note> mNote;

	/**
	 * Set once the adapter exists, so the initial setDrawer(false) still notifies it.
	 */
	private boolean mFirst = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default selection; the language check below may replace it with the stored last
		// selection.
		Global.mSelectedCategory = getString(R.string.Com_all);

		Log.d(Global.TAG, "NavigationDrawerFragment onCreate()");
		mDrawerList = new ArrayList<Item>();
		mCategoryDrawerList = new ArrayList<String>();
		mCategory = new ArrayList<Category>();
		mNote = new ArrayList<Note>();
		mGlobal = (Global) getActivity().getApplicationContext();
		mInfo = PreferenceInfoManager.getInstance(getActivity());
		// Stores in Global.mCount the native GetCount result for the app directory path, passed as
		// bytes with a trailing slash.
		Global.mCount = JNISDK_LITE.GetCount((Global.mDirectory + "/").getBytes(), 1);

		Locale loc;
		// API 24+ reads the first configured locale; older releases use the single locale field.
		// Either way the result looks like "en-US".
		if (Build.VERSION.SDK_INT >= 24) {
			loc = getResources().getConfiguration().getLocales().get(0);
		} else {
			loc = getResources().getConfiguration().locale;
		}
		String nowLanguage = loc.getLanguage() + "-" + loc.getCountry();
		// An empty stored language means nothing was recorded yet; saving the current values makes
		// the comparison below see no change.
		if (mInfo.getSystemLanguage().equals("")) {
			mInfo.setSystemLanguage(nowLanguage);
			mInfo.setUnfiledCategoryName(getString(R.string.Com_unclassified));
		}
		// The unfiled category's database name is still in the old language, so it is found by the
		// stored old name and renamed to the current translation. A stored value of 1 restores the
		// "All" label and 2 the unfiled label, in the new language.
		if (!mInfo.getSystemLanguage().equals(nowLanguage)) {
			int unfiledCategoryId = MainFragment.mGlobal.mDBManger.getCategoryId(mInfo.getUnfiledCategoryName());
			MainFragment.mGlobal.mDBManger.updateCategoryName(unfiledCategoryId, getString(R.string.Com_unclassified));
			mInfo.setUnfiledCategoryName(getString(R.string.Com_unclassified));
			if (mInfo.getLastCategoryNameIsUnfiledOrAll() == 1) {
				mInfo.setLastSelectCategoryName(getString(R.string.Com_all));
				Global.mSelectedCategory = mInfo.getLastSelectCategoryName();
			} else if (mInfo.getLastCategoryNameIsUnfiledOrAll() == 2) {
				mInfo.setLastSelectCategoryName(getString(R.string.Com_unclassified));
				Global.mSelectedCategory = mInfo.getLastSelectCategoryName();
			}
			Log.d(Global.TAG, "NavigationDrawerFragment onCreate() 切換語系，需要更新類別名稱");
		}
		// Written every time so the next launch compares against this language.
		mInfo.setSystemLanguage(nowLanguage);


		mNavigationDrawerFragmentHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Initial load finished; setDrawer(false) only notifies the adapter if mFirst is
				// set.
				if (msg.what == R.id.get_All_category) {
					setDrawer(false);
				} else if (msg.what == R.id.update_drawer_category) {

					// setDrawer appends, so every list is emptied and "All" reseeded before the
					// reload; otherwise entries would repeat.
					if (mDrawerList != null)
						mDrawerList.clear();

					mCategoryDrawerData = Global.getCategoryInstance();
					mCategoryDrawerData.clear();

					if (mCategoryDrawerList != null)
						mCategoryDrawerList.clear();
					mCategoryDrawerList.add(getString(R.string.Com_all));

					if (mCategory != null)
						mCategory.clear();
					// Unlike the initial load, this task shows a non-cancelable spinner until the
					// categories are read.
					UpdateAllCategoryAsyncTask mGetAllCategoryAsyncTask = new UpdateAllCategoryAsyncTask();
					mGetAllCategoryAsyncTask.execute();

				} else if (msg.what == R.id.update_drawer_category_finish) {
					setDrawer(true);
				}

				super.handleMessage(msg);
			}
		};

	}


	/**
	 * Appends to mCategoryDrawerList and mDrawerList; callers must have cleared them and added
	 * "All". If no category was loaded, no items are built at all, not even "All" or the fixed
	 * entries.
	 */
	private void setDrawer(boolean update) {
		if (mCategory.isEmpty()) {
			Log.d(Global.TAG, "NavigationDrawerFragment mNavigationDrawerFragmentHandler  R.id.get_All_category mCategory.isEmpty()=true");

		} else {
			Log.d(Global.TAG, "NavigationDrawerFragment mNavigationDrawerFragmentHandler  R.id.get_All_category mCategory.isEmpty()=false");

			Log.d(Global.TAG, "NavigationDrawerFragment mNavigationDrawerFragmentHandler  mCategory.size(): " + mCategory.size());
			Log.d(Global.TAG, "NavigationDrawerFragment mNavigationDrawerFragmentHandler  mCategoryDrawerData.size(): " + mCategoryDrawerData.size());

			// Names flow mCategory to the shared CategoryData list to the labels, keeping database
			// order after "All".
			for (int i = 0; i < mCategory.size(); i++) {
				mCategoryDrawerData.add(new Global.CategoryData(mCategory.get(i).mCategoryName));
			}

			for (int i = 0; i < mCategoryDrawerData.size(); i++) {
				mCategoryDrawerList.add(mCategoryDrawerData.get(i).mCategoryName);
			}

			mCategoryDrawerList.add(getString(R.string.Com_directions));
			mCategoryDrawerList.add(getString(R.string.Com_setting));
			mCategoryDrawerList.add(getString(R.string.Com_feedback));
			mCategoryDrawerList.add(getString(R.string.Ad_buy_official_version_title));

			for (int i = 0; i < mCategoryDrawerList.size(); i++) {

				Log.d(Global.TAG, "NavigationDrawerFragment : " + mCategoryDrawerList.get(i).toString());

				// After a category deletion, the previously selected label's new index is stored.
				// For example, with "All", A, B, C and C selected, deleting B puts C at index 2.
				// The flag clears on the first match, so it stays set if the selection no longer
				// exists.
				if (update && Global.mHasDeleteCategory) {
					Log.d(Global.TAG, "NavigationDrawerFragment Global.mHasDeleteCategory: " + Global.mHasDeleteCategory);

					if (mCategoryDrawerList.get(i).equals(Global.mSelectedCategory)) {
						Global.mCurrentCategorySelectIndex = i;
						mInfo.setSelectCategoryPosition(i);
						Global.mHasDeleteCategory = false;
					}
				}

				// Fixed entries get a type tag and a count of 0; only category rows carry note
				// counts.
				if (mCategoryDrawerList.get(i).equals(getString(R.string.Com_directions))) {
					mDrawerList.add(new Item("dir", mCategoryDrawerList.get(i), 0));
				} else if (mCategoryDrawerList.get(i).equals(getString(R.string.Com_setting))) {
					mDrawerList.add(new Item("set", mCategoryDrawerList.get(i), 0));
				} else if (mCategoryDrawerList.get(i).equals(getString(R.string.Com_feedback))) {
					mDrawerList.add(new Item("feed", mCategoryDrawerList.get(i), 0));
				} else if (mCategoryDrawerList.get(i).equals(getString(R.string.Ad_buy_official_version_title))) {
					mDrawerList.add(new Item("buy", mCategoryDrawerList.get(i), 0));
				} else {
					if (mCategoryDrawerList.get(i).equals(R.string.Com_feedback) ||
                            mCategoryDrawerList.get(i).equals(R.string.Com_setting) ||
                            mCategoryDrawerList.get(i).equals(R.string.Com_directions)) {
						continue;
					} else {
						// getAllNote fills mNote with this label's notes so its size becomes the
						// count, e.g. 3 notes gives a badge of 3; clearing afterwards keeps the
						// next count from adding to it.
						mGlobal.mDBManger.getAllNote(mNote, mCategoryDrawerList.get(i));
						mDrawerList.add(new Item("else", mCategoryDrawerList.get(i), mNote.size()));
						mNote.clear();
					}
				}
			}
		}
		// The adapter exists only after onCreateView; because mFirst stays true once set, every
		// later rebuild also notifies.
		if (update || mFirst) {
			mDrawerListViewAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(Global.TAG, "NavigationDrawerFragment onCreateView()");
		View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView = (ListView) root.findViewById(R.id.drawerlistview);
		mEditCategoryBtn = (ImageView) root.findViewById(R.id.imageView_button_editcategory);
		mCategoryDrawerData = Global.getCategoryInstance();

		// Each new view restarts the load from empty lists, since setDrawer only appends.
		mCategoryDrawerList.clear();
		mDrawerList.clear();
		mCategoryDrawerData.clear();
		mCategory.clear();
		mCategoryDrawerList.add(getString(R.string.Com_all));
		GetAllCategoryAsyncTask mGetAllCategoryAsyncTask = new GetAllCategoryAsyncTask();
		mGetAllCategoryAsyncTask.execute();

		// The adapter is created once and reattached when the view is recreated, so it keeps
		// pointing at the same mDrawerList.
		if (mDrawerListViewAdapter == null) {
			mDrawerListViewAdapter = new DrawerListViewAdapter(getActivity(), mDrawerList);
			mDrawerListView.setAdapter(mDrawerListViewAdapter);
			mFirst = true;
		} else {
			mDrawerListView.setAdapter(mDrawerListViewAdapter);
			mDrawerListViewAdapter.notifyDataSetChanged();
			Log.d(Global.TAG, "NavigationDrawerFragment : update2");
		}

		mEditCategoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEditCategory();
			}
		});


		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Fixed entries do not change the stored selection; only category rows update the
				// index and its preference.
				if (mDrawerList.get(position).mItemName.equals(getString(R.string.Com_directions)) ||
						mDrawerList.get(position).mItemName.equals(getString(R.string.Com_feedback)) ||
						mDrawerList.get(position).mItemName.equals(getString(R.string.Com_setting)) ||
						mDrawerList.get(position).mItemName.equals(getString(R.string.Ad_buy_official_version_title))) {
				} else {
					Global.mCurrentCategorySelectIndex = position;
					mInfo.setSelectCategoryPosition(position);
				}

				MainActivity.closeDrawer();
				// Closes the drawer, then passes the label at the same position in
				// mCategoryDrawerList to the host.
				selectItem(position);
				mDrawerListViewAdapter.notifyDataSetChanged();
			}
		});

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails early with a clear message if the host does not implement the callback
			// interface.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("NavigationDrawerFragment Activity must implement NavigationDrawerCallbacks.");
		}
	}

	private void selectItem(int position) {
		mCallbacks.onNavigationDrawerBtnSelected(mCategoryDrawerList.get(position));
	}

	private void clickEditCategory() {
		// A fixed string lets the host tell the edit button apart from drawer labels.
		mCallbacks.onNavigationDrawerBtnSelected("clickEditCategory");
	}

	@Override
	public void onDestroy() {
		Log.d(Global.TAG, "NavigationDrawerFragment onDestroy()");
		// Clears the shared global list, so other readers of Global.getCategoryInstance() see it
		// empty afterwards.
		mCategoryDrawerData.clear();
		super.onDestroy();
	}

	public interface NavigationDrawerCallbacks {

		void onNavigationDrawerBtnSelected(String clickBtn);
	}

	/**
	 * Initial load started from onCreateView; its result reaches setDrawer only through the
	 * handler message, on the main thread.
	 */
	class GetAllCategoryAsyncTask extends AsyncTask<Void, Integer, String> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask  取得所有目錄 onPreExecute()");
			mDialog = new ProgressDialog(getActivity());
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		@Override
		protected String doInBackground(Void... params) {
			mGlobal.mDBManger.getAllCategory(mCategory);
			Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask doInBackground() mCategory.size(): " + mCategory.size());
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			// doInBackground always returns "ok", so the message is always posted.
			if (result.equals("ok")) {
				Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask all");
				Message msg = new Message();
				msg.what = R.id.get_All_category;
				mNavigationDrawerFragmentHandler.sendMessage(msg);
			}
		}
	}


	class UpdateAllCategoryAsyncTask extends AsyncTask<Void, Integer, String> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask onPreExecute()");
			mDialog = new ProgressDialog(getActivity());
			mDialog.setCancelable(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage(getString(R.string.Com_image_process_prograss_title));
			mDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			mGlobal.mDBManger.getAllCategory(mCategory);
			Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask doInBackground() mCategory.size(): " + mCategory.size());
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("ok")) {
				Log.d(Global.TAG, "NavigationDrawerFragment GetAllCategoryAsyncTask update");
				// The spinner is dismissed before the finish message is posted, so it is gone
				// before the drawer is rebuilt.
				mDialog.dismiss();
				Message msg = new Message();
				msg.what = R.id.update_drawer_category_finish;
				mNavigationDrawerFragmentHandler.sendMessage(msg);
			}
		}
	}

}
