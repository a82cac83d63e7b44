/*
 * Edge-case tests for SocialManager's command handling, built on the static helpers imported from
 * SocialManagerTest. Each test sets config values, runs commands or calls SocialManager directly,
 * then checks the messages sent to the engine and the log lines of the SDK stubs. The @Before
 * reset clears static state, so a Skillz class or Facebook session from one test does not carry
 * into the next. The cases cover sign-in replay, deferred login, malformed Facebook, GameCircle,
 * Skillz, achievement and score input, and a disabled manager.
 */
package org.libsdl.app;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.libsdl.app.SocialManagerTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

public class SocialManagerRulesTest extends GameTest {
    @Before
    public void reset() {
        resetStatics();
    }

    /**
     * The value must be set before the command, because fbrequest is expected to use whatever
     * FBRequestParams holds when it runs.
     */
    private static void request(String params) {
        cfg("FBRequestParams", params);
        cmd("fbrequest");
    }

    @Test
    public void signInReplaysTheCommandOnceAndDropsItOnFailure() {
        cfg("GooglePlayServicesSupport", "1");
        cmd("showleaderboards");
        // The first command is expected to open the leaderboard screen with request code 1235 and
        // leave no pending sign-in command behind.
        screen(activity, 1235, "LEADERBOARDS");
        assertEquals("", SocialManager.mGPGSignInCommand);
        // A second sign-in must replay nothing, so no further activity is started.
        SocialManager.loginGPG();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // After sign-out, a score post is expected to fail with GP:AuthError and submit nothing.
        SocialManager.signOut();
        cmd("postscores:highscore,1");
        assertEquals("GP:AuthError", last());
        assertFalse(logged("GooglePlayGames").contains("submitScore leaderboard.highscore 1"));
        // A pending command is planted by hand, then the activity stops and starts. The command is
        // expected to be cleared without its screen opening, so a failed sign-in drops it.
        SocialManager.mGPGSignInCommand = "showachievements";
        controller.pause().stop().start();
        idle();
        assertEquals("", SocialManager.mGPGSignInCommand);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deferredLoginWaitsForAnotherCommand() {
        // GameAPIDeferredLogin is expected to hold back both Google Play and GameCircle at socinit
        // until initlogin.
        cfg("GameAPIDeferredLogin", "1", "GooglePlayServicesSupport", "1", "AmazonGameCircleFeatures", "ACHIEVEMENTS");
        cmd("socinit");
        // The pause and resume give the lifecycle hooks a chance to start sign-in, yet the
        // deferred case must still have no helper.
        controller.pause().resume();
        idle();
        assertNull(SocialManager.mHelper);
        assertTrue(logged("GameCircle").isEmpty());
        cmd("initlogin");
        controller.pause().resume();
        idle();
        assertNotNull(SocialManager.mHelper);
        // Exactly two GameCircle initialize calls are expected once initlogin and the resume after
        // it have run.
        assertEquals(2, frequency(logged("GameCircle"), "initialize [Achievements]"));
    }

    @Test
    public void facebookRejectsBadRequestsAndParsesParameters() {
        // This request runs before fbauth, with no open session, so it is expected to answer
        // FB:RequestError, the first message heard.
        request("me|GET");
        cfg("FBPermissions", "email,public_profile");
        cmd("fbauth");
        assertEquals(asList("email", "public_profile"), Session.getActiveSession().getPermissions());
        // PUT is expected to be rejected, and so is a path with no method; each gives
        // FB:InvalidRequest.
        request("me|PUT");
        request("me");
        // The trailing key b has no value and is dropped, and the literal text null becomes a JSON
        // null path, as the expected FBLastResult shows.
        request("null|POST|a|1|b");
        assertEquals("{\"path\":null,\"method\":\"POST\",\"a\":\"1\"}", get("FBLastResult"));
        assertEquals(asList("FB:RequestError", "FB:LoggedIn", "FB:InvalidRequest", "FB:InvalidRequest",
                "FB:RequestComplete"), socialHeard());
        // An empty FBPermissions together with forced login is expected to reopen the session with
        // no permissions.
        cfg("FBPermissions", "", "FBForeceLogin", "1");
        cmd("fbauth");
        assertTrue(Session.getActiveSession().getPermissions().isEmpty());
    }

    @Test
    public void gameCircleStartsOnlyWithAKnownFeature() {
        // Neither entry is expected to count as a known feature, so GameCircle is not initialised
        // at all.
        cfg("AmazonGameCircleFeatures", "BOGUS|achievements");
        cmd("initlogin");
        assertTrue(logged("GameCircle").isEmpty());
        assertTrue(socialHeard().isEmpty());
    }

    @Test
    public void skillzDropsMalformedInput() {
        // Traced: in reportscore the extra |b is ignored, leaving {a=1}; reportstats with only a
        // number logs nothing; abortgame with no argument passes false.
        cmd("skillz_init", "skillz_reportscore:a:1|b", "skillz_reportstats:7", "skillz_abortgame");
        assertEquals(asList("init org.libsdl.app.SDLActivity", "reportFinalScore {a=1}", "abortGame false"),
                logged("Skillz"));
        // These rules, handed straight to skillzHandleIntent, are expected to send nothing to the
        // engine.
        launch(activity, new TreeMap<>(Map.of("k", "v")));
        assertTrue(socialHeard().isEmpty());
    }

    @Test
    public void achievementsAndScoresSkipWhatTheyCannotUse() {
        signIn("ACHIEVEMENTS|LEADERBOARD");
        // Traced: nosuch|100 reaches only GameCircle, since Google Play has no such achievement.
        // firstwin with no percent is dropped on both networks. firstwin|0 reaches GameCircle as
        // 0.0, while Google Play sets no steps.
        cmd("reportach:nosuch|100", "reportach:firstwin", "reportach:firstwin|0",
                "postscores:highscore|lvl.two,5|highscore,7,x");
        assertEquals(asList("submitScore leaderboard.highscore 7"), logged("GooglePlayGames"));
        // In postscores, the bare name highscore is dropped, lvl.two,5 reaches only GameCircle as
        // lvl_two with its dot turned into an underscore, and the extra x in highscore,7,x is
        // ignored.
        assertEquals(asList("updateProgress nosuch 100.0", "updateProgress firstwin 0.0", "submitScore lvl_two 5",
                "submitScore highscore 7"), logged("GameCircle"));
    }

    @Test
    public void disabledManagerIgnoresTheEngine() {
        // With enable at 0, neither SocInit nor a queued socinit may fetch the Facebook app id or
        // mark the manager initialised.
        cfg("enable", "0");
        SocialManager.SocInit();
        SocialManager.AddCommand("socinit");
        idle();
        assertEquals("", get("FBAppID"));
        assertFalse(SocialManager.mInitialised);
    }
}
