package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * The house banner's WebView; it draws only while enabledraw is true.
 */
public class IWebView extends WebView {
    /**
     * Starts false, so the page can load inside the tree before any of it is drawn.
     */
    public boolean enabledraw = false;

    public IWebView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        if (enabledraw)
            super.draw(canvas);
    }
}
