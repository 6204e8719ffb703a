/*
 * Bridges a WebView page's script and the app: the page calls the annotated methods with scraped
 * HTML, and each call parses it with plain string searches and posts a Message to the Handler
 * given to the constructor. Translation results go out under mWhat, with arg1 as a 1/0 content
 * flag and obj holding a String[] of translation and sound. Parses that match no stored query in
 * EngineManager.mBaiduQueryResult go out under the retry labels instead. showHTML2 classifies the
 * page and stores its message code and arg1 as those labels, so it should run before the parse
 * callbacks.
 */
package com.zenvetia.recognize;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class MyJavaScriptInterface {
	/**
	 * Computed once, when the class loads, from the external storage directory; LogToFile appends
	 * ".txt" to it, so reassigning it redirects later log lines.
	 */
	public static String LogFilePrefix = Environment.getExternalStorageDirectory() + "/aaaaa";

	private Handler mHandler = null;
	/**
	 * A 1 or 0 flag shared between calls: hasContent sets it from the page's text, getTranslate
	 * reads it, and both parse callbacks overwrite it, so the value left by one call affects the
	 * next getTranslate.
	 */
	private int mHasContent = 0;
	/**
	 * Message.what used for normal results; failed parses switch to mRetryMsg.
	 */
	private int mWhat;
	private String mSrcLanguage = "";
	private String mDestLanguage = "";
	private boolean mBoolNoDict = false;
	private String mInputSrc = "";

	/**
	 * Both start at 0, and showHTML2 replaces them with its own check code and classification
	 * through setRetryLabels.
	 */
	private int mRetryMsg = 0;
	private int mRetryFlag = 0;

	/**
	 * With a null handler every page callback only updates fields, since each send is guarded by a
	 * null check.
	 */
	public MyJavaScriptInterface(Handler h, int what) {
		mHandler = h;
		mWhat = what;
		mRetryMsg = 0;
		mRetryFlag = 0;
	}
	
	/*
	 * Set the message "what" and "arg1" sent when a query has to be retried
	 */
	public void setRetryLabels(int what, int ret)
	{
		mRetryMsg = what;
		mRetryFlag = ret;
	}
	
	public void setLanguage(String srcLanguage, String destLanguage)
	{
		mSrcLanguage = srcLanguage;
		mDestLanguage = destLanguage;
	}
	
	public void setInput(String inputSrc)
	{
		mInputSrc = inputSrc;
	}
	
	public void setNoDict(boolean bNoD) {
		mBoolNoDict = bNoD;
	}
	
	public String getDestLanguage()
	{
		return mDestLanguage;
	}

	public String getSrcLanguage() {
		return mSrcLanguage;
	}
	
	/**
	 * Appends one CRLF-terminated line to the log file, encoded with the platform default charset.
	 * It returns quietly when the parent path is empty, exists as a non-directory or cannot be
	 * made by mkdir (which creates only the last level), or when the file cannot be created; I/O
	 * exceptions are printed rather than thrown.
	 */
	public static void LogToFile(String content) {
		String file = MyJavaScriptInterface.LogFilePrefix + ".txt";
		String tmpBuffer = content + "\r\n";

		// Does path exist?
		File fileObj = new File(file);
		String filePath = fileObj.getParent();
		if (filePath == null || filePath.isEmpty() == true) {
			return;
		}
		File pathObj = new File(filePath);
		if (pathObj.exists() == true && pathObj.isDirectory() == false) {
			return;
		}
		if (pathObj.exists() == false) {
			if (pathObj.mkdir() == false) {
				return;
			}
		}

		try {
			if (fileObj.exists() == false) {
				if (fileObj.createNewFile() == false) {
					return;
				}
			}
			// Passing true opens the file in append mode so earlier lines are kept; the inner
			// finally closes the stream even when write fails.
			FileOutputStream fos = new FileOutputStream(fileObj, true);
			try {
				fos.write(tmpBuffer.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the page's script pull the text stored by setInput; it returns "" until setInput is
	 * called.
	 */
	@JavascriptInterface
	public String replaceInput() {
		return mInputSrc;
	}
	
	@JavascriptInterface
	public void getTranslate(String s) {
		// arg1 comes from mHasContent, so hasContent should be called first; a null or empty
		// string forces 0, and obj is attached only when the flag is 1.
		if (s == null || s.length() == 0) {
			mHasContent = 0;
		}

		Message msg = null;

		if (mHandler != null) {
			msg = new Message();
			msg.what = mWhat;
			msg.arg1 = mHasContent;
			if (mHasContent == 1)
				msg.obj = (Object) s;

			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Only records whether the page found text: 1 for a non-empty string, 0 otherwise; nothing is
	 * sent.
	 */
	@JavascriptInterface
	public void hasContent(String s) {
		mHasContent = 1;
		if (s == null || s.length() == 0)
			mHasContent = 0;
	}

	/**
	 * Needs a copy button and a translatein section, then a stored query matching the keyword. The
	 * two-line layout takes trans from the trans-content paragraph and sound from the cleaned
	 * extend-content HTML of the translateout section; the one-line layout takes both from the
	 * sound button's data-sound attribute.
	 */
	@JavascriptInterface
	public void baiduContent2(String htmlLine, String keyword) {
		Message msg = null;
		mHasContent = 1;
		EngineManager.BaiduQueryResult aBaiduQueryResult = null;
		String sound = "";
		String trans = "";

		if (htmlLine == null || htmlLine.length() == 0) {
			mHasContent = 0;
		} else {
			String subHtml = "";

			// The labelled block lets a missing transoper marker jump straight to the message send
			// with mHasContent at 0.
			begin: {
				subHtml = this.findHtmlContextByTag(htmlLine,
						"<div class=\"extend-title j-extendTitle extend-style\">", "</div>", false);
				boolean bOneline = htmlLine.contains("<div class=\"j-concise-trans concise-trans fontS\">");

				// By operator precedence this reads as (one-line layout and fontS copy button) or
				// plain copy button, so a plain copy button passes in either layout.
				if (bOneline && (htmlLine.contains(
						"<a href=\"javascript:void(0)\" class=\"copy-btn fontS-copybtn\"></a>")
						|| htmlLine.contains("<a href=\"javascript:void(0)\" class=\"copy-btn\"></a>")) || htmlLine.contains("<a href=\"javascript:void(0)\" class=\"copy-btn\"></a>")) {

					subHtml = this.findHtmlContextByTag(htmlLine,
							"<section class=\"translatein j-translatein\">", "</section>", false);
					if (subHtml != null && !subHtml.isEmpty()) {
						String subHtmlAtTransoper = "";
						String subHtmlAtTransoper2 = "";
						String keyWordQuery = "";

						int startIdx;
						startIdx = htmlLine.indexOf("<div class=\"transoper\" id=\"j-transoper\">");
						if (startIdx <= 0) {
							mHasContent = 0;
							break begin;
						}
						
						startIdx += "<div class=\"transoper\" id=\"j-transoper\">".length();
						// keyword must be non-null once the page passes the checks above.
						// Unescaping &amp; and &quot; and trimming lets it compare with the stored
						// keywords.
						keyWordQuery = keyword.replace("&amp;", "&");
						keyWordQuery = keyWordQuery.replace("&quot;", "\"");
						keyWordQuery = keyWordQuery.trim();

						Iterator<EngineManager.BaiduQueryResult> it2 = EngineManager.mBaiduQueryResult
								.iterator();
						// Picks the first stored query whose trimmed keyword equals the unescaped
						// keyword ignoring case; e.g. a stored " Tom & Jerry " matches the page
						// keyword "Tom &amp; Jerry".
						while (it2.hasNext()) {
							EngineManager.BaiduQueryResult aResult = it2.next();
							String it3 = "<div class=\"j-concise-trans concise-trans\"><p class=\"trans-content\">";
							int endIdxOfSubHtmlAtTransoper = htmlLine.indexOf(it3, startIdx);
							if (bOneline)
								endIdxOfSubHtmlAtTransoper = htmlLine
										.indexOf("<div class=\"j-concise-trans concise-trans", startIdx);

							// The end index does not depend on aResult, so when the concise-trans
							// marker is absent every pass clears the flag, nothing matches, and
							// the retry message is sent.
							if (endIdxOfSubHtmlAtTransoper <= 0) {
								mHasContent = 0;
							} else if (aResult.aKeyWord != null
									&& aResult.aKeyWord.trim().equalsIgnoreCase(keyWordQuery)) {
								aBaiduQueryResult = aResult;
								break;
							}
						}

						if (aBaiduQueryResult != null) {
							if (!bOneline) {
								subHtmlAtTransoper = this.findHtmlContextByTag(
										subHtml, "<div class=\"j-concise-trans concise-trans\">", "</div>", false);
								trans = this.findHtmlContextByTag(
										subHtmlAtTransoper, "<p class=\"trans-content\">", "</p>", false);
								subHtmlAtTransoper2 = this.findHtmlContextByTag(htmlLine,
										"<section class=\"translateout j-transOut\" style=\"display: block;\">",
										"</section>", false);

								// keep extend-content, without the "show all" parts
								subHtmlAtTransoper2 = this.findHtmlContextByTag(
										subHtmlAtTransoper2, "<div class=\"extend-content j-extendContent\">",
										"</div>", true);
								// removeTag drops only the first show-allst and the first show-all
								// block, while replaceTag unhides every hidden list item.
								subHtmlAtTransoper2 = this.removeTag(subHtmlAtTransoper2, "<div class=\"show-allst\">",
										"</div>");
								subHtmlAtTransoper2 = this.removeTag(subHtmlAtTransoper2, "<div class=\"show-all\">",
										"</div>");
								subHtmlAtTransoper2 = this.replaceTag(subHtmlAtTransoper2, "<li style=\"display: none;\">",
										"<li>");

								sound = subHtmlAtTransoper2;
							} else {
								// With last set, the text runs to the final </div> of the section,
								// so divs nested inside the concise block stay included.
								subHtmlAtTransoper = this.findHtmlContextByTag(subHtml,
										"<div class=\"j-concise-trans concise-trans", "</div>", true);
								if (subHtmlAtTransoper == null || subHtmlAtTransoper.isEmpty() == true) {
									mHasContent = 0;
								} else {
									String subHtmlAtTransoper3 = this.findHtmlContextByTag(
											subHtmlAtTransoper, "<a class=\"sound-btn fontS-soundbtn\" data-sound=\"", "\" data-langs=",
											false);
									if (subHtmlAtTransoper3 != null)
									{	
										subHtmlAtTransoper3 = subHtmlAtTransoper3.replace("&amp;", "&");
										subHtmlAtTransoper3 = subHtmlAtTransoper3.replace("&quot;", "\"");
									}
									
									trans = subHtmlAtTransoper3;
									sound = subHtmlAtTransoper3;
								}
							}
						}
						else
						{
							mHasContent = 0;
						}
					} else {
						mHasContent = 0;
					}

				} else {
					mHasContent = 0;
				}
			}	// end of begin
		}

		if (mHandler != null) {
			msg = new Message();
			msg.what = mWhat;
			msg.arg1 = mHasContent;
			if (mHasContent == 1) {
				if (sound != null)
				{
					// Every zero-width style in the sound HTML is widened to 50px before sending.
					if (sound.contains("width: 0px"))
					{
						sound = sound.replace("width: 0px", "width: 50px");
					}
				}
				
				String[] result = new String[2];
				result[0] = trans;
				result[1] = sound;
				msg.obj = (Object)result;
			} else {
				// A matched query with no content sends an empty obj under mWhat; with no match
				// the message is relabelled with the retry code and flag.
				if (aBaiduQueryResult != null)
					msg.obj = (Object) "";
				else {
					msg.what = mRetryMsg;
					msg.arg1 = mRetryFlag;
				}
			}
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same flow as baiduContent2, but the marker and extraction depend on mDestLanguage: "ara"
	 * reads a styled right-to-left paragraph, "jp" and "kor" join phonetic output items through
	 * parseHtmlContentForTranslation, and other languages read the trans-content paragraph with a
	 * concise-padding fallback. sound mirrors trans except in the jp/kor two-line path, where it
	 * stays "".
	 */
	@JavascriptInterface
	public void baiduContentWithoutAppBar2(String htmlLine, String keyword) {
		Message msg = null;
		mHasContent = 1;
		EngineManager.BaiduQueryResult aBaiduQueryResult = null;
		String trans = "";
		String sound = "";

		if (htmlLine == null || htmlLine.length() == 0) {
			mHasContent = 0;
		} else {
			String subHtml = "";

			begin: {
				// "<div class=\"sug-wrap j-sug\">"
				subHtml = this.findHtmlContextByTag(htmlLine,
						"<div class=\"sug-wrap j-sug\">", "</div>", false);

				// "<div class=\"extend-title j-extendTitle extend-style\">"
				subHtml = this.findHtmlContextByTag(htmlLine,
						"<div class=\"extend-title j-extendTitle extend-style\">", "</div>", false);

				boolean bOneline = htmlLine.contains("<div class=\"j-concise-trans concise-trans fontS\">");

				if (bOneline && (htmlLine.contains(
						"<a href=\"javascript:void(0)\" class=\"copy-btn fontS-copybtn\"></a>")
						|| htmlLine.contains("<a href=\"javascript:void(0)\" class=\"copy-btn\"></a>")) || htmlLine.contains("<a href=\"javascript:void(0)\" class=\"copy-btn\"></a>")) {

					subHtml = this.findHtmlContextByTag(htmlLine,
							"<section class=\"translatein j-translatein\">", "</section>", false);
					if (subHtml != null && !subHtml.isEmpty()) {
						String subHtmlAtTransoper = "";
						String keyWordQuery = "";

						int startIdx;
						startIdx = htmlLine
								.indexOf("<div class=\"transoper\" id=\"j-transoper\">");
						if (startIdx <= 0) {
							mHasContent = 0;
							break begin;
						}

						startIdx += "<div class=\"transoper\" id=\"j-transoper\">".length();
						keyWordQuery = keyword.replace("&amp;", "&");
						keyWordQuery = keyWordQuery.replace("&quot;", "\"");
						keyWordQuery = keyWordQuery.trim();

						Iterator<EngineManager.BaiduQueryResult> it2 = EngineManager.mBaiduQueryResult
								.iterator();
						while (it2.hasNext()) {
							EngineManager.BaiduQueryResult aResult = it2.next();
							String it3 = "<div class=\"j-concise-trans concise-trans\"><p class=\"trans-content\">";
							
							if (mDestLanguage.equalsIgnoreCase("ara"))
							{
								// The ara marker stops before the closing '>' because its
								// paragraph carries a style attribute; in the one-line layout the
								// generic prefix search below replaces it.
								it3 = "<div class=\"j-concise-trans concise-trans\"><p class=\"trans-content\"";
								if (bOneline)
									it3 = "<div class=\"j-concise-trans concise-trans fontS\"><p class=\"trans-content\"";
							}
							else if (mDestLanguage.equalsIgnoreCase("jp") || mDestLanguage.equalsIgnoreCase("kor"))
							{
								it3 = "<div class=\"j-concise-trans concise-trans\">" + 
										"<div class=\"phonetic-output\"><div class=\"phonetic-output-item\"><em class=\"phonetic-output-pinyin\">";
							}
							
							int endIdxOfSubHtmlAtTransoper = htmlLine.indexOf(it3, startIdx);
							if (bOneline)
								endIdxOfSubHtmlAtTransoper = htmlLine.indexOf(
										"<div class=\"j-concise-trans concise-trans", startIdx);

							if (endIdxOfSubHtmlAtTransoper <= 0) {
								mHasContent = 0;
							} else if (aResult.aKeyWord != null && aResult.aKeyWord.trim().equalsIgnoreCase(keyWordQuery)) {
								aBaiduQueryResult = aResult;
								break;
							}
						}

						if (aBaiduQueryResult != null) {
							if (!bOneline) {
								String subHtmlAtTransoper3 = subHtml;
								// contains, unlike the case-insensitive checks above, matches any
								// code holding "ara" with exact case.
								if (mDestLanguage.contains("ara"))
								{
									subHtmlAtTransoper = this.findHtmlContextByTag(
											subHtml, "<div class=\"j-concise-trans concise-trans\">", "</div>", false);
									subHtmlAtTransoper = this.findHtmlContextByTag(
											subHtmlAtTransoper, "<p class=\"trans-content\" style=\"margin-left:25px;margin-right:0;text-align:right;direction:rtl;\">", "</p>", false);
									trans = subHtmlAtTransoper;
									sound = trans;
								}
								else if (mDestLanguage.contains("jp") || mDestLanguage.contains("kor"))
								{
									trans = parseHtmlContentForTranslation(mDestLanguage, subHtmlAtTransoper3);
								}
								else
								{
									subHtmlAtTransoper = this.findHtmlContextByTag(
											subHtml, "<div class=\"j-concise-trans concise-trans\">", "</div>", false);
									if (subHtmlAtTransoper.equals("")) {
										subHtmlAtTransoper = this.findHtmlContextByTag(subHtml, "<div class=\"j-concise-trans concise-trans concise-padding\">",
												"</div>", false);
									}
									trans = this.findHtmlContextByTag(
											subHtmlAtTransoper, "<p class=\"trans-content\">", "</p>", false);
									sound = trans;
								}
							} 
							else {
								subHtmlAtTransoper = this.findHtmlContextByTag(subHtml,
										"<div class=\"j-concise-trans concise-trans", "</div>", true);
								if (subHtmlAtTransoper == null || subHtmlAtTransoper.isEmpty() == true) {
									mHasContent = 0;
								}else{
									if (mDestLanguage.equalsIgnoreCase("ara"))
									{
										trans = this.findHtmlContextByTag(
												subHtmlAtTransoper, "<p class=\"trans-content\" style=\"margin-left:25px;margin-right:0;text-align:right;direction:rtl;\">", "</p>", false);
									}
									else if(mDestLanguage.equalsIgnoreCase("zh") || mDestLanguage.equalsIgnoreCase("jp") || mDestLanguage.equalsIgnoreCase("kor"))
									{
										trans = this.findHtmlContextByTag(
												subHtmlAtTransoper, "<a class=\"sound-btn fontS-soundbtn\" data-sound=\"", "\" data-langs=",
												false);	
									}
									else
									{									
										trans = this.findHtmlContextByTag(
												subHtmlAtTransoper, "<p class=\"trans-content\">", "</p>", false);
									}
									if (trans != null)
									{
										trans = trans.replace("&amp;", "&");
										trans = trans.replace("&quot;", "\"");
									}
									
									sound = trans;
								}
							} 
						} else {
							mHasContent = 0;
						}
					} else {
						mHasContent = 0;
					}
				} else {
					mHasContent = 0;
				}
			} // end of begin
		}

		if (mHandler != null) {
			msg = new Message();
			msg.what = mWhat;
			msg.arg1 = mHasContent;
			
			// An empty translation counts as failure even after a match: clearing
			// aBaiduQueryResult sends it down the retry branch, which also overwrites the arg1 set
			// above.
			if (trans == null || trans.isEmpty() == true) {
				mHasContent = 0;
				aBaiduQueryResult = null;
			}
			
			if (mHasContent == 1) {
				String[] result = new String[2];
				result[0] = trans;
				result[1] = sound;
				msg.obj = (Object)result;
			} else {
				if (aBaiduQueryResult != null)
					msg.obj = (Object) "";
				else {
					msg.what = mRetryMsg;
					msg.arg1 = mRetryFlag;
				}
			}
			mHandler.sendMessage(msg);
		}
	}
	
	private String parseHtmlContentForTranslation(String language, String htmlLine)
	{
		String content = "";
		
		// Joins, with no separators, the text of each phonetic-output-cnt span that follows a
		// phonetic-output-item div, resuming after the last </span>; items holding "ka" and "na"
		// give "kana". It returns what it has at the first missing marker.
		int startIndex = 0;
		while(true) {
			int retIndex = htmlLine.indexOf("<div class=\"phonetic-output-item\">", startIndex);
			if(retIndex <= 0)
				return content; 
			
			retIndex = htmlLine.indexOf("<span class=\"phonetic-output-cnt\">", retIndex + "<div class=\"phonetic-output-item\">".length());
			if(retIndex <= 0)
				return content;
			retIndex = retIndex+ "<span class=\"phonetic-output-cnt\">".length();
			int retIndex2 = htmlLine.indexOf("</span>", retIndex);
			if(retIndex2 <= 0)
				return content;
			
			content += htmlLine.substring(retIndex, retIndex2);
			startIndex = retIndex2 + "</span>".length();
			if (startIndex >= htmlLine.length())
				break;
		}

		return content;
	}
	
	/**
	 * Classifies the page from the language pair, mBoolNoDict and the container markers in s0. For
	 * source en and target zh: the app-bar marker gives 2 with the dictionary allowed and 1
	 * without; only the plain container and no dictionary gives 0; anything else gives -1.
	 * Languages outside zh/en fall to 0.
	 */
	@JavascriptInterface
	public void showHTML2(String s0, String s1) {
		Message msg = null;
		if (mHandler != null) {
			msg = new Message();
			msg.what = R.id.check_html_result;

			if (((mDestLanguage.equalsIgnoreCase("zh") == true
					|| mSrcLanguage.equalsIgnoreCase("zh") == true) && mBoolNoDict == false)
					&& (s0.contains("fanyi-sfr-container with-middle-app-bar")
							&& s0.contains("fanyi-sfr-container"))) {
				msg.arg1 = 2;
			} else if (((mDestLanguage.equalsIgnoreCase("zh") == true
					|| mSrcLanguage.equalsIgnoreCase("zh") == true))
					&& ((s0.contains("fanyi-sfr-container with-middle-app-bar") == true))) {
				msg.arg1 = 1;
			} else if ((mDestLanguage.equalsIgnoreCase("zh") == true
					|| mSrcLanguage.equalsIgnoreCase("zh") == true)
							&& (mDestLanguage.equalsIgnoreCase("en") == true
									|| mSrcLanguage.equalsIgnoreCase("en") == true)
					&& mBoolNoDict == true && s0.contains("fanyi-sfr-container")) {
				msg.arg1 = 0;
			} else if ((mDestLanguage.equalsIgnoreCase("zh") && mSrcLanguage.equalsIgnoreCase("en"))
					|| (mDestLanguage.equalsIgnoreCase("en") && mSrcLanguage.equalsIgnoreCase("zh")
					&& s0.contains("fanyi-sfr-container"))) {
				msg.arg1 = -1;
			} else {
				msg.arg1 = 0;
			}
			// Storing the check code and class as retry labels makes later failed parses resend
			// this same check message.
			setRetryLabels(msg.what, msg.arg1);

			mHandler.sendMessage(msg);
		}
	}
	
	// Case "<div class=\"extend-content j-extendContent\">"
	private String findHtmlContextByTag(final String htmlLine, final String anchor0, final String anchor1,
			final boolean last) {
		// Returns the text after the first anchor0 up to the first anchor1 after it (the final one
		// when last is set), or "" when either is missing. Example: "x<p>ab</p>" with <p> and </p>
		// gives start 1, part "<p>ab</p>", end 5, result "ab".
		String ret = "";

		int start = htmlLine.indexOf(anchor0);
		if (start != -1) {
			String part = htmlLine.substring(start);
			int end = -1;
			
			// Find the first/last encounter
			if (last == false)
				end = part.indexOf(anchor1);
			else
				end = part.lastIndexOf(anchor1);
			if (end >= anchor0.length()) {
				String subPart = part.substring(anchor0.length(), end);
				ret = subPart;
			}
		}
		return ret;
	}
	
	// Case "<div class=\"show-all\">"
	private String removeTag(final String htmlLine, final String anchor0, final String anchor1) {
		// Cuts the first anchor0 and everything through the next anchor1, returning the input
		// unchanged if either is absent; e.g. a<div class="show-all">x</div>b becomes ab.
		String ret = "";

		int start = htmlLine.indexOf(anchor0);
		if (start != -1) {
			int end = htmlLine.indexOf(anchor1, start + anchor0.length());
			if (end != -1) {
				String part = htmlLine.substring(0, start);
				String part2 = htmlLine.substring(end + anchor1.length());
				ret = String.valueOf(part.toCharArray()) + String.valueOf(part2.toCharArray());
			} else {
				ret = htmlLine;
			}
		} else {
			ret = htmlLine;
		}
		return ret;
	}
	
	/**
	 * Replaces every occurrence, not just the first.
	 */
	private String replaceTag(final String htmlLine, final String anchor0, final String anchor1) {
		return htmlLine.replace(anchor0, anchor1);
	}	
}
