package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

/**
 * Stands for the au Market licence client (ALML), which can't be had. Licence stand-in that
 * always refuses: bind answers that au Market is not installed (-1), and an authorisation asked
 * for anyway answers the market connection error (-98) with no signed data.
 */
public class ALMLClient {

    /** bind: au Market is not installed. */
    public static final int BIND_MARKET_NOT_INSTALLED = -1;
    /** authorizeLicense: au Market can't be reached. */
    public static final int RESULT_MARKET_CONNECTION_ERROR = -98;

    public interface IALMLClientCallback {
        void onAuthorizeLicenseResult(int resultCode, String signData, String signature, Map<String, Object> resultInfo);
    }

    public int bind(Context aContext) {
        return BIND_MARKET_NOT_INSTALLED;
    }

    public void authorizeLicense(String aPackageName, IALMLClientCallback aCallback, long aCacheSeconds, String aSeed) {
        aCallback.onAuthorizeLicenseResult(RESULT_MARKET_CONNECTION_ERROR, null, null, null);
    }

    public void unbind() {
    }
}
