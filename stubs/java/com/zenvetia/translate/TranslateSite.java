package com.zenvetia.translate;

/**
 * Stands for the online translation sites (Google Translate, engine 0; Baidu Fanyi, engine 6)
 * that EngineManager queries. They can't be reached from here, so this plain stand-in lets the
 * code run: it answers every query with the text it was given, as a site does for a text that is
 * already in the target language.
 */
public class TranslateSite {

	/** The site's answer to a query of text from language from to language to. */
	public static String translate(int engine, String text, String from, String to) {
		return text;
	}
}
