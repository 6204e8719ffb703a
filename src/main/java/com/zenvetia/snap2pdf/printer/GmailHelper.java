/*
 * Exposes fixed user ID and password constants through two getters, plus a check that throws when
 * either getter returns NOT_SET.
 */
package com.zenvetia.snap2pdf.printer;

import android.content.Context;

/**
 * helper class for login gmail.
 */
public class GmailHelper {
	public static final String GMAIL_USER_ID = "user@mail.example";
	public static final String GMAIL_PASSWORD = "YOUR_PASSWORD";

	public static final String NOT_SET = "not set";

	public static void verifyUserIdAndPasswordSet(Context context) throws Exception {

		 // == compares references, so the check fires only when a getter returns the NOT_SET
		 // object itself, not an equal string built elsewhere.
		 if ((getUserId() == NOT_SET) || (getPassword() == NOT_SET)) {
			 throw new Exception(
			 "You must set the user ID and Password constants in"
			 + " GmailHelper to valid values - Program will not" + " work unless those values are set");
		 }

	}

	public static String getPassword() {
		return GMAIL_PASSWORD;
	}

	public static String getUserId() {
		return GMAIL_USER_ID;
	}

}
