// Stand-in for the Tapjoy SDK connection: connects when given an app id and a secret; its calls are logged.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    private static volatile TapjoyConnect instance;
    private final String appId;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    public static boolean requestTapjoyConnect(Context context, String appId, String secretKey) {
        boolean ok = appId != null && appId.length() > 0 && secretKey != null && secretKey.length() > 0;
        instance = ok ? new TapjoyConnect(appId) : null;
        Log.i("Tapjoy", "connect " + appId + (ok ? "" : " failed"));
        return ok;
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userId) {
        Log.i("Tapjoy", "setUserID " + userId);
    }

    public void actionComplete(String actionId) {
        Log.i("Tapjoy", "actionComplete " + actionId);
    }

    public void showOffers() {
        // Only logs here, where Tapjoy's showOffers opens the offer wall.
        Log.i("Tapjoy", "showOffers " + appId);
    }
}
