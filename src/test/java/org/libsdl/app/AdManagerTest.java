/*
 * Checks AdManager's visible behaviour and supplies static helpers that AdManagerRulesTest also
 * uses. set feeds key/value pairs as config, and nets starts every network and waits for the two
 * background connects. house begins a fresh banner session and optionally finishes its page, find
 * searches the view tree, and bought builds a PlayHaven purchase result. The tests cover the
 * banner request URL, network start-up, each banner provider, hiding and showing, analytics,
 * interstitial content, purchases, badges, local notifications and the lifecycle. Helpers act as
 * the engine would, through AdManager's static calls, and read the results from views, logs and
 * the events the engine heard.
 */
package org.libsdl.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.libsdl.app.AdManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.view.MoreGames;
import com.playhaven.android.view.PlayHavenView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManagerTest extends GameTest {
    /**
     * The bundled offline page; tests compare a web view's last loaded URL with it.
     */
    static final String OFF = "file:///android_asset/ads/offline.html";
    /**
     * Ids and keys for every network, as key, value pairs in the order set reads them.
     */
    static final String[] NETS = {"tapjoy_id_android", "tj", "tapjoy_key_android", "tk", "uuid", "u1",
            "playhaven_id_android", "ph", "playhaven_key_android", "pk", "chartboost_id_android", "cb",
            "chartboost_key_android", "ck", "pushwoosh_app_id", "pw", "pushwoosh_sender_id_android", "snd"};

    /**
     * Pairs come as key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException on
     * the last key.
     */
    static void set(String... kv) {
        for (int i = 0; i < kv.length; i += 2)
            adSetConfigParam(kv[i], kv[i + 1]);
    }

    /** Starts every network; waits for the Tapjoy and PlayHaven connects (background threads). */
    static void nets() {
        set(NETS);
        // init starts each network whose keys were just set; idle runs the work it posts on the
        // main looper.
        sendCommand("init", 0);
        idle();
        // The two waiting flags are cleared from other threads, so this yields in a loop on the
        // flags rather than running the looper.
        while (flag("waitingfortapjoy").get() || flag("waitingforplayhaven").get())
            Thread.yield();
        // Both networks must end up connected, not merely stop waiting.
        assertTrue(flag("tapjoyconnected").get() && flag("playhavenconnected").get());
    }

    /**
     * A wrong name fails through getStatic with AssertionError; a field that isn't an
     * AtomicBoolean throws ClassCastException.
     */
    static AtomicBoolean flag(String name) {
        return (AtomicBoolean) getStatic(AdManager.class, name);
    }

    /**
     * Each message must equal a whole logged line; a failure shows the tag's full log.
     */
    static void logs(String tag, String... msgs) {
        for (String m : msgs)
            assertTrue(m + " in " + logged(tag), logged(tag).contains(m));
    }

    /**
     * Depth-first search in child order: returns v itself if it is a c, otherwise the first match
     * among its descendants, or null.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v))
            return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null)
                return t;
        }
        return null;
    }

    static String url(View l) {
        return shadowOf(find(l, IWebView.class)).getLastLoadedUrl();
    }

    /**
     * Records title as the web view's history entry and reports the page as finished with it, then
     * runs the follow-up work.
     */
    static void page(IWebView w, String title) {
        shadowOf(w).pushEntryToHistory(title);
        shadowOf(w).getWebViewClient().onPageFinished(w, title);
        idle();
    }

    /** A new ads session (as onCreate starts it) with extra config, then a show; title: the page's. */
    static IWebView house(SDLActivity a, String title, String... kv) {
        // Drops every command still queued from an earlier session so none acts on the new one.
        commandHandler.removeCallbacksAndMessages(null);
        // Starts the session on the activity's own layout, as onCreate does; config set afterwards
        // still applies to the show below.
        initialiseFromJava(a, a.mLayout);
        set(kv);
        adSetVisibility(true);
        idle();
        // Looked up after idle, because the show is carried out on the main looper; with a null
        // title the page is left unfinished.
        IWebView w = find(a.mLayout, IWebView.class);
        if (title != null)
            page(w, title);
        return w;
    }

    /**
     * Builds the result a PlayHaven placement returns for one bought SKU: dismissType Purchase,
     * with the purchase list under "data.purchase" inside the "data" bundle.
     */
    static Intent bought(String sku) {
        Bundle b = new Bundle();
        b.putParcelableArrayList("data.purchase", new ArrayList<Purchase>(asList(new Purchase(sku))));
        return new Intent().putExtra("dismissType", PlayHavenView.DismissType.Purchase).putExtra("data", b);
    }

    @Test
    public void startMakesLayoutContentAndShowRequestsHouseBannerWithDeviceInfo() {
        // The manager's layout is the activity's content view.
        assertSame(layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        adSetVisibility(true);
        idle();
        String u = url(layout);
        // The request carries platform, package, app version, language, country, device model and
        // OS version, and ends with the layout's size; the non-zero width shows the request was
        // made after layout.
        assertTrue(u, u.startsWith("http://localhost:8080/ads/banner?platform=google&app=org.libsdl.app&ver=1.0&lang=en&loc=US&dev="
                + Build.MODEL + "&osver=" + Build.VERSION.RELEASE));
        assertTrue(u, u.endsWith("&sw=" + layout.getWidth() + "&sh=" + layout.getHeight()) && layout.getWidth() > 0);
    }

    @Test
    public void configurationFromEnginePathSetsServerAndTimeout() {
        // Config set after the engine-side initialise overrides the server and the timeout; after
        // 300 ms with no finished page, the web view is removed.
        initialise(activity, layout);
        set("adserver", "http://ads.test/b", "timeout", "300");
        adSetVisibility(true);
        idle();
        assertTrue(url(layout).startsWith("http://ads.test/b?platform="));
        idleFor(300);
        assertNull(find(layout, IWebView.class));
    }

    @Test
    public void networkStartConnectsEachNetwork() {
        // REGISTER_EVENT is consumed during network start-up and removed from the activity's
        // intent.
        activity.getIntent().putExtra("REGISTER_EVENT", "x");
        nets();
        logs("Tapjoy", "connect tj", "setUserID u1");
        logs("PlayHaven", "configure ph");
        logs("PushWoosh", "startup pw sender snd");
        logs("Chartboost", "create cb", "start");
        assertFalse(activity.getIntent().hasExtra("REGISTER_EVENT"));
    }

    @Test
    public void houseBannerShowsPageWhoseTitleSaysPs() {
        // The banner stays undrawn until its page finishes; a title starting "ps" with a size
        // makes it draw at that width and slide in.
        IWebView w = house(activity, null);
        assertFalse(w.enabledraw);
        page(w, "ps 300x50");
        assertTrue(w.enabledraw);
        assertEquals(300, w.getLayoutParams().width);
        assertTrue(w.getAnimation() instanceof TranslateAnimation);
        // A new session whose page redirects to admob replaces the web view with an AdView.
        house(activity, "redirect:admob");
        assertNull(find(layout, IWebView.class));
        assertNotNull(find(layout, AdView.class));
    }

    @Test
    public void offlineBannerShowsBundledPage() {
        IWebView w = house(activity, null, "defaultprovider_android", "offline");
        assertEquals(OFF, shadowOf(w).getLastLoadedUrl());
        assertFalse(w.enabledraw);
        page(w, "offline");
        assertTrue(w.enabledraw);
    }

    @Test
    public void adMobBannerInFrameWithCloseButtonSlidesInOnLoad() {
        // The AdView sits two levels below the frame that holds the close button (view id 112);
        // female maps to gender 2 and the full birthday is passed as a date.
        house(activity, null, "defaultprovider_android", "admob", "admob_id_android", "unit1", "admob_size_android",
                "smart_banner", "show_close_button", "1", "UserGender", "female", "UserBirthday", "12/24/1999");
        AdView ad = find(layout, AdView.class);
        assertSame(AdSize.SMART_BANNER, ad.getAdSize());
        View frame = (View) ad.getParent().getParent();
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(frame.getAnimation() instanceof TranslateAnimation);
        String log = String.join("\n", logged("AdMob"));
        assertTrue(log, log.contains("loadAd unit1 fullx50 gender=2 birthday=") && log.contains("Dec 24"));
        // Tapping the close button sends banner_close_clicked to the engine.
        frame.findViewById(112).performClick();
        assertEquals(asList("banner_close_clicked"), adsHeard());
    }

    @Test
    public void adWhirlBannerShowsOnceCheckFindsAd() {
        // The AdWhirl layout is added undrawn with one child; within a second the check finds an
        // ad and turns drawing on.
        house(activity, null, "defaultprovider_android", "adwhirl", "adwhirl_key_android", "awk", "adwhirl_check_timeout", "20");
        IAdWhirlLayout aw = find(layout, IAdWhirlLayout.class);
        assertEquals(1, aw.getChildCount());
        assertFalse(aw.enabledraw);
        idleFor(1000);
        assertTrue(aw.enabledraw);
    }

    @Test
    public void hideSlidesOutAndShowDuringHideReversesIt() {
        IWebView w = house(activity, "ps 300x50");
        // Hiding sets the banner GONE and stops it drawing; showing it again restores drawing.
        adSetVisibility(false);
        idle();
        assertEquals(View.GONE, w.getVisibility());
        assertFalse(w.enabledraw);
        adSetVisibility(true);
        idle();
        assertTrue(w.enabledraw);
        adSetVisibility(false);
        // A show arriving 500 ms into the hide reverses the slide-out, so the banner ends visible
        // and drawing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> adSetVisibility(true), 500);
        idle();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertTrue(w.enabledraw);
    }

    @Test
    public void analyticsSessionStartsAndEnds() {
        set("flurry_key_android", "fk", "google_analytics_property_id", "UA-1");
        // Going active starts the Flurry session and a Google Analytics tracker with dispatch
        // period 15; going inactive ends the session, and the fourth GA line is a dispatch.
        adSetActiveStatus(1);
        idle();
        logs("Flurry", "startSession fk");
        logs("GoogleAnalytics", "dispatchPeriod 15", "newTracker UA-1");
        adSetActiveStatus(0);
        idle();
        logs("Flurry", "endSession");
        assertTrue(logged("GoogleAnalytics").get(3).startsWith("dispatch "));
    }

    @Test
    public void actionLoggingReachesTapjoyGoogleAnalyticsAndFlurry() {
        nets();
        set("google_analytics_property_id", "UA-1");
        adSetActiveStatus(1);
        // Details "a:b" split into GA's action and label, with the action's name as category.
        adLogActionStart("lvl", "a:b", 1);
        adSetActiveStatus(0);
        idle();
        logs("GoogleAnalytics", "hit UA-1 {action=a, category=lvl, label=b, type=event}");
        set("flurry_key_android", "fk");
        adSetActiveStatus(1);
        // The call with 0 reaches Tapjoy as actionComplete; "|" separates Flurry parameters, and 2
        // makes a timed event that adLogActionStop ends.
        adLogActionStart("win", null, 0);
        adLogActionStart("lvl", "a:b|lvl:3", 1);
        adLogActionStart("boss", "a:b", 2);
        adLogActionStop("boss");
        idle();
        logs("Tapjoy", "actionComplete win");
        logs("Flurry", "logEvent lvl {a=b, lvl=3}", "logEvent boss {a=b} timed", "endTimedEvent boss");
    }

    @Test
    public void interstitialContentOfEachNetwork() {
        nets();
        set("admob_interstitial_id", "int1");
        // Prepared Chartboost content reports content_loaded, and MoreGames maps to Chartboost's
        // MoreApps location. admob shows the configured interstitial id, not the suffix, and an
        // empty Tapjoy name is an error. A name with no recognised prefix opens a PlayHaven
        // placement with that tag.
        adPrepareContent("chartboost_level");
        adPrepareContent("admob_x");
        adPrepareContent("tapjoy_bonus");
        idle();
        adShowContent("chartboost_level");
        adShowContent("chartboost_MoreGames");
        adShowContent("admob_x");
        adShowContent("tapjoy_bonus");
        adShowContent("tapjoy_");
        adShowContent("level_end");
        idle();
        assertEquals(asList("content_loaded:chartboost_level", "tapjoy_ad_will_appear", "tapjoy_ad_did_disappear",
                "content_error:tapjoy_"), adsHeard());
        logs("Chartboost", "show level", "show MoreApps");
        logs("AdMob", "show int1");
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("level_end", i.getStringExtra("placementTag"));
        // A show during the connect waits for its answer, which comes through the handler's own
        // thread; a held handler is freed after 2 s, unconnected.
        AtomicBoolean waiting = new AtomicBoolean(true), connected = new AtomicBoolean(false);
        setStatic(AdManager.class, "waitingforplayhaven", waiting);
        setStatic(AdManager.class, "playhavenconnected", connected);
        adShowContent("store");
        new Handler(Looper.getMainLooper()).post(() -> {
            connected.set(true);
            waiting.set(false);
        });
        // The posted task connects first; the freer would only end the wait unconnected after 2 s,
        // and is interrupted once the show has gone through.
        Thread freer = new Thread(() -> {
            try {
                Thread.sleep(2000);
                waiting.set(false);
            } catch (InterruptedException e) {
            }
        });
        freer.start();
        idleFor(10);
        freer.interrupt();
        assertEquals("store", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("placementTag"));
    }

    @Test
    public void playHavenPurchaseGoesToEngineAndResultIsTracked() {
        nets();
        adShowContent("store");
        idle();
        // Fresh counter, so this purchase gets id 1.
        setStatic(AdManager.class, "purchaseIDCounter", new java.util.concurrent.atomic.AtomicInteger());
        // resultCode -1 is Activity.RESULT_OK.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, bought("sku1"));
        assertEquals(asList("playhavenpurchase:1:sku1"), adsHeard());
        // The engine answers with "<id>:buy", which tracks the purchase as Bought.
        adSetIAPResult("1:buy");
        idle();
        logs("PlayHaven", "purchase sku1 Bought");
    }

    @Test
    public void offerWallShowsTapjoyOffers() {
        nets();
        adShowOfferwall();
        idle();
        logs("Tapjoy", "showOffers tj");
    }

    @Test
    public void notificationBadgePlacedHiddenAndCleared() {
        nets();
        // A new badge starts with a fully transparent background; scale 0 sets it GONE and scale 1
        // shows it again.
        adPlaceNotificationBadge("badge", 100, 200, 1);
        idle();
        MoreGames mg = find(layout, MoreGames.class);
        assertEquals(0, mg.getBackground().getAlpha());
        adPlaceNotificationBadge("badge", 0, 0, 0);
        idle();
        assertEquals(View.GONE, mg.getVisibility());
        adPlaceNotificationBadge("badge", 100, 200, 1);
        idle();
        assertEquals(View.VISIBLE, mg.getVisibility());
        adPlaceNotificationBadge("clear:badge", 0, 0, 0);
        idle();
        // Three loads of "badge" are logged over these placements and the clear.
        assertEquals(3, Collections.frequency(logged("PlayHaven"), "badge load badge"));
    }

    @Test
    public void localNotificationScheduledShownAndCleared() throws Exception {
        // The middle field is a delay in seconds: 60 schedules the alarm at now + 60000 ms, and
        // the last field becomes the notification text.
        sendCommand("registernotification|60|Come back", 0);
        idle();
        AlarmManager am = activity.getSystemService(AlarmManager.class);
        ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, a.triggerAtTime);
        // Delivering the alarm's saved intent to the receiver posts the notification whose tap
        // opens SDLActivity.
        new SGAlarmReceiver().onReceive(activity, shadowOf(a.operation).getSavedIntent());
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("SDL Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        assertEquals(SDLActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        sendCommand("clearnotifications", 0);
        idle();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // After a pause and resume, the notification already shown is gone too.
        controller.pause().resume();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void lifecycleReachesNetworksAndTerminateClearsViews() {
        house(activity, null, "defaultprovider_android", "admob", "admob_id_android", "unit1");
        nets();
        // The full cycle reaches AdMob and Chartboost; start is logged twice, once from nets and
        // once here.
        controller.pause().stop().start().resume();
        logs("AdMob", "pause unit1", "resume unit1");
        logs("Chartboost", "stop");
        assertEquals(2, Collections.frequency(logged("Chartboost"), "start"));
        adShowContent("chartboost_level");
        adPlaceNotificationBadge("badge", 100, 200, 1);
        idle();
        // Back closes the open Chartboost interstitial instead of finishing the activity.
        activity.onBackPressed();
        logs("Chartboost", "close level");
        assertFalse(activity.isFinishing());
        // PUSH_RECEIVE_EVENT in a new intent is consumed and removed; the activity's own intent
        // ends with no extras.
        Intent i = new Intent().putExtra("PUSH_RECEIVE_EVENT", "m");
        controller.newIntent(i);
        assertFalse(i.hasExtra("PUSH_RECEIVE_EVENT"));
        assertNull(activity.getIntent().getExtras());
        // terminate destroys Chartboost and removes the banner and badge views.
        terminate();
        logs("Chartboost", "destroy");
        assertNull(find(layout, AdView.class));
        assertNull(find(layout, MoreGames.class));
    }
}
