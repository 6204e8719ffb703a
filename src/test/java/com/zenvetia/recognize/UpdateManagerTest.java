/*
 * Unit tests of UpdateManager's two conversions for older stored data: list positions of
 * recognition languages become OCR mode codes, and translation language names become language
 * codes. Values without a mapping, such as 30, -1, "en", the empty string and an unknown name,
 * come back unchanged.
 */
package com.zenvetia.recognize;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenvetia.ocr.JNIOCRSDK_CLIENT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old-data migration's language mapping. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One manager built on the application context serves both tests.
     */
    private final UpdateManager manager = new UpdateManager(context);

    @Test
    public void oldRecognitionPositionsMoveToOcrCodes() {
        LanguageManager languages = new LanguageManager(context, 0, RecognizeContentPref.SNAP2PDF);
        // The old number for English is read from LanguageManager's own lists, first its position
        // and then the mode number at that position, instead of being written out.
        int english = languages.getRecognizeLanguage(0).indexOf(context.getString(R.string.Lang_recog_english));
        int mode = languages.getRecognizeLanguageModeNumber(0).get(english);
        assertEquals(JNIOCRSDK_CLIENT.ENGLISH_MODE, manager.getChangeRecognizeJNISDKID(mode));
        assertEquals(JNIOCRSDK_CLIENT.JAPAN_MODE, manager.getChangeRecognizeJNISDKID(4));
        assertEquals(JNIOCRSDK_CLIENT.ARABIC_MODE, manager.getChangeRecognizeJNISDKID(23));
        // Position 2 maps to the traditional Chinese mode combined by OR with the HK charset flag.
        assertEquals(JNIOCRSDK_CLIENT.TRADITIONAL_MODE | JNIOCRSDK_CLIENT.USE_HK_CHARSET,
                manager.getChangeRecognizeJNISDKID(2));
        assertEquals(UpdateManager.THAI_MODE, manager.getChangeRecognizeJNISDKID(29));
        assertEquals(30, manager.getChangeRecognizeJNISDKID(30));
        assertEquals(-1, manager.getChangeRecognizeJNISDKID(-1));
    }

    @Test
    public void oldTranslationNamesMoveToLanguageCodes() {
        assertEquals("en", manager.getChangeTranslationID(context.getString(R.string.Lang_Trans_Lang_English)));
        assertEquals("zh-TW", manager.getChangeTranslationID(context.getString(R.string.Lang_Trans_Lang_Traditional_Chinese)));
        // A recognition-list name is also accepted: the Arabic one converts to "ar".
        assertEquals("ar", manager.getChangeTranslationID(context.getString(R.string.Lang_recog_arabic)));
        assertEquals("en", manager.getChangeTranslationID("en"));
        assertEquals("", manager.getChangeTranslationID(""));
        assertEquals("Klingon", manager.getChangeTranslationID("Klingon"));
    }
}
