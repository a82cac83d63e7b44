// Stand-in for the Tapjoy SDK event: send answers on the main looper; with auto-present on, content then shows.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJEvent {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String name;
    private final TJEventCallback callback;
    private boolean autoPresent = false;
    private boolean ready = false;

    public TJEvent(Context context, String name, TJEventCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public void enableAutoPresent(boolean enable) {
        autoPresent = enable;
    }

    public void send() {
        Log.i("Tapjoy", "send " + name);
        handler.post(new Runnable() {
            public void run() {
                ready = name != null && name.length() > 0;
                Log.i("Tapjoy", "sent " + name + " content " + ready);
                if (callback != null)
                    callback.sendEventCompleted(TJEvent.this, ready);
                if (ready && autoPresent)
                    showContent();
            }
        });
    }

    public void showContent() {
        if (!ready) {
            Log.i("Tapjoy", "showContent " + name + ": no content");
            return;
        }
        ready = false;
        Log.i("Tapjoy", "showContent " + name);
        if (callback != null)
            callback.contentDidShow(this);
        // Dismisses on the next main-loop turn, while Tapjoy's content stays up until the user
        // closes it.
        handler.post(new Runnable() {
            public void run() {
                Log.i("Tapjoy", "dismissed " + name);
                if (callback != null)
                    callback.contentDidDisappear(TJEvent.this);
            }
        });
    }
}
