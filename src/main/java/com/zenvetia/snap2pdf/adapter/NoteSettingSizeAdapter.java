/*
 * Shows a list of page-size labels, one row per string in the given list, each at 14sp. A new row
 * stores its TextView in its tag so a recycled row can reuse it without another findViewById.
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

public class  NoteSettingSizeAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * The caller's list is held by reference, so later edits to it show up once the view
		 * redraws.
		 */
		private ArrayList<String> mSize;
		private ViewTag mViewTag;

		public NoteSettingSizeAdapter(Context context, ArrayList<String> size) {
			mContext = context;
			mSize = size;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Holder kept as the row's tag and found once when the row is inflated.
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
			// The id is the position, so it does not stay with a label if the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only a null convertView is inflated; a recycled row keeps its holder and just
				// gets new text below.
				convertView = mInflater.inflate(R.layout.note_setting_attri_size_layout, null);
				mViewTag = new ViewTag(
						(TextView) convertView.findViewById(R.id.TextView_size_text));
				convertView.setTag(mViewTag);
			} else {
				mViewTag = (ViewTag) convertView.getTag();
			}
			
			mViewTag.sizeText.setText(mSize.get(position));
			mViewTag.sizeText.setTextSize(14);
			return convertView;
		}

	}
