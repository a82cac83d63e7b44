// Stand-in for the PlayHaven SDK "more games" badge: a text view with a background; a load logs and shows its placement tag.
package com.playhaven.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.TextView;

public class MoreGames extends TextView {
    private String placementTag;

    public MoreGames(Context context) {
        super(context);
        setBackground(new ColorDrawable(Color.RED));
        setTextColor(Color.WHITE);
        setShadowLayer(3, 0, 0, Color.BLACK);
    }

    public void setPlacementTag(String tag) {
        placementTag = tag;
    }

    public void load(Context context) {
        Log.i("PlayHaven", "badge load " + placementTag);
        setText(placementTag);
    }
}
