// Stand-in for the AdWhirl SDK manager: logs the config expiry timeout.
package com.adwhirl;

import android.util.Log;

public class AdWhirlManager {
    public static void setConfigExpireTimeout(long timeout) {
        Log.i("AdWhirl", "configExpireTimeout " + timeout);
    }
}
