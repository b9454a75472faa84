/*
 * Stand-in for the Baidu push SDK's PushManager: startWork only records that push work was started
 * and with which API key; no push connection is made.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static boolean sWorkStarted;
    private static String sApiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        sWorkStarted = true;
        sApiKey = apiKey;
    }

    /** True once startWork has been called (since the last reset). */
    public static boolean isWorkStarted() {
        return sWorkStarted;
    }

    /** The API key given to the last startWork, or null. */
    public static String getApiKey() {
        return sApiKey;
    }

    /** Forgets what was recorded, e.g. between tests. */
    public static void reset() {
        sWorkStarted = false;
        sApiKey = null;
    }
}
