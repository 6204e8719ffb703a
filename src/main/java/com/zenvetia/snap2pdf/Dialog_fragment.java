/*
 * Non-cancellable progress dialog that shows "count/total" while other code posts messages to it.
 * newInstance stores the total and the new instance in static fields, and the constructor
 * publishes a static Handler, so only the most recently created dialog receives updates. Each
 * update_progress message adds one to the count and redraws the text; dialog_finish dismisses the
 * current dialog if one is still alive.
 */
package com.zenvetia.snap2pdf;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class Dialog_fragment extends DialogFragment {
    private static int mTotal;
    private TextView mTvMsg;
    private int mCount = 0;
    public static Dialog_fragment mDialogFragment;
    public static Handler mDialogFragmentHandler;

    public static Dialog_fragment newInstance(int Total) {
        mTotal = Total;
        mDialogFragment = new Dialog_fragment();
        mDialogFragment.setCancelable(false);
        return mDialogFragment;
    }

    /**
     * The Handler binds to the looper of the constructing thread, so construction must happen on a
     * thread with a looper, normally the main thread; update_progress must not arrive before
     * onCreateView sets mTvMsg.
     */
    public Dialog_fragment() {
        mDialogFragmentHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.update_progress) {
                    mCount++;
                    mTvMsg.setText(mCount + "/" + mTotal);
                } else if(msg.what == R.id.dialog_finish) {
                    if (null != mDialogFragment) mDialogFragment.dismiss();
                }

                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference makes a late dialog_finish message a no-op.
        mDialogFragment = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LodingDialog);
        setCancelable(false);
        mDialogFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(Global.TAG, "Dialog_fragment ExportFile onCreateView");
        View view = inflater.inflate(R.layout.load_dialog, container, false);

        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        mTvMsg.setText(mCount+"/"+mTotal);

        init(view);
        return view;
    }

    private void init(View view) {
        Log.d(Global.TAG, "Dialog_fragment ExportFile init");
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
