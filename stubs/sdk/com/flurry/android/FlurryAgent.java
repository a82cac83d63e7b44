// Stand-in for the Flurry analytics SDK: sessions and events are written to the log under "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.i("Flurry", "startSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i("Flurry", "endSession");
    }

    public static void logEvent(String eventId) {
        Log.i("Flurry", "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("Flurry", "logEvent " + eventId + " " + new TreeMap<String, String>(parameters));
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i("Flurry", "logEvent " + eventId + " " + new TreeMap<String, String>(parameters) + (timed ? " timed" : ""));
    }

    public static void endTimedEvent(String eventId) {
        Log.i("Flurry", "endTimedEvent " + eventId);
    }
}
