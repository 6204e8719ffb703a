/*
 * Lists document-name strings for a printer screen, one row each at 14sp. It reuses the page-size
 * row layout and its TextView, and recycled rows get their TextView back from a holder kept in the
 * view tag.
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

public class  PrinterDocNameAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * The caller's list is held by reference, so the rows show its contents as of the next
		 * draw.
		 */
		private ArrayList<String> mSize;
		private ViewTag mViewTag;

		public PrinterDocNameAdapter(Context context, ArrayList<String> size) {
			mContext = context;
			mSize = size;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Holder stored as the row's tag so findViewById runs once per inflated row.
		 */
		class ViewTag {
			TextView sizeText;

			public ViewTag(TextView sizeText) {
				super();
				this.sizeText = sizeText;
			}
		}

		@Override
		public int getCount() {
			return mSize.size();
		}

		@Override
		public Object getItem(int position) {
			return mSize.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it is not tied to a particular name.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.note_setting_attri_size_layout, null);
				mViewTag = new ViewTag(
						(TextView) convertView.findViewById(R.id.TextView_size_text));
				convertView.setTag(mViewTag);
			} else {
				mViewTag = (ViewTag) convertView.getTag();
			}
			
			// Text is set on every call, since a recycled row still shows its previous label.
			mViewTag.sizeText.setText(mSize.get(position));
			mViewTag.sizeText.setTextSize(14);
			return convertView;
		}

	}
