// Stand-in for the PlayHaven SDK view: only its dismiss types.
package com.playhaven.android.view;

public class PlayHavenView {
    public enum DismissType {
        Purchase, SelfClose
    }
}
