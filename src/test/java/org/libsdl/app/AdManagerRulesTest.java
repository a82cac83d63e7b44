/*
 * Pins down the rules AdManager applies when choosing and sizing content. These cover the enable
 * gate on commands, which provider the house banner hands over to after a page title or load
 * error, the once-only offline fallback, AdMob size and targeting by screen, badge placement, and
 * PlayHaven purchase bookkeeping. They also cover the cycling alarm request codes and how each
 * network reports content failures. Each test drives AdManager only through its static calls and
 * the activity's callbacks, then reads the outcome from the view tree, logs by tag or the events
 * the engine heard. Static flags and counters that persist between calls are reset by reflection
 * before the steps that depend on them.
 */
package org.libsdl.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.libsdl.app.AdManager.*;
import static org.libsdl.app.AdManagerTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.playhaven.android.view.MoreGames;
import com.playhaven.android.view.PlayHavenView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdManagerRulesTest extends GameTest {
    /**
     * Starts an AdMob banner session with the given size name and returns the size the resulting
     * AdView was given.
     */
    private AdSize size(String s) {
        house(activity, null, "defaultprovider_android", "admob", "admob_size_android", s);
        return find(layout, AdView.class).getAdSize();
    }

    /**
     * Returns the last "loadAd" line AdMob logged for a session with these targeting values, or ""
     * if there was none.
     */
    private String request(String gender, String birthday) {
        house(activity, null, "defaultprovider_android", "admob", "UserGender", gender, "UserBirthday", birthday);
        String r = "";
        for (String m : logged("AdMob"))
            r = m.startsWith("loadAd") ? m : r;
        return r;
    }

    /**
     * Re-arms the first-offline-check flag so the next banner error takes the fallback path; once
     * it is spent, a second error leaves no web view at all.
     */
    private void firstFallback() {
        setStatic(AdManager.class, "firstofflinecheck", true);
    }

    /**
     * Reports a failed load on the web view's own client, then runs the main-looper work so the
     * fallback takes effect before the test looks.
     */
    private static void error(IWebView w) {
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "down", "");
        idle();
    }

    @Test
    public void configLinesParsedAndEnableGatesCommands() {
        // Both values are already present before any adSetConfigParam call, so they come from
        // AdManager's start-up configuration.
        assertEquals("http://localhost:8080/ads/banner", GetConfigString("adserver", ""));
        assertEquals(5000, GetConfigInt("timeout", 0));
        // With enable 0, neither a visibility change nor a "show" command creates a web view;
        // setting enable to 2 lets the same request through.
        adSetConfigParam("enable", "0");
        adSetVisibility(true);
        sendCommand("show", 0);
        idle();
        assertNull(find(layout, IWebView.class));
        adSetConfigParam("enable", "2");
        adSetVisibility(true);
        idle();
        assertNotNull(find(layout, IWebView.class));
    }

    @Test
    public void providerChoiceAndOneTimeOfflineFallback() {
        firstFallback();
        error(house(activity, null));
        // The first error loads the bundled offline page; the second, with the flag now spent,
        // removes the banner.
        assertEquals(OFF, url(layout));
        error(house(activity, null));
        assertNull(find(layout, IWebView.class));
        firstFallback();
        // offlinebehaviour replaces the offline page with the named provider's banner.
        error(house(activity, null, "offlinebehaviour", "admob"));
        assertNotNull(find(layout, AdView.class));
        firstFallback();
        error(house(activity, null, "offlinebehaviour", "adwhirl"));
        assertNotNull(find(layout, IAdWhirlLayout.class));
    }

    @Test
    public void adWhirlWithoutAdFallsBackAfterCheckTimeout() {
        firstFallback();
        house(activity, null, "defaultprovider_android", "adwhirl", "adwhirl_check_timeout", "2");
        // With a 2 s check timeout, the AdWhirl layout is still present at 2.5 s; 1 s later, with
        // no ad found, the offline page has been loaded instead.
        idleFor(2500);
        assertNotNull(find(layout, IAdWhirlLayout.class));
        idleFor(1000);
        assertEquals(OFF, url(layout));
    }

    @Test
    public void pageTitleDecidesProvider() {
        // A "redirect:<provider>" title hands the banner over: admob swaps the web view for an
        // AdView, noad removes it, offline loads the bundled page, and a title of neither form
        // also ends on the offline page.
        house(activity, "redirect:admob");
        assertNotNull(find(layout, AdView.class));
        assertNull(find(layout, IWebView.class));
        firstFallback();
        house(activity, "redirect:noad");
        assertNull(find(layout, IWebView.class));
        firstFallback();
        house(activity, "redirect:offline");
        assertEquals(OFF, url(layout));
        firstFallback();
        house(activity, "hello x");
        assertEquals(OFF, url(layout));
    }

    @Test
    public void adMobSizeOnPhoneAndTargeting() {
        // On a phone, the medium rectangle is refused in favour of the standard banner.
        assertSame(AdSize.BANNER, size("iab_mrect"));
        // male maps to gender 1 and an empty value to 0; a birthday without a year gives null.
        assertTrue(request("male", "3/4").endsWith("gender=1 birthday=null"));
        assertTrue(request("", "").endsWith("gender=0 birthday=null"));
    }

    @Test
    @Config(qualifiers = "large")
    public void adMobIabSizesOnTablet() {
        // On a large screen in portrait, mrect is honoured but the leaderboard still falls back to
        // BANNER; only landscape gets it.
        assertSame(AdSize.MEDIUM_RECTANGLE, size("iab_mrect"));
        assertSame(AdSize.BANNER, size("iab_leaderboard"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void adMobLeaderboardOnlyInLandscape() {
        assertSame(AdSize.LEADERBOARD, size("iab_leaderboard"));
    }

    @Test
    public void badgeCentredOnPointWithDoubledLayoutParams() {
        // Before the networks start, placing a badge creates no badge view.
        adPlaceNotificationBadge("b", 100, 100, 1);
        idle();
        assertNull(find(layout, MoreGames.class));
        nets();
        int h = layout.getHeight();
        adPlaceNotificationBadge("clear:b", 100, 100, 1);
        // Placed 100 from the left and 100 above the bottom, the badge's parent gets 400x400
        // params with margins 0 and h-200; re-placed at (50, 60) it gets 200x240 at 0, 0.
        adPlaceNotificationBadge("b", 100, h - 100, 1);
        idle();
        int children = layout.getChildCount();
        MoreGames mg = find(layout, MoreGames.class);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) ((View) mg.getParent()).getLayoutParams();
        assertEquals(asList(400, 400, 0, h - 200), asList(p.width, p.height, p.leftMargin, p.topMargin));
        adPlaceNotificationBadge("b", 50, 60, 1);
        idle();
        p = (RelativeLayout.LayoutParams) ((View) mg.getParent()).getLayoutParams();
        assertEquals(asList(200, 240, 0, 0), asList(p.width, p.height, p.leftMargin, p.topMargin));
        // Re-placing an existing badge reuses its view, so the layout gains no child.
        assertEquals(children, layout.getChildCount());
        assertEquals(2, Collections.frequency(logged("PlayHaven"), "badge load b"));
    }

    @Test
    public void purchaseIdsCountUpAndEachResultIsTrackedOnce() {
        nets();
        // Fresh counter, so purchase ids start at 1.
        setStatic(AdManager.class, "purchaseIDCounter", new AtomicInteger());
        // A Purchase dismissal without purchase data sends nothing to the engine.
        activity.onActivityResult(PLAYHAVEN_INTERSTITIAL_REQUEST_CODE, -1, new Intent().putExtra("dismissType", PlayHavenView.DismissType.Purchase));
        for (String s : new String[]{"s1", "s2", "s3"})
            activity.onActivityResult(PLAYHAVEN_INTERSTITIAL_REQUEST_CODE, -1, bought(s));
        assertEquals(asList("playhavenpurchase:1:s1", "playhavenpurchase:2:s2", "playhavenpurchase:3:s3"), adsHeard());
        // Each id is tracked once: the repeated 1:buy and the unknown id 9 add nothing, CANCEL is
        // tracked as Cancelled and failed as Error.
        adSetIAPResult("1:buy");
        adSetIAPResult("1:buy");
        adSetIAPResult("2:CANCEL");
        adSetIAPResult("3:failed");
        adSetIAPResult("9:buy");
        idle();
        List<String> tracked = new ArrayList<String>();
        for (String m : logged("PlayHaven"))
            if (m.startsWith("purchase "))
                tracked.add(m);
        assertEquals(asList("purchase s1 Bought", "purchase s2 Cancelled", "purchase s3 Error"), tracked);
    }

    @Test
    public void notificationRequestCodesCycleAndClearCancelsAll() {
        // With the alarm id at 0, twelve registrations use request codes 0 to 9 and then wrap, so
        // t10 and t11 replace the alarms of the text-less first call and t1.
        setStatic(AdManager.class, "mAlarmId", 0);
        sendCommand("registernotification|60", 0);
        for (int i = 1; i <= 11; i++)
            sendCommand("registernotification|60|t" + i, 0);
        idle();
        AlarmManager am = activity.getSystemService(AlarmManager.class);
        TreeMap<Integer, String> codes = new TreeMap<Integer, String>();
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            codes.put(shadowOf(a.operation).getRequestCode(), shadowOf(a.operation).getSavedIntent().getStringExtra("text"));
        assertEquals("{0=t10, 1=t11, 2=t2, 3=t3, 4=t4, 5=t5, 6=t6, 7=t7, 8=t8, 9=t9}", codes.toString());
        // clearnotifications cancels the alarms under every request code, not only the latest.
        sendCommand("clearnotifications", 0);
        idle();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void contentErrorsOfEachNetwork() {
        nets();
        // admob_x with no interstitial id set never loads; the empty name ends up as a bare
        // "content_error:".
        adPrepareContent("admob_x");
        adPrepareContent("chartboost_level");
        adPrepareContent("");
        adShowContent("end");
        idle();
        // Chartboost's SDK reports a failed load to its delegate
        new AdManager().didFailToLoadInterstitial("level", CBError.CBImpressionError.NO_AD_FOUND);
        // A PlayHaven placement closed by the user with resultCode 0 reports content_error for
        // that placement.
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        activity.onActivityResult(PLAYHAVEN_INTERSTITIAL_REQUEST_CODE, 0, i.putExtra("dismissType", PlayHavenView.DismissType.SelfClose));
        assertEquals(asList("content_loaded:chartboost_level", "content_error:",
                "content_error:chartboost_level", "content_error:end"), adsHeard());
        assertFalse(String.join(" ", logged("AdMob")).contains("loadInterstitial"));
    }

    @Test
    public void showDuringCachingWaitsForContent() {
        nets();
        adPrepareContent("tapjoy_a");
        adShowContent("tapjoy_a");
        adPrepareContent("chartboost_b");
        adShowContent("chartboost_b");
        idle();
        adShowContent("tapjoy_a");
        idle();
        assertEquals(asList("tapjoy_ad_will_appear", "content_loaded:chartboost_b", "tapjoy_ad_did_disappear",
                "tapjoy_ad_will_appear", "tapjoy_ad_did_disappear"), adsHeard());
        logs("Chartboost", "show b");
    }

    @Test
    public void chartboostLocationFollowsPrefixOrIsStartup() {
        nets();
        // With nothing after the "chartboost" prefix, the location defaults to Startup.
        adShowContent("chartboost");
        idle();
        logs("Chartboost", "show Startup");
    }
}
