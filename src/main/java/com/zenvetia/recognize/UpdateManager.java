/*
 * Builds a map, once per instance, from each language name as the current locale displays it to
 * its code, and holds a fixed table from recognition mode numbers to OCR SDK codes. Recognize uses
 * getChangeRecognizeJNISDKID to turn the mode numbers in LanguageManager's lists into the codes it
 * passes to OCR and stores. It uses getChangeTranslationID to turn a displayed recognition or
 * translation language name into the code the translation engines get. Neither method changes any
 * state after construction.
 */
package com.zenvetia.recognize;

import android.content.Context;

import com.zenvetia.ocr.JNIOCRSDK_CLIENT;

import java.util.HashMap;

/**
 * Maps the language ids that older versions stored with a page's recognition to the ids used now:
 * the recognition language from its list position (LanguageManager's mode number, the numbering
 * of Define.RECOGNIZE) to the OCR SDK code, and the translation language from its display name to
 * a language code. An id it does not know comes back unchanged.
 */
public class UpdateManager {

	// Languages the OCR SDK's own constants do not name; the OCR library reads these codes.
	public static final int INDONESIA_MODE = 16;
	/**
	 * Each of these constants sits in RECOGNIZE_JNISDK_ID at the index of its mode number, which
	 * differs from its value: CZECH_MODE is at index 13 and THAI_MODE at index 29.
	 */
	public static final int CZECH_MODE = 17;
	public static final int POLAND_MODE = 18;
	public static final int ROMANIA_MODE = 20;
	public static final int RUSSIAN_MODE = 21;
	public static final int SLOVAKIA_MODE = 22;
	public static final int GREEK_MODE = 23;
	public static final int VIETNAM_MODE = 24;
	public static final int TURKISH_MODE = 25;
	public static final int SLOVENIAN_MODE = 26;
	public static final int CROATIAN_MODE = 27;
	public static final int THAI_MODE = 29;

	/** OCR SDK code at the index of each old recognition mode number 0 to 29. */
	private static final int[] RECOGNIZE_JNISDK_ID = {
			JNIOCRSDK_CLIENT.TRADITIONAL_MODE,
			JNIOCRSDK_CLIENT.SIMPLIFIED_MODE,
			JNIOCRSDK_CLIENT.TRADITIONAL_MODE | JNIOCRSDK_CLIENT.USE_HK_CHARSET, // Cantonese
			JNIOCRSDK_CLIENT.ENGLISH_MODE,
			JNIOCRSDK_CLIENT.JAPAN_MODE,
			JNIOCRSDK_CLIENT.KOREA_MODE,
			INDONESIA_MODE,
			JNIOCRSDK_CLIENT.FRANCE_MODE,
			JNIOCRSDK_CLIENT.GERMAN_MODE,
			JNIOCRSDK_CLIENT.ITALY_MODE,
			JNIOCRSDK_CLIENT.SPAIN_MODE,
			JNIOCRSDK_CLIENT.PORTUGAL_MODE,
			JNIOCRSDK_CLIENT.HOLLAND_MODE,
			CZECH_MODE,
			JNIOCRSDK_CLIENT.DENMARK_MODE,
			JNIOCRSDK_CLIENT.FINLAND_MODE,
			JNIOCRSDK_CLIENT.HUNGARY_MODE,
			JNIOCRSDK_CLIENT.NORWAY_MODE,
			POLAND_MODE,
			ROMANIA_MODE,
			RUSSIAN_MODE,
			SLOVAKIA_MODE,
			JNIOCRSDK_CLIENT.SWEDEN_MODE,
			JNIOCRSDK_CLIENT.ARABIC_MODE,
			GREEK_MODE,
			VIETNAM_MODE,
			TURKISH_MODE,
			SLOVENIAN_MODE,
			CROATIAN_MODE,
			THAI_MODE };

