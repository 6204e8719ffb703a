/*
 * Lists printer names, one row per string, using a holder kept in each row's tag so recycled rows
 * skip findViewById. Unlike the other list adapters, it sets no text size, so rows keep the size
 * given in printer_select_adapter_layout.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class PrinterSelectAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The caller's list is held by reference, so rows follow its contents on the next draw.
	 */
	private ArrayList<String> mPrinter;
	private ViewTag mViewTag;
	
	public PrinterSelectAdapter(Context context, ArrayList<String> printer) {
		mContext = context;
		
		mPrinter = printer;
		
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Holder stored as the row's tag and filled once when the row is inflated.
	 */
	class ViewTag {
		TextView printerText;

		public ViewTag(TextView printerText) {
			super();
			this.printerText = printerText;
		}
	}

	@Override
	public int getCount() {
		return mPrinter.size();
	}

	@Override
	public Object getItem(int position) {
		return mPrinter.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not tied to a particular printer name.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.printer_select_adapter_layout, null);
			mViewTag = new ViewTag(
					(TextView) convertView.findViewById(R.id.textView_printer_text));
			convertView.setTag(mViewTag);
		} else {
			mViewTag = (ViewTag) convertView.getTag();
		}
		
		mViewTag.printerText.setText(mPrinter.get(position));
		
		return convertView;
	}
	
}
