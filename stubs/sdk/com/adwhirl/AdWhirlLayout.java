// Stand-in for the AdWhirl SDK banner layout: with a key, a placeholder ad child arrives on the main looper.
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    private int maxWidth = 0;
    private int maxHeight = 0;

    public AdWhirlLayout(final Activity context, final String key) {
        super(context);
        if (key == null || key.length() == 0) {
            Log.i("AdWhirl", "no key, no ad");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                float dp = context.getResources().getDisplayMetrics().density;
                int w = (int) (320 * dp);
                int h = (int) (50 * dp);
                if (maxWidth > 0)
                    w = Math.min(w, maxWidth);
                if (maxHeight > 0)
                    h = Math.min(h, maxHeight);
                TextView ad = new TextView(context);
                ad.setText("AdWhirl ad");
                ad.setBackgroundColor(Color.rgb(255, 200, 0));
                addView(ad, new RelativeLayout.LayoutParams(w, h));
                Log.i("AdWhirl", "ad " + key + " " + w + "x" + h + " keywords=" + AdWhirlTargeting.keywords
                        + " test=" + AdWhirlTargeting.testMode);
            }
        });
    }

    /**
     * This stub drops the interface, so adWhirlGeneric is never called; the real layout keeps it
     * for custom events.
     */
    public void setAdWhirlInterface(AdWhirlInterface i) {
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMaxHeight(int height) {
        maxHeight = height;
    }
}
