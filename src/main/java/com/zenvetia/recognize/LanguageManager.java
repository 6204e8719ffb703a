/*
 * Builds the localized language-name lists offered for a recognition engine, selected by the
 * integer codes 0 and 6, and a list of numeric mode codes that runs parallel to the recognition
 * names. The constructor fixes one engine for the membership list that
 * checkWhetherTranslationOrNot reads. The three public getters take an engine on every call and
 * rebuild their list from string resources each time. getRecognizeLanguage and
 * getRecognizeLanguageModeNumber must be called with the same engine, so that index i in one
 * matches index i in the other. The app flag changes only the engine-0 recognition lists, and any
 * engine code other than 0 or 6 yields empty lists.
 */
package com.zenvetia.recognize;

import android.content.Context;

import java.util.ArrayList;

public class LanguageManager {
	
	/**
	 * Every string-resource lookup goes through this context, which is kept for the object's
	 * lifetime. The getters resolve text on each call instead of caching it.
	 */
	private Context mContext;
	/**
	 * App flag read only by the two engine-0 recognition builders. Any nonzero value inserts one
	 * extra entry at index 2: the Cantonese string in the names and code 2 in the codes.
	 */
	private int mWhichApp;
	/**
	 * Holds the last list returned by getRecognizeLanguage. Each call points this field at a fresh
	 * list, so a list handed out earlier is not altered by later calls.
	 */
	private ArrayList<String> mRecogLanguage;
	/**
	 * Holds the last list returned by getTranslationLanguage, replaced with a new list on every
	 * call just like mRecogLanguage.
	 */
	private ArrayList<String> mTransLanguage;
	/**
	 * Holds the last list from getRecognizeLanguageModeNumber. It lines up index for index with
	 * mRecogLanguage only when both were built for the same engine and the same mWhichApp.
	 */
	private ArrayList<Integer> mRecogLanguageModeNumber;
	/**
	 * Membership list for checkWhetherTranslationOrNot. It is built once in the constructor and
	 * never rebuilt, so it keeps reflecting the constructor's engine even if the getters are later
	 * called with another code.
	 */
	private ArrayList<String> mCanTranslationAndRecogLanguage;
	
	/**
	 * Here recogEngine only seeds the membership list. The getters receive their own engine
	 * argument on each call, and mWhichApp must be set before any getter runs.
	 */
	public LanguageManager(Context context, int recogEngine, int whichApp){
		this.mContext = context;
		this.mWhichApp = whichApp;
		// Must run after mContext is assigned, because the builder calls mContext.getString for
		// every entry it adds.
		setCanTranslationAndRecogLanguage(recogEngine);
	}
	
