/*
 * Extends the shared file-list adapter. After the base class builds and fills a row, this one
 * replaces the thumbnail's click handling. It also recolours the pick-order label, using the limit
 * held in static fields of FileExplorerMainActivity.
 */
package com.zenvetia.fileexplorer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Adapter of the internal card list: rows as in FEExternalFileAdapter, but a thumbnail tap asks
 * for R.id.show_internal_pic and the pick order is coloured by the internal limit
 * (mHasCheckAllLimit, mInternalFileNumberMaxCount).
 */
public class FileAdapter extends FEExternalFileAdapter
{
    private Context mContext;
    private Handler mHandlerShowPic;
    private ArrayList<FileExplorerMainActivity.fileItem> mFileItemArraylist;
    private ArrayList<FileExplorerMainActivity.chooseFilePath> mChooseFilePathArray;

    public FileAdapter(Context context, ArrayList<FileExplorerMainActivity.fileItem> fAryl,
                       Handler handlerShowPic, ArrayList<FileExplorerMainActivity.chooseFilePath> chooseFileAry,
                       int choosemode, int adapterlayout, boolean dynamicflag)
    {
        super(context, fAryl, handlerShowPic, chooseFileAry, choosemode, adapterlayout, dynamicflag);
        mContext = context;
        mHandlerShowPic = handlerShowPic;
        mFileItemArraylist = fAryl;
        mChooseFilePathArray = chooseFileAry;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The base class returns the row with a ViewTag set as its tag; this method only adjusts
        // that row.
        View view = super.getView(position, convertView, parent);
        ViewTag viewTag = (ViewTag) view.getTag();

        // A view keeps one click listener, so this replaces any the base class set. The message
        // carries the thumbnail's Integer tag in arg1 and goes to the handler given to the
        // constructor.
        viewTag.iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Message msg = new Message();
                msg.what = R.id.show_internal_pic;
                msg.arg1 = (Integer) v.getTag();
                mHandlerShowPic.sendMessage(msg);
            }
        });

        int chosenumber = -1;
        // Scanning from the end and overwriting leaves chosenumber at the lowest matching index,
        // which is the file's first place in pick order; -1 means the row's file is not picked.
        for (int i = mChooseFilePathArray.size() - 1; i >= 0; i--)
        {
            if (mFileItemArraylist.get(position).path.equals(mChooseFilePathArray.get(i).usr_choosePath))
            {
                chosenumber = i;
            }
        }
        if (chosenumber >= 0)
        {
            // Example: with the limit on and a maximum of 5, picks at index 0 to 4 get the normal
            // colour and index 5, the sixth pick, gets the over-limit colour; unpicked rows keep
            // the base class's colour.
            boolean over = FileExplorerMainActivity.mHasCheckAllLimit
                    && FileExplorerMainActivity.mInternalFileNumberMaxCount <= chosenumber;
            viewTag.fileorder.setTextColor(mContext.getResources().getColor(
                    over ? R.color.fileexplorer_order_over_color : R.color.fileexplorer_order_color));
        }
        return view;
    }
}
