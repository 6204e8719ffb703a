package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;

/**
 * Stands for the CA Reward SDK controller, which can't be had. Ad stand-in: it keeps the settings
 * the app gives and reports nothing.
 */
public final class CARController {
    public static String appkey;
    public static String cid;
    public static String pid;
    public static String cpi;
    public static boolean mcwait;
    public static boolean analytics;
    public static int nor;

    private CARController() {
    }

    public static void notifyAppLaunch(Context aContext, Intent aIntent) {
    }
}
