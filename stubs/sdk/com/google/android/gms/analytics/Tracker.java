// Stand-in for the Google Analytics SDK tracker: send queues a hit until GoogleAnalytics dispatches it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i("GoogleAnalytics", "autoActivityTracking " + enabled + " " + trackingId);
    }

    public void send(Map<String, String> params) {
        synchronized (analytics.queue) {
            analytics.queue.add(trackingId + " " + new TreeMap<String, String>(params));
        }
    }
}
