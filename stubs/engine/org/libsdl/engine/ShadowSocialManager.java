// Stand-in for the native game engine's side of SocialManager: a Robolectric shadow that answers
// its native methods and records each message the engine hears, in order.
package org.libsdl.engine;

import org.libsdl.app.SocialManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(SocialManager.class)
public class ShadowSocialManager {
    public static final List<String> heard = new ArrayList<String>();

    @Implementation
    protected static void messageToNative(String msg) {
        heard.add(msg);
        System.out.println("engine heard from SocialManager: " + msg);
    }

    @Implementation
    protected static void initSocialFunctionPointers() {
    }
}
