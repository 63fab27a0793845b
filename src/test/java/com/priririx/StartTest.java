/*
 * Launches LogoActivity and reads which activity it starts: the login dialog when no login is
 * stored, MainActivity when one is. launch() waits because that start does not come at once, and
 * shortcutBroadcasts counts launcher install-shortcut broadcasts so the test can check that only
 * the first launch sends one.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priririx.activity.LogoActivity;
import com.priririx.activity.MainActivity;
import com.priririx.dialog.DialogLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private Intent launch() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
        return shadowOf(logo).getNextStartedActivity();
    }

    private int shortcutBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstStartEndsOnLoginAndOnlyTheFirstSendsTheShortcut() throws Exception {
        assertEquals(DialogLogin.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, shortcutBroadcasts());
        // A second launch still ends on the login dialog but must not broadcast the shortcut
        // again.
        assertEquals(DialogLogin.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, shortcutBroadcasts());
    }

    @Test
    public void aStoredLoginSignsInAtTheStartAndOpensMain() throws Exception {
        app().setLoginData("seller01", "pass1234");
        // onCreate is rerun so the application reads the stored login and signs in, which sets
        // mUserSession before LogoActivity starts.
        app().onCreate();
        assertTrue(ApplicationClass.mUserSession);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(app().checkLoginState());
    }
}
