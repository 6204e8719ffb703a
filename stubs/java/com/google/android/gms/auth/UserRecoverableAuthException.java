package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stands for Google Play services' recoverable auth exception (Play services is not on Maven
 * Central): signing in needs the user, through the screen getIntent() starts.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String aMessage, Intent aIntent) {
        super(aMessage);
        mIntent = aIntent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
