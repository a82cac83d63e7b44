// Stand-in for the PlayHaven SDK entry point: keeps the token and secret that requests check.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public class PlayHaven {
    private static String token;
    private static String secret;

    public static synchronized void configure(Context context, String t, String s) throws PlayHavenException {
        if (context == null)
            throw new PlayHavenException("no context");
        token = t;
        secret = s;
        Log.i("PlayHaven", "configure " + t);
    }

    // The token when configure was given a token and a secret, else null.
    public static synchronized String getConfiguredToken() {
        boolean ok = token != null && token.length() > 0 && secret != null && secret.length() > 0;
        return ok ? token : null;
    }
}
