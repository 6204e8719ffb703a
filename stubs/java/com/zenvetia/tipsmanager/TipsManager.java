package com.zenvetia.tipsmanager;

import android.os.Handler;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

/**
 * Stands for the maker's tips library (not obtainable): plays the added tips one after another.
 * Each tap that dismisses a tip sends R.id.click_tips to the handler given, then the next tip
 * shows.
 */
public class TipsManager {
    private final Handler mHandler;
    private final ArrayList<TipsWindow> mTips = new ArrayList<TipsWindow>();
    private int mNext = 0;

    public TipsManager(Handler aHandler) {
        mHandler = aHandler;
    }

    public void add(TipsWindow aTipsWindow) {
        mTips.add(aTipsWindow);
    }

    /** Shows the first tip not shown yet; the rest follow as each is dismissed. */
    public void play() {
        if (mNext < mTips.size()) {
            mTips.get(mNext++).show(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(R.id.click_tips);
                    }
                    play();
                }
            });
        }
    }
}
