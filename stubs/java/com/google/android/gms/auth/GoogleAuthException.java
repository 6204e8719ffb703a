package com.google.android.gms.auth;

/**
 * Stands for Google Play services' auth exception (Play services is not on Maven Central):
 * signing in failed and the user can't mend it.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String aMessage) {
        super(aMessage);
    }
}
