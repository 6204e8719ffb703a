/*
 * Shows a list of page-orientation labels, one row per string in the given list, each at 14sp.
 * Rows use the holder pattern: a freshly inflated row stores its TextView in its tag, and a
 * recycled row reads it back instead of searching the view tree again.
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

public class  NoteSettingPageOriAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * The caller's list itself is held, not a copy, so count and rows follow whatever it
		 * contains when the list is next drawn.
		 */
		private ArrayList<String> mOrientation;
		/**
		 * Only the tag of the row built most recently; each getView overwrites it.
		 */
		private ViewTag mViewTag;

		public NoteSettingPageOriAdapter(Context context, ArrayList<String> Orientation) {
			mContext = context;
			mOrientation = Orientation;
			mInflater = LayoutInflater.from(mContext);
		}

		class ViewTag {
			TextView orientationText;

			public ViewTag(TextView orientationText) {
				super();
				this.orientationText = orientationText;
			}
		}

		@Override
		public int getCount() {
			return mOrientation.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrientation.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it shifts whenever entries are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.note_setting_attri_orientation_layout, null);
				mViewTag = new ViewTag(
						(TextView) convertView.findViewById(R.id.TextView_Orientation_text));
				convertView.setTag(mViewTag);
			} else {
				mViewTag = (ViewTag) convertView.getTag();
			}
			
			mViewTag.orientationText.setText(mOrientation.get(position));
			// TextView.setTextSize(float) takes scaled pixels, so 14 follows the user's font-size
			// setting.
			mViewTag.orientationText.setTextSize(14);
			return convertView;
		}

	}
