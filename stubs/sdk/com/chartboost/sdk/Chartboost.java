// Stand-in for the Chartboost SDK: caches and shows interstitials locally, answering on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Chartboost {
    public enum CBAgeGateConfirmation {
    }

    private static Chartboost shared;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChartboostDelegate delegate;
    private String shown; // location on screen, "MoreGames" for more apps

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null)
            shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate d) {
        delegate = d;
        shown = null;
        Log.i("Chartboost", "create " + appId);
    }

    public void onStart(Activity activity) {
        Log.i("Chartboost", "start");
    }

    public void onStop(Activity activity) {
        Log.i("Chartboost", "stop");
    }

    public void onDestroy(Activity activity) {
        delegate = null;
        shown = null;
        Log.i("Chartboost", "destroy");
    }

    /**
     * With no network here, caching always succeeds once the delegate agrees, so neither
     * fail-to-load callback is ever called, unlike the real SDK, which reports failed loads
     * through them.
     */
    public void cacheInterstitial(final String loc) {
        handler.post(new Runnable() {
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null && d.shouldRequestInterstitial(loc)) {
                    Log.i("Chartboost", "cached " + loc);
                    d.didCacheInterstitial(loc);
                }
            }
        });
    }

    public void cacheMoreApps() {
        handler.post(new Runnable() {
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null && d.shouldRequestMoreApps()) {
                    Log.i("Chartboost", "cached MoreApps");
                    d.didCacheMoreApps();
                }
            }
        });
    }

    public void showInterstitial(final String loc) {
        handler.post(new Runnable() {
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null && d.shouldDisplayInterstitial(loc)) {
                    shown = loc;
                    Log.i("Chartboost", "show " + loc);
                    d.didShowInterstitial(loc);
                }
            }
        });
    }

    public void showMoreApps() {
        handler.post(new Runnable() {
            public void run() {
                ChartboostDelegate d = delegate;
                if (d != null && d.shouldDisplayMoreApps()) {
                    shown = "MoreGames";
                    Log.i("Chartboost", "show MoreApps");
                    d.didShowMoreApps();
                }
            }
        });
    }

    public boolean onBackPressed() {
        final String loc = shown;
        if (loc == null)
            return false;
        shown = null;
        Log.i("Chartboost", "close " + loc);
        handler.post(new Runnable() {
            public void run() {
                ChartboostDelegate d = delegate;
                if (d == null)
                    return;
                if (loc.equals("MoreGames")) {
                    d.didDismissMoreApps();
                    d.didCloseMoreApps();
                } else {
                    d.didDismissInterstitial(loc);
                    d.didCloseInterstitial(loc);
                }
            }
        });
        return true;
    }
}
