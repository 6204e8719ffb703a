/*
 * Wraps the app's default SharedPreferences in one process-wide object with a getter and setter
 * for each stored setting. Each getter returns a fixed default while its key has never been
 * written, and each setter writes through apply(), so the new value is readable in memory at once
 * and reaches disk in the background. getInstance must be called before any accessor, because it
 * builds the shared instance and also stores the latest context statically;
 * getLastSelectCategoryName resolves its default string through that context.
 */
package com.zenvetia.snap2pdf.mamager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvetia.snap2pdf.R;

public class PreferenceInfoManager {

	/**
	 * The key text, not the constant name, is what is saved; the stored key here is "KEY_TIP", and
	 * changing any of these strings makes existing installs read the default again.
	 */
	private static final String KEY_Frist = "KEY_TIP";
	private static final String POSITION = "POSITION";
	private static final String CATEGORYNAME = "CATEGORYNAME";
	private static final String COLORS = "COLORS";
	private static final String QUALITY = "QUALITY";
	private static final String HAS_IMAGE_PROCESS_TIP = "HAS_IMAGE_PROCESS_TIP";
	private static final String LOGIN = "LOGIN";
	private static final String CLOUDNAME = "CLOUDNAME";
	private static final String STORE = "STORE";
	private static final String HAS_MAIN_TIP = "HAS_MAIN_TIP";
	private static final String HAS_CUT_TIP = "HAS_CUT_TIP";
	private static final String GMAIL_ACCOUNT_NAME = "GMAIL_ACCOUNT_NAME";
	private static final String KEY_HAS_EULA = "KEY_HAS_EULA";
	private static final String IMAGE_PROCESS_MODE = "IMAGE_PROCESS_MODE";
	private static final String OFFICE_VERSION = "OFFICE_VERSION";
	private static final String KEY_HAS_IMAGE_PROCESS = "KEY_HAS_IMAGE_PROCESS";
	private static final String COMPANY_VERSION = "COMPANY_VERSION";
	private static final String HAS_CATEGORRY_EDIT_TIP = "HAS_CATEGORRY_EDIT_TIP";
	private static final String KEY_EULA = "KEY_EULA";
	private static final String SYSTEM_LANGUAGE = "SYSTEM_LANGUAGE";
	private static final String SYSTEM_COUNTRY = "SYSTEM_COUNTRY";
	private static final String IS_CHANGE_LANGUAGE = "IS_CHANGE_LANGUAGE";
	private static final String UNFILED_CATEGORY_NAME = "UNFILED_CATEGORY_NAME";
	/**
	 * Read and written by getLastCategoryNameIsUnfiledOrAll and its setter under this exact
	 * spelling, so it must stay as is for stored values to be found.
	 */
	private static final String CATEGORY_IS_UNFILED_OR_CALL = "CATEGORY_IS_UNFILED_OR_CALL";
	private static final String PRINTER_ACCOUNT_EMAIL = "PRINTER_ACCOUNT_EMAIL";
	private static final String OCR_DATABASE_CORE_VERSION = "OCR_DATABASE_CORE_VERSION";
	private static final String CURRENT_DATE = "CURRENT_DATE";
	private static final String PRODUCT_SN_CODE = "PRODUCT_SN_CODE";
	private static final String ACCOUNT = "ACCOUNT";
	private static final String LICENSE_MODE_ACTIVE_CODE = "LICENSE_MODE_ACTIVE_CODE";
	private static final String TRANSLATION_ENGINE = "TRANSLATION_ENGINE";
	private static final String KERNAL_VERSION = "KERNAL_VERSION";
	private static final String PROMOTION_AD_COUNT = "PROMOTION_AD_COUNT";
	private static final String UPDATE_RECOGNIZE_TRANSLATION_ID_ONE = "UPDATE_RECOGNIZE_TRANSLATION_ID_ONE";

	
	private static final String KEY_Frist_JUDGE_COMPANY = "KEY_Frist_JUDGE_COMPANY";

