package com.zenvetia.recognize;

import java.io.Serializable;

/**
 * The recognized text of one page with its translation and the languages and engine they were
 * made with. Travels inside RecognizeContentPref to the recognition screen and comes back from
 * it in extra "RECOGNIZE_CONTENT".
 */
public class RecognizeContentComponent implements Serializable {
	public String mEditRecognize;
	public String mTranslationContent;
	/** OCR SDK language code (JNIOCRSDK_CLIENT); 0 when none was chosen yet. */
	public int mRecognizeLanguage;
	/** Translation language id, as UpdateManager.getChangeTranslationID gives it. */
	public String mTranslationLanguage;
	public int mLanguageEngine;
	/** RecognizeContentPref.SELECT_ALL, SELECT_ONE_WORD or SELECT_ONE_LINE. */
	public int mSelectMode;

	public RecognizeContentComponent(String editRecognize, String translationContent, int recognizeLanguage,
			String translationLanguage, int languageEngine, int selectMode) {
		mEditRecognize = editRecognize;
		mTranslationContent = translationContent;
		mRecognizeLanguage = recognizeLanguage;
		mTranslationLanguage = translationLanguage;
		mLanguageEngine = languageEngine;
		mSelectMode = selectMode;
	}
}
