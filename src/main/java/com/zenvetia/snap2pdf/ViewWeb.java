/*
 * Opens a URL passed in the intent extras in a zoomable WebView under a custom action bar. The
 * "whoCall" extra chooses the title. init must run before setActionbar, because the title comes
 * from mWhoCall read there. With no URL, the screen closes immediately.
 */
package com.zenvetia.snap2pdf;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewWeb extends Activity {

	private ActionBar mActionBar;
	/**
	 * Values 0 to 3 pick the title; any other value leaves it unset. It is 0 when the extra is
	 * missing.
	 */
	private int mWhoCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_main);
		init();
		setActionbar();
	}

	@Override
	protected void onDestroy(){
		System.gc();
		super.onDestroy();
	}

	private void setActionbar() {
		mActionBar = getActionBar();
		LinearLayout view = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.view_web_action_bar, null);

		ImageView mCancelBtn = (ImageView) view.findViewById(R.id.tv_note_setting_previous);
		TextView title = (TextView) view.findViewById(R.id.tv_note_setting);

               // 0 directions, 1 about, 2 license agreement, 3 more apps.
               switch (mWhoCall){
               case  0:
                title.setText(getString(R.string.Com_directions));
                break;
               case 1:
                title.setText(getString(R.string.Com_system_setting_about));
                break;

               case 2:
                title.setText(getString(R.string.Com_system_setting_eula));
                break;
               case 3:
                title.setText(getString(R.string.Com_system_setting_more_app));
                break;
               default:
                break;
               }


		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// getActionBar returns null when the theme has no action bar, leaving the custom view
		// unused.
		if (mActionBar != null) {
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(view, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			// A transparent icon plus hidden title and home leave only the custom view visible.
			mActionBar.setIcon(new ColorDrawable(0));
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}
	}

	private void init() {
		String url = "";
		// url stays empty if there are no extras, and becomes null if the bundle lacks "url"; both
		// end in finish below.
		if(getIntent() != null){
			Bundle data = getIntent().getExtras();
			if(data != null){
				url = data.getString("url");
				mWhoCall = data.getInt("whoCall");
			}
		}
		// finish() clears the decor view, so the web view can no longer be looked up
		if(url == null || url.length()==0){
			finish();
			return;
		}
		WebView web = (WebView) findViewById(R.id.wv_web);
		web.getSettings().setBuiltInZoomControls(true);
		web.setPadding(0, 0, 0, 0);
		// An initial scale of 100 shows the page at 100 percent, with pinch and built-in zoom
		// enabled below.
		web.setInitialScale(100);

		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}

	@Override
	public void finish() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
}
