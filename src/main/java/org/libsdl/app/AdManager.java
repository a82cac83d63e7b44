/*
 * Connects native game code to several ad, analytics, in-app purchase and local notification
 * libraries through one text command queue. Native entry points such as adInit, adSetVisibility
 * and adShowContent, and some SDK callbacks, build command strings and pass them to sendCommand.
 * sendCommand posts them to commandHandler, whose handleMessage passes each one to getMessage on
 * the handler's thread in posting order. Static state links the steps: configmap (filled by
 * adSetConfigParam), adstate and showstatus drive the banner. The banner goes from an ad-server
 * web page to AdMob, AdWhirl or offline content, while interstitial content is tracked by name
 * with a status string until a callback shows or fails it. initialise or initialiseFromJava must
 * run before anything else because initVariables creates the maps, and results go back to native
 * code through messageToNative.
 */
package org.libsdl.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.req.RequestListener;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.MoreGames;
import com.playhaven.android.view.PlayHavenView;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One AdManager object (instance) implements the AdWhirl, PlayHaven, Chartboost and Tapjoy
 * listener interfaces, so it can be handed to each SDK as its callback. The lint suppression
 * covers the WebView that enables JavaScript in the requestwebview branch.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdManager implements AdWhirlLayout.AdWhirlInterface, PlacementListener, RequestListener,
        ChartboostDelegate, TJEventCallback {
    /**
     * AdMob banner created by the requestadmob command; clearSubViews destroys it and sets it back
     * to null.
     */
    private static AdView adView = null;
    /**
     * Wrapper holding adView together with a frame image and a close button; it exists only when
     * show_close_button is nonzero and both drawables are found.
     */
    private static RelativeLayout adViewFrame = null;
    private static IAdWhirlLayout adwhirlView = null;
    private static IWebView webView = null;
    /**
     * Whichever banner is current: webView, adView, adViewFrame or adwhirlView. setViewShowStatus
     * compares against it by identity to pick what to toggle, and the slide animations do nothing
     * while it is null.
     */
    private static View view = null;
    /**
     * Set from the "enable" config value; while false, sendCommand drops every command and the ad*
     * entry points do nothing, except adSetConfigParam.
     */
    private static boolean enabled = false;
    /**
     * Milliseconds before the "timeout" command fires after a web ad request; overridden by config
     * key "timeout".
     */
    private static int timeoutDelay = 5000;
    /**
     * Length in milliseconds of both banner slide animations; config key "transitionduration".
     */
    private static int transitionduration = 1000;
    /**
     * Number of extra one-second AdWhirl polls. With the default 20, the first check plus 20
     * rechecks make 21 checks, and the 21st failure sends requestoffline.
     */
    private static int adwhirltimeout = 20;
    /**
     * Progress of the banner provider chain; see AdState. It picks what "show", "pagefinished",
     * "timeout" and "adwhirlcheck" do.
     */
    private static AdState adstate = AdState.UNINITIALISED;
    /**
     * Every key/value pair passed to adSetConfigParam, read throughout by key; created again by
     * each initVariables call.
     */
    private static HashMap<String, String> configmap;
    /**
     * What the caller last asked for, not what is on screen. The animation end listeners compare
     * against it to chain the opposite slide when a hide or show arrives mid-animation.
     */
    private static boolean showstatus = false;
    private static FrameLayout mainLayout = null;
    private static Context context;
    /**
     * Count of AdWhirl polls made; reset to 0 by each requestadwhirl.
     */
    private static int adwhirlcheckcounter = 0;
    /**
     * Only the first requestoffline follows the offlinebehaviour config; later ones just clear the
     * banner. initVariables does not reset it.
     */
    private static boolean firstofflinecheck = true;
    /**
     * PlayHaven purchases waiting for the native purchase result, keyed by the id from
     * purchaseIDCounter. onActivityResult writes it, the iapesult branch reads it, and both hold
     * mutex.
     */
    private static SparseArray<Purchase> playhavenPurchases;
    /**
     * Badge views per PlayHaven placement name, created by placenotificationbadge and torn down in
     * terminate.
     */
    private static HashMap<String, notificationdata> playhavenNotifications;
    /**
     * Request code passed to startActivityForResult for PlayHaven full-screen content, so
     * onActivityResult can recognise that result.
     */
    static final int PLAYHAVEN_INTERSTITIAL_REQUEST_CODE = 12315245;
    /**
     * The single listener object handed to the SDKs; created in initVariables and set to null by
     * terminate.
     */
    private static AdManager instance;
    /**
     * Lock for playhavenPurchases, which onActivityResult and the iapesult command both touch.
     */
    private static Object mutex;

    /**
     * Content name to SDK object (InterstitialAd, TJEvent, Placement, Intent or StringObj).
     */
    private static HashMap<String, Object> contentNameMap;
    /**
     * Reverse of contentNameMap, so SDK callbacks that only get the object can find the content
     * name.
     */
    private static HashMap<Object, String> contentObjectMap;
    /**
     * Content name to status string: "caching", "cached", "waitforshow", "showing" or "". The
     * preload and show branches and the callbacks use it to decide whether to show now or later.
     */
    private static HashMap<String, String> contentParamMap;
    /**
     * Location string to its StringObj key; see content_getstringobj.
     */
    private static HashMap<String, StringObj> stringObjMap;

    // one shared key object per content name, see content_getstringobj
    static class StringObj {
        public String str;

        StringObj(String nstr) {
            str = nstr;
        }
    }

    /**
     * Returns the same StringObj every time for equal text. Chartboost callbacks only get a
     * location string, and this turns it into the exact object registered in contentObjectMap.
     * StringObj keeps Object's identity-based equals and hashCode, so only this shared instance
     * matches. For example, preloadcontent|chartboost_Level1 registers the object for "Level1",
     * and didCacheInterstitial("Level1") gets that same object back.
     */
    static StringObj content_getstringobj(String str) {
        StringObj obj;
        if (stringObjMap.containsKey(str)) {
            obj = stringObjMap.get(str);
        } else {
            obj = new StringObj(str);
            stringObjMap.put(str, obj);
        }

        return obj;
    }

    /**
     * Null-safe lookup; a null name or an unknown name both give null.
     */
    static Object content_getObject(String name) {
        return name == null ? null : contentNameMap.get(name);
    }

    static String content_getName(Object obj) {
        return obj == null ? null : contentObjectMap.get(obj);
    }

    /**
     * Writes all three maps so name, object and status can be found from either side. Every
     * content path calls it once it has created or chosen its SDK object.
     */
    static void content_set(String name, Object obj, String param) {
        contentNameMap.put(name, obj);
        contentObjectMap.put(obj, name);
        contentParamMap.put(name, param);
    }

    /**
     * Never returns null: a null or unknown name gives "", so callers can call equals on the
     * result directly.
     */
    static String content_getparamByName(String name) {
        String ret;
        if (name == null) ret = "";
        else {
            ret = contentParamMap.get(name);
            if (ret == null) ret = "";
        }
        return ret;
    }

    /**
     * Resolves the object to its name first; an unregistered object ends up as "".
     */
    static String content_getparamByObj(Object obj) {
        return content_getparamByName(content_getName(obj));
    }

    /**
     * Ignores a null name or param, so setting the status of an unregistered object changes
     * nothing.
     */
    static void content_setparamByName(String name, String param) {
        if (param != null && name != null)
            contentParamMap.put(name, param);
    }

    static void content_setparamByObj(Object obj, String param) {
        content_setparamByName(content_getName(obj), param);
    }

    /**
     * Uses the reverse map to find the name, then drops the entry from all three maps; an
     * unregistered or null object is a no-op.
     */
    static void content_removeByObj(Object obj) {
        if (obj != null) {
            String name = contentObjectMap.get(obj);
            if (name != null) {
                contentObjectMap.remove(obj);
                contentNameMap.remove(name);
                contentParamMap.remove(name);
            }
        }
    }

    /**
     * Goes through the object so all three maps are cleaned the same way as in
     * content_removeByObj.
     */
    static void content_removeByName(String name) {
        if (name != null) {
            content_removeByObj(contentNameMap.get(name));
        }
    }

    /**
     * Sends "content_error:<name>" to native code and then forgets the mapping, so a later preload
     * or show of that name creates a new SDK object. Objects that are not registered produce no
     * message.
     */
    static void content_sendErrorByObj(Object obj) {
        if (obj != null) {
            String cn = content_getName(obj);
            if (cn != null) {
                messageToNative("content_error:" + cn);
                content_removeByObj(obj);
            }
        }
    }

    /**
     * Name-based form of content_sendErrorByObj; an unknown name sends nothing.
     */
    static void content_sendErrorByName(String contentname) {
        if (contentname != null) {
            content_sendErrorByObj(content_getObject(contentname));
        }
    }

    /**
     * Implemented in the native library; the only way events reach the game.
     */
    public static native void messageToNative(String msg);

    // Flurry analytics
    static private boolean flurryconnected = true;

    // Google analytics
    static private boolean googleAnalyticsConnected = false;
    /**
     * Tracker built on each "activated" command; only used while googleAnalyticsConnected is true.
     */
    static private Tracker googleAnalyticsTracker = null;

    // Tapjoy support
    private static AtomicBoolean tapjoyconnected = new AtomicBoolean(false);
    /**
     * Set only by the successful PlayHaven open response in handleResponse.
     */
    private static AtomicBoolean playhavenconnected = new AtomicBoolean(false);
    /**
     * True from the PlayHaven open request until its response or exception; commands that need
     * PlayHaven are queued again while it is set.
     */
    private static AtomicBoolean waitingforplayhaven = new AtomicBoolean(false);
    /**
     * True while the Tapjoy connect thread runs; see hasTapjoyConnected.
     */
    private static AtomicBoolean waitingfortapjoy = new AtomicBoolean(false);
    /**
     * Source of purchase ids; incrementAndGet makes the first id 1.
     */
    private static AtomicInteger purchaseIDCounter = new AtomicInteger(0);

    /**
     * While a connect is pending, the command is queued again 10 ms later and false is returned,
     * so the command handler's thread never waits for the connect.
     */
    static boolean hasPlayhavenConnected(String msg) {
        if (waitingforplayhaven.get() == true) {
            sendCommand(msg, 10);
            return false;
        }
        return playhavenconnected.get();
    }

    /**
     * Same queue-again rule as hasPlayhavenConnected, for Tapjoy. After a failed connect it
     * returns false for good, and because it sits inside an else-if condition, getMessage then
     * goes on testing the later branches, none of which take these commands.
     */
    static boolean hasTapjoyConnected(String msg) {
        if (waitingfortapjoy.get() == true) {
            sendCommand(msg, 10);
            return false;
        }
        return tapjoyconnected.get();
    }

    //  PushWoosh support
    private static String PW_PUSH_RECEIVE_EVENT = "<UNDEFINED>";
    private static String PW_REGISTER_EVENT = "<UNDEFINED>";
    private static String PW_UNREGISTER_EVENT = "<UNDEFINED>";
    private static String PW_REGISTER_ERROR_EVENT = "<UNDEFINED>";
    private static String PW_UNREGISTER_ERROR_EVENT = "<UNDEFINED>";
    /**
     * True only after the PushManager reflection calls all succeeded; onNewIntent does nothing
     * otherwise.
     */
    private static boolean pw_initialised = false;
    /**
     * Follows onStart and onStop, so a Chartboost session created later in "init" can be told at
     * once that the activity is already started.
     */
    private static boolean activitystarted = false;
    /**
     * Chartboost shared instance, set only when chartboost_id_android and chartboost_key_android
     * are both present; null disables all Chartboost branches.
     */
    private static Chartboost cb = null;

    // new adManager commands
    final static int COMMAND_ADMANAGER_MESSAGE = 3;

    // native interface commands
    public static void adInit() {
        if (enabled)
            sendCommand("init", 0);
    }

    /**
     * The "terminate" command has an empty branch in getMessage; the actual teardown is the static
     * terminate method.
     */
    public static void adTerminate() {
        if (enabled)
            sendCommand("terminate", 0);
    }

    /**
     * Queues "show" or "hide". Those branches act only when the request changes showstatus, so
     * repeated calls with the same value have no effect.
     */
    public static void adSetVisibility(boolean status) {
        if (enabled)
            sendCommand(status ? "show" : "hide", 0);
    }

    /**
     * Ends a Flurry timed event started by adLogActionStart in mode 2.
     */
    public static void adLogActionStop(String actionid) {
        if (enabled)
            sendCommand("logactionstop|" + actionid, 0);
    }

    /**
     * mode 0 reports a Tapjoy action, mode 1 logs an analytics event, and mode 2 logs a timed
     * Flurry event; other modes are ignored. params is appended raw, so it may hold several
     * key:value pairs separated by '|'. For example, ("level", "score:10", 2) queues
     * "logaction|level|score:10|starttimer:1".
     */
    public static void adLogActionStart(String actionid, String params, int mode) {
        if (enabled) {
            switch (mode) {
                case 0:
                    sendCommand("reportaction|" + actionid, 0);
                    break;

                case 1:
                    sendCommand("logaction|" + actionid + "|" + params, 0);
                    break;

                case 2:
                    sendCommand("logaction|" + actionid + "|" + params + "|starttimer:1", 0);
                    break;
            }
        }
    }

    /**
     * The prefix of contentname (tapjoy, chartboost, admob, or anything else for PlayHaven) picks
     * the provider in the showcontent branch.
     */
    public static void adShowContent(String contentname) {
        if (enabled) {
            sendCommand("showcontent|" + contentname, 0);
        }
    }

    /**
     * Queues a preload so a later adShowContent of the same name can show at once; the provider is
     * picked by prefix, as for showing.
     */
    public static void adPrepareContent(String contentname) {
        if (enabled) {
            sendCommand("preloadcontent|" + contentname, 0);
        }
    }

    /**
     * Not gated by enabled, so config, including "enable" itself, can be set before anything else.
     * The four numeric keys go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. For example ("timeout", "3000") stores the text and sets timeoutDelay
     * to 3000.
     */
    public static void adSetConfigParam(String key, String val) {
        configmap.put(key, val);
        if (key.equals("enable"))
            enabled = Integer.parseInt(val) != 0;
        if (key.equals("timeout"))
            timeoutDelay = Integer.parseInt(val);
        if (key.equals("transitionduration"))
            transitionduration = Integer.parseInt(val);
        if (key.equals("adwhirl_check_timeout"))
            adwhirltimeout = Integer.parseInt(val);
    }

    /**
     * Nonzero status starts the analytics sessions in the "activated" branch; zero ends or flushes
     * them in "deactivated".
     */
    public static void adSetActiveStatus(int status) {
        if (enabled) {
            if (status != 0)
                sendCommand("activated", 0);
            else
                sendCommand("deactivated", 0);
        }
    }

    /**
     * result must be "<purchaseid>:<result>" because the iapesult branch splits on ':'. For
     * example "1:buy" becomes "iapesult:1:buy", which marks purchase 1 as Bought.
     */
    public static void adSetIAPResult(String result) {
        if (enabled) {
            sendCommand("iapesult:" + result, 0);
        }
    }

    /**
     * Opens the Tapjoy offer wall once Tapjoy has connected.
     */
    public static void adShowOfferwall() {
        if (enabled) {
            sendCommand("showofferwall", 0);
        }
    }

    /**
     * Fields are '|' separated and parsed with Integer.parseInt in the placenotificationbadge
     * branch. A content value starting with "clear:" reloads the badge instead of placing it.
     */
    public static void adPlaceNotificationBadge(String content, int posx, int posy, int visible) {
        if (enabled) {
            sendCommand("placenotificationbadge|" + content + "|" + posx + "|" + posy + "|" + visible, 0);
        }
    }

    /**
     * Resets every piece of shared state and creates the maps. It must run before any config or
     * command call, and any config set earlier is lost. It creates instance and mutex, and sets
     * all connection flags false.
     */
    public static void initVariables(Context cont, FrameLayout mainLay) {
        showstatus = false;
        adstate = AdState.UNINITIALISED;
        context = cont;
        mainLayout = mainLay;
        configmap = new HashMap<String, String>();
        playhavenPurchases = new SparseArray<Purchase>();
        playhavenNotifications = new HashMap<String, notificationdata>();
        contentObjectMap = new HashMap<Object, String>();
        contentNameMap = new HashMap<String, Object>();
        contentParamMap = new HashMap<String, String>();
        stringObjMap = new HashMap<String, StringObj>();
        instance = new AdManager();
        tapjoyconnected.set(false);
        playhavenconnected.set(false);
        flurryconnected = false;
        googleAnalyticsConnected = false;
        mutex = new Object();
    }

    /**
     * Required by the AdWhirl interface; nothing is done on its generic callback.
     */
    @Override
    public void adWhirlGeneric() {
    }

    /**
     * Native-driven start: after the reset it registers native callbacks, and config then arrives
     * from native code through adSetConfigParam.
     */
    public static void initialise(Context cont, FrameLayout mainLay) {
        initVariables(cont, mainLay);
        initAdManagerFunctionPointers();
    }

    /**
     * Java-driven start: it tears down a previous session on a different context, resets the
     * state, loads config from assets/ads/ads.json and queues "init". The file is read one line at
     * a time, and each line gives at most one key and value.
     */
    public static void initialiseFromJava(Context cont, FrameLayout mainLay) {
        if (context != null && context != cont)
            terminate();
        initVariables(cont, mainLay);

        InputStream is = null;
        try {
            is = cont.getAssets().open("ads/ads.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            for (; ; ) {
                String line = reader.readLine();
                if (line == null)
                    break;
                // A quoted value is taken between the third and fourth quotes; otherwise every
                // non-digit after the key is stripped. For example, "banner_pos": "top", gives
                // "top", and "timeout": 3000, gives "3000". A value like true gives "" and is
                // skipped, and -5 loses its sign.
                int first = line.indexOf('"');
                if (first >= 0) {
                    int second = line.indexOf('"', first + 1);
                    if (second > 0) {
                        String key = line.substring(first + 1, second);
                        String val = "";
                        int third = line.indexOf('"', second + 1);
                        if (third > 0) {
                            int fourth = line.indexOf('"', third + 1);
                            if (fourth > 0) {
                                val = line.substring(third + 1, fourth);
                            }
                        } else {
                            val = line.substring(second + 1).replaceAll("\\D+", "");
                        }

                        // Empty values are skipped, so a key with no usable value keeps whatever
                        // configmap held, which is nothing after initVariables.
                        if (val.length() > 0) {
                            adSetConfigParam(key, val);
                        }
                    }
                }
            }
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Has effect only if the file set "enable" to a nonzero number, since adInit checks
        // enabled.
        adInit();
    }

    /**
     * Listener for AdMob interstitials created by loadInterstitial. With showonload set, a
     * finished load queues showcontent again; that branch finds the registered object and moves on
     * to checkadmobinterstitial, which shows the ad. A failed load sends content_error for the
     * name and forgets it.
     */
    static class AdmobAdListener extends AdListener {
        public boolean showonload = false;
        public String contentname = null;

        @Override
        public void onAdLoaded() {
            if (showonload)
                sendCommand("showcontent|" + (contentname != null ? contentname : ""), 0);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            content_sendErrorByName(contentname);
        }
    }

    /**
     * Creates and loads an interstitial only if nothing is registered under contentname yet. If no
     * interstitial or banner id is configured, nothing is created and no error is sent.
     */
    static void loadInterstitial(Context cont, String contentname, boolean showonload) {
        Object obj = content_getObject(contentname);
        if (obj == null) {
            String admobid = getAdmobInterstitialID();
            if (admobid.length() > 0) {
                InterstitialAd interstitial = new InterstitialAd(cont);
                content_set(contentname, interstitial, "");
                AdmobAdListener listener = new AdmobAdListener();
                listener.showonload = showonload;
                listener.contentname = contentname;
                interstitial.setAdUnitId(admobid);
                interstitial.setAdListener(listener);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * Strips the 11-character "chartboost" prefix plus its separator. For example
     * "chartboost_Level1" gives "Level1", while "chartboost" or "chartboost_" give the default
     * location "Startup".
     */
    static String getCBLocation(String command) {
        String res = command.length() > 11 ? command.substring(11) : "";
        if (res == null || res.length() == 0)
            res = "Startup";
        return res;
    }

    /**
     * Counter for alarm request codes; ++mAlarmId % MAX_NUM_ALARMS gives 1, 2, ... 9, 0, 1, so at
     * most 10 alarms stay pending and the 11th replaces the 1st.
     */
    private static int mAlarmId = 0;
    private final static int MAX_NUM_ALARMS = 10;

    /**
     * Runs one queued command; it is called from commandHandler, so all branches run on that
     * handler's thread. Fixed commands are matched by reference with ==, so they must be sent as
     * the same string literals used here. Prefixed commands use startsWith or equals. Several
     * else-if conditions also check a connection, so a command whose provider is not connected
     * goes on to be tested against the later branches.
     */
    @SuppressLint("InlinedApi")
    public static void getMessage(final String msg) {
        if (context != null) {
            if (msg == "init") {
                if (context != null) {
                    // tapjoy
                    {
                        final String tapjoyid = configmap.get("tapjoy_id_android");
                        final String tapjoysecret = configmap.get("tapjoy_key_android");
                        final String uuid = configmap.get("uuid");
                        // Connects on a background thread. waitingfortapjoy stays true until the
                        // attempt finishes, so hasTapjoyConnected queues commands again until then.
                        if (tapjoyid != null && tapjoysecret != null && tapjoyid.length() > 0 && tapjoysecret.length() > 0) {
                            waitingfortapjoy.set(true);
                            new Thread(new Runnable() {
                                public void run() {
                                    tapjoyconnected.set(TapjoyConnect.requestTapjoyConnect(context, tapjoyid, tapjoysecret));
                                    if (tapjoyconnected.get() && uuid != null)
                                        TapjoyConnect.getTapjoyConnectInstance().setUserID(uuid);
                                    waitingfortapjoy.set(false);
                                }
                            }).start();
                        }
                    }

                    // playhaven
                    {
                        String token = configmap.get("playhaven_id_android");
                        String secret = configmap.get("playhaven_key_android");
                        if (token != null && secret != null && token.length() > 0 && secret.length() > 0) {
                            try {
                                PlayHaven.configure(context, token, secret);
                                OpenRequest request = new OpenRequest();
                                request.setResponseHandler(instance);
                                // The waiting flag is set before send. It is cleared by either
                                // handleResponse callback or by a configure/send exception;
                                // otherwise hasPlayhavenConnected keeps queuing commands again.
                                waitingforplayhaven.set(true);
                                request.send(context);
                            } catch (PlayHavenException e) {
                                waitingforplayhaven.set(false);
                                e.printStackTrace();
                            }
                        }
                    }

                    // pushwoosh
                    pw_initialised = false;
                    // PushManager is reached only through reflection, so the app needs no
                    // compile-time link to it. Any failure is printed and leaves pw_initialised
                    // false, but the launch intent is still checked for push extras.
                    if (instance != null && context instanceof Activity) {
                        String appid = configmap.get("pushwoosh_app_id");
                        String senderid = configmap.get("pushwoosh_sender_id_android");
                        if (appid != null && appid.length() > 0 && senderid != null && senderid.length() > 0) {
                            try {
                                Class<?> pmclass = Class.forName("com.arellomobile.android.push.PushManager");

                                // The fields are static, so the argument passed to Field.get is
                                // ignored.
                                PW_PUSH_RECEIVE_EVENT = (String) pmclass.getDeclaredField("PUSH_RECEIVE_EVENT").get(String.class);
                                PW_REGISTER_EVENT = (String) pmclass.getDeclaredField("REGISTER_EVENT").get(String.class);
                                PW_UNREGISTER_EVENT = (String) pmclass.getDeclaredField("UNREGISTER_EVENT").get(String.class);
                                PW_REGISTER_ERROR_EVENT = (String) pmclass.getDeclaredField("REGISTER_ERROR_EVENT").get(String.class);
                                PW_UNREGISTER_ERROR_EVENT = (String) pmclass.getDeclaredField("UNREGISTER_ERROR_EVENT").get(String.class);

                                Constructor<?> constructor = pmclass.getDeclaredConstructor(Context.class, String.class,
                                        String.class);
                                Object pm = constructor.newInstance(context, appid, senderid);

                                Method method = pmclass.getMethod("onStartup", Context.class);
                                method.invoke(pm, context);

                                pw_initialised = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            instance.checkMessage(((Activity) context).getIntent());
                        }
                    }

                    // chartboost
                    if (instance != null && context instanceof Activity) {
                        String CBid = configmap.get("chartboost_id_android");
                        String CBkey = configmap.get("chartboost_key_android");

                        if (CBid != null && CBkey != null && CBid.length() > 0 && CBkey.length() > 0) {
                            cb = Chartboost.sharedChartboost();
                            cb.onCreate((Activity) context, CBid, CBkey, instance);
                            if (activitystarted)
                                cb.onStart((Activity) context);
                        }
                    }
                }
            } else if (msg == "terminate") {
            } else if (msg == "hide") {
                if (showstatus) {
                    // do hide only once
                    showstatus = false;
                    sendCommand("hideanim", 0);
                }
            } else if (msg == "hideanim") {
                // Runs only when no slide is in progress; a running slide's end listener checks
                // showstatus and chains this command. The view moves by its own height, downward
                // for a bottom banner and upward for a top one. Fill-after keeps it off screen
                // until removeview hides it.
                if (view != null && (view.getAnimation() == null || view.getAnimation().hasEnded())) {
                    view.clearAnimation();

                    String bannerpos = configmap.get("banner_pos");
                    boolean top = bannerpos != null && bannerpos.equals("top");
                    float diffy = top ? -1.0f : 1.0f;

                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, diffy);
                    animation.setDuration(transitionduration);
                    animation.setInterpolator(new AccelerateInterpolator());
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) { // hide/show pending
                            // If a show arrived during the slide-out, slide back in; otherwise
                            // hide the view for good.
                            if (showstatus)
                                sendCommand("showanim", 0);
                            else
                                sendCommand("removeview", 0);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    view.startAnimation(animation);
                }
            } else if (msg == "show") {
                // The first show picks a provider from defaultprovider_android. Missing or unknown
                // values, and "house", use the web ad server; "offline" sets REQUEST_OFFLINE so
                // requestwebview loads local content. Later shows only replay the slide-in,
                // because the provider has already been chosen.
                if (!showstatus) {
                    // do show only once
                    showstatus = true;

                    if (adstate == AdState.UNINITIALISED) {
                        String command = "requestwebview";
                        String defprov = configmap.get("defaultprovider_android");
                        if (defprov != null) {
                            if (defprov.equals("house"))
                                command = "requestwebview";
                            else if (defprov.equals("admob"))
                                command = "requestadmob";
                            else if (defprov.equals("adwhirl"))
                                command = "requestadwhirl";
                            else if (defprov.equals("offline")) {
                                adstate = AdState.REQUEST_OFFLINE;
                                command = "requestwebview";
                            }
                        }
                        sendCommand(command, 0);
                    } else
                        sendCommand("showanim", 0);
                }
            } else if (msg == "showanim") {
                // Slides from one view height off the banner's edge back to its place.
                // setViewShowStatus(true, true) turns drawing on as the slide starts.
                if (view != null && (view.getAnimation() == null || view.getAnimation().hasEnded())) {
                    String bannerpos = configmap.get("banner_pos");
                    boolean top = bannerpos != null && bannerpos.equals("top");
                    float diffy = top ? -1.0f : 1.0f;

                    Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, diffy, Animation.RELATIVE_TO_SELF, 0);
                    a.setDuration(transitionduration);
                    a.setInterpolator(new DecelerateInterpolator());
                    a.setFillAfter(true);
                    a.setFillEnabled(true);
                    a.setFillBefore(true);
                    a.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) { // hide/show pending
                            // A hide that arrived during the slide-in gets its slide-out as soon
                            // as this one ends.
                            if (!showstatus)
                                sendCommand("hideanim", 0);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    view.startAnimation(a);
                    setViewShowStatus(true, true);
                }
            } else if (msg == "removeview") {
                // Keeps the view object but stops drawing and hides it; for an AdMob banner,
                // setViewShowStatus also detaches it from mainLayout.
                setViewShowStatus(false, false);
            } else if (msg == "requestadwhirl") {
                // Replaces any current banner with an AdWhirl layout and then polls once a second
                // through adwhirlcheck until it has a child view. Limits: width up to twice the
                // layout width, height up to 15% of it; a 1080x1920 layout gives 2160 by 288.
                clearSubViews();

                if (context != null && context instanceof Activity) {
                    if (mainLayout != null) {
                        adstate = AdState.WAITING_FOR_ADWHIRL;

                        // 5 * 60 * 1000 = 300000 ms, so the AdWhirl config is kept for five
                        // minutes.
                        AdWhirlManager.setConfigExpireTimeout(5 * 60 * 1000);
                        AdWhirlTargeting.setKeywords(configmap.get("adwhirl_keywords_android"));
                        String adwhirltest = configmap.get("adwhirl_test");
                        AdWhirlTargeting.setTestMode(adwhirltest != null && adwhirltest.equals("1"));

                        adwhirlView = new IAdWhirlLayout((Activity) context, configmap.get("adwhirl_key_android"));
                        adwhirlView.setAdWhirlInterface(instance);

                        adwhirlView.setMaxWidth(mainLayout.getWidth() * 2);
                        adwhirlView.setMaxHeight((int) (mainLayout.getHeight() * 0.15f));

                        view = adwhirlView;
                        addView(view);
                        // Attached and visible, but with drawing off until adwhirlcheck sees a
                        // loaded ad.
                        setViewShowStatus(false, true);
                        adwhirlcheckcounter = 0;
                        sendCommand("adwhirlcheck", 1000);
                    }
                }
            } else if (msg == "requestadmob") {
                // Replaces any current banner with an AdMob banner, optionally wrapped with a
                // frame and close button. It is shown only after onAdLoaded.
                clearSubViews();

                if (context != null && context instanceof Activity) {
                    if (mainLayout != null) {
                        adstate = AdState.WAITING_FOR_ADMOB;

                        boolean showclosebutton = GetConfigInt("show_close_button", 0) != 0;
                        boolean bannertop = GetConfigString("banner_pos", "bottom").equals("top");

                        String admobid = getAdmobID();
                        String admobsize = configmap.get("admob_size_android");
                        if (admobsize == null) admobsize = "";
                        // BANNER is the default; unrecognised names stay BANNER. iab_mrect applies
                        // only on tablets, and iab_leaderboard only on tablets in landscape.
                        AdSize size = AdSize.BANNER;
                        if (admobsize.equalsIgnoreCase("banner"))
                            size = AdSize.BANNER;
                        else if (admobsize.equalsIgnoreCase("smart_banner"))
                            size = AdSize.SMART_BANNER;
                        else if (PlatformUtils.isTablet() != 0) {
                            if (admobsize.equalsIgnoreCase("iab_mrect"))
                                size = AdSize.MEDIUM_RECTANGLE;
                            else if (admobsize.equalsIgnoreCase("iab_banner"))
                                size = AdSize.BANNER;
                            else if (admobsize.equalsIgnoreCase("iab_leaderboard") && IsLandscape())
                                size = AdSize.LEADERBOARD;
                        }

                        adView = new AdView((Activity) context);
                        adView.setAdSize(size);
                        adView.setAdUnitId(admobid);

                        // Drawables are looked up by name; getIdentifier returns 0 when one is
                        // missing, and that turns the frame off.
                        int bfid = context.getResources().getIdentifier("bannerframe", "drawable", context.getPackageName());
                        int cbid = context.getResources().getIdentifier(bannertop ? "bannerclose" : "bannerclose2", "drawable", context.getPackageName());

                        if (showclosebutton && bfid != 0 && cbid != 0) { // additional frame with close button
                            int framemargin = GetConfigInt("banner_frame_margin", 4);
                            int closebuttonsize = GetConfigInt("close_button_size", 20);
                            boolean rightside = GetConfigString("close_button_side", "right").equals("right");

                            // Ids 111 (banner frame) and 112 (close button) are what the
                            // RelativeLayout rules below refer to.
                            view = adViewFrame = new RelativeLayout(context);
                            FrameLayout bannerframe = new FrameLayout(context);
                            bannerframe.setId(111);
                            ImageView frameimage = new ImageView(context);
                            ImageView closeimage = new ImageView(context);
                            frameimage.setImageResource(bfid);
                            frameimage.setScaleType(ImageView.ScaleType.FIT_XY);
                            closeimage.setImageResource(cbid);
                            closeimage.setId(112);
                            // The frame image is stretched to the bannerframe bounds through the
                            // four ALIGN rules, so it always matches the banner size plus margin.
                            RelativeLayout.LayoutParams filp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            filp.addRule(RelativeLayout.ALIGN_TOP, 111);
                            filp.addRule(RelativeLayout.ALIGN_BOTTOM, 111);
                            filp.addRule(RelativeLayout.ALIGN_LEFT, 111);
                            filp.addRule(RelativeLayout.ALIGN_RIGHT, 111);
                            adViewFrame.addView(frameimage, filp);

                            // For a bottom banner, the banner sits below the close button; for a
                            // top banner, the close button is placed below the banner further
                            // down, so the button is always on the inner side.
                            RelativeLayout.LayoutParams bflp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (!bannertop)
                                bflp.addRule(RelativeLayout.BELOW, 112);

                            adViewFrame.addView(bannerframe, bflp);
                            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    Gravity.CENTER);

                            // Converts the dp margin to pixels, for example 4 dp at density 2.0
                            // gives 8 px on every side of the banner.
                            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    framemargin, context.getResources().getDisplayMetrics());
                            flp.setMargins(px, px, px, px);
                            bannerframe.addView(adView, flp);

                            RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            cblp.addRule(rightside ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT, 111);
                            if (bannertop)
                                cblp.addRule(RelativeLayout.BELOW, 111);

                            closeimage.setAdjustViewBounds(true);
                            // Close button height cap in pixels, for example 20 dp at density 3.0
                            // gives 60 px; adjustViewBounds keeps its aspect ratio.
                            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    closebuttonsize, context.getResources().getDisplayMetrics());
                            closeimage.setMaxHeight(px);

                            adViewFrame.addView(closeimage, cblp);
                            closeimage.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {
                                    messageToNative("banner_close_clicked");
                                }
                            });
                        } else {
                            view = adView;
                        }

                        addView(view);

                        AdRequest adRequest = null;

                        // Any non-empty value other than "male" (case ignored) is sent as female.
                        int genderint = 0; // unknown
                        String gender = configmap.get("UserGender");
                        if (gender != null && gender.length() > 0) {
                            if (gender.equalsIgnoreCase("male"))
                                genderint = AdRequest.GENDER_MALE;
                            else
                                genderint = AdRequest.GENDER_FEMALE;
                        }

                        String birthday = configmap.get("UserBirthday");
                        if (birthday != null && birthday.length() > 0) {
                            // Expects month/day/year; with fewer than three parts no birthday is
                            // sent, and a non-numeric part throws NumberFormatException.
                            String[] elements = birthday.split("/");
                            if (elements.length >= 3) {
                                Calendar cal = Calendar.getInstance();
                                // month/day/year, Calendar months are zero based
                                cal.set(Integer.parseInt(elements[2]), Integer.parseInt(elements[0]) - 1, Integer.parseInt(elements[1]));
                                adRequest = new AdRequest.Builder().setGender(genderint).setBirthday(cal.getTime()).build();
                            }
                        }

                        if (adRequest == null) {
                            adRequest = new AdRequest.Builder().setGender(genderint).build();
                        }

                        // banner is attached and visible, the frame stays hidden until the ad has loaded
                        setViewShowStatus(false, true);

                        // On success the state becomes ADMOB, and the banner slides in only if a
                        // show is still requested. A failure changes nothing, so adstate stays
                        // WAITING_FOR_ADMOB.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                adstate = AdState.ADMOB;
                                if (showstatus)
                                    sendCommand("showanim", 0);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        });
                        adView.loadAd(adRequest);
                    }
                }
            } else if (msg == "requestwebview") {
                // Web banner used both for ad-server pages and for offline asset content; adstate
                // on entry decides which is loaded.
                clearSubViews();

                webView = new IWebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);

                // While drawing is off every touch is consumed, and move events are always
                // consumed so the page cannot scroll; taps pass through to the page only while it
                // is drawn.
                webView.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        return !((IWebView) v).enabledraw || event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });

                // setLayerType is called through reflection so it only runs where the method
                // exists (API 11 and up); any reflection failure is ignored and the default layer
                // type stays.
                try {
                    Method setLayerTypeMethod = webView.getClass().getMethod("setLayerType", new Class[]{int.class, Paint.class});
                    setLayerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
                } catch (NoSuchMethodException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        sendCommand("pagefinished", 0);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        sendCommand("pageerror", 0);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Link clicks open outside the app through ACTION_VIEW instead of loading
                        // in the banner.
                        Uri uri = Uri.parse(url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    }
                });

                view = webView;
                setViewShowStatus(false, true);

                // Posted every time, but the timeout branch acts only while adstate is still
                // WAITING_FOR_ADSERVER.
                sendCommand("timeout", timeoutDelay);

                if (adstate == AdState.UNINITIALISED) {
                    // The query string comes from getAdInfo; EncodeUrl replaces only spaces, for
                    // example in device model names.
                    String url = EncodeUrl(configmap.get("adserver") + "?" + getAdInfo());

                    webView.loadUrl(url);
                    adstate = AdState.WAITING_FOR_ADSERVER;
                } else if (adstate == AdState.REQUEST_OFFLINE) {
                    webView.loadUrl("file:///android_asset/" + configmap.get("offlinecontent"));
                    adstate = AdState.WAITING_FOR_OFFLINE;
                }

                // Fixed 100% scale so the page is not scaled to the view.
                webView.setInitialScale(100); // 100% zoom level
                addView(webView);
            } else if (msg == "pagefinished") {
                // The page title carries the server's answer: "ps <width>x<height>" means show the
                // ad, and "redirect:<target>" names a fallback.
                if (webView != null) {
                    String title = webView.getTitle();
                    if (title == null)
                        title = "";
                    Log.v("SDL", "Ad received (" + title + ")");
                    int delim = title.indexOf(' ');
                    if (delim >= 0) {
                        String sizestr = title.substring(delim + 1);
                        int xs = sizestr.indexOf('x');
                        if (xs >= 0) { // resize view according to content size
                            // Only the width part before 'x' is applied. A title like "ps 320x50"
                            // sets the width to 320, and a non-numeric width leaves it unchanged.
                            try {
                                // Only the width part before 'x' is applied. A title like "ps
                                // 320x50" sets the width to 320, and a non-numeric width leaves it
                                // unchanged.
                                int sizex = Integer.parseInt(sizestr.substring(0, xs));
                                ViewGroup.LayoutParams params = webView.getLayoutParams();
                                if (params != null)
                                    params.width = sizex;
                            } catch (NumberFormatException e) {
                            }
                        }
                    }

                    // Only pages from the ad server are classified; titles matching nothing fall
                    // back to requestoffline.
                    if (adstate == AdState.WAITING_FOR_ADSERVER) {
                        boolean handled = false;

                        if (title.startsWith("ps")) { // some advertisement to display
                            handled = true;
                            adstate = AdState.WEBVIEW;
                            if (showstatus)
                                sendCommand("showanim", 0);
                        } else if (title.startsWith("redirect:")) {
                            // redirect:adwhirl, redirect:ext1 and redirect:ext2 are all answered
                            // with an AdMob request here, not an AdWhirl one.
                            if (title.startsWith("redirect:adwhirl") || title.startsWith("redirect:ext1") || title.startsWith("redirect:ext2")) {
                                handled = true;
                                sendCommand("requestadmob", 0);
                            } else if (title.startsWith("redirect:admob")) { // force AdMob usage
                                handled = true;
                                sendCommand("requestadmob", 0);
                            } else if (title.startsWith("redirect:noad")) { // no advertisement, hide WebView
                                handled = true;
                                // Removes all banner views; adstate stays WAITING_FOR_ADSERVER, so
                                // a later timeout still sends requestoffline.
                                clearSubViews();
                            } else if (title.startsWith("redirect:offline")) {
                                handled = true;
                                adstate = AdState.REQUEST_OFFLINE;
                                sendCommand("requestwebview", 0);
                            }
                        }

                        if (!handled && adstate == AdState.WAITING_FOR_ADSERVER) // try another approach (offline advertisement and so on)
                            sendCommand("requestoffline", 0);
                    } else if (adstate == AdState.WAITING_FOR_OFFLINE) { // use offline content
                        adstate = AdState.OFFLINE;
                        if (showstatus)
                            sendCommand("showanim", 0);
                    }
                }
            } else if (msg == "pageerror" || msg == "timeout") {
                // Once a page has been classified, later errors or the pending timeout are
                // ignored.
                if (adstate == AdState.WAITING_FOR_ADSERVER) // try another approach (offline advertisement and so on)
                    sendCommand("requestoffline", 0);
            } else if (msg == "requestoffline") {
                // offlinebehaviour picks the fallback on the first call: "offline" loads local
                // content, "admob" or "adwhirl" request that provider, and anything else removes
                // the banner.
                if (firstofflinecheck) {
                    firstofflinecheck = false;
                    String offlinebehav = GetConfigString("offlinebehaviour", "");
                    if (offlinebehav.equals("offline")) {
                        adstate = AdState.REQUEST_OFFLINE;
                        sendCommand("requestwebview", 0);
                    } else if (offlinebehav.equals("admob"))
                        sendCommand("requestadmob", 0);
                    else if (offlinebehav.equals("adwhirl"))
                        sendCommand("requestadwhirl", 0);
                    else
                        clearSubViews();
                } else
                    clearSubViews();
            } else if (msg == "adwhirlcheck") {
                // An AdWhirl ad counts as loaded once the layout has a child view. Otherwise it is
                // polled again every 1000 ms until adwhirlcheckcounter passes adwhirltimeout, and
                // then the offline fallback is tried.
                if (adstate == AdState.WAITING_FOR_ADWHIRL && adwhirlView != null) {
                    if (adwhirlView.getChildCount() > 0) {
                        adstate = AdState.ADWHIRL;
                        if (showstatus)
                            sendCommand("showanim", 0);
                    } else {
                        if (adwhirlcheckcounter++ < adwhirltimeout)
                            sendCommand("adwhirlcheck", 1000);
                        else
                            sendCommand("requestoffline", 0);
                    }
                }
            } else if (msg == "activated") {
                // Starts a Flurry session and builds a Google Analytics tracker on each activation
                // when their keys are configured.
                String flurrykey = configmap.get("flurry_key_android");
                if (flurrykey != null && flurrykey.length() > 0) {
                    FlurryAgent.onStartSession(context, flurrykey);
                    flurryconnected = true;
                }

                String googleAnalyticsKey = configmap.get("google_analytics_property_id");
                if (googleAnalyticsKey != null && googleAnalyticsKey.length() > 0) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                    analytics.setLocalDispatchPeriod(15); // dispatches each 15 seconds
                    googleAnalyticsTracker = analytics.newTracker(googleAnalyticsKey);
                    googleAnalyticsTracker.enableAutoActivityTracking(true); // this will track Activity's onStart and onStop callbacks
                    googleAnalyticsConnected = true;
                }

            } else if (msg == "deactivated") {
                // Ends the Flurry session; Google Analytics only dispatches queued hits, and its
                // tracker is kept.
                if (flurryconnected)
                    FlurryAgent.onEndSession(context);

                if (googleAnalyticsConnected) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                    analytics.dispatchLocalHits();
                }
            } else if (msg.startsWith("reportaction|") && hasTapjoyConnected(msg)) {
                // The action id is the second '|' field; for example "reportaction|level1" reports
                // "level1" as completed to Tapjoy.
                String[] elements = msg.split("\\|");
                if (elements.length > 1) {
                    TapjoyConnect.getTapjoyConnectInstance().actionComplete(elements[1]);
                }
            } else if (msg.startsWith("logaction|") && flurryconnected) {
                // Because this branch comes first, logaction reaches the Google Analytics branch
                // below only when Flurry is not connected. For example
                // "logaction|level|score:10|time:5|starttimer:1" logs a timed event "level" with
                // {score=10, time=5}. Fields without ':' are dropped, and "a:b:c" keeps a=b.
                String[] elements = msg.split("\\|");
                if (elements.length > 1) {
                    String actionid = elements[1];
                    if (elements.length > 2) {
                        Map<String, String> actionParams = new HashMap<String, String>();
                        boolean starttimer = false;
                        for (int i = 2; i < elements.length; i++) {
                            if (elements[i].equals("starttimer:1"))
                                starttimer = true;
                            else {
                                String[] params = elements[i].split(":");
                                if (params.length > 1) {
                                    actionParams.put(params[0], params[1]);
                                }
                            }
                        }

                        if (starttimer)
                            FlurryAgent.logEvent(actionid, actionParams, true);
                        else
                            FlurryAgent.logEvent(actionid, actionParams);
                    } else {
                        FlurryAgent.logEvent(actionid);
                    }
                }
            } else if (msg.startsWith("logactionstop|") && flurryconnected) {
                // Ends the Flurry timed event named by the second field.
                String[] elements = msg.split("\\|");
                if (elements.length > 1) {
                    FlurryAgent.endTimedEvent(elements[1]);
                }
            } else if (msg.startsWith("logaction|") && googleAnalyticsConnected) {
                // Each key:value field becomes its own event with the action id as category, the
                // key as action and the value as label. For example
                // "logaction|level|score:10|time:5" sends two events; starttimer has no meaning
                // here.
                String[] elements = msg.split("\\|");
                if (elements.length > 1) {
                    String actionid = elements[1];
                    if (elements.length > 2) {
                        for (int i = 2; i < elements.length; i++) {
                            if (elements[i].equals("starttimer:1"))
                                continue;
                            else {
                                String[] params = elements[i].split(":");
                                if (params.length > 1) {
                                    googleAnalyticsTracker.send(new HitBuilders.EventBuilder().
                                            setCategory(actionid).
                                            setAction(params[0]).
                                            setLabel(params[1]).
                                            build());
                                }
                            }
                        }
                    } else {
                        googleAnalyticsTracker.send(new HitBuilders.EventBuilder().
                                setCategory(actionid).build());
                    }
                }
            } else if (msg.startsWith("preloadcontent|") && context != null && context instanceof Activity) {
                // 15 is the length of "preloadcontent|".
                String contentname = msg.substring(15);

                // tapjoy content
                if (contentname.startsWith("tapjoy") && instance != null) {
                    // Drops "tapjoy" plus its separator, for example "tapjoy_bonus" gives the
                    // event name "bonus".
                    String loc = contentname.substring(7);
                    if (content_getObject(contentname) == null) {
                        TJEvent event = new TJEvent(context, loc, instance);
                        // Auto-present is off, so the event only caches. sendEventCompleted later
                        // turns "caching" into "cached", or shows the content if a show request
                        // set "waitforshow".
                        event.enableAutoPresent(false);

                        try {
                            event.send();
                            content_set(contentname, event, "caching");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // chartboost content
                if (contentname.startsWith("chartboost")) {
                    if (instance != null && cb != null) {
                        String loc = getCBLocation(contentname);
                        if (content_getObject(contentname) == null) {
                            // The StringObj key is registered before the cache request, so
                            // didCacheInterstitial can find it. The location "MoreGames" uses the
                            // more-apps cache instead of an interstitial.
                            content_set(contentname, content_getstringobj(loc), "caching");
                            if (loc.equals("MoreGames"))
                                cb.cacheMoreApps();
                            else
                                cb.cacheInterstitial(loc);
                        }
                    }
                } else if (contentname.startsWith("admob"))
                    loadInterstitial(context, contentname, false);
                else if (hasPlayhavenConnected(msg) && content_getObject(contentname) == null) {
                    Placement placement = new Placement(contentname);
                    placement.setListener(instance);
                    placement.preload(context);
                    content_set(contentname, placement, "");
                }
            } else if (msg.startsWith("showcontent|") && context != null && context instanceof Activity) {
                // 12 is the length of "showcontent|".
                String contentname = msg.substring(12);
                // tapjoy content
                if (contentname.startsWith("tapjoy")) {
                    if (instance != null) {
                        // Tapjoy show by status: unregistered creates an auto-present event marked
                        // "showing"; "cached" shows now and forgets the entry; "caching" becomes
                        // "waitforshow" so sendEventCompleted shows it. "showing" and
                        // "waitforshow" need nothing more.
                        String loc = contentname.substring(7);
                        if (content_getObject(contentname) == null) {
                            TJEvent event = new TJEvent(context, loc, instance);
                            content_set(contentname, event, "showing");
                            event.enableAutoPresent(true);
                            event.send();
                        } else if (content_getparamByName(contentname).equals("cached")) {
                            TJEvent event = (TJEvent) content_getObject(contentname);
                            if (event != null)
                                event.showContent();
                            content_removeByName(contentname);
                        } else if (content_getparamByName(contentname).equals("caching")) {
                            content_setparamByName(contentname, "waitforshow");
                        }
                    }
                }

                // chartboost content
                else if (contentname.startsWith("chartboost")) {
                    if (instance != null && cb != null) {
                        String loc = getCBLocation(contentname);
                        // Content that is registered but not yet cached is marked "waitforshow",
                        // and didCacheInterstitial shows it. Unregistered or cached content is
                        // registered as "showing" and shown at once.
                        if (content_getObject(contentname) != null && !content_getparamByName(contentname).equals("cached")) {
                            content_setparamByName(contentname, "waitforshow");
                        } else {

                            content_set(contentname, content_getstringobj(loc), "showing");
                            if (loc.equals("MoreGames"))
                                cb.showMoreApps();
                            else
                                cb.showInterstitial(loc);
                        }
                    }
                } else if (contentname.startsWith("admob")) {
                    // An interstitial already requested is polled until loaded; otherwise one is
                    // loaded with showonload set so it is shown when ready.
                    if (content_getObject(contentname) != null) // already requested
                        sendCommand("checkadmobinterstitial:" + contentname, 0);
                    else
                        loadInterstitial(context, contentname, true);
                }

                // playhaven content
                else if (hasPlayhavenConnected(msg)) {
                    // A preloaded Placement is reused if present; otherwise the full-screen intent
                    // is built from the name alone. The old mapping is dropped, and the launch
                    // intent is registered under the name instead.
                    Object obj = content_getObject(contentname);

                    content_removeByObj(obj);

                    Intent intent = obj != null && obj instanceof Placement
                            ? FullScreen.createIntent(context, (Placement) obj)
                            : FullScreen.createIntent(context, contentname);

                    content_set(contentname, intent, "");

                    ((Activity) context).startActivityForResult(intent, PLAYHAVEN_INTERSTITIAL_REQUEST_CODE);
                }
            } else if (msg.startsWith("checkadmobinterstitial:")) {
                // 23 is the length of "checkadmobinterstitial:". Polling stops once the name is no
                // longer registered, for example after onAdFailedToLoad removed it.
                String contentname = msg.substring(23);
                InterstitialAd interstitial = (InterstitialAd) content_getObject(contentname);
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        content_removeByName(contentname);
                    } else {
                        sendCommand("checkadmobinterstitial:" + contentname, 1000); // check again later
                    }
                }
            } else if (msg.startsWith("iapesult:") && context != null && context instanceof Activity && hasPlayhavenConnected(msg)) {
                // Format is "iapesult:<id>:<result>"; "buy" maps to Bought, "cancel" to Cancelled
                // and anything else to Error. The purchase is taken out under mutex, so each id is
                // tracked at most once, and unknown ids are ignored.
                String[] params = msg.split(":");
                if (params.length >= 3) {
                    int purchaseid = Integer.parseInt(params[1]);
                    Purchase purchaseobj = null;
                    synchronized (mutex) {
                        if (playhavenPurchases.get(purchaseid) != null) {
                            purchaseobj = playhavenPurchases.get(purchaseid);
                            playhavenPurchases.remove(purchaseid);
                        }
                    }

                    if (purchaseobj != null) {
                        Purchase.Result r = Purchase.Result.Error;

                        if (params[2].equalsIgnoreCase("buy"))
                            r = Purchase.Result.Bought;

                        if (params[2].equalsIgnoreCase("cancel"))
                            r = Purchase.Result.Cancelled;

                        purchaseobj.setResult(r);
                        new PurchaseTrackingRequest(purchaseobj).send(context);
                    }
                }
            } else if (msg.equalsIgnoreCase("showofferwall") && hasTapjoyConnected(msg)) {
                // Matched with equalsIgnoreCase, unlike the fixed commands above.
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            } else if (msg.startsWith("placenotificationbadge|") && context != null && context instanceof Activity &&
                    instance != null && mainLayout != null && hasPlayhavenConnected(msg)) {
                Log.v("SDL", "notification placement: " + msg);
                // Expects "placenotificationbadge|<placement>|<x>|<y>|<visible>"; with fewer than
                // five fields nothing happens, and non-numeric numbers throw
                // NumberFormatException.
                String[] elements = msg.split("\\|");
                if (elements.length >= 5) {
                    String contentname = elements[1];
                    int posx = Integer.parseInt(elements[2]);
                    int posy = Integer.parseInt(elements[3]);
                    int visible = Integer.parseInt(elements[4]);

                    boolean clear = contentname.startsWith("clear:");
                    String placement = clear ? contentname.substring(6) : contentname;
                    notificationdata nd = playhavenNotifications.get(placement);
                    if (clear) {
                        if (nd != null) {
                            Log.v("SDL", "notification cleared: " + placement);
                            // Clearing only reloads an existing badge view; a placement without a
                            // badge is ignored.
                            nd.phview.load(context);
                        }
                    } else {
                        if (nd == null) {
                            // notificationdata is an inner class, so it needs an enclosing
                            // AdManager object. The view's touch listener returns false, so
                            // touches pass through it.
                            nd = instance.new notificationdata();
                            nd.phview = new MoreGames(context);
                            if (nd.phview != null) {
                                nd.phview.setOnTouchListener(new View.OnTouchListener() {

                                    public boolean onTouch(View v, MotionEvent event) {
                                        return false;
                                    }
                                });
                                nd.holderlayout = new RelativeLayout(context);
                                nd.centerlayout = new FrameLayout(context);

                                mainLayout.addView(nd.holderlayout);
                                nd.holderlayout.addView(nd.centerlayout);
                                nd.centerlayout.addView(nd.phview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                                playhavenNotifications.put(placement, nd);
                            } else
                                nd = null;
                        }

                        if (nd != null) {
                            if (visible != 0) {
                                // The box around (posx, posy) is sized from the nearer edge on
                                // each axis. For example, a 1000x800 layout with posx 100 and posy
                                // 50 gives width 200 and height 100. The box is then laid out 400
                                // by 200 with both margins 0.
                                int width = Math.min(mainLayout.getWidth() - posx, posx) * 2;
                                int height = Math.min(mainLayout.getHeight() - posy, posy) * 2;
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width * 2, height
                                        * 2);
                                params.leftMargin = posx - width / 2;
                                params.topMargin = posy - height / 2;

                                nd.centerlayout.setLayoutParams(params);
                                nd.phview.setPlacementTag(placement);
                                nd.phview.load(context);
                                // The badge background is made fully transparent and the view
                                // unclickable, so only the badge graphic shows and taps reach the
                                // game.
                                nd.phview.getBackground().setAlpha(0);
                                nd.phview.setClickable(false);
                                nd.phview.setVisibility(View.VISIBLE);
                            } else {
                                nd.phview.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else if (msg.startsWith("registernotification|")) {
                // Expects "registernotification|<seconds>|<text>". For example a seconds field of
                // 3600 fires 3600 * 1000 ms later as an SGAlarmReceiver broadcast that carries the
                // icon id, app label, text and activity class name.
                String[] elements = msg.split("\\|");
                if (elements.length > 2) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // setup text resources
                    int stringId = context.getApplicationInfo().labelRes;
                    String applabel = context.getString(stringId);
                    Intent intent = new Intent(context, SGAlarmReceiver.class);
                    intent.putExtra("iconid", context.getResources().getIdentifier("icon", "drawable", context.getPackageName()));
                    intent.putExtra("title", applabel);
                    intent.putExtra("text", elements[2]);
                    intent.putExtra("activityname", context.getClass().getName());

                    // Same request code and same target class give the same PendingIntent, and
                    // FLAG_UPDATE_CURRENT replaces its extras. So an eleventh alarm replaces the
                    // one scheduled ten calls earlier.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ++mAlarmId % MAX_NUM_ALARMS, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // set the timer
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Long.parseLong(elements[1]) * 1000, pendingIntent);
                }
            } else if (msg.equals("clearnotifications")) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Rebuilds the PendingIntent for each of the 10 request codes; extras do not take
                // part in PendingIntent matching, so an empty intent is enough to cancel each
                // alarm.
                for (int i = 0; i < MAX_NUM_ALARMS; i++) {
                    Intent intent = new Intent(context, SGAlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), i, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    alarmManager.cancel(pendingIntent);
                }
            }
        }
    }

    /**
     * Handler of incoming messages from UiThread.
     */
    static Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case (COMMAND_ADMANAGER_MESSAGE): {
                    getMessage((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Drops every command while disabled. delay is in milliseconds; zero or less posts at once,
     * behind any commands already queued.
     */
    public static void sendCommand(String message, int delay) {
        if (enabled) {
            Message msg = commandHandler.obtainMessage();
            msg.arg1 = COMMAND_ADMANAGER_MESSAGE;
            msg.obj = message;

            if (delay > 0)
                commandHandler.sendMessageDelayed(msg, delay);
            else
                commandHandler.sendMessage(msg);
        }
    }

    /**
     * One PlayHaven badge: holderlayout is attached to mainLayout, centerlayout is placed by
     * margins inside it, and phview is centered in centerlayout.
     */
    class notificationdata {
        public FrameLayout centerlayout;
        public RelativeLayout holderlayout;
        public MoreGames phview;
    }

    /**
     * Adds only views that have no parent, so repeated calls do not throw. The view goes to the
     * top or bottom center of mainLayout, depending on banner_pos.
     */
    static void addView(View v) {
        if (mainLayout != null && v.getParent() == null) {
            String bannerpos = configmap.get("banner_pos");
            if (bannerpos != null && bannerpos.equals("top"))
                mainLayout.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            else
                mainLayout.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    /**
     * Detaches v from any ViewGroup parent; an unparented view is left as it is.
     */
    static void removeView(View v) {
        ViewParent vp = v.getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(v);
        }
    }

    /**
     * renderstatus turns drawing on and visiblestatus controls visibility. The web and AdWhirl
     * views have their own enabledraw flag; for AdMob, the frame is shown only when both are true,
     * and visiblestatus also attaches or detaches it. For example (false, true) on a framed AdMob
     * banner leaves adView visible, the frame GONE and attached.
     */
    static void setViewShowStatus(boolean renderstatus, boolean visiblestatus) {
        if (webView != null && view == webView) {
            webView.enabledraw = renderstatus;
            webView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
        } else if (adView != null && (view == adView || (adViewFrame != null && view == adViewFrame))) {
            adView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
            if (adViewFrame != null)
                adViewFrame.setVisibility(renderstatus && visiblestatus ? View.VISIBLE : View.GONE);

            if (visiblestatus)
                addView(adViewFrame != null ? adViewFrame : adView);
            else
                removeView(adViewFrame != null ? adViewFrame : adView);
        } else if (adwhirlView != null && view == adwhirlView) {
            adwhirlView.enabledraw = renderstatus;
            adwhirlView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes and releases every banner kind, then clears view so the animation commands have
     * nothing to act on. The AdWhirl layout is not destroyed; it is detached from its listener and
     * hidden.
     */
    static void clearSubViews() {
        if (adView != null) {
            removeView(adView);
            adView.removeAllViews();
            adView.clearAnimation();
            adView.destroy();
            adView = null;
        }

        if (webView != null) {
            removeView(webView);
            webView.removeAllViews();
            webView.clearAnimation();
            webView.destroy();
            webView = null;
        }

        if (adwhirlView != null) {
            removeView(adwhirlView);
            adwhirlView.removeAllViews();
            adwhirlView.clearAnimation();
            adwhirlView.setAdWhirlInterface(null);
            adwhirlView.setVisibility(View.GONE);
            adwhirlView = null;
        }

        if (adViewFrame != null) {
            removeView(adViewFrame);
            adViewFrame.removeAllViews();
            adViewFrame.clearAnimation();
            adViewFrame = null;
        }

        view = null;
    }

    /**
     * Waits in 1 ms sleeps while commandHandler reports pending messages for the command code. It
     * then ends the Chartboost session, removes the banner and badge views, and drops context,
     * mainLayout and instance. The content maps are replaced only by the next initVariables.
     */
    public static void terminate() {
        while (commandHandler.hasMessages(COMMAND_ADMANAGER_MESSAGE)) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }

        if (cb != null) {
            if (context != null && context instanceof Activity) {
                if (activitystarted)
                    cb.onStop((Activity) context);
                cb.onDestroy((Activity) context);
            }
            cb = null;
        }

        clearSubViews();

        context = null;
        mainLayout = null;
        instance = null;

        for (Map.Entry<String, notificationdata> pairs : playhavenNotifications.entrySet()) {
            notificationdata nd = pairs.getValue();
            if (nd != null) {
                if (nd.holderlayout != null) {
                    if (nd.centerlayout != null)
                        nd.centerlayout.removeAllViews();
                    nd.holderlayout.removeAllViews();
                    ViewParent vp = nd.holderlayout.getParent();
                    if (vp != null && vp instanceof ViewGroup) {
                        ((ViewGroup) vp).removeView(nd.holderlayout);
                    }
                }
            }
        }
        playhavenNotifications.clear();
    }

    /**
     * Returns defval only when the key was never set.
     */
    static String GetConfigString(String key, String defval) {
        String val = configmap.get(key);
        return val != null ? val : defval;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric stored value.
     */
    static int GetConfigInt(String key, int defval) {
        String val = configmap.get(key);
        return val != null ? Integer.valueOf(val) : defval;
    }

    /**
     * Based on the layout's current size; before the first layout pass both are 0, so this returns
     * false.
     */
    static boolean IsLandscape() {
        return mainLayout != null && mainLayout.getWidth() > mainLayout.getHeight();
    }

    /**
     * Only spaces are encoded, as %20.
     */
    static String EncodeUrl(String url) {
        return url.replace(" ", "%20");
    }

    /**
     * Builds the ad-server query, for example
     * "platform=google&app=<package>&ver=1.2&lang=en&loc=US&dev=<model>&osver=<release>&sw=1080&sh=1920".
     * It returns "" when context or mainLayout is null, and the version stays "0.0" if the package
     * lookup fails.
     */
    static String getAdInfo() {
        String response = "";

        if (context != null && mainLayout != null) {
            String platform = "google";
            String projectname = context.getPackageName();

            String projectver = "0.0";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(projectname, 0);
                projectver = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            String model = Build.MODEL;
            String systemVersion = Build.VERSION.RELEASE;

            int screenx = mainLayout.getWidth();
            int screeny = mainLayout.getHeight();

            String finalstring = "platform=%s&app=%s&ver=%s&lang=%s&loc=%s&dev=%s&osver=%s&sw=%d&sh=%d";

            response = String.format(finalstring, platform, projectname, projectver, language, country, model,
                    systemVersion, screenx, screeny);
        }

        return response;
    }

    /**
     * Tries the Android-specific key, then the shared key, then falls back to ""; loadInterstitial
     * treats "" as not configured.
     */
    public static String getAdmobID() {
        String admobid = configmap.get("admob_id_android");
        if (admobid == null)
            admobid = configmap.get("admob_id");
        if (admobid == null)
            admobid = "";
        return admobid;
    }

    /**
     * Falls back to the banner id when no interstitial id is set, so one configured AdMob id
     * serves both.
     */
    public static String getAdmobInterstitialID() {
        String admobid = configmap.get("admob_interstitial_id_android");
        if (admobid == null)
            admobid = configmap.get("admob_interstitial_id");
        if (admobid == null)
            admobid = getAdmobID();
        return admobid;
    }

    /**
     * Banner progress: UNINITIALISED before the first show; WAITING_* while a provider loads;
     * WEBVIEW, ADMOB, ADWHIRL or OFFLINE once it has content. REQUEST_OFFLINE tells requestwebview
     * to load the local asset instead of the ad server.
     */
    private enum AdState {
        UNINITIALISED, WAITING_FOR_ADSERVER, WEBVIEW, WAITING_FOR_ADMOB, ADMOB, WAITING_FOR_ADWHIRL, ADWHIRL, REQUEST_OFFLINE, WAITING_FOR_OFFLINE, OFFLINE
    }

    /**
     * The intent is only checked for null; resetIntentValues then works on the activity's current
     * intent.
     */
    private void checkMessage(Intent i) {
        if (i != null) {
            resetIntentValues();
        }
    }

    /**
     * Removes at most one push extra, the first found in this order, and stores the intent back on
     * the activity.
     */
    private void resetIntentValues() {
        if (context != null && context instanceof Activity) {
            Activity act = (Activity) context;
            Intent mainAppIntent = act.getIntent();
            if (mainAppIntent.hasExtra(PW_PUSH_RECEIVE_EVENT)) {
                mainAppIntent.removeExtra(PW_PUSH_RECEIVE_EVENT);
            } else if (mainAppIntent.hasExtra(PW_REGISTER_EVENT)) {
                mainAppIntent.removeExtra(PW_REGISTER_EVENT);
            } else if (mainAppIntent.hasExtra(PW_UNREGISTER_EVENT)) {
                mainAppIntent.removeExtra(PW_UNREGISTER_EVENT);
            } else if (mainAppIntent.hasExtra(PW_REGISTER_ERROR_EVENT)) {
                mainAppIntent.removeExtra(PW_REGISTER_ERROR_EVENT);
            } else if (mainAppIntent.hasExtra(PW_UNREGISTER_ERROR_EVENT)) {
                mainAppIntent.removeExtra(PW_UNREGISTER_ERROR_EVENT);
            }

            act.setIntent(mainAppIntent);
        }
    }

    /**
     * Shows a long toast while a context is set.
     */
    private void showMessage(String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the new intent for a moment so checkMessage strips its push extras, then replaces it
     * with an empty Intent so the extras are not seen again later.
     */
    static void onNewIntent(Intent i) {
        if (pw_initialised && instance != null && context != null && context instanceof Activity) {
            ((Activity) context).setIntent(i);
            instance.checkMessage(i);
            ((Activity) context).setIntent(new Intent());
        }
    }

    /**
     * Lets Chartboost consume the back press; without a Chartboost session it returns false so the
     * activity handles it.
     */
    static boolean onBackPressed() {
        return cb != null ? cb.onBackPressed() : false;
    }

    /**
     * Records the started state even when Chartboost is not set up yet, for the "init" branch to
     * use.
     */
    static void onStart() {
        activitystarted = true;
        if (cb != null && context != null && context instanceof Activity)
            cb.onStart((Activity) context);
    }

    static void onStop() {
        activitystarted = false;
        if (cb != null && context != null && context instanceof Activity)
            cb.onStop((Activity) context);
    }

    /**
     * Pauses the AdMob banner along with the activity.
     */
    static void onPause() {
        if (adView != null)
            adView.pause();
    }

    /**
     * Resumes the AdMob banner and cancels all of the app's posted notifications, including those
     * from SGAlarmReceiver alarms.
     */
    static void onResume() {
        if (adView != null)
            adView.resume();

        if (context != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.cancelAll();
            }
        }
    }

    /**
     * Registers the native side's callbacks; called from initialise only.
     */
    public native static void initAdManagerFunctionPointers();

    /**
     * Handles only PlayHaven full-screen results with data. Badge views are reloaded first; a
     * SelfClose dismissal reports content_error, and any other dismissal just forgets the mapping.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == PLAYHAVEN_INTERSTITIAL_REQUEST_CODE) {
                for (Map.Entry<String, notificationdata> pairs : playhavenNotifications.entrySet()) {
                    MoreGames mgv = pairs.getValue().phview;
                    if (mgv != null && context != null)
                        mgv.load(context);
                }

                PlayHavenView.DismissType dismissType = (PlayHavenView.DismissType) data.getSerializableExtra("dismissType");
                if (dismissType == PlayHavenView.DismissType.SelfClose)
                    content_sendErrorByObj(data);
                else
                    content_removeByObj(data);

                if (dismissType == PlayHavenView.DismissType.Purchase) {
                    Bundle adData = data.getBundleExtra("data");

                    if (adData != null) {
                        ArrayList<Purchase> products = adData.getParcelableArrayList("data.purchase");
                        Iterator<Purchase> it = products.iterator();

                        // only the first purchase item is forwarded
                        if (it.hasNext()) {
                            Purchase purchase = it.next();
                            int purchaseid = purchaseIDCounter.incrementAndGet();
                            synchronized (mutex) {
                                playhavenPurchases.put(purchaseid, purchase); // store purchase object for later event
                            }
                            messageToNative("playhavenpurchase:" + purchaseid + ":" + purchase.getSKU());
                        }
                    }
                }
            }
        }
    }


    /**
     * Sends content_loaded to native code and then moves the status on: "caching" becomes
     * "cached", "waitforshow" is forgotten and shown now, and any other status is forgotten.
     */
    @Override
    public void didCacheInterstitial(String location) {
        StringObj key = content_getstringobj(location);

        String cn = content_getName(key);
        if (cn != null)
            messageToNative("content_loaded:" + cn);

        if (content_getparamByObj(key).equals("caching"))
            content_setparamByObj(key, "cached");
        else if (content_getparamByObj(key).equals("waitforshow")) {
            content_removeByObj(key);
            if (location.equals("MoreGames"))
                cb.showMoreApps();
            else
                cb.showInterstitial(location);
        } else
            content_removeByObj(key);
    }

    @Override
    public void didCacheMoreApps() {
        // More-apps content is keyed by the location "MoreGames", the same name getCBLocation
        // gives for chartboost_MoreGames.
        didCacheInterstitial("MoreGames");
    }

    @Override
    public void didClickInterstitial(String location) {
    }

    @Override
    public void didClickMoreApps() {
    }

    @Override
    public void didCloseInterstitial(String location) {
    }

    @Override
    public void didCloseMoreApps() {
    }

    @Override
    public void didDismissInterstitial(String location) {
    }

    @Override
    public void didDismissMoreApps() {
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        // Reports content_error for whatever content is registered under this location's key and
        // forgets it.
        content_sendErrorByObj(content_getstringobj(location));
    }

    @Override
    public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
        didFailToLoadInterstitial("MoreGames", error);
    }

    @Override
    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }

    @Override
    public void didShowInterstitial(String location) {
        // location is the raw String, not its StringObj key, so this removes a mapping only if
        // that String itself was used as a key.
        content_removeByObj(location);
    }

    @Override
    public void didShowMoreApps() {
        didShowInterstitial("MoreGames");
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        // Every Chartboost display is allowed; the mapping is dropped first, so the name can be
        // preloaded again.
        content_removeByObj(content_getstringobj(location));
        return true;
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        // No loading view is shown while more-apps content loads.
        return false;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
        return shouldDisplayInterstitial("MoreGames");
    }

    @Override
    public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation callback) {
        // Clicks go ahead without an age-gate confirmation pause.
        return false;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        // Every location may be requested.
        return true;
    }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
        // Interstitials may also be requested in the first session.
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        // More-apps content may always be requested.
        return true;
    }


    @Override
    public void contentDidDisappear(TJEvent event) {
        // Tells native code that Tapjoy content has closed.
        messageToNative("tapjoy_ad_did_disappear");
    }

    @Override
    public void contentDidShow(TJEvent event) {
        // Tells native code that content is showing and forgets the event, so the name can be
        // preloaded again.
        messageToNative("tapjoy_ad_will_appear");
        content_removeByObj(event);
    }

    @Override
    public void didRequestAction(TJEvent event, TJEventRequest request) {
    }

    /**
     * With content available, "caching" becomes "cached" and "waitforshow" is shown now; a
     * "showing" event needs nothing here because it was sent with auto-present on. Without
     * content, content_error is sent and the mapping dropped.
     */
    @Override
    public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
        if (contentAvailable) {
            if (content_getparamByObj(event).equals("caching"))
                content_setparamByObj(event, "cached");
            else if (content_getparamByObj(event).equals("waitforshow")) {
                content_removeByObj(event);
                event.showContent();
            }
        } else
            content_sendErrorByObj(event);
    }

    @Override
    public void sendEventFail(TJEvent event, TJError error) {
        // A failed send reports content_error for the event's name and forgets it.
        content_sendErrorByObj(event);
    }

    @Override
    public void contentIsReady(TJEvent event, int status) {
    }


    @Override
    public void contentFailed(Placement placement, PlayHavenException e) {
        // A failed Placement preload reports content_error for its name and forgets it.
        content_sendErrorByObj(placement);
    }


    @Override
    public void contentLoaded(Placement placement) {
    }


    @Override
    public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data) {
    }


    @Override
    public void handleResponse(Context context, String json) {
        playhavenconnected.set(true);
        waitingforplayhaven.set(false);
    }


    @Override
    public void handleResponse(Context context, PlayHavenException e) {
        waitingforplayhaven.set(false);
    }
}
