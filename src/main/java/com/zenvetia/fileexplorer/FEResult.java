package com.zenvetia.fileexplorer;

import java.io.Serializable;

/**
 * What FileExplorerMainActivity returns under the extra "FERESULT": the picked paths in pick
 * order ({""} when the user left without picking) and the chosen recognition language.
 */
public class FEResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public String[] mAllPath;
	public byte mLanguage;

	public FEResult(String[] allPath) {
		mAllPath = allPath;
	}

	public FEResult(String[] allPath, byte language) {
		mAllPath = allPath;
		mLanguage = language;
	}
}
