/*
 * Stand-in for Google Play services' PlusShare (com.google.android.gms.plus), which is not on
 * Maven Central. Written from the app's calls; not the library's code.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds an ACTION_SEND intent aimed at the Google+ app; starting it fails with
 * ActivityNotFoundException where that app is not installed.
 */
public class PlusShare {
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String EXTRA_CONTENT_URL = PLUS_PACKAGE + ".CONTENT_URL";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
            intent.setPackage(PLUS_PACKAGE);
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra(EXTRA_CONTENT_URL, uri == null ? null : uri.toString());
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
