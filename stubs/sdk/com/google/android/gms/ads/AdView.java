// Stand-in for the AdMob SDK banner view: a load posts a placeholder ad child, or a failure without an ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(final AdRequest request) {
        Log.i("AdMob", "loadAd " + adUnitId + " " + adSize + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed)
                    return;
                if (adUnitId == null || adUnitId.length() == 0) {
                    Log.i("AdMob", "failed: no ad unit id");
                    if (listener != null)
                        listener.onAdFailedToLoad(1); // invalid request
                    return;
                }
                float dp = getResources().getDisplayMetrics().density;
                int w = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * dp);
                TextView ad = new TextView(getContext());
                ad.setText("AdMob ad");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.rgb(0, 150, 255));
                removeAllViews();
                addView(ad, new FrameLayout.LayoutParams(w, (int) (adSize.getHeight() * dp)));
                Log.i("AdMob", "loaded " + adUnitId + " " + adSize);
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public void pause() {
        Log.i("AdMob", "pause " + adUnitId);
    }

    public void resume() {
        Log.i("AdMob", "resume " + adUnitId);
    }

    public void destroy() {
        destroyed = true;
        Log.i("AdMob", "destroy " + adUnitId);
    }
}
