package com.renleria.dev.fitfix.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renleria.dev.fitfix.R;
import com.renleria.dev.framework.util.Version;

/**
 * Opens a mail to the feedback address, its subject the app name and version.
 */
public class FeedbackUtils {

    public static final String FEEDBACK_EMAIL = "feedback@publisher.example";

    public static void sendMail(Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        // EXTRA_EMAIL takes an array of addresses, even for one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { FEEDBACK_EMAIL });
        // The subject is the app name, a space, then the version name.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s",
                context.getResources().getString(R.string.app_name), Version.getVersionName()));

        try {
            // The chooser lets the user pick the mail app; with none able to send, startActivity
            // throws.
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
