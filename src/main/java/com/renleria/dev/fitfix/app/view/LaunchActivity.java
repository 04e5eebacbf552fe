package com.renleria.dev.fitfix.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renleria.dev.framework.util.SharePrefsHelper;

/**
 * The launcher: opens the first-launch pages on the first run (until FirstLaunchActivity clears
 * "isFirst"), else the welcome screen.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper("firstUse");
        Intent intent;
        // A missing flag counts as true, so a fresh install or cleared data shows the first-launch
        // pages.
        if (sharePrefsHelper.getBoolean("isFirst", true)) {
            intent = new Intent(this, FirstLaunchActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finished at once, so back from the next screen leaves the app instead of returning here.
        finish();
    }
}