	/** Language names, as the recognition and translation lists show them, with their codes. */
	private static final Object[] LANGUAGE_ID = {
			R.string.Lang_Trans_Lang_Traditional_Chinese, "zh-TW", R.string.Lang_Trans_Lang_Simplified_Chinese, "zh-CN",
			R.string.Lang_Trans_Lang_Japanese, "ja", R.string.Lang_Trans_Lang_Korean, "ko",
			R.string.Lang_Trans_Lang_English, "en", R.string.Lang_Trans_Lang_Afrikaans, "af",
			R.string.Lang_Trans_Lang_Albanian, "sq", R.string.Lang_Trans_Lang_Arabic, "ar",
			R.string.Lang_Trans_Lang_Armenian, "hy", R.string.Lang_Trans_Lang_Azerbaijani, "az",
			R.string.Lang_Trans_Lang_Basque, "eu", R.string.Lang_Trans_Lang_Belarusian, "be",
			R.string.Lang_Trans_Lang_Bulgarian, "bg", R.string.Lang_Trans_Lang_Catalan, "ca",
			R.string.Lang_Trans_Lang_Croatian, "hr", R.string.Lang_Trans_Lang_Czech, "cs",
			R.string.Lang_Trans_Lang_Estonian, "et", R.string.Lang_Trans_Lang_Filipino, "tl",
			R.string.Lang_Trans_Lang_Galician, "gl", R.string.Lang_Trans_Lang_Georgian, "ka",
			R.string.Lang_Trans_Lang_Greek, "el", R.string.Lang_Trans_Lang_HaitianCreole, "ht",
			R.string.Lang_Trans_Lang_Hebrew, "iw", R.string.Lang_Trans_Lang_Hindi, "hi",
			R.string.Lang_Trans_Lang_Hungarian, "hu", R.string.Lang_Trans_Lang_Icelandic, "is",
			R.string.Lang_Trans_Lang_Indonesian, "id", R.string.Lang_Trans_Lang_Irish, "ga",
			R.string.Lang_Trans_Lang_Latin, "la", R.string.Lang_Trans_Lang_Latvian, "lv",
			R.string.Lang_Trans_Lang_Lithuanian, "lt", R.string.Lang_Trans_Lang_Macedonian, "mk",
			R.string.Lang_Trans_Lang_Malay, "ms", R.string.Lang_Trans_Lang_French, "fr",
			R.string.Lang_Trans_Lang_German, "de", R.string.Lang_Trans_Lang_Dutch, "nl",
			R.string.Lang_Trans_Lang_Italian, "it", R.string.Lang_Trans_Lang_Spanish, "es",
			R.string.Lang_Trans_Lang_Swedish, "sv", R.string.Lang_Trans_Lang_Portuguese, "pt",
			R.string.Lang_Trans_Lang_Norwegian, "no", R.string.Lang_Trans_Lang_Danish, "da",
			R.string.Lang_Trans_Lang_Finnish, "fi", R.string.Lang_Trans_Lang_Maltese, "mt",
			R.string.Lang_Trans_Lang_Persian, "fa", R.string.Lang_Trans_Lang_Polish, "pl",
			R.string.Lang_Trans_Lang_Romanian, "ro", R.string.Lang_Trans_Lang_Russian, "ru",
			R.string.Lang_Trans_Lang_Serbian, "sr", R.string.Lang_Trans_Lang_Slovak, "sk",
			R.string.Lang_Trans_Lang_Slovenian, "sl", R.string.Lang_Trans_Lang_Swahili, "sw",
			R.string.Lang_Trans_Lang_Thai, "th", R.string.Lang_Trans_Lang_Turkish, "tr",
			R.string.Lang_Trans_Lang_Ukrainian, "uk", R.string.Lang_Trans_Lang_Urdu, "ur",
			R.string.Lang_Trans_Lang_Vietnamese, "vi", R.string.Lang_Trans_Lang_Welsh, "cy",
			R.string.Lang_Trans_Lang_Yiddish, "yi", R.string.Lang_Trans_Lang_Interlingua, "ia",
			R.string.Lang_Trans_Lang_Javanese, "jw", R.string.Lang_Trans_Lang_Khmer, "km",
			R.string.Lang_Trans_Lang_Lao, "lo", R.string.Lang_Trans_Lang_Bosnian, "bs",
			R.string.Lang_Trans_Lang_Cebuano, "ceb", R.string.Lang_Trans_Lang_Hmong, "hmn",
			R.string.Lang_Trans_Lang_Maori, "mi", R.string.Lang_Trans_Lang_Nepalese, "ne",
			R.string.Lang_Trans_Lang_Igbo, "ig", R.string.Lang_Trans_Lang_Basa_Sunda, "su",
			R.string.Lang_Trans_Lang_Chichewa, "ny", R.string.Lang_Trans_Lang_Isizulu, "zu",
			R.string.Lang_Trans_Lang_Kazakh, "kk", R.string.Lang_Trans_Lang_Panjabi, "pa",
			R.string.Lang_Trans_Lang_Uzbek, "uz", R.string.Lang_Trans_Lang_Somali, "so",
			R.string.Lang_Trans_Lang_Malagasy, "mg", R.string.Lang_Trans_Lang_Tajik, "tg",
			R.string.Lang_Trans_Lang_Sesotho, "st", R.string.Lang_Trans_Lang_Mogolian, "mn",
			R.string.Lang_Trans_Lang_Hausa, "ha", R.string.Lang_Trans_Lang_Myanmar, "my",
			R.string.Lang_Trans_Lang_Sinhala, "si", R.string.Lang_Trans_Lang_Yoruba, "yo",
			R.string.Lang_recog_chinese_traditional, "zh-TW", R.string.Lang_recog_chinese_ch, "zh-CN",
			R.string.Lang_recog_chinese_cantonese, "zh-TW", R.string.Lang_recog_english, "en",
			R.string.Lang_recog_japan, "ja", R.string.Lang_recog_korea, "ko",
			R.string.Lang_recog_indonesia, "id", R.string.Lang_recog_french, "fr",
			R.string.Lang_recog_german, "de", R.string.Lang_recog_italy, "it",
			R.string.Lang_recog_spain, "es", R.string.Lang_recog_portugal, "pt",
			R.string.Lang_recog_netherlands, "nl", R.string.Lang_recog_czech, "cs",
			R.string.Lang_recog_denmark, "da", R.string.Lang_recog_finland, "fi",
			R.string.Lang_recog_hungary, "hu", R.string.Lang_recog_norway, "no",
			R.string.Lang_recog_poland, "pl", R.string.Lang_recog_romania, "ro",
			R.string.Lang_recog_russian, "ru", R.string.Lang_recog_slovakia, "sk",
			R.string.Lang_recog_sweden, "sv", R.string.Lang_recog_arabic, "ar",
			R.string.Lang_recog_Greek, "el", R.string.Lang_recog_Vietnam, "vi",
			R.string.Lang_recog_Turkish, "tr", R.string.Lang_recog_Slovenian, "sl",
			R.string.Lang_recog_Croatian, "hr" };

