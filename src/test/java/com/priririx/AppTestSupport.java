/*
 * Base for the Robolectric tests. Before each test it starts and resets ServiceStandIn and
 * restores every static the app keeps across screens; statics keep their values between tests in
 * the same process, and would otherwise carry one test's login, flags and fragments into the next.
 * Helpers log in, type into the login dialog, pull lists, and run the main looper while app
 * threads finish. Those threads are found by scanning every stack trace for com.priririx frames.
 * Waits poll a condition against a deadline rather than sleeping a fixed time, because the app's
 * server work runs on its own threads.
 */
package com.priririx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.priririx.activity.CommentManager;
import com.priririx.activity.MainActivity;
import com.priririx.dialog.DialogLogin;
import com.priririx.fragment.CommentFragment;
import com.priririx.fragment.ContentFragment;
import com.priririx.fragment.HomeFragment;
import com.priririx.fragment.MyInfoFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceStandIn;

/** Brings the service stand-in up with its seed state and gives each test a fresh process state. */
public abstract class AppTestSupport {

    @Before
    public void freshProcess() throws Exception {
        // start runs before reset every time. reset then brings back the seed state the tests
        // expect, such as seller01's 15,000 cash.
        ServiceStandIn.start();
        ServiceStandIn.reset();
        // Each static below is set to the value the tests expect at a fresh start, whatever the
        // last test left.
        ApplicationClass.httpclient = null;
        ApplicationClass.mUserSession = false;
        ApplicationClass.versionCheck = true;
        ApplicationClass.isLiftTime = true;
        ApplicationClass.mTaskState = false;
        ApplicationClass.isDialogPopup = true;
        CommentManager.setPosition = null;
        CommentManager.answer = false;
        // MainActivity's fragments are static, so without this a new MainActivity would get the
        // fragment objects a previous test used.
        freshFragments();
    }

    /** Lets the app's own threads of this test finish, so that none of them runs into the next test. */
    @After
    public void settle() throws Exception {
        // Ends after five quiet rounds in a row, each with no app thread alive and the main looper
        // idle, or after 10 seconds. One busy round resets the count to 0, so a thread that posts
        // a late reply restarts the wait. At the deadline it returns without failing.
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = appThreadRunning() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Closes a screen once the app's threads have handed it what they loaded, as a user who waits would. */
    protected void close(ActivityController<?> screen) throws Exception {
        // Settling first keeps loader threads from posting results into a screen that is already
        // destroyed.
        settle();
        screen.pause().stop().destroy();
    }

    /**
     * True when any thread other than the caller has a com.priririx frame on its stack. It is a
     * snapshot that can change right after it is taken.
     */
    protected static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.priririx.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** MainActivity's fragments as a new process makes them. */
    protected static void freshFragments() throws Exception {
        // Names must match the declared fields exactly, "mComentFragment" included, or
        // getDeclaredField throws NoSuchFieldException.
        fresh(MainActivity.class, "mHomeFragment", new HomeFragment());
        fresh(MainActivity.class, "mComentFragment", new CommentFragment());
        fresh(MainActivity.class, "mContentFragment", new ContentFragment());
        fresh(MainActivity.class, "mMyInfoFragment", new MyInfoFragment());
        // 0 means no recent lift, so ContentFragment's once-a-minute check lets the first lift of
        // a test through.
        fresh(ContentFragment.class, "mLift_time", 0L);
    }

    /** Sets a static field as a new process would have it. */
    protected static void fresh(Class<?> owner, String name, Object value) throws Exception {
        // Only for static fields: set(null, ...) fails on an instance field. A long field takes
        // the boxed value, as with 0L.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Reads a field of the app's own, as a test looks at what a screen holds. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the runtime class itself, so an inherited field is not
        // found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    protected ApplicationClass app() {
        return (ApplicationClass) RuntimeEnvironment.getApplication();
    }

    /** Logs in as the app does at its start with a stored login. */
    protected void loggedIn(String id, String password) {
        // The credentials and login state are stored before firstLoginCheck runs, the same order
        // as at app start.
        app().setLoginData(id, password);
        app().setLoginState(true);
        app().firstLoginCheck();
    }

    /** The account's password is changed on the web and the server's session ends: the stored login no longer works. */
    protected static void passwordChangedOnTheWeb(String id) throws Exception {
        ServiceStandIn.account(id).put("password", "changed on the web");
        // Clearing the server sessions together with mUserSession makes the next request log in
        // again, and that login fails on the new password.
        ServiceStandIn.sessions.clear();
        ApplicationClass.mUserSession = false;
    }

    /** Types an id and a password into the login dialog and presses 로그인, as a user would. */
    protected DialogLogin typeAndLogin(String id, String password) {
        DialogLogin dialog = Robolectric.buildActivity(DialogLogin.class).setup().get();
        ((EditText) dialog.findViewById(R.id.login)).setText(id);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.loginbutton).performClick();
        return dialog;
    }

    /** The next service start with that action, as the system would run it. */
    protected Intent startedService(String action) {
        // Takes started services off the queue in order and drops those with other actions. A
        // dropped one can't be found by a later call.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    /** Lets the main looper run a few frames, so that lists lay out their rows again. */
    protected static void frames() {
        // Advances the looper's clock by 100 ms, running the posted and delayed messages that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pulls the view down from its top and lets go, as a finger would. */
    protected static void pullDown(View view) {
        // All events share one time stamp. After the down at y 10, moves run from 40 to 1000 in
        // steps of 30 (33 moves), and the release comes at 1000, a drag of 990 pixels.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 1000; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /**
     * Starts a reload with the service held, lets the main looper run until the app's thread has asked, then lets
     * that thread finish while the main looper waits, as a screen busy drawing or taking a tap would.
     */
    protected static void loadWhileTheScreenWaits(Runnable start) throws Exception {
        // While this lock is held the app's request waits on ServiceStandIn. The second of looper
        // time lets the main thread handle what the started action posts before any reply exists.
        synchronized (ServiceStandIn.class) {
            start.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the lock is released the thread is polled until it ends, without running the
        // looper, so its reply stays queued on the main thread for the caller to see arrive late.
        while (appThreadRunning()) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, frames included, until the condition holds while the app's own threads work. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round runs 20 ms of looper time and then sleeps 20 ms of real time, for up to 15 s
        // of wall time. A condition that already holds returns after a single looper run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
