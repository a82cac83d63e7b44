// Stand-in for the AdMob SDK ad listener: told on the main looper whether an ad loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
