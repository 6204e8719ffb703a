/*
 * Activity screen for managing note categories: the user drags rows to reorder them, taps a row to
 * rename it, adds new ones from the action bar and deletes them through a message from the row
 * adapter. GetAllCategoryAsyncTask loads categories from Global.mDBManger, then posts
 * get_All_category to mCategoryEditHandler, which fills mCategroyName and builds the adapter.
 * mCategory and mCategroyName are parallel lists in display order, and each add, rename, move or
 * delete updates both along with the database. Leaving through the back key or the previous button
 * sends messages to the handlers of MainActivity, MainFragment and NavigationDrawerFragment so
 * they refresh, then finishes the activity.
 */
package com.zenvetia.snap2pdf.mamager;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.MainActivity;
import com.zenvetia.snap2pdf.MainFragment;
import com.zenvetia.snap2pdf.NavigationDrawerFragment;
import com.zenvetia.snap2pdf.R;
import com.zenvetia.snap2pdf.adapter.CategoryEditAdapter;
import com.zenvetia.snap2pdf.baseobject.Category;
import com.zenvetia.snap2pdf.baseobject.Note;
import com.zenvetia.snap2pdf.dragsort.DragSortListView;
import com.zenvetia.snap2pdf.dragsort.DragSortListView.DropListener;
import com.zenvetia.snap2pdf.utility.PPUtility;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.util.ArrayList;

public class CategoryEdit extends ListActivity {

    /**
     * Preference store used for the one-time tip flag and for saving the selected category's name,
     * position and kind.
     */
    private PreferenceInfoManager mInfo;

    private ImageView mPreviousBtn;

    private ImageView mAddCategoryBtn;

    /**
     * Category objects in display order; index i here describes the same row as index i in
     * mCategroyName, and every edit below keeps both lists aligned.
     */
    private ArrayList<Category> mCategory;

    /**
     * Names shown by the list; the adapter is given this same list object, so changing it and
     * calling notifyDataSetChanged is enough to redraw the rows.
     */
    private ArrayList<String> mCategroyName;

    /**
     * Notes of the category being deleted, filled by DeleteCategoryAsyncTask so they can be moved
     * to the unclassified category.
     */
    private ArrayList<Note> mNote;

    private CategoryEditAdapter mCategoryEditAdapter;

    /**
     * UI-thread handler for get_All_category (data loaded), delet_category (arg1 is the row index)
     * and click_tips; it is also passed to the adapter and to TipsManager.
     */
    private Handler mCategoryEditHandler;

    private TextView mNoteCategoryName;

    private Dialog mShowDeleteDialog;

    /**
     * Name of the category awaiting delete confirmation; set from a delet_category message and
     * reset to "" when the user cancels.
     */
    private String mDeleteCategory;

    /**
     * Reserved spellings: a row whose name matches one of these cannot be renamed, and no added or
     * renamed category may take one of these names.
     */
    private String[] m_AllStrs = null;

    /**
     * Second set of reserved spellings, checked the same way as m_AllStrs in every place it is
     * used.
     */
    private String[] m_UncatagorizedStrs = null;

    /**
     * Set when the confirmed deletion targets Global.mSelectedCategory; on leaving, the selection
     * then switches to the unclassified category.
     */
    private boolean mIsDeleteCurruntCategory;

    /**
     * Index in mCategory of the category awaiting deletion; DeleteCategoryAsyncTask removes the
     * entry at this index.
     */
    private int mCategoryDeleteCateogryPosition;

    /**
     * Order value of the last loaded category; it is incremented before each add, so if the last
     * order is 4, the next new category gets 5.
     */
    private int mCategoryOrder = 0;

    /**
     * One progress dialog shared by both async tasks, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog mLoadingDialog = null;

    /**
     * Delays tipsRunnable; its pending callback is removed on a click_tips message and in
     * onDestroy, so the tip cannot fire after either one.
     */
    private Handler mTipsHandler = new Handler();

    /**
     * Created only the first time tipsRunnable runs; the null check there stops the tip from being
     * built or played twice.
     */
    private TipsManager mTipsManager = null;

