package com.zenvetia.iap;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands for the maker's in-app billing screen (Google Play), which can't be had. Billing
 * stand-in: it answers unpaid (RESULT_CANCELED) at once and changes nothing.
 */
public class Payment extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
