// Stand-in for the PlayHaven SDK exception.
package com.playhaven.android;

public class PlayHavenException extends Exception {
    private static final long serialVersionUID = 1L;

    public PlayHavenException(String message) {
        super(message);
    }
}
