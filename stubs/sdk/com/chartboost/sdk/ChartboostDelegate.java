// Stand-in for the Chartboost SDK delegate: the callbacks the stand-in Chartboost answers through.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * The stub Chartboost never calls the click, fail or first-session callbacks, which the real SDK
 * can call.
 */
public interface ChartboostDelegate {
    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    void didShowInterstitial(String location);

    void didClickInterstitial(String location);

    void didCloseInterstitial(String location);

    void didDismissInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps(CBError.CBImpressionError error);

    void didShowMoreApps();

    void didClickMoreApps();

    void didCloseMoreApps();

    void didDismissMoreApps();

    void didFailToRecordClick(String uri, CBError.CBClickError error);

    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback);
}