	/**
	 * Filled only by the constructor and read by getChangeTranslationID. Keys are display text,
	 * not resource ids, so two names that resolve to the same text share one entry, and the later
	 * pair in LANGUAGE_ID wins.
	 */
	private HashMap<String, String> mTranslationID = new HashMap<String, String>();

	/**
	 * Reads the language names for the context's current configuration, so a name stored under
	 * another locale is not recognised.
	 */
	public UpdateManager(Context context) {
		// Walks the flat table in pairs: the even index holds a string resource id and the odd
		// index after it holds its code. Example: i = 8 reads Lang_Trans_Lang_English, with "en"
		// at index 9.
		for (int i = 0; i < LANGUAGE_ID.length; i += 2) {
			// Recognition names are mapped as well, so a recognition row such as Cantonese
			// resolves to "zh-TW", the same code as Traditional Chinese.
			mTranslationID.put(context.getString((Integer) LANGUAGE_ID[i]), (String) LANGUAGE_ID[i + 1]);
		}
	}

	/** Old recognition mode number (0 to 29) to the OCR SDK code. */
	public int getChangeRecognizeJNISDKID(int recognizeLanguage) {
		// The range check keeps the array index valid: any number below 0 or from 30 up is
		// returned as given, e.g. -1 stays -1.
		if (recognizeLanguage < 0 || recognizeLanguage >= RECOGNIZE_JNISDK_ID.length) {
			return recognizeLanguage;
		}
		// Example: mode 3 gives ENGLISH_MODE, and mode 2 gives TRADITIONAL_MODE with the HK
		// charset flag set.
		return RECOGNIZE_JNISDK_ID[recognizeLanguage];
	}

	/** Language name, such as LanguageManager lists it, to its code ("English" to "en"). */
	public String getChangeTranslationID(String translationLanguage) {
		// Lookup is by exact displayed text; a name under another locale, or any string not in the
		// map, comes back unchanged rather than as a code.
		String id = mTranslationID.get(translationLanguage);
		return id != null ? id : translationLanguage;
	}
}
