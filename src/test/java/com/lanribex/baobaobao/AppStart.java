package com.lanribex.baobaobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android does from the launcher icon:
 * {@code mvn -q test -Dtest=AppStart}. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        if (screen instanceof WebActivity) {
            System.out.println("page: " + shadowOf(((WebActivity) screen).webView).getLastLoadedUrl());
        }
    }

    /** Sends the launcher intent, lets the splash run out and opens the screen that it asks for. */
    static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is looked up from the manifest, so the test starts whatever screen
        // the manifest marks for the launcher.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        Activity splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                intent.setClassName(info.packageName, info.name)).setup().get();
        // Waits at most 5000 ms, checking every 50 ms, for the splash to finish itself.
        for (int waited = 0; !splash.isFinishing() && waited < 5000; waited += 50) {
            Thread.sleep(50);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A splash that is still running, or that finished without starting a screen, fails here
        // rather than returning the wrong screen.
        if (!splash.isFinishing() || next == null) {
            throw new IllegalStateException("the splash did not open a screen and finish");
        }
        // The screen is built from the intent that the splash started, so its extras reach it.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
    }
}
