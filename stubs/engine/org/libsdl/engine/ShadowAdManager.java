// Stand-in for the native game engine's side of AdManager: a Robolectric shadow that answers its
// native methods and records each message the engine hears, in order.
package org.libsdl.engine;

import org.libsdl.app.AdManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(AdManager.class)
public class ShadowAdManager {
    public static final List<String> heard = new ArrayList<String>();

    @Implementation
    protected static void messageToNative(String msg) {
        heard.add(msg);
        System.out.println("engine heard from AdManager: " + msg);
    }

    @Implementation
    protected static void initAdManagerFunctionPointers() {
    }
}
