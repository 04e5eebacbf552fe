package com.renleria.dev.fitfix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README: mvn -B test -Dtest=AppStart). Starts the stand-in server, launches the app
 * from the manifest's MAIN/LAUNCHER intent, starts each activity the app asks for as the system would, lets the
 * main looper run until the app waits for the user, then prints the texts on the screen it reached and writes
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the launch, so requests the app makes during setup find it.
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolved from the manifest instead of named, so the test follows whichever activity
        // holds the launcher entry.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        Activity shown = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                launch).setup().get();
        // A second of the app's clock a step, until it has asked for nothing new for 70 seconds.
        for (int quiet = 0; quiet < 70; quiet++) {
            // Any new activity resets quiet to 0. The loop therefore ends only after 70 steps in a
            // row with nothing started.
            Activity next = TestSupport.startNext(shown);
            if (next != null) {
                shown = next;
                quiet = 0;
            }
            // Real time for work running off the main thread, such as network answers, before the
            // clock moves on.
            Thread.sleep(100);
            TestSupport.advance(1000);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // setup() has laid out the decor view, so this is the screen's size. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/start.png");
        // Creates target/screens on a first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped whole, and texts drawn off screen are left out by the
        // visible-rect check.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect()))
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
