/*
 * Holds one screen's configuration as a Serializable set of public fields: storage paths, engine
 * and app codes, layout resource ids for the recognize screen, its language settings and dialogs,
 * plus language and mode values. The constructor fills most fields at once, and the setters change
 * the few that are adjusted later; nothing here validates the values. Static constants give
 * callers shared broadcast action names, handler ids and mode codes.
 */
package com.zenvetia.recognize;

import java.io.Serializable;

public class RecognizeContentPref implements Serializable {
	public static final String BROADCAST_ADD_INTENT = "BROADCAST_ADD_INTENT";
	public static final String BROADCAST_UPDATE_INTENT = "BROADCAST_UPDATE_INTENT";
	public static final String BROADCAST_DElETE_INTENT = "BROADCAST_DElETE_INTENT";
	
	public static final int BOOKMARKS_SAVE_HANDLER_ID = R.id.recognize_save_bookmarks;
	/**
	 * Unlike the final id above, this one is a mutable static, so reassigning it changes the value
	 * for every user of the class.
	 */
	public static int LiteVersionCallBackID = R.id.lite_version_callback_id;
	
	public static final int GOOGLE = 0x00;
	public static final int BAIDU = 0x06;
	
	public static final int ENTRY_RECOGNIZE = 1;
	
	public static final int NONE = 2;
	
	/**
	 * SET_LANGUAGE and SNAP2PDF reuse the values 0 and 1 held by SELECT_ALL and SELECT_ONE_WORD,
	 * so an int alone cannot tell them apart.
	 */
	public static final int SET_LANGUAGE = 0;
	public static final int SELECT_ALL = 0;
	public static final int SELECT_ONE_WORD = 1;
	public static final int SELECT_ONE_LINE = 2;
	public static final int SNAP2PDF = 1;
	
	public static final int WORLD_DICTIONARY = 0;
	
	public boolean mIsBrowseMode;
	public boolean mIsEntryBrowseMode;
	
	public String mProviderName;
	/**
	 * Empty until setBookmarkUUID is called.
	 */
	public String mUUID = "";
	public int mLiteCounter = 0;
	public boolean mIsWorldictionayLiteVersion = false;
	// Once set, the translation engine cannot be changed any more
	public boolean mIsCannotChangeEngine = false;
	
	/**
	 * This field is not transient, so serializing the object needs it to be null or Serializable.
	 */
	public RecognizeContentComponent mRecognizeContentComponent;
	
	public String mDirectory;
	public String mImagePath;
	
	public String mShareFilePath;
	
	public int mEngine;
	public int mWhichApp;
	
	public int mRecognizeLayout;
	// Customized ActionBar
	public int mRecognizeActionBarLayout;
	public int mRecognizeLanguageSettingLayout;
	//Customized ActionBar
	public int mRecognizeLanguageSettingActionBarLayout;
	public int mRecognizeLanguageSettingRecogAdapterLayout;
	public int mRecognizeLanguageSettingTransAdapterLayout;
	public int mRecognizeLanguageSettingRecogBrowseAdapterLayout;
	public int mRecognizeSaveDialogLayout;
	public int mRecognizeAddCheckDialogLayout;
	public int mRecognizeCleanDialogLayout;
	public int mRecognizeDeleteDialogLayout;
	public int mRecognizeLanguage;
	public String mTranslationLanguage;
	/*
	 * 0x00 : default
	 * 0x01 : recognize entry
	 */
	public int mEntryMode;
	
	/**
	 * Starts at SELECT_ALL (0); setSelectMode stores any int without a range check.
	 */
	public int mSelectMode = 0;
	
	// For System Dialog
	public boolean mIsDialogSystemMode = false;

	/**
	 * The constructor always overwrites both initializers, so its arguments decide these values.
	 */
	public boolean mHasCopyCoreDatabase = false;
	public boolean mHasShowLanguageSettingActionBarDonButton = true;
	
	public RecognizeContentPref(boolean isBrowse, boolean isEntryBrowse, String directory, String imagePath, 
			String ShareFilePath, RecognizeContentComponent recogComp, int engine, int whichApp, int recogLayout, int actionBarLayout, 
			int recogLanguageSettingLayout, int recogLanguageSettingActionBarLayout, 
			int recogLanguageSettingRecogAdapterLayout, int recogLanguageSettingTransAdapterLayout, int recogLanguageSettingRecogBrowseAdapterLayout, int recogSaveDialogLayout, int recogAddCheckDialogLayout,
			int recogCleanDialogLayout, int recogDeleteDialogLayout, int recogLanguage, String translationLanguage, int entryMode, 
			boolean hasCopyCoreDatabase, boolean hasShowLanguage){
		
		
		// Assigns each argument to its field in order; with so many neighbouring int layout ids,
		// swapping two arguments still compiles and gives a field the wrong id.
		mIsBrowseMode = isBrowse;
		mIsEntryBrowseMode = isEntryBrowse;
		
		mDirectory = directory;
		mImagePath = imagePath;
		mRecognizeContentComponent = recogComp;
		mShareFilePath = ShareFilePath;
		
		mEngine = engine;
		
		mWhichApp = whichApp;
		
		mRecognizeLayout = recogLayout;
		mRecognizeActionBarLayout = actionBarLayout;
		mRecognizeLanguageSettingLayout = recogLanguageSettingLayout;
		mRecognizeLanguageSettingActionBarLayout = recogLanguageSettingActionBarLayout;
	
		mRecognizeLanguageSettingRecogAdapterLayout = recogLanguageSettingRecogAdapterLayout;
		mRecognizeLanguageSettingTransAdapterLayout = recogLanguageSettingTransAdapterLayout;
		mRecognizeLanguageSettingRecogBrowseAdapterLayout = recogLanguageSettingRecogBrowseAdapterLayout;
		
		mRecognizeSaveDialogLayout = recogSaveDialogLayout;
		mRecognizeAddCheckDialogLayout = recogAddCheckDialogLayout;
		mRecognizeCleanDialogLayout = recogCleanDialogLayout;
		mRecognizeDeleteDialogLayout = recogDeleteDialogLayout;
		
		mRecognizeLanguage = recogLanguage;
		mTranslationLanguage = translationLanguage;
		
		mEntryMode = entryMode;
		mHasCopyCoreDatabase = hasCopyCoreDatabase;
		
		mHasShowLanguageSettingActionBarDonButton = hasShowLanguage;
	}
	
	public void setDialogModeToSystemDefalut(boolean isEnable){
		mIsDialogSystemMode = isEnable;
	}
	public void setSelectMode(int selectMode){
		mSelectMode = selectMode;
	}
	
	public void setProviderName(String providerName){
		mProviderName = providerName;
	}
	
	public void setBookmarkUUID(String uuid){
		mUUID = uuid;
	}
	
	public void setLiteAddRecognizeContentCounter(int counter){
		mLiteCounter = counter;
	}
	
	public void setWorldictionaryLite(boolean isLite){
		mIsWorldictionayLiteVersion = isLite;
	}
	
	/**
	 * One-way: no method in this class sets the flag back to false.
	 */
	public void setCannotChangeEngine(){
		mIsCannotChangeEngine = true;
	}
}
