// Stand-in for the PlayHaven SDK full-screen activity: only builds the intent that names a placement.
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
    public static Intent createIntent(Context context, Placement placement) {
        return createIntent(context, placement.getPlacementTag());
    }

    public static Intent createIntent(Context context, String placementTag) {
        Log.i("PlayHaven", "fullscreen " + placementTag);
        return new Intent(context, FullScreen.class).putExtra("placementTag", placementTag);
    }
}
