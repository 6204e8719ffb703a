/*
 * Hosts one page's recognition. onCreate reads the RecognizeContentPref, fills the engine spinner,
 * builds the language spinners for the current engine and wires every button, then either shows
 * stored text or starts OCR at once. OCR runs in RecognizeTask on a background thread and puts its
 * text back on the UI thread; translation goes through EngineManager, and its answer returns as a
 * message to mRecognizeHandler. The chosen languages live in mRecognizeLanguage and
 * mTranslationLanguage only until the lists are built; after that the spinner selections are what
 * recognize, translate, save and every result read.
 */
package com.zenvetia.recognize;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvetia.ocr.JNIOCRSDK_CLIENT;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The recognition screen of one page. It is started for a result with a RecognizeContentPref in
 * extra "RECOGNIZE". In recognize mode it reads the page image by OCR in the chosen language; in
 * browse mode it shows the stored text. The text can be edited, translated, copied and shared.
 * It returns RESULT_OK with "JUDGE_CODE_ID" 0 and a RecognizeContentComponent in
 * "RECOGNIZE_CONTENT" on save, 1 on discard, and RESULT_CANCELED with 3 when left by Back. Every
 * result carries the engine, the recognition language and the translation language.
 */
public class Recognize extends Activity {
	// JUDGE_CODE_ID values, as the caller reads them
	private static final int SAVE_FILE = 0;
	private static final int CLEAN_RECOG_RECORD = 1;
	private static final int CLOSE_RECOG_TRANS_WINDOW = 3;

	/**
	 * Size, in 16-bit units, of the buffer the OCR call fills; longer text is cut at this bound.
	 */
	private static final int MAX_TEXT_LENGTH = 65536;
	/**
	 * Indexed by engine spinner position, matching its item order: 0 Google, 1 Baidu.
	 */
	private static final int[] ENGINES = { RecognizeContentPref.GOOGLE, RecognizeContentPref.BAIDU };

	private RecognizeContentPref mPref;
	private int mEngine;
	/**
	 * Holds an OCR SDK code, compared against converted mode numbers in setLanguageLists; the
	 * translation language is a code such as "en". Both are read only when the lists are rebuilt.
	 */
	private int mRecognizeLanguage;
	private String mTranslationLanguage;

	private LanguageManager mLanguageManager;
	private UpdateManager mUpdateManager;
	private EngineManager mEngineManager;
	/**
	 * mRecognizeNames and mRecognizeModes are read at the same spinner position, so the code takes
	 * them as parallel lists; all three lists are replaced whenever the engine changes.
	 */
	private ArrayList<String> mRecognizeNames;
	private ArrayList<Integer> mRecognizeModes;
	private ArrayList<String> mTranslationNames;

	private Spinner mEngineSpinner;
	private Spinner mRecognizeSpinner;
	private Spinner mTranslationSpinner;
	private EditText mRecognizeText;
	private EditText mTranslationText;
	private ProgressDialog mProgressDialog;

