// Stand-in for the PushWoosh SDK push manager (loaded by reflection): event names and a logged start-up.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static String PUSH_RECEIVE_EVENT = "PUSH_RECEIVE_EVENT";
    public static String REGISTER_EVENT = "REGISTER_EVENT";
    public static String UNREGISTER_EVENT = "UNREGISTER_EVENT";
    public static String REGISTER_ERROR_EVENT = "REGISTER_ERROR_EVENT";
    public static String UNREGISTER_ERROR_EVENT = "UNREGISTER_ERROR_EVENT";

    private final String appId;
    private final String senderId;

    public PushManager(Context context, String appId, String senderId) {
        this.appId = appId;
        this.senderId = senderId;
    }

    /**
     * Only logs here, while the PushWoosh SDK's onStartup registers the device for push messages.
     */
    public void onStartup(Context context) {
        Log.i("PushWoosh", "startup " + appId + " sender " + senderId);
    }
}
