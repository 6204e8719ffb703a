package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Stands for Google Play services' auth utility (Play services is not on Maven Central):
 * sign-in through the accounts AccountManager holds, of type GOOGLE_ACCOUNT_TYPE. Blocking: call
 * it off the main thread.
 */
public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * The token for aScope of the account aAccountName the device holds. An account the device
     * doesn't hold throws GoogleAuthException ("BadUsername": signing in again as that account can't
     * mend it); no token granted (or the authenticator failing) throws IOException.
     */
    public static String getToken(Context aContext, String aAccountName, String aScope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager manager = AccountManager.get(aContext);
        for (Account account : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(aAccountName)) {
                String token;
                try {
                    token = manager.blockingGetAuthToken(account, aScope, true);
                } catch (OperationCanceledException | AuthenticatorException e) {
                    throw new IOException(e);
                }
                if (token == null) {
                    throw new IOException("no token granted for " + aScope);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void clearToken(Context aContext, String aToken) throws GoogleAuthException, IOException {
        AccountManager.get(aContext).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, aToken);
    }

    public static void invalidateToken(Context aContext, String aToken) {
        AccountManager.get(aContext).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, aToken);
    }
}