	/**
	 * Created during construction of the activity, so it handles messages on the main thread and
	 * may touch the text fields; arg1 1 carries the translated text, and anything else shows the
	 * failure toast.
	 */
	private Handler mRecognizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.recognize_translation_finish) {
				if (msg.arg1 == 1) {
					mTranslationText.setText((String) msg.obj);
				} else {
					Toast.makeText(Recognize.this, R.string.recognize_translate_fail, Toast.LENGTH_SHORT).show();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPref = (RecognizeContentPref) getIntent().getSerializableExtra("RECOGNIZE");
		mEngine = mPref.mEngine;
		mRecognizeLanguage = mPref.mRecognizeLanguage;
		mTranslationLanguage = mPref.mTranslationLanguage;
		mUpdateManager = new UpdateManager(this);
		// Answers for translate() come back to mRecognizeHandler tagged with this id.
		mEngineManager = new EngineManager(mRecognizeHandler, R.id.recognize_translation_finish);

		// A layout id of 0 means the built-in layout; the action bar is likewise left alone when
		// its id is 0.
		setContentView(mPref.mRecognizeLayout != 0 ? mPref.mRecognizeLayout : R.layout.recognize_layout);
		ActionBar actionBar = getActionBar();
		if (actionBar != null && mPref.mRecognizeActionBarLayout != 0) {
			actionBar.setCustomView(mPref.mRecognizeActionBarLayout);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		mEngineSpinner = (Spinner) findViewById(R.id.recognize_engine_spinner);
		mRecognizeSpinner = (Spinner) findViewById(R.id.recognize_language_spinner);
		mTranslationSpinner = (Spinner) findViewById(R.id.recognize_translation_language_spinner);
		mRecognizeText = (EditText) findViewById(R.id.recognize_text);
		mTranslationText = (EditText) findViewById(R.id.recognize_translation_text);

		mEngineSpinner.setAdapter(spinnerAdapter(new String[] { getString(R.string.recognize_engine_google),
				getString(R.string.recognize_engine_baidu) }));
		mEngineSpinner.setSelection(mEngine == RecognizeContentPref.BAIDU ? 1 : 0);
		// With the engine locked the spinner is disabled, but mEngine still comes from the pref.
		mEngineSpinner.setEnabled(!mPref.mIsCannotChangeEngine);
		mEngineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports its first selection once laid out; when that matches
				// mEngine nothing is rebuilt, so the lists built below keep their selections.
				if (ENGINES[position] != mEngine) {
					// The lists of the new engine keep the languages chosen so far where it has them.
					mRecognizeLanguage = getRecognizeLanguage();
					mTranslationLanguage = getTranslationLanguage();
					// mEngine changes only after both languages are read, because the two getters
					// index the old engine's lists by the current spinner positions;
					// setLanguageLists then replaces those lists.
					mEngine = ENGINES[position];
					setLanguageLists();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Must run before recognize() below, which reads the recognition spinner's selection.
		setLanguageLists();

		findViewById(R.id.recognize_identify_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recognize();
			}
		});
		findViewById(R.id.recognize_translate_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate();
			}
		});
		findViewById(R.id.recognize_copy_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.recognize_title), getShareText()));
				Toast.makeText(Recognize.this, R.string.recognize_copied, Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.recognize_share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getShareText());
				startActivity(Intent.createChooser(intent, getString(R.string.recognize_share)));
			}
		});
		View.OnClickListener saveListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		};
		findViewById(R.id.recognize_save_btn).setOnClickListener(saveListener);
		// Only the built-in action bar layout is searched for these image ids; another custom
		// layout gets no listeners here.
		if (actionBar != null && mPref.mRecognizeActionBarLayout == R.layout.recognize_action_bar) {
			actionBar.getCustomView().findViewById(R.id.imageView_finish).setOnClickListener(saveListener);
			actionBar.getCustomView().findViewById(R.id.imageView_previous).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through onBackPressed, so this icon returns RESULT_CANCELED with code
					// 3, just like the Back key.
					onBackPressed();
				}
			});
		}
		findViewById(R.id.recognize_discard_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm button returns code 1 and closes; cancel leaves the screen and
				// its text as they are.
				new AlertDialog.Builder(Recognize.this).setMessage(R.string.recognize_discard_confirm)
						.setPositiveButton(R.string.recognize_discard, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK, getResultData(CLEAN_RECOG_RECORD));
								finish();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});

		RecognizeContentComponent component = mPref.mRecognizeContentComponent;
		// Stored text is shown only in browse mode with a component present; otherwise OCR starts
		// straight away, even in browse mode.
		if (mPref.mIsBrowseMode && component != null) {
			mRecognizeText.setText(component.mEditRecognize);
			mTranslationText.setText(component.mTranslationContent);
		} else {
			recognize();
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed, which finishes the activity.
		setResult(RESULT_CANCELED, getResultData(CLOSE_RECOG_TRANS_WINDOW));
		super.onBackPressed();
	}

	private ArrayAdapter<String> spinnerAdapter(Object[] items) {
		// Takes Object[] because List.toArray() returns that; each item is cast to String.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		for (Object item : items) {
			adapter.add((String) item);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Fills the language lists of the current engine and selects the chosen languages; English
	 * where none is chosen yet or the engine lacks it.
	 */
	private void setLanguageLists() {
		mLanguageManager = new LanguageManager(this, mEngine, mPref.mWhichApp);
		mRecognizeNames = mLanguageManager.getRecognizeLanguage(mEngine);
		mRecognizeModes = mLanguageManager.getRecognizeLanguageModeNumber(mEngine);
		mTranslationNames = mLanguageManager.getTranslationLanguage(mEngine);

		// -1 marks that the chosen language is not in the list; the English row is used then, or
		// row 0 if English is missing too. Example: modes [3, 7] with mRecognizeLanguage equal to
		// mode 7's code selects row 1; with an unlisted code it selects row 0, the English row
		// from mode 3.
		int recognize = -1;
		int english = 0;
		for (int i = 0; i < mRecognizeModes.size(); i++) {
			int id = mUpdateManager.getChangeRecognizeJNISDKID(mRecognizeModes.get(i));
			if (id == mRecognizeLanguage) {
				recognize = i;
			} else if (id == JNIOCRSDK_CLIENT.ENGLISH_MODE) {
				english = i;
			}
		}
		int translation = -1;
		int englishTranslation = 0;
		for (int i = 0; i < mTranslationNames.size(); i++) {
			// A null mTranslationLanguage matches no row, since equals(null) is false, so English
			// is selected.
			String id = mUpdateManager.getChangeTranslationID(mTranslationNames.get(i));
			if (id.equals(mTranslationLanguage)) {
				translation = i;
			} else if (id.equals("en")) {
				englishTranslation = i;
			}
		}
		mRecognizeSpinner.setAdapter(spinnerAdapter(mRecognizeNames.toArray()));
		mRecognizeSpinner.setSelection(recognize >= 0 ? recognize : english);
		mTranslationSpinner.setAdapter(spinnerAdapter(mTranslationNames.toArray()));
		mTranslationSpinner.setSelection(translation >= 0 ? translation : englishTranslation);
	}

	/** OCR SDK code of the chosen recognition language. */
	private int getRecognizeLanguage() {
		return mUpdateManager.getChangeRecognizeJNISDKID(
				mRecognizeModes.get(mRecognizeSpinner.getSelectedItemPosition()));
	}

	/**
	 * Turns the display name of the selected row into its code, e.g. the English row into "en".
	 */
	private String getTranslationLanguage() {
		return mUpdateManager.getChangeTranslationID(
				mTranslationNames.get(mTranslationSpinner.getSelectedItemPosition()));
	}

	/** The page as processed (<id>_tmp.jpg), or the shot itself when there is none. */
	private String getImagePath() {
		String path = mPref.mDirectory + mPref.mImagePath + "_tmp.jpg";
		// When getBitmapWH returns null for the processed image, the original shot <id>.jpg is
		// used.
		if (Utility.getBitmapWH(path) == null) {
			path = mPref.mDirectory + mPref.mImagePath + ".jpg";
		}
		return path;
	}

	private void recognize() {
		// Modal, indeterminate progress, dismissed in onPostExecute whether OCR worked or not.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.recognize_running), true);
		// The OCR option is the language code ORed with the line-delimiter flag.
		new RecognizeTask().execute(getRecognizeLanguage() | JNIOCRSDK_CLIENT.OUTPUT_LINE_DELIMITER);
	}

	private class RecognizeTask extends AsyncTask<Integer, Void, String> {
		/**
		 * The path is fixed on the UI thread when the task is created, before doInBackground runs.
		 */
		private String mPath = getImagePath();

		@Override
		protected String doInBackground(Integer... option) {
			short[] text = new short[MAX_TEXT_LENGTH];
			// The path goes to native code as a NUL-terminated byte string in the platform default
			// charset; a negative return means failure and yields null.
			int ret = JNIOCRSDK_CLIENT.OcrDA_File((mPath + "\0").getBytes(), option[0], text, MAX_TEXT_LENGTH);
			if (ret < 0) {
				return null;
			}
			// The text ends at its length when one is returned, or at the first 0.
			StringBuilder sb = new StringBuilder();
			// Example: with ret 5 and the buffer H, e, l, l, o, !, 0 the loop stops at i = 5 and
			// yields "Hello"; with ret 0 it yields "Hello!".
			for (int i = 0; i < text.length && text[i] != 0 && (ret == 0 || i < ret); i++) {
				sb.append((char) text[i]);
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// null comes only from a failed OCR call; an empty string still replaces the text
			// field.
			if (result == null) {
				Toast.makeText(Recognize.this, R.string.recognize_fail, Toast.LENGTH_SHORT).show();
			} else {
				mRecognizeText.setText(result);
			}
		}
	}

	/**
	 * Checks run in order: the recognition language must be translatable, then the network must be
	 * up; empty text then does nothing and shows no message. The source is the recognition row's
	 * display name turned into a code, and the answer arrives later through mRecognizeHandler.
	 */
	private void translate() {
		String text = mRecognizeText.getText().toString();
		String from = mRecognizeNames.get(mRecognizeSpinner.getSelectedItemPosition());
		if (!mLanguageManager.checkWhetherTranslationOrNot(from)) {
			Toast.makeText(this, R.string.recognize_cannot_translate, Toast.LENGTH_SHORT).show();
		} else if (!Utility.checkInternetConnection(this)) {
			Toast.makeText(this, R.string.Net_can_not_connect_network, Toast.LENGTH_SHORT).show();
		} else if (text.length() > 0) {
			mEngineManager.translate(mEngine, text, mUpdateManager.getChangeTranslationID(from),
					getTranslationLanguage());
		}
	}

	private String getShareText() {
		String text = mRecognizeText.getText().toString();
		String translation = mTranslationText.getText().toString();
		// Example: "abc" with translation "xyz" gives "abc\n\nxyz"; with an empty translation it
		// gives just "abc".
		return translation.length() > 0 ? text + "\n\n" + translation : text;
	}

	/**
	 * Keeps the content in the page's recognition file, <note path><page id>.dat, and returns it
	 * to the caller to store.
	 */
	private void save() {
		// Languages come from the current spinner selections, not from the fields set in onCreate.
		RecognizeContentComponent component = new RecognizeContentComponent(mRecognizeText.getText().toString(),
				mTranslationText.getText().toString(), getRecognizeLanguage(), getTranslationLanguage(), mEngine,
				mPref.mSelectMode);
		// A failed write is only printed; the component is still returned to the caller.
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(mPref.mShareFilePath + mPref.mImagePath + ".dat"));
			out.writeObject(component);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent data = getResultData(SAVE_FILE);
		data.putExtra("RECOGNIZE_CONTENT", component);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Every result, Back and discard included, reports the languages selected at that moment.
	 */
	private Intent getResultData(int judgeCode) {
		Intent data = new Intent();
		data.putExtra("JUDGE_CODE_ID", judgeCode);
		data.putExtra("RECOGNIZE_ENGINE", mEngine);
		data.putExtra("RECOGNIZE_LANGUAGE", getRecognizeLanguage());
		data.putExtra("RECOGNIZE_TRANSLATION", getTranslationLanguage());
		return data;
	}
}
