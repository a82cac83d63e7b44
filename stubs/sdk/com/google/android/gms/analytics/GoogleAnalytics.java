// Stand-in for the Google Analytics SDK: trackers queue hits, dispatchLocalHits writes them to the log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    final List<String> queue = new ArrayList<String>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i("GoogleAnalytics", "dispatchPeriod " + seconds);
    }

    public Tracker newTracker(String trackingId) {
        Log.i("GoogleAnalytics", "newTracker " + trackingId);
        return new Tracker(this, trackingId);
    }

    public void dispatchLocalHits() {
        synchronized (queue) {
            Log.i("GoogleAnalytics", "dispatch " + queue.size() + " hits");
            for (String hit : queue)
                Log.i("GoogleAnalytics", "hit " + hit);
            queue.clear();
        }
    }
}
