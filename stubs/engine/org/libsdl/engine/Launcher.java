// Starts the game's SDLActivity under Robolectric, the Android host here: create, start and
// resume, the engine's start-up calls, then the main looper; prints what the engine heard and
// what the activity's layout holds. Run by the README's start command.
package org.libsdl.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.AdManager;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SocialManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        SDLActivity activity = Robolectric.buildActivity(SDLActivity.class).setup().get();

        SocialManager.SocSetConfigParam("GooglePlayServicesSupport", "1");
        SocialManager.SocSetConfigParam("AmazonGameCircleFeatures", "ACHIEVEMENTS|LEADERBOARD");
        AdManager.adSetActiveStatus(1);
        AdManager.adSetVisibility(true);
        SocialManager.SocInit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        finishPages(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        System.out.println("The engine heard from AdManager: " + ShadowAdManager.heard);
        System.out.println("The engine heard from SocialManager: " + ShadowSocialManager.heard);
        System.out.println("The activity's layout holds:");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    /** The host finishes loading each page that a WebView asked for. */
    private static void finishPages(View v) {
        if (v instanceof WebView)
            shadowOf((WebView) v).performSuccessfulPageLoadClientCallbacks();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                finishPages(((ViewGroup) v).getChildAt(i));
    }

    private static void print(View v, String indent) {
        String line = indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
                + (v.getVisibility() == View.VISIBLE ? " visible" : " hidden");
        if (v instanceof WebView)
            line += " url=" + ((WebView) v).getUrl();
        System.out.println(line);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
