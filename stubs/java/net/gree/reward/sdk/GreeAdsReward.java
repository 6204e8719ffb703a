package net.gree.reward.sdk;

import android.content.Context;

/**
 * Stands for the GREE Ads Reward SDK, which can't be had. Ad stand-in: it reports nothing and
 * does nothing.
 */
public final class GreeAdsReward {

    private GreeAdsReward() {
    }

    public static void setAppInfo(String aSiteId, String aSiteKey, boolean aFlag) {
    }

    public static void sendAction(Context aContext, String aCampaignId, String aAction, String aUrl, String aExtra) {
    }
}
