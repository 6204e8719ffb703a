/*
 * Shows a list of colour-style names, each row pairing the name with a swatch image. getView sets
 * the text, then compares the name with six localized strings from the app resources and picks the
 * matching swatch drawable. Rows are recycled through a holder stored in the view tag, which holds
 * both the ImageView and the TextView.
 */
package com.zenvetia.snap2pdf.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.snap2pdf.Global;
import com.zenvetia.snap2pdf.R;

import java.util.ArrayList;

public class  NoteSettingStyleAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		
		/**
		 * Labels are expected to equal the resource strings tested in getView; the swatch depends
		 * on that exact text.
		 */
		private ArrayList<String> mStyle;
		private ViewTag mViewTag;

		public NoteSettingStyleAdapter(Context context, ArrayList<String> style) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mStyle = style;
			// The constructor reads mStyle.size(), so passing a null list throws here, not at
			// first draw.
			Log.d(Global.TAG, "NoteSettingStyleAdapter mStyle.size: " + mStyle.size());
		}

		/**
		 * Holds the swatch ImageView and the label TextView, found once per inflated row.
		 */
		class ViewTag {
			ImageView styleColor;
			TextView styleColorText;

			public ViewTag(ImageView styleColor, TextView styleColorText) {
				super();
				this.styleColor = styleColor;
				this.styleColorText = styleColorText;
			}
		}

		@Override
		public int getCount() {
			return mStyle.size();
		}

		@Override
		public Object getItem(int position) {
			return mStyle.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it is not tied to a particular style name.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.note_setting_attri_style_layout, null);
				mViewTag = new ViewTag(
						(ImageView) convertView.findViewById(R.id.ImageView_style_colors),
						(TextView) convertView.findViewById(R.id.TextView_style_text));
				convertView.setTag(mViewTag);
			} else {
				mViewTag = (ViewTag) convertView.getTag();
			}
			
			// The text is set on every call, because a recycled row still shows the label of
			// whatever position it held before.
			mViewTag.styleColorText.setText(mStyle.get(position));
			mViewTag.styleColorText.setTextSize(14);
			
			// Labels are compared with getString, so they must match in the current locale; for
			// example, the apple-green label gets style_green and the ocean-blue label gets
			// style_oceanblue.
			if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_apple_green))) {
				mViewTag.styleColor.setImageResource((R.drawable.style_green));
			} else if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_ocean_blue))) {
				mViewTag.styleColor.setImageResource((R.drawable.style_oceanblue));
			} else if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_califonia_orange))) {
				mViewTag.styleColor.setImageResource((R.drawable.style_orange));
			} else if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_ruby_red))) {
				mViewTag.styleColor.setImageResource((R.drawable.style_rubyred));
			} else if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_violet_purple))) {
				mViewTag.styleColor.setImageResource((R.drawable.style_romanticpurple));
			} else if (mStyle.get(position).equals(mContext.getString(R.string.Menu_note_setting_handsome_black))) {
				// A label that matches none of the six leaves the ImageView unchanged, so a
				// recycled row keeps the swatch it showed before.
				mViewTag.styleColor.setImageResource((R.drawable.style_black));
			}
			
			return convertView;
		}

	}
