package com.priririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priririx.activity.CommentManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

/** Brings the service stand-in up with its seed state and gives each test a fresh process state. */
public abstract class AppTestSupport {

    @Before
    public void freshProcess() throws Exception {
        ServiceStandIn.start();
        ServiceStandIn.reset();
        ApplicationClass.httpclient = null;
        ApplicationClass.mUserSession = false;
        ApplicationClass.versionCheck = true;
        ApplicationClass.isLiftTime = true;
        ApplicationClass.mTaskState = false;
        ApplicationClass.isDialogPopup = true;
        CommentManager.setPosition = null;
        CommentManager.answer = false;
    }

    protected ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    /** Logs in as the app does at its start with a stored login. */
    protected void loggedIn(String id, String password) {
        app().setLoginData(id, password);
        app().setLoginState(true);
        app().firstLoginCheck();
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
