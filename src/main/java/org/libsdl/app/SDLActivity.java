/*
 * Builds one FrameLayout as the whole content view and hands it to AdManager and SocialManager, so
 * the banners and badges both managers add share a single parent. Each lifecycle event, activity
 * result and new intent is forwarded to the two static managers, so their views and SDKs follow
 * the activity. Most overrides call super first. onDestroy instead lets SocialManager clean up
 * before super runs. onBackPressed only falls through to the default when AdManager reports it did
 * not use the press.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The game's activity: its layout holds the banners and badges, and it hands its lifecycle to
 * AdManager and SocialManager.
 */
public class SDLActivity extends Activity {
    protected FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        setContentView(mLayout);

        // Runs after setContentView, so the layout each manager receives is already the activity's
        // content view.
        AdManager.initialiseFromJava(this, mLayout);
        SocialManager.initialise(this, mLayout, savedInstanceState);
        // Called only from onCreate; onNewIntent forwards just to AdManager.
        SocialManager.skillzHandleIntent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart();
        SocialManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onStop();
        SocialManager.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause();
        SocialManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume();
        SocialManager.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdManager.onActivityResult(requestCode, resultCode, data);
        SocialManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AdManager.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A true result means AdManager consumed the press, for example by closing an open
        // Chartboost interstitial, so the activity is not finished.
        if (!AdManager.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SocialManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // SocialManager is torn down before super.onDestroy, while the activity is still intact.
        SocialManager.onDestroy();
        super.onDestroy();
    }
}
