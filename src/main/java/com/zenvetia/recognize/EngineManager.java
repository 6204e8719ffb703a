package com.zenvetia.recognize;

import android.os.Handler;

import com.zenvetia.translate.TranslateSite;

import java.util.ArrayList;

/**
 * Drives the translation engines (0 Google, 6 Baidu). A query goes to the engine's translation
 * site, and its answer comes back through MyJavaScriptInterface, which posts it to the handler
 * as a Message with what = the given what, arg1 = 1 and obj = the translated String (arg1 = 0
 * when there is none).
 */
public class EngineManager {

	/** One query sent to the Baidu engine; the page's answer is matched to it by keyword. */
	public static class BaiduQueryResult {
		public String aKeyWord;
	}

	/** The queries sent to the Baidu engine, looked up by MyJavaScriptInterface. */
	public static ArrayList<BaiduQueryResult> mBaiduQueryResult = new ArrayList<BaiduQueryResult>();

	private MyJavaScriptInterface mJavaScriptInterface;

	public EngineManager(Handler handler, int what) {
		mJavaScriptInterface = new MyJavaScriptInterface(handler, what);
	}

	/**
	 * Translates text from language code from to language code to (codes as
	 * UpdateManager.getChangeTranslationID gives them) with the given engine.
	 */
	public void translate(int engine, String text, String from, String to) {
		mJavaScriptInterface.setLanguage(from, to);
		mJavaScriptInterface.setInput(text);
		String result = TranslateSite.translate(engine, mJavaScriptInterface.replaceInput(),
				mJavaScriptInterface.getSrcLanguage(), mJavaScriptInterface.getDestLanguage());
		mJavaScriptInterface.hasContent(result);
		mJavaScriptInterface.getTranslate(result);
	}
}
