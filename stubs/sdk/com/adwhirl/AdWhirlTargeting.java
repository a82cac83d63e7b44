// Stand-in for the AdWhirl SDK targeting: keeps keywords and test mode for the layout's log.
package com.adwhirl;

import android.util.Log;

public class AdWhirlTargeting {
    static String keywords;
    static boolean testMode;

    public static void setKeywords(String k) {
        keywords = k;
        Log.i("AdWhirl", "keywords " + k);
    }

    public static void setTestMode(boolean t) {
        testMode = t;
        Log.i("AdWhirl", "testMode " + t);
    }
}
