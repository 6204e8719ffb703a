/*
 * Holds the recognition result for one page: the edited text, its translation, the recognition
 * language code and the translation language.
 */
package com.zenvetia.snap2pdf.baseobject;

public class RecognizeContent {
    public String mPageId;
    public String mEditRecognize;
    public String mTranslationRecognize;
    public int mRecognizeLanguage;
    public String mTranslationLanguage;

    public RecognizeContent() {
    }

    /**
     * Assigns each argument to the field of the same name through this, since the parameters
     * shadow the fields.
     */
    public RecognizeContent(String mPageId, String mEditRecognize, String mTranslationRecognize, int mRecognizeLanguage, String mTranslationLanguage) {
        this.mPageId = mPageId;
        this.mEditRecognize = mEditRecognize;
        this.mTranslationRecognize = mTranslationRecognize;
        this.mRecognizeLanguage = mRecognizeLanguage;
        this.mTranslationLanguage = mTranslationLanguage;
    }
}
