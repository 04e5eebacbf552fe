/*
 * Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException. Written from the
 * app's calls; not the SDK's code.
 */
package com.facebook;

/**
 * Reported when the user cancels a dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {
    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
