/*
 * Base class for the tests. Before each test it clears the lists of engine events, runs
 * SDLActivity through create, start and resume, keeps the controller, activity and layout, and
 * runs pending main-looper work. Helpers run the main looper now or for a span of time, read
 * engine events and log lines by tag, and read or write private static fields by reflection.
 */
package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.libsdl.engine.ShadowAdManager;
import org.libsdl.engine.ShadowSocialManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts SDLActivity as the device does; the tests then act as the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<SDLActivity> controller;
    protected SDLActivity activity;
    protected FrameLayout layout;

    @Before
    public void startActivity() {
        // The heard lists are static, so without this they would carry events over from earlier
        // tests.
        ShadowAdManager.heard.clear();
        ShadowSocialManager.heard.clear();
        controller = Robolectric.buildActivity(SDLActivity.class).setup();
        activity = controller.get();
        layout = activity.mLayout;
        // Runs work posted during onCreate so each test starts from a settled layout.
        idle();
    }

    protected static void idle() {
        // Runs every task due now without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Advances the looper's clock by millis, running delayed tasks as they fall due; timeout
        // tests depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static List<String> adsHeard() {
        return ShadowAdManager.heard;
    }

    protected static List<String> socialHeard() {
        return ShadowSocialManager.heard;
    }

    /** What a stand-in logged under its SDK's tag. */
    protected static List<String> logged(String tag) {
        List<String> msgs = new ArrayList<String>();
        // Each call builds a fresh list of that tag's messages, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            msgs.add(item.msg);
        return msgs;
    }

    /** Reads a static field that the managers keep between tests. */
    protected static Object getStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an AssertionError instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Sets a static field that the managers keep between tests. */
    protected static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