	/**
	 * Assigned once and kept for the life of the process; mContext, by contrast, is replaced on
	 * every getInstance call.
	 */
	private static PreferenceInfoManager mInstance;
	private static Context mContext;
	private SharedPreferences mPreferences = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private PreferenceInfoManager(Context context) {
		init(context);
	}

	/**
	 * Context is stored before the null check, so every call, including those after the instance
	 * exists, changes the context later used for string lookups.
	 */
	public static PreferenceInfoManager getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new PreferenceInfoManager(mContext);
		}
		return mInstance;
	}

	/**
	 * Fetches the default preference file once; the null check keeps an already set mPreferences
	 * from being replaced.
	 */
	private void init(Context context) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public boolean getIsFirstJudgeCompanyVersion() {
		// Returns true until setIsFirstJudgeCompanyVersion(false) has been written, so a new
		// install reads true.
		return mPreferences.getBoolean(KEY_Frist_JUDGE_COMPANY, true);
	}

	public void setIsFirstJudgeCompanyVersion(boolean isFirst) {
		mPreferences.edit().putBoolean(KEY_Frist_JUDGE_COMPANY, isFirst).apply();
	}

	public boolean getIsFirstRun() {
		// Stored under "KEY_TIP"; reads true on a new install until a false is saved.
		return mPreferences.getBoolean(KEY_Frist, true);
	}

	public void setIsFirstRun(boolean isFirst) {
		mPreferences.edit().putBoolean(KEY_Frist, isFirst).apply();
	}

	public int getSelectCategoryPosition() {
		// Reads 0 when no position has been saved.
		return mPreferences.getInt(POSITION, 0);
	}

	public void setSelectCategoryPosition(int position) {
		mPreferences.edit().putInt(POSITION, position).apply();
	}

	public String getLastSelectCategoryName() {
		// The default comes from the Com_all string resource looked up through mContext, so it
		// follows the resources of the context passed in the latest getInstance call.
		return mPreferences.getString(CATEGORYNAME, mContext.getString(R.string.Com_all));
	}

	public void setLastSelectCategoryName(String categoryName) {
		mPreferences.edit().putString(CATEGORYNAME, categoryName).apply();
	}

	public int getImageProcessColors() {
		// Reads 3 when no value has been saved.
		return mPreferences.getInt(COLORS, 3);
	}

	public void setImageProcessColors(int colors) {
		mPreferences.edit().putInt(COLORS, colors).apply();
	}

	public int getImageProcessQuality() {
		// Reads 1 when no value has been saved.
		return mPreferences.getInt(QUALITY, 1);
	}

	public void setImageProcessQuality(int quality) {
		mPreferences.edit().putInt(QUALITY, quality).apply();
	}

	public String getCloudUserName() {
		return mPreferences.getString(CLOUDNAME, "");
	}

	public void setCloudUserName(String name) {
		mPreferences.edit().putString(CLOUDNAME, name).apply();
	}

	public int getJudgeCloudLogin() {
		// Stored as an int rather than a boolean, with 0 returned when nothing has been saved.
		return mPreferences.getInt(LOGIN, 0);
	}

	public void setJudgeCloudLogin(int login) {
		mPreferences.edit().putInt(LOGIN, login).apply();
	}

	public String getStoreFilePath() {
		return mPreferences.getString(STORE, "");
	}

	public void setStoreFilePath(String path) {
		mPreferences.edit().putString(STORE, path).apply();
	}

	public boolean getHasMainTip() {
		return mPreferences.getBoolean(HAS_MAIN_TIP, false);
	}

	public void setHasMainTip(boolean hasMainTip) {
		mPreferences.edit().putBoolean(HAS_MAIN_TIP, hasMainTip).apply();
	}
	
	public boolean getHasCutTip() {
		return mPreferences.getBoolean(HAS_CUT_TIP, false);
	}

	public void setHasCutTip(boolean hasCutTip) {
		mPreferences.edit().putBoolean(HAS_CUT_TIP, hasCutTip).apply();
	}

	public boolean getHasEula() {
		// Unlike most getters this one defaults to true when the key is unset, and returns false
		// only if mPreferences is null.
		if(mPreferences != null)
			return mPreferences.getBoolean(KEY_HAS_EULA, true);
		else
			return false;
	}
	
	public void setHasEula(boolean EulaAccept) {
		// Writes nothing when mPreferences is null, so a later getHasEula then returns its
		// default.
		if(mPreferences != null)
			mPreferences.edit().putBoolean(KEY_HAS_EULA, EulaAccept).apply();
	}
	
	public boolean getHasImageView() {
		// Reads false when the key is unset, and also when mPreferences is null.
		if(mPreferences != null)
			return mPreferences.getBoolean(KEY_HAS_IMAGE_PROCESS, false);
		else
			return false;
	}
	
	public void setHasImageView(boolean ImageProcess) {
		if(mPreferences != null)
			mPreferences.edit().putBoolean(KEY_HAS_IMAGE_PROCESS, ImageProcess).apply();
	}
	
	public boolean getHasImageProcessTip() {
		return mPreferences.getBoolean(HAS_IMAGE_PROCESS_TIP, false);
	}
	
	public void setHasImageProcessTip(boolean hasImageProcessTip) {
		mPreferences.edit().putBoolean(HAS_IMAGE_PROCESS_TIP, hasImageProcessTip).apply();
	}
	
	public String getGmailAccountName() {
		return mPreferences.getString(GMAIL_ACCOUNT_NAME, "");
	}
	
	public void setGmailAccountName(String gmailAccountName) {
		mPreferences.edit().putString(GMAIL_ACCOUNT_NAME, gmailAccountName).apply();
	}
	
	public String getImageProcessMode() {
		// Reads the string "auto" when no mode has been saved.
		return mPreferences.getString(IMAGE_PROCESS_MODE, "auto");
	}
	
	public void setImageProcessMode(String imageProcessMode) {
		mPreferences.edit().putString(IMAGE_PROCESS_MODE, imageProcessMode).apply();
	}
	
	public boolean getOfficeVersion() {
		// Defaults to true, so a new install reads this flag as set until false is written.
		return mPreferences.getBoolean(OFFICE_VERSION, true);
	}

	public void setOfficeVersion(boolean isOffice) {
		mPreferences.edit().putBoolean(OFFICE_VERSION, isOffice).apply();
	}
	
	public int getCompanyVersion() {
		return mPreferences.getInt(COMPANY_VERSION, 0);
	}

	public void setCompanyVersion(int companyVersion) {
		mPreferences.edit().putInt(COMPANY_VERSION, companyVersion).apply();
	}
	
	 public boolean getHasCategoryEditTip() {
	        // Reads false until a value is saved.
	        return mPreferences.getBoolean(HAS_CATEGORRY_EDIT_TIP, false);
	    }

	    public void setHasCategoryEditTip(boolean hasEditCategoryTip) {
	        mPreferences.edit().putBoolean(HAS_CATEGORRY_EDIT_TIP, hasEditCategoryTip).apply();
	    }
	
	public String getSystemLanguage() {
		return mPreferences.getString(SYSTEM_LANGUAGE, "");
	}

	public void setSystemLanguage(String language) {
		mPreferences.edit().putString(SYSTEM_LANGUAGE, language).apply();
	}

	public String getSystemCountry() {
		return mPreferences.getString(SYSTEM_COUNTRY, "");
	}

	public void setSystemCountry(String country) {
		mPreferences.edit().putString(SYSTEM_COUNTRY, country).apply();
	}

	public String getUnfiledCategoryName() {
		return mPreferences.getString(UNFILED_CATEGORY_NAME, "");
	}

	public void setUnfiledCategoryName(String unfiledCategoryName) {
		mPreferences.edit().putString(UNFILED_CATEGORY_NAME, unfiledCategoryName).apply();
	}

	public int getLastCategoryNameIsUnfiledOrAll() {
		// Int flag that reads 0 when nothing has been saved; its key constant is spelled
		// CATEGORY_IS_UNFILED_OR_CALL.
		return mPreferences.getInt(CATEGORY_IS_UNFILED_OR_CALL, 0);
	}

	public void setLastCategoryNameIsUnfiledOrAll(int isUnfiledOrAll) {
		mPreferences.edit().putInt(CATEGORY_IS_UNFILED_OR_CALL, isUnfiledOrAll).apply();
	}

	public String getPrinterAccountEmail() {
		return mPreferences.getString(PRINTER_ACCOUNT_EMAIL, "");
	}

	public void setPrinterAccountEmail(String printerAccountEmail) {
		mPreferences.edit().putString(PRINTER_ACCOUNT_EMAIL, printerAccountEmail).apply();
	}

	public String getOCRDatabaseCoreVersion() {
		return mPreferences.getString(OCR_DATABASE_CORE_VERSION, "");
	}

	public void setOCRDatabaseCoreVersion(String ocrDatabaseCoreVersion) {
		mPreferences.edit().putString(OCR_DATABASE_CORE_VERSION, ocrDatabaseCoreVersion).apply();
	}

	public String getCurrentDate() {
		return mPreferences.getString(CURRENT_DATE, "");
	}

	public void setCurrentDate(String currentDate) {
		mPreferences.edit().putString(CURRENT_DATE, currentDate).apply();
	}
	
	public String getProductSNCode() {
		return mPreferences.getString(PRODUCT_SN_CODE, "");
	}
	
	public void setProductSNCode(String productSNCode) {
		mPreferences.edit().putString(PRODUCT_SN_CODE, productSNCode).apply();
	}

	public String getAccount() {
		return mPreferences.getString(ACCOUNT, "");
	}
	
	public void setAccount(String account) {
		mPreferences.edit().putString(ACCOUNT, account).apply();
	}
	
	public int getLicenseModeActiveCode() {
		// Reads 0 when no code has been saved.
		return mPreferences.getInt(LICENSE_MODE_ACTIVE_CODE, 0);
	}

	public void setLicenseModeActiveCode(int activeCode) {
		mPreferences.edit().putInt(LICENSE_MODE_ACTIVE_CODE, activeCode).apply();
	}

	public int getTranslationEngine() {
		return mPreferences.getInt(TRANSLATION_ENGINE, 0);
	}

	public void setTranslationEngine(int engine) {
		mPreferences.edit().putInt(TRANSLATION_ENGINE, engine).apply();
	}
	
	public String getKernelVersion() {
		// Stored under the key spelled "KERNAL_VERSION"; reads an empty string until set.
		return mPreferences.getString(KERNAL_VERSION, "");
	}
	
	public void setKernelVersion(String kernelVersion) {
		mPreferences.edit().putString(KERNAL_VERSION, kernelVersion).apply();
	}
		
	public int getPromotionAdCount() {
		// Reads 0 until a count is saved; the setter stores the given value as is, so any counting
		// happens in the caller.
		return mPreferences.getInt(PROMOTION_AD_COUNT, 0);
	}
	
	public void setPromotionAdCount(int adCount) {
		mPreferences.edit().putInt(PROMOTION_AD_COUNT, adCount).apply();
	}
	
	public boolean getIsUpdateRecognizeAndTranslationIDOne() {
		// Reads false until set.
		return mPreferences.getBoolean(UPDATE_RECOGNIZE_TRANSLATION_ID_ONE, false);
	}

	public void setIsUpdateRecognizeAndTranslationIDOne(boolean isUpdate) {
		// Because apply() is asynchronous, a process killed right after this call may not have the
		// value on disk yet, though reads in the same process see it at once.
		mPreferences.edit().putBoolean(UPDATE_RECOGNIZE_TRANSLATION_ID_ONE, isUpdate).apply();
	}
}