    /** Set up a tips for UI. */
    public TipsWindow mTipsWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_edit_layout);
        // The dialog must exist before init() starts the load task, because that task's
        // onPreExecute shows it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(CategoryEdit.this, R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }
        // init() starts the load before mInfo and mCategoryEditHandler are assigned. This works
        // because onPostExecute runs on the main thread only after onCreate returns, so both
        // fields are set before the handler is messaged.
        init();
        mInfo = PreferenceInfoManager.getInstance(this);

        String m_AllString = "全部";
        String m_AllString_tw = "全部";
        String m_AllString_en = "All";
        String m_AllString_ge = "Alle";
        String m_AllString_jp = "全部";
        String m_AllString_en2 = "all";
        String m_AllString_korea = "すべて";
        String m_AllString_korea2 = "모두";

        String m_UncatagorizedString = "未分类";
        String m_UncatagorizedString_tw = "未分類";
        String m_UncatagorizedString_en = "Unfiled";
        String m_UncatagorizedString_ge = "eingeordnet";
        String m_UncatagorizedString_jp = "未分類";
        String m_UncatagorizedString_en2 = "unfiled";
        String m_UncatagorizedString_korea = "未分類";
        String m_UncatagorizedString_korea2 = "미분류";

        m_AllStrs = new String[]{m_AllString, m_AllString_tw, m_AllString_en, m_AllString_ge,
                m_AllString_jp, m_AllString_en2, m_AllString_korea, m_AllString_korea2};
        m_UncatagorizedStrs = new String[]{m_UncatagorizedString, m_UncatagorizedString_tw,
                m_UncatagorizedString_en, m_UncatagorizedString_ge, m_UncatagorizedString_jp,
                m_UncatagorizedString_en2, m_UncatagorizedString_korea, m_UncatagorizedString_korea2};

        // Created before any adapter so the adapter and this activity share the same list
        // instance.
        mCategroyName = new ArrayList<String>();

        mCategoryEditHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Reached after the first load and after each deletion; DeleteCategoryAsyncTask
                // nulls the adapter so the names are rebuilt from the reloaded mCategory.
                if (msg.what == R.id.get_All_category) {
                    // With no categories only an empty adapter is set (so the first category added
                    // shows); mCategoryOrder stays at its old value and no tip is posted.
                    if (mCategory.isEmpty() == false) {
                        // With no adapter, the names are copied from mCategory and a new adapter
                        // is set, and mCategoryOrder is taken from the last entry (orders 0,1,2
                        // give 2). With an adapter already set, the rows are only redrawn.
                        if (mCategoryEditAdapter == null) {
                            // New categories continue after the order of the last one
                            mCategoryOrder = mCategory.get(mCategory.size() - 1).mCategoryOrder;
                            for (int i = 0; i < mCategory.size(); i++) {
                                mCategroyName.add(mCategory.get(i).mCategoryName);
                            }

                            mCategoryEditAdapter = new CategoryEditAdapter(CategoryEdit.this,
                                    mCategroyName, mCategoryEditHandler);
                            setListAdapter(mCategoryEditAdapter);
                        } else {
                            mCategoryEditAdapter.notifyDataSetChanged();
                        }

                        // The flag is saved before the tip is posted, so the tip appears at most
                        // once across launches; the 500 ms delay gives the list time to lay out
                        // its rows.
                        if (!mInfo.getHasCategoryEditTip()) {
                            mInfo.setHasCategoryEditTip(true);
                            mTipsHandler.postDelayed(tipsRunnable, 500L);
                        }
                    } else if (mCategoryEditAdapter == null) {
                        mCategoryEditAdapter = new CategoryEditAdapter(CategoryEdit.this,
                                mCategroyName, mCategoryEditHandler);
                        setListAdapter(mCategoryEditAdapter);
                    }
                } else if (msg.what == R.id.delet_category) {
                    // arg1 indexes mCategory. The name and the index are both kept for the delete
                    // task, then the confirmation dialog opens.
                    mDeleteCategory = mCategory.get(msg.arg1).mCategoryName;
                    Log.d(Global.TAG,
                            "CategoryEdit msg.what == R.id.delet_category mDeleteCategory: "
                                    + mDeleteCategory);
                    mCategoryDeleteCateogryPosition = msg.arg1;
                    Log.d(Global.TAG,
                            "CategoryEdit msg.what == R.id.delet_category mCategoryName: "
                                    + mCategory.get(msg.arg1).mCategoryName);
                    dialog(mCategory.get(msg.arg1).mCategoryName);
                } else if (msg.what == R.id.click_tips) {
                    // Cancels a tip that is still waiting on its 500 ms delay.
                    mTipsHandler.removeCallbacks(tipsRunnable);
                }

                super.handleMessage(msg);
            }

        };

        // The override below returns the list already cast to DragSortListView, so drag-specific
        // calls such as setDropListener are available.
        DragSortListView listView = getListView();
        listView.setDropListener(onDrop);
        listView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped name is checked against both reserved arrays by exact match. Only a
                // name found in neither opens the rename dialog, and position indexes
                // mCategroyName.
                boolean flag = false;
                for (String s : m_AllStrs) {
                    if (s.equals(mCategroyName.get(position))) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false) {
                    for (String s : m_UncatagorizedStrs) {
                        if (s.equals(mCategroyName.get(position))) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    dialogForEditCategoryName(mCategroyName.get(position), position);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        mTipsHandler.removeCallbacks(tipsRunnable);
        super.onDestroy();
    }

    /**
     * Shows the delete confirmation. Any earlier dialog is dismissed first, so at most one is
     * tracked in mShowDeleteDialog; dismissal errors are swallowed.
     */
    protected void dialog(String categoryName) {
        if (mShowDeleteDialog != null) {
            try {
                if (mShowDeleteDialog != null) {
                    mShowDeleteDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
        mShowDeleteDialog = new Dialog(this, R.style.LodingDialog);
        mShowDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowDeleteDialog.setContentView(R.layout.multiple_page_delete_doc_dialog);

        TextView textView_dialog_content = (TextView) mShowDeleteDialog
                .findViewById(R.id.textview_dialog_content);
        LinearLayout linearLayout_outside = (LinearLayout) mShowDeleteDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout textview_save_delete_confirm = (LinearLayout) mShowDeleteDialog
                .findViewById(R.id.textview_save);
        LinearLayout textview_no_delete_confirm = (LinearLayout) mShowDeleteDialog
                .findViewById(R.id.textview_no);

        textView_dialog_content.setText(getString(R.string.Menu_confirm_delete_category));
        // The dialog is shown before the click listeners are attached; the listeners work because
        // they are set on the same view objects.
        mShowDeleteDialog.show();
        mShowDeleteDialog.setCancelable(true);
        linearLayout_outside.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowDeleteDialog.dismiss();
            }
        });
        textview_save_delete_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records whether the category about to be deleted is the currently selected one
                // before the delete task runs, so the back and previous handlers can reset the
                // selection.
                if (Global.mSelectedCategory.equals(mDeleteCategory)) {
                    mIsDeleteCurruntCategory = true;
                }
                // The global flag tells the leaving code to send select_category to MainFragment.
                Global.mHasDeleteCategory = true;
                new DeleteCategoryAsyncTask().execute();
                mShowDeleteDialog.dismiss();
            }
        });

        textview_no_delete_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling resets the pending name and index, so a later delete starts from a
                // new delet_category message.
                mDeleteCategory = "";
                mCategoryDeleteCateogryPosition = 0;
                mShowDeleteDialog.dismiss();
            }
        });
    }

    /**
     * Builds the action bar first, then starts the asynchronous category load.
     */
    private void init() {
        setActionbar();
        new GetAllCategoryAsyncTask().execute();
    }

    private void setActionbar() {
        ActionBar actionBar = getActionBar();

        LayoutInflater inflator = LayoutInflater.from(this);
        LinearLayout view = (LinearLayout) inflator.inflate(R.layout.category_edit_actionbar_layout,
                null);

        mPreviousBtn = (ImageView) view.findViewById(R.id.imageView_previous);
        mAddCategoryBtn = (ImageView) view.findViewById(R.id.imageView_add_category);
        mNoteCategoryName = (TextView) view.findViewById(R.id.textview_category_name);

        // Mirrors the back-key logic in onKeyDown. If a deletion removed the selected category,
        // the selection becomes the unclassified string, the main title is updated and the
        // preferences are saved with kind 2. After any deletion MainFragment reselects, and the
        // drawer is always refreshed before finish.
        mPreviousBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Global.mHasDeleteCategory) {
                    if (mIsDeleteCurruntCategory == true) {
                        Global.mSelectedCategory = CategoryEdit.this
                                .getString(R.string.Com_unclassified);
                        Message msg = new Message();
                        msg.what = R.id.update_action_bar_title;
                        MainActivity.mMainActivityHandler.sendMessage(msg);
                        mInfo.setLastSelectCategoryName(Global.mSelectedCategory);
                        mInfo.setLastCategoryNameIsUnfiledOrAll(2);
                    }
                    Message msg = new Message();
                    msg.what = R.id.select_category;
                    MainFragment.mMainFragmentHandler.sendMessage(msg);
                }

                Message msg = new Message();
                msg.what = R.id.update_drawer_category;
                NavigationDrawerFragment.mNavigationDrawerFragmentHandler.sendMessage(msg);

                CategoryEdit.this.finish();
            }
        });

        // A long press shows the add-category label as a toast at the top right, offset
        // horizontally by a dimension resource and vertically by the action bar height.
        mAddCategoryBtn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                int topMargin = PPUtility.getActionBarHeight(CategoryEdit.this);

                Toast toast = Toast.makeText(CategoryEdit.this,
                        getString(R.string.Menu_add_category),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.RIGHT,
                        (int) (getResources()
                                .getDimension(R.dimen.multiple_page_view_action_bar_edit_mode_width)),
                        topMargin);
                toast.show();

                return true;
            }
        });

        mAddCategoryBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CategoryEdit.this.showAddCateAlertDialog();
            }
        });

        // The custom view replaces the title and icon only when an action bar exists; the button
        // listeners above are attached either way.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            // hide the icon
            actionBar.setIcon(new ColorDrawable(0));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false); // app icon in actionbar
        }
    }

    /** Private function. Set up add a new category dialog. */
    final private void showAddCateAlertDialog() {
        final Dialog delAlertDialog = new Dialog(this, R.style.dialog);
        final String hint = getString(R.string.Menu_add_category);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View text_entry = inflater.inflate(R.layout.category_add_doc_dialog,
                (ViewGroup) findViewById(R.id.linearLayout_dialog));

        final EditText editText_category = (EditText) text_entry.findViewById(R.id.edittext_add_category);
        LinearLayout textView_save_category = (LinearLayout) text_entry.findViewById(R.id.textview_save);
        LinearLayout textView_no_category = (LinearLayout) text_entry.findViewById(R.id.textview_no);
        editText_category.setSingleLine();
        editText_category.setHint(hint);

        delAlertDialog.setContentView(text_entry);
        // When the field gains focus, the dialog window asks for the soft keyboard to stay
        // visible.
        editText_category.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delAlertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        delAlertDialog.show();
        // Save the category and insert into the DB.
        textView_save_category.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText_category == null) {
                    Toast.makeText(
                            CategoryEdit.this,
                            CategoryEdit.this.getResources()
                                    .getString(R.string.Com_edit_category_cate_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Trimming means "  Work " is stored as "Work", and a blank entry counts as
                    // empty.
                    String newName = editText_category.getText().toString().trim();
                    if (newName.length() == 0) {
                        Toast.makeText(
                                CategoryEdit.this,
                                CategoryEdit.this.getResources()
                                        .getString(R.string.Com_edit_category_cate_empty),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        boolean sameCategoryName = false;
                        for (int a = 0, l = mCategroyName.size(); a < l; a++) {
                            if (mCategroyName.get(a).equals(newName)) {
                                sameCategoryName = true;
                                break;
                            }
                        }
                        if (!sameCategoryName) {
                            for (String s : m_AllStrs) {
                                if (s.equals(newName)) {
                                    sameCategoryName = true;
                                    break;
                                }
                            }
                            if (!sameCategoryName) {
                                for (String s : m_UncatagorizedStrs) {
                                    if (s.equals(newName)) {
                                        sameCategoryName = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (sameCategoryName) {
                            Toast.makeText(
                                    CategoryEdit.this,
                                    CategoryEdit.this.getResources()
                                            .getString(R.string.Menu_edit_category_exist_category),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The name and the Category are appended at the same index. The order
                            // is taken from the incremented mCategoryOrder, and the row is written
                            // to the database before the list redraws.
                            mCategroyName.add(newName);
                            mCategoryOrder++;
                            Log.d(Global.TAG,
                                    "CategoryEdit detemine.setOnClickListener 新增類別 mCategoryOrder: "
                                            + mCategoryOrder);
                            Category c = new Category(newName,
                                    PPUtility.currentTimeToUnixTimestamp(), mCategoryOrder);
                            mCategory.add(c);
                            Global.mDBManger.addCategory(c);
                            mCategoryEditAdapter.notifyDataSetChanged();
                            delAlertDialog.dismiss();
                        }
                    }
                }
            }
        });

        // ingore the edit result
        textView_no_category.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delAlertDialog.dismiss();
            }
        });
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    /** Drag the list view and adjust the order. */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(int from, int to) {
            Log.d(Global.TAG, "CategoryEdit SingleChoiceListView drop from: " + from + " to: " + to);
            if (from != to) {
                DragSortListView list = getListView();

                String item = mCategroyName.remove(from);
                mCategroyName.add(to, item);
                Category item2 = mCategory.remove(from);
                mCategory.add(to, item2);

                for (int a = 0, l = mCategory.size(); a < l; a++) {
                    mCategory.get(a).mCategoryOrder = a;
                    Global.mDBManger.updateCategoryOrder(mCategory.get(a));
                }

                // Finds the selected category's new row and stores its position plus one as the
                // global selection index, persisting it; the stored index is always one more than
                // the list position.
                for (int a = 0, l = mCategroyName.size(); a < l; a++) {
                    if (mCategroyName.get(a).equals(Global.mSelectedCategory)) {
                        Log.d(Global.TAG,
                                "CategoryEdit Bf Global.mCurrentCategorySelectIndex: "
                                        + Global.mCurrentCategorySelectIndex
                                        + " Global.mSelectedCategory: "
                                        + Global.mSelectedCategory);
                        Global.mCurrentCategorySelectIndex = a + 1;
                        mInfo.setSelectCategoryPosition(Global.mCurrentCategorySelectIndex);
                        Log.d(Global.TAG,
                                "CategoryEdit Af Global.mCurrentCategorySelectIndex: "
                                        + Global.mCurrentCategorySelectIndex
                                        + " Global.mSelectedCategory: "
                                        + Global.mSelectedCategory);
                    }
                }

                // Moves the checked state with the dragged row so the single-choice highlight
                // follows the same item.
                list.moveCheckState(from, to);
                mCategoryEditAdapter.notifyDataSetChanged();
                Log.d(Global.TAG,
                        "CategoryEdit Selected item is " + getListView().getCheckedItemPosition());
            }
        }
    };

    /**
     * Opens the rename dialog prefilled with the current name. It uses the same validation as
     * adding, so saving the name unchanged is reported as an existing category, because the name
     * is still in mCategroyName.
     */
    private void dialogForEditCategoryName(final String OriginalCategoryName, final int Position) {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.category_edit_name_doc_dialog,
                (ViewGroup) findViewById(R.id.linearLayout_dialog));
        final EditText editText = (EditText) view.findViewById(R.id.edittext_add_category);
        LinearLayout textView_save = (LinearLayout) view.findViewById(R.id.textview_save);
        LinearLayout textView_no = (LinearLayout) view.findViewById(R.id.textview_no);
        final Dialog delAlertDialog = new Dialog(this, R.style.dialog);
        final String hint = getString(R.string.Menu_edit_category);
        editText.setSingleLine();
        editText.setHint(hint);
        delAlertDialog.setContentView(view);
        editText.setText(OriginalCategoryName);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delAlertDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        delAlertDialog.show();
        // Save the new category name into the DB.
        textView_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editText == null) {
                    Toast.makeText(
                            CategoryEdit.this,
                            CategoryEdit.this.getResources()
                                    .getString(R.string.Com_edit_category_cate_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String newName = editText.getText().toString().trim();
                    if (newName.length() == 0) {
                        Toast.makeText(
                                CategoryEdit.this,
                                CategoryEdit.this.getResources()
                                        .getString(R.string.Com_edit_category_cate_empty),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        boolean sameCategoryName = false;
                        for (int a = 0, l = mCategroyName.size(); a < l; a++) {
                            if (mCategroyName.get(a).equals(newName)) {
                                sameCategoryName = true;
                                break;
                            }
                        }
                        if (!sameCategoryName) {
                            for (String s : m_AllStrs) {
                                if (s.equals(newName)) {
                                    sameCategoryName = true;
                                    break;
                                }
                            }
                            if (!sameCategoryName) {
                                for (String s : m_UncatagorizedStrs) {
                                    if (s.equals(newName)) {
                                        sameCategoryName = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (sameCategoryName) {
                            Toast.makeText(
                                    CategoryEdit.this,
                                    CategoryEdit.this.getResources()
                                            .getString(R.string.Menu_edit_category_exist_category),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // If the renamed category is the selected one, the selection follows
                            // the new name, in memory, in preferences and in the main screen's title.
                            if (Global.mSelectedCategory.equals(OriginalCategoryName)) {
                                Global.mSelectedCategory = newName;
                                mInfo.setLastSelectCategoryName(Global.mSelectedCategory);
                                MainActivity.mMainActivityHandler.sendEmptyMessage(R.id.update_action_bar_title);
                            }
                            // A new Category replaces the old one at Position, keeping its create
                            // time and order. The database row is looked up by the original name.
                            mCategroyName.set(Position, newName);
                            Category c = new Category(newName, mCategory.get(Position).mCreateTime,
                                    mCategory.get(Position).mCategoryOrder);
                            mCategory.set(Position, c);
                            Global.mDBManger.updateCategoryName(OriginalCategoryName, c);
                            mCategoryEditAdapter.notifyDataSetChanged();
                            delAlertDialog.dismiss();
                        }
                    }
                }
            }
        });
        // ingore the edit result
        textView_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delAlertDialog.dismiss();
            }
        });
    }

    /**
     * For the back key this sends the same messages as the previous button and finishes;
     * super.onKeyDown is still called for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Global.mHasDeleteCategory) {
                if (mIsDeleteCurruntCategory == true) {
                    Global.mSelectedCategory = getString(R.string.Com_unclassified);
                    Message msg = new Message();
                    msg.what = R.id.update_action_bar_title;
                    MainActivity.mMainActivityHandler.sendMessage(msg);
                    mInfo.setLastSelectCategoryName(Global.mSelectedCategory);
                    mInfo.setLastCategoryNameIsUnfiledOrAll(2);
                }
                Message msg = new Message();
                msg.what = R.id.select_category;
                MainFragment.mMainFragmentHandler.sendMessage(msg);
            }

            Message msg = new Message();
            msg.what = R.id.update_drawer_category;
            NavigationDrawerFragment.mNavigationDrawerFragmentHandler.sendMessage(msg);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads all categories. onPreExecute creates a fresh list on the UI thread, doInBackground
     * fills it from the database and always returns "ok", and onPostExecute hands off to
     * mCategoryEditHandler.
     */
    class GetAllCategoryAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            Log.d(Global.TAG, "CategoryEdit GetAllCategoryAsyncTask onPreExecute()");
            mCategory = new ArrayList<Category>();
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Global.mDBManger.getAllCategory(mCategory);
            Log.d(Global.TAG, "CategoryEdit GetAllCategoryAsyncTask doInBackground() mCategory.size(): " +
                    mCategory.size());
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                Message msg = new Message();
                msg.what = R.id.get_All_category;
                mCategoryEditHandler.sendMessage(msg);
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
    }

    /**
     * Deletes the category at mCategoryDeleteCateogryPosition. Its notes are reassigned to the
     * unclassified category, the remaining orders are renumbered, the row is deleted and mCategory
     * is reloaded from the database.
     */
    class DeleteCategoryAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            // A fresh list receives only the notes of mDeleteCategory.
            mNote = new ArrayList<Note>();
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            Global.mDBManger.getAllNote(mNote, mDeleteCategory);

            // The unclassified category's name is taken from mCategory by comparing each entry
            // with the localized Com_unclassified string, and its database id is then looked up.
            String categoryUnclassifyString = "";
            for (int a = 0, l = mCategory.size(); a < l; a++) {
                if (mCategory.get(a).mCategoryName
                        .equals(CategoryEdit.this.getString(R.string.Com_unclassified))) {
                    categoryUnclassifyString = mCategory.get(a).mCategoryName;
                }
            }

            int categoryId = Global.mDBManger.getCategoryId(categoryUnclassifyString);

            // Move the notes of the deleted category to the unclassified one
            for (int a = 0, l = mNote.size(); a < l; a++) {
                // A note's mCategory field holds the category id as a string, so each note is
                // pointed at the unclassified id and saved.
                mNote.get(a).mCategory = String.valueOf(categoryId);
                Global.mDBManger.updateNote(mNote.get(a));
            }

            // Removal happens before renumbering, so deleting index 1 of orders 0,1,2 leaves the
            // remaining two with orders 0 and 1.
            Category c = mCategory.remove(mCategoryDeleteCateogryPosition);

            for (int a = 0, l = mCategory.size(); a < l; a++) {
                mCategory.get(a).mCategoryOrder = a;
                Global.mDBManger.updateCategoryOrder(mCategory.get(a));
            }

            // mCategory is cleared here and reloaded; the names, which the list shows, are
            // cleared in onPostExecute on the UI thread, so the handler rebuilds them from the
            // reloaded mCategory.
            mCategory.clear();

            // The row is deleted only after its notes have moved, then mCategory is refilled in
            // database order.
            Global.mDBManger.deleteCategory(c);
            Global.mDBManger.getAllCategory(mCategory);

            return "ok";

        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // Emptying the names and redrawing clears the old rows. Nulling the adapter makes
                // the get_All_category branch copy the names again and install a new adapter.
                mCategroyName.clear();
                mCategoryEditAdapter.notifyDataSetChanged();
                mCategoryEditAdapter = null;
                Message msg = new Message();
                msg.what = R.id.get_All_category;
                mCategoryEditHandler.sendMessage(msg);
                mLoadingDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
    }

    /** To show the tips for UI. */
    final Runnable tipsRunnable = new Runnable() {

        @Override
        public void run() {
            if (null == mTipsManager) {
                mTipsManager = new TipsManager(mCategoryEditHandler);

                final int[] TIPS_RES_ID = new int[]{R.id.drag_handle};

                final String[] titles = new String[]{
                        CategoryEdit.this
                                .getString(R.string.Tip_category_edit_tips_title)
                };

                final String[] contents = new String[]{
                        CategoryEdit.this.getString(R.string.Tip_category_edit_tips_content)
                };

                for (int i = 0, size = TIPS_RES_ID.length; i < size; i++) {
                    mTipsWindow = new TipsWindow(CategoryEdit.this);
                    mTipsWindow.setTitle(titles[i]);
                    mTipsWindow.setDescription(contents[i]);
                    // The tip's target is found by view id in this activity, so the list rows must
                    // already be laid out when this runs.
                    mTipsWindow.setMainTarget(new ViewTarget(TIPS_RES_ID[i], CategoryEdit.this));
                    mTipsWindow.setMainTargetVisible(true);
                    mTipsWindow.setButtonDismiss(true);
                    mTipsManager.add(mTipsWindow);
                }

                // Play them
                mTipsManager.play();
            }
        }
    };
}
