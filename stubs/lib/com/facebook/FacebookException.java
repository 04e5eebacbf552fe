/*
 * Stand-in for the Facebook Android SDK 3.x FacebookException. Written from the app's calls; not
 * the SDK's code.
 */
package com.facebook;

/**
 * An error reported by the stand-in (unchecked).
 */
public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
