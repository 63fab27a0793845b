/*
 * Starts the app the way a launcher does, then polls for up to 10 seconds until LogoActivity
 * starts another screen, and prints that screen's short class name, or LogoActivity if none was
 * started.
 */
package com.priririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.priririx.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * The start, with Robolectric as the app's host: brings up the service stand-in, lets Robolectric
 * create ApplicationClass, starts LogoActivity as a launcher does, lets the splash end and prints
 * the screen that it reached. Not part of the test run (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ServiceStandIn.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // The peek does not consume the started intent, so the loop can keep checking. The get
        // after the loop then returns the same intent.
        while (shadowOf(logo).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent next = shadowOf(logo).getNextStartedActivity();
        System.out.println("Screen reached: " + (next == null ? "LogoActivity" : next.getComponent().getShortClassName()));
    }
}