	/**
	 * Returns the display names of the recognition languages for the engine. Codes other than 0
	 * and 6 match no case and return an empty list.
	 */
	public ArrayList<String> getRecognizeLanguage(int recogEngine){
		// A new list on each call means repeated calls never stack duplicate entries.
		mRecogLanguage = new ArrayList<String>();
		switch(recogEngine){
		case 0:
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_chinese_traditional));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_chinese_ch));
			
			// This conditional insert shifts every later entry by one. With mWhichApp equal to 0,
			// the english entry sits at index 2 of 29 entries; with any other value it sits at
			// index 3 of 30. The mode-number builder applies the same test, which keeps the two
			// lists aligned.
			if(mWhichApp != 0)
				mRecogLanguage.add(mContext.getString(R.string.Lang_recog_chinese_cantonese));
			
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_english));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_japan));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_korea));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_indonesia));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_french));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_german));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_italy));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_spain));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_portugal));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_netherlands));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_czech));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_denmark));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_finland));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_hungary));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_norway));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_poland));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_romania));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_russian));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_slovakia));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_sweden));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_arabic));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Greek));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Vietnam));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Turkish));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Slovenian));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Croatian));
			// The Thai entry reuses the translation-list resource instead of a Lang_recog_ one, so
			// its text equals the Thai entry of the translation and membership lists.
			mRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
			break;
		// Engine 6 offers a 14-entry subset, with no Cantonese insert, so mWhichApp has no effect
		// here.
		case 6:
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_chinese_ch));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_english));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_japan));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_korea));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_french));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_german));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_italy));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_spain));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_portugal));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_netherlands));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_russian));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_arabic));
			mRecogLanguage.add(mContext.getString(R.string.Lang_recog_Greek));
			mRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
			break;
		}
		
		return mRecogLanguage;
	}
	
	/**
	 * Returns the mode codes that run parallel to getRecognizeLanguage for the same engine and
	 * mWhichApp, so a caller can map a chosen name's index to its code. Unknown engines give an
	 * empty list.
	 */
	public ArrayList<Integer> getRecognizeLanguageModeNumber(int recogEngine){
		mRecogLanguageModeNumber = new ArrayList<Integer>();
		switch(recogEngine){
		case 0:
			// Codes follow the engine-0 name order from 0 to 29, so each code equals its position
			// except that code 2 is skipped when mWhichApp is 0. In that case index 2 (the english
			// entry) yields code 3, and the last index, 28, yields 29.
			mRecogLanguageModeNumber.add(0);
			mRecogLanguageModeNumber.add(1);
			// This is the same condition as in getRecognizeLanguage. Changing one test without the
			// other misaligns names and codes from index 2 onward.
			if(mWhichApp != 0)
				mRecogLanguageModeNumber.add(2);
			mRecogLanguageModeNumber.add(3);
			mRecogLanguageModeNumber.add(4);
			mRecogLanguageModeNumber.add(5);
			mRecogLanguageModeNumber.add(6);
			mRecogLanguageModeNumber.add(7);
			mRecogLanguageModeNumber.add(8);
			mRecogLanguageModeNumber.add(9);
			mRecogLanguageModeNumber.add(10);
			mRecogLanguageModeNumber.add(11);
			mRecogLanguageModeNumber.add(12);
			mRecogLanguageModeNumber.add(13);
			mRecogLanguageModeNumber.add(14);
			mRecogLanguageModeNumber.add(15);
			mRecogLanguageModeNumber.add(16);
			mRecogLanguageModeNumber.add(17);
			mRecogLanguageModeNumber.add(18);
			mRecogLanguageModeNumber.add(19);
			mRecogLanguageModeNumber.add(20);
			mRecogLanguageModeNumber.add(21);
			mRecogLanguageModeNumber.add(22);
			mRecogLanguageModeNumber.add(23);
			mRecogLanguageModeNumber.add(24);
			mRecogLanguageModeNumber.add(25);
			mRecogLanguageModeNumber.add(26);
			mRecogLanguageModeNumber.add(27);
			mRecogLanguageModeNumber.add(28);
			mRecogLanguageModeNumber.add(29);
			break;
		case 6:
			// Engine-6 codes are the engine-0 codes of the same resource entries: chinese_ch 1,
			// english 3, japan 4, russian 20, arabic 23, Greek 24, Thai 29. That gives 14 codes
			// for the 14 engine-6 names, in the same order.
			mRecogLanguageModeNumber.add(1);
			mRecogLanguageModeNumber.add(3);
			mRecogLanguageModeNumber.add(4);
			mRecogLanguageModeNumber.add(5);
			mRecogLanguageModeNumber.add(7);
			mRecogLanguageModeNumber.add(8);
			mRecogLanguageModeNumber.add(9);
			mRecogLanguageModeNumber.add(10);
			mRecogLanguageModeNumber.add(11);
			mRecogLanguageModeNumber.add(12);
			mRecogLanguageModeNumber.add(20);
			mRecogLanguageModeNumber.add(23);
			mRecogLanguageModeNumber.add(24);
			mRecogLanguageModeNumber.add(29);
			break;
		}
		// The list is returned and also kept in the field, so the caller and this object share one
		// list until the next call.
		return mRecogLanguageModeNumber;
	}
	
	/**
	 * Fills the membership list and is called only from the constructor. Engine 0 yields 27
	 * entries, engine 6 yields 15, and any other code leaves the list empty, which makes every
	 * check false.
	 */
	private void setCanTranslationAndRecogLanguage(int recogEngine){
		mCanTranslationAndRecogLanguage = new ArrayList<String>();
		
		switch(recogEngine){
		case 0:
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Traditional_Chinese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Simplified_Chinese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Japanese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Korean));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_English));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hungarian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Indonesian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_French));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_German));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Dutch));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Italian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Spanish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Swedish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Portuguese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Norwegian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Danish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Finnish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Polish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Romanian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Russian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Slovak));
			// Engine 0 adds the Arabic recognition string here, not Lang_Trans_Lang_Arabic. An
			// Arabic lookup therefore succeeds only if its text equals this resource.
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_recog_arabic));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Vietnamese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Turkish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Slovenian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Croatian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
			break;
		case 6:
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Simplified_Chinese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Japanese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Korean));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_English));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Arabic));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Greek));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_French));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_German));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Dutch));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Italian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Spanish));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Portuguese));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_recog_arabic));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Russian));
			mCanTranslationAndRecogLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
		}
		
	}
	
	/**
	 * Returns true when the argument equals, by case-sensitive String.equals, any entry of the
	 * membership list built for the constructor's engine. A null argument, an unlisted text or an
	 * empty list gives false.
	 */
	public boolean checkWhetherTranslationOrNot(String string){
		boolean check = false;
		
		// The loop scans every entry even after a match. Duplicate entries or their order never
		// change the result.
		for (int i = 0; i < mCanTranslationAndRecogLanguage.size(); i++) {
			if(mCanTranslationAndRecogLanguage.get(i).equals(string)){
				check = true;
			}
		}
		
		return check;
	}
	
	/**
	 * Returns translation target names, rebuilt from resources on every call. Engine 0 gives 84
	 * names, engine 6 the 14 names listed below, and other codes an empty list; mWhichApp has no
	 * effect here.
	 */
	public ArrayList<String> getTranslationLanguage(int recogEngine){
		mTransLanguage = new ArrayList<String>();
		
		switch(recogEngine){
		case 0:
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Traditional_Chinese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Simplified_Chinese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Japanese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Korean));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_English));
			// No mode-code list in this class is built parallel to these entries, so reordering or
			// inserting here changes only the order the caller receives.
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Afrikaans));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Albanian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Arabic));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Armenian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Azerbaijani));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Basque));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Belarusian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Bulgarian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Catalan));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Croatian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Czech));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Estonian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Filipino));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Galician));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Georgian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Greek));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_HaitianCreole));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hebrew));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hindi));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hungarian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Icelandic));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Indonesian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Irish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Latin));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Latvian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Lithuanian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Macedonian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Malay));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_French));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_German));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Dutch));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Italian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Spanish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Swedish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Portuguese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Norwegian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Danish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Finnish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Maltese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Persian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Polish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Romanian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Russian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Serbian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Slovak));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Slovenian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Swahili));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Turkish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Ukrainian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Urdu));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Vietnamese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Welsh));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Yiddish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Interlingua));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Javanese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Khmer));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Lao));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Bosnian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Cebuano));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hmong));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Maori));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Nepalese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Igbo));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Basa_Sunda));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Chichewa));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Isizulu));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Kazakh));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Panjabi));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Uzbek));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Somali));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Malagasy));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Tajik));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Sesotho));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Mogolian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Hausa));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Myanmar));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Sinhala));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Yoruba));
			break;
		// These indexes do not match the engine-6 recognition list. For example, index 1 here is
		// the Japanese entry while index 1 there is english, so the two lists cannot be paired by
		// position.
		case 6:
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Simplified_Chinese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Japanese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Korean));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_English));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Arabic));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Greek));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_French));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_German));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Dutch));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Italian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Spanish));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Portuguese));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Russian));
			mTransLanguage.add(mContext.getString(R.string.Lang_Trans_Lang_Thai));
			break;
		}
		
		return mTransLanguage;
	}
}
