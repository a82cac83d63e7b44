// Stand-in for the PlayHaven SDK placement: preload answers loaded (configured, tag given) or failed on the main looper.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Placement {
    private final String tag;
    private PlacementListener listener;

    public Placement(String placementTag) {
        tag = placementTag;
    }

    public String getPlacementTag() {
        return tag;
    }

    public void setListener(PlacementListener l) {
        listener = l;
    }

    /**
     * Answers without a network request, unlike the PlayHaven SDK, which fetches the placement's
     * content from its server.
     */
    public void preload(Context context) {
        Log.i("PlayHaven", "preload " + tag);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null)
                    return;
                if (PlayHaven.getConfiguredToken() == null)
                    listener.contentFailed(Placement.this, new PlayHavenException("not configured"));
                else if (tag == null || tag.length() == 0)
                    listener.contentFailed(Placement.this, new PlayHavenException("no placement tag"));
                else
                    listener.contentLoaded(Placement.this);
            }
        });
    }
}
