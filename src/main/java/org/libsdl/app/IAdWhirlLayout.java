package org.libsdl.app;

import android.app.Activity;
import android.graphics.Canvas;

import com.adwhirl.AdWhirlLayout;

/**
 * The AdWhirl banner layout; it draws only while enabledraw is true.
 */
public class IAdWhirlLayout extends AdWhirlLayout {
    /**
     * Starts false, so the layout can be added to the tree and load while nothing of it is drawn.
     */
    public boolean enabledraw = false;

    public IAdWhirlLayout(Activity context, String keyAdWhirl) {
        super(context, keyAdWhirl);
    }

    @Override
    public void draw(Canvas canvas) {
        if (enabledraw)
            super.draw(canvas);
    }
}
