// Stand-in for the AdMob SDK interstitial: a load posts loaded or failed (no ad unit id); show logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "loadInterstitial " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    Log.i("AdMob", "failed: no ad unit id");
                    if (listener != null)
                        listener.onAdFailedToLoad(1); // invalid request
                    return;
                }
                loaded = true;
                Log.i("AdMob", "loaded " + adUnitId);
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i("AdMob", "show " + adUnitId + ": not loaded");
            return;
        }
        loaded = false;
        Log.i("AdMob", "show " + adUnitId);
    }
}
