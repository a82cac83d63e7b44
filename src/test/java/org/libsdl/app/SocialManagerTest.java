/*
 * Tests SocialManager's main paths against the SDK stubs and supplies static helpers that
 * SocialManagerRulesTest imports. Config goes in through cfg and commands through cmd, which idles
 * after each command so work posted by one is expected to run before the next. Results are read
 * back from config with get, from the messages the engine heard and from the stubs' log tags.
 * signIn brings Google Play and GameCircle up, then clears logs and heard messages, so a test's
 * assertions see only its own calls. The tests cover Facebook login, dialogs and Graph requests,
 * Google Play and GameCircle sign-in, achievements, scores, screens, Skillz and lifecycle
 * forwarding.
 */
package org.libsdl.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.Session;
import com.skillz.android.client.BasicGameBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialManagerTest extends GameTest {
    @Before
    public void reset() {
        resetStatics();
    }

    /**
     * Shared reset: sets the static skillzclass back to null and closes any active Facebook
     * session, clearing its token, so no earlier test's state leaks in.
     */
    static void resetStatics() {
        setStatic(SocialManager.class, "skillzclass", null);
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
    }

    /**
     * Takes keys and values in turn; with an odd count the last key has no value and throws
     * ArrayIndexOutOfBoundsException. Example: cfg("a","1","b","2") sets a to 1 and b to 2.
     */
    static void cfg(String... kv) {
        for (int i = 0; i < kv.length; i += 2)
            SocialManager.SocSetConfigParam(kv[i], kv[i + 1]);
    }

    static String get(String key) {
        return SocialManager.SocGetConfigParam(key);
    }

    /**
     * Each command is queued and idled on its own, so one call with several commands behaves like
     * several calls with one each.
     */
    static void cmd(String... cmds) {
        for (String c : cmds) {
            SocialManager.AddCommand(c);
            idle();
        }
    }

    /**
     * The clearing at the end leaves later assertions with only the test's own log lines and
     * messages.
     */
    static void signIn(String features) {
        cfg("GooglePlayServicesSupport", "1", "AmazonGameCircleFeatures", features);
        cmd("socinit");
        SocialManager.loginGPG();
        idle();
        ShadowLog.clear();
        socialHeard().clear();
    }

    /**
     * Returns the last message heard, and throws IndexOutOfBoundsException when nothing was heard.
     */
    static String last() {
        List<String> h = socialHeard();
        return h.get(h.size() - 1);
    }

    /**
     * Throws NullPointerException when there is no active session.
     */
    static String fbToken() {
        return Session.getActiveSession().getAccessToken();
    }

    /**
     * Pops the next activity started for result, then checks its request code and its Google Play
     * Games SHOW_ action. If no activity was started, r is null and the check throws
     * NullPointerException.
     */
    static void screen(Activity a, int code, String what) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_" + what, r.intent.getAction());
    }

    /**
     * Gives the activity a Skillz start intent carrying the rules, then calls skillzHandleIntent
     * directly without rebuilding the activity.
     */
    static void launch(Activity a, Serializable rules) {
        a.setIntent(new Intent().putExtra(BasicGameBroadcastReceiver.START_GAME, true)
                .putExtra(BasicGameBroadcastReceiver.GAME_RULES, rules));
        SocialManager.skillzHandleIntent(a);
    }

    /**
     * Clicks a button on the latest alert dialog, then idles so that the click's work runs.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * With a package named com.facebook.katana installed, fbdialog is expected to start an
     * activity for result instead of showing the alert dialog it shows without that package.
     */
    private void shareDialog() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(p);
        cfg("FBDialogParams", "feed|link|L");
        cmd("fbdialog");
    }

    /**
     * Expects request code 64206, then answers RESULT_OK with a reply that copies the request's
     * call_id and adds post_id 7, which should come back as post_id=7.
     */
    private void shareResult(Activity a) {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra("call_id", r.intent.getStringExtra("call_id")).putExtra("post_id", "7"));
        idle();
    }

    @Test
    public void initStartsFacebookAndDeferredSocialLogin() {
        cfg("GameCenterDeferredLogin", "1", "GooglePlayServicesSupport", "1",
                "AmazonGameCircleFeatures", "ACHIEVEMENTS");
        // An unset key reads back as an empty string.
        assertEquals("", get("none"));
        SocialManager.SocInit();
        idle();
        // SocInit is expected to load the Facebook app id and open the session silently, with no
        // login UI and no permissions.
        assertEquals("100000000000001", get("FBAppID"));
        assertTrue(logged("Facebook").contains("openActiveSession allowLoginUI=false permissions=[]"));
        assertTrue(SocialManager.mInitialised);
        // Deferred login holds back social sign-in, so nothing is heard until initlogin.
        assertTrue(socialHeard().isEmpty());
        cmd("initlogin");
        assertEquals(asList("GP:AuthError", "AG:AuthComplete"), socialHeard().subList(0, 2));
    }

    @Test
    public void fbauthLogsInAndFblogoutEndsTheSession() {
        cmd("fbauth");
        String token = fbToken();
        cfg("FBForeceLogin", "1");
        cmd("fbauth");
        // FBForeceLogin forces a fresh login, so the token must change, and the new token is also
        // stored as FBAccessToken.
        assertNotEquals(token, token = fbToken());
        assertEquals(token, get("FBAccessToken"));
        setStatic(Session.class, "activeSession", null); // a new start: fbinit reopens the cached token
        cmd("fbinit");
        assertEquals(token, fbToken());
        // After fblogout, fbinit is expected to find no cached token and open no session.
        cmd("fblogout", "fbinit");
        assertNull(fbToken());
        // Traced: the two fbauth calls and the first fbinit each give FB:LoggedIn; fblogout and
        // the second fbinit add none.
        assertEquals(asList("FB:LoggedIn", "FB:LoggedIn", "FB:LoggedIn"), socialHeard());
    }

    @Test
    public void fbdialogCompletesOrCancels() {
        // Without the Facebook app installed, fbdialog shows an alert. Positive completes with the
        // params after the dialog name as the result, link=L; negative cancels.
        cfg("FBDialogParams", "feed|link|L");
        cmd("fbdialog");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("link=L", get("FBLastDialogResult"));
        cmd("fbdialog");
        click(AlertDialog.BUTTON_NEGATIVE);
        shareDialog();
        shareResult(activity);
        assertEquals("post_id=7", get("FBLastDialogResult"));
        assertEquals(asList("FB:DialogComplete", "FB:DialogCancel", "FB:DialogComplete"), socialHeard());
    }

    @Test
    public void graphRequestAnswersWithItsResult() {
        // Params split on | into path, method, then key and value pairs, and come back as JSON.
        // The comma in id,name survives because only | separates.
        cfg("FBRequestParams", "me|GET|fields|id,name");
        cmd("fbauth", "fbrequest");
        assertEquals("{\"path\":\"me\",\"method\":\"GET\",\"fields\":\"id,name\"}", get("FBLastResult"));
        assertEquals(asList("FB:LoggedIn", "FB:RequestComplete"), socialHeard());
    }

    @Test
    public void googlePlaySignsInThenReplaysTheCommand() {
        cfg("GooglePlayServicesSupport", "1");
        // The attempt from initlogin is expected to fail. showachievements then signs in and
        // replays itself, opening the achievements screen with request code 1234.
        cmd("initlogin", "showachievements");
        String id = SocialManager.getApiClient().getPlayerId();
        assertEquals(asList("GP:AuthError", "GP:AuthComplete", "GP:LoggedIn:" + id), socialHeard());
        screen(activity, 1234, "ACHIEVEMENTS");
        // signOut must leave the helper signed out; showAlert puts its text in an alert dialog.
        SocialManager.signOut();
        assertFalse(SocialManager.mHelper.isSignedIn());
        SocialManager.showAlert("hi");
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void reportachSetsStepsAndUnlocks() {
        signIn("ACHIEVEMENTS");
        // At 100, Google Play gets both setSteps and unlock, while GameCircle gets the percentages
        // as floats.
        cmd("reportach:firstwin|50", "reportach:firstwin|100");
        assertEquals(asList("setSteps achievement.firstwin 50", "setSteps achievement.firstwin 100",
                "unlock achievement.firstwin"), logged("GooglePlayGames"));
        assertEquals(asList("updateProgress firstwin 50.0", "updateProgress firstwin 100.0"), logged("GameCircle"));
        // Without its leaderboards feature, GameCircle takes no scores.
        cmd("postscores:highscore,5");
        assertEquals(2, logged("GameCircle").size());
    }

    @Test
    public void postscoresSubmitsToBothNetworks() {
        signIn("LEADERBOARD");
        // Each |-separated name,score pair goes to both networks. Google Play ids gain the
        // leaderboard. prefix; GameCircle ids stay bare.
        cmd("postscores:highscore,1200|highscore,90");
        assertEquals(asList("submitScore leaderboard.highscore 1200", "submitScore leaderboard.highscore 90"),
                logged("GooglePlayGames"));
        assertEquals(asList("submitScore highscore 1200", "submitScore highscore 90"), logged("GameCircle"));
    }

    @Test
    public void screensOpenOnBothNetworks() {
        signIn("ACHIEVEMENTS|LEADERBOARD");
        cmd("showleaderboards", "showachievements");
        screen(activity, 1234, "ACHIEVEMENTS");
        screen(activity, 1235, "LEADERBOARDS");
        // GameCircle logs each overlay's stored map, which is empty because nothing was reported.
        assertEquals(asList("showLeaderboardsOverlay {}", "showAchievementsOverlay {}"), logged("GameCircle"));
    }

    @Test
    public void gameCircleSignsInAndIsReleased() {
        cfg("AmazonGameCircleFeatures", "ACHIEVEMENTS");
        // Without Google Play, socinit brings up GameCircle alone: AuthComplete first, and
        // LoggedIn with the generated player id last.
        cmd("socinit");
        assertEquals("AG:AuthComplete", socialHeard().get(0));
        assertTrue(last().matches("AG:LoggedIn:.+"));
        // terminate after a pause is expected to release and then shut down GameCircle, which
        // should be its last two log lines.
        controller.pause();
        SocialManager.terminate();
        List<String> l = logged("GameCircle");
        assertEquals(asList("release", "shutdown"), l.subList(l.size() - 2, l.size()));
    }

    @Test
    public void skillzCommandsAndLaunchIntent() {
        // abortgame:returntoskillz passes true. Of the two registergcm commands, the first finds
        // no registration and registers, and the second sees it registered.
        cmd("skillz_init", "skillz_reportscore:score:10", "skillz_reportstats:42:a:1",
                "skillz_abortgame:returntoskillz", "skillz_launch", "skillz_registergcm", "skillz_registergcm");
        assertEquals(asList("init org.libsdl.app.SDLActivity", "reportFinalScore {score=10}", "reportStats 42 {a=1}",
                "abortGame true", "startSkillzActivity", "isGCMRegistered false", "setRegisteredGCM",
                "isGCMRegistered true"), logged("Skillz"));
        // The lobby starts the game again in the running app, carrying the tournament's rules
        Robolectric.buildActivity(SDLActivity.class, new Intent(activity, SDLActivity.class)
                .putExtra(BasicGameBroadcastReceiver.START_GAME, true)
                .putExtra(BasicGameBroadcastReceiver.GAME_RULES, new HashMap<>(Map.of("k", "v")))).setup();
        // The engine is expected to hear the rules with an added random entry, an integer that may
        // be negative, ahead of k->v.
        assertTrue(last().matches("startintent:random->-?\\d+\\|k->v"));
    }

    @Test
    public void lifecycleReachesHelpersAndClients() {
        signIn("ACHIEVEMENTS");
        String id = SocialManager.getApiClient().getPlayerId();
        // Stopping is expected to sign Google Play out. Start and resume then sign in again with
        // the same player id, and GameCircle is released and initialised again.
        controller.pause().stop();
        assertFalse(SocialManager.mHelper.isSignedIn());
        controller.start().resume();
        idle();
        assertEquals(asList("GP:AuthComplete", "GP:LoggedIn:" + id, "AG:AuthComplete"), socialHeard().subList(0, 3));
        assertEquals(asList("release", "initialize [Achievements]"), logged("GameCircle").subList(0, 2));
        // Skillz is expected to see only the pause and the resume.
        assertEquals(asList("onPause", "onResume"), logged("Skillz"));
        shareDialog();
        // The share result goes to the recreated activity and must still complete, so the pending
        // dialog call has to survive recreation.
        controller.recreate();
        shareResult(controller.get());
        assertEquals("FB:DialogComplete", last());
    }
}
