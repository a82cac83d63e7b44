// Stand-in for the PlayHaven SDK open request: answers from a background thread, JSON when configured, else an error.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;

public class OpenRequest {
    private RequestListener handler;

    public void setResponseHandler(RequestListener h) {
        handler = h;
    }

    public void send(final Context context) {
        final RequestListener h = handler;
        new Thread(new Runnable() {
            public void run() {
                String token = PlayHaven.getConfiguredToken();
                if (token == null) {
                    Log.i("PlayHaven", "open failed: not configured");
                    if (h != null)
                        h.handleResponse(context, new PlayHavenException("not configured"));
                } else {
                    // Builds a fixed JSON reply locally, where the PlayHaven SDK returns its
                    // server's open response.
                    String json = "{\"open\":true,\"token\":\"" + token.replace("\"", "\\\"") + "\"}";
                    Log.i("PlayHaven", "open " + json);
                    if (h != null)
                        h.handleResponse(context, json);
                }
            }
        }).start();
    }
}
