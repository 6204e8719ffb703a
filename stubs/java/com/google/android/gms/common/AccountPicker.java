package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stands for Google Play services' account picker (Play services is not on Maven Central): the
 * framework's account chooser over the accounts AccountManager holds. Its result carries
 * AccountManager.KEY_ACCOUNT_NAME.
 */
public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account aSelectedAccount, ArrayList<Account> aAllowableAccounts,
            String[] aAllowableAccountTypes, boolean aAlwaysPromptForAccount, String aDescriptionOverrideText,
            String aAddAccountAuthTokenType, String[] aAddAccountRequiredFeatures, Bundle aAddAccountOptions) {
        return AccountManager.newChooseAccountIntent(aSelectedAccount, aAllowableAccounts, aAllowableAccountTypes,
                aAlwaysPromptForAccount, aDescriptionOverrideText, aAddAccountAuthTokenType,
                aAddAccountRequiredFeatures, aAddAccountOptions);
    }
}
