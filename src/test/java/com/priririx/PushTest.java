package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.priririx.activity.LogoActivity;
import com.priririx.activity.MainActivity;
import com.priririx.dialog.DialogPopup;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /** What Google's push service does with a message: hands it to the app's GCMIntentService. */
    private void push(String type, String link) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("content_title", "새 댓글").putExtra("content", "자료에 댓글이 달렸습니다")
                .putExtra("link_url", link).putExtra("type", type);
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
    }

    private void screenOn(boolean on) {
        // The tests vary this flag: with it on, a message becomes a notification; with it off, a
        // message without a type becomes a popup.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent waitForPopup() throws Exception {
        // Peek first so waiting does not consume the intent, then take it so later checks for no
        // started activity see an empty queue.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app()).getNextStartedActivity();
        assertEquals(DialogPopup.class.getName(), popup.getComponent().getClassName());
        return popup;
    }

    @Test
    public void registrationSendsTheDeviceAndTheStoredIdIsSentAtTheNextStart() throws Exception {
        ShadowBuild.setModel("Galaxy S4 LTE-A");
        loggedIn("seller01", "pass1234");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent registration = startedService("com.google.android.c2dm.intent.REGISTRATION");
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        String id = registration.getStringExtra("registration_id");
        waitUntil(() -> ServiceStandIn.devices.containsKey(id));
        assertEquals(id, GCMRegistrar.getRegistrationId(app()));
        Map<String, String> device = ServiceStandIn.devices.get(id);
        assertEquals("seller01", device.get("user_id"));
        assertEquals("W", device.get("partner_cd"));
        assertEquals("Galaxy S4 LTE-A", device.get("model"));
        close(main);

        ServiceStandIn.devices.clear();
        freshFragments();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ServiceStandIn.devices.containsKey(id));
        assertEquals("Galaxy S4 LTE-A", ServiceStandIn.devices.get(id).get("model"));
        close(main);
    }

    @Test
    public void aMessageNotifiesWithTheScreenOnOrWithAType() throws Exception {
        loggedIn("seller01", "pass1234");
        screenOn(true);
        push("", "comment");
        waitUntil(() -> notifications().getActiveNotifications().length == 1);
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("새 댓글", shadowOf(shown).getContentTitle().toString());
        assertEquals("자료에 댓글이 달렸습니다", shadowOf(shown).getContentText().toString());
        // Tapping the notification opens LogoActivity with msg set to push, the same extra the
        // popup's OK button passes on.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("push", tap.getStringExtra("msg"));
        // A second identical message must leave two active notifications, so each one is posted
        // under its own id instead of replacing the first.
        push("", "comment");
        waitUntil(() -> notifications().getActiveNotifications().length == 2);
        shown.contentIntent.send();
        assertEquals(LogoActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        screenOn(false);
        // With the screen off but a type given, the message is still a notification, and its tap
        // opens the link with ACTION_VIEW.
        push("notice", "http://m.service.example/event/3");
        waitUntil(() -> notifications().getActiveNotifications().length == 3);
        String links = "";
        for (Notification posted : shadowOf(notifications()).getAllNotifications()) {
            tap = shadowOf(posted.contentIntent).getSavedIntent();
            links += tap.getAction() + " " + tap.getDataString() + ";";
        }
        assertTrue(links, links.contains(Intent.ACTION_VIEW + " http://m.service.example/event/3;"));
    }

    @Test
    public void withTheScreenOffThePopupOpensTheAppOnTheCommentsTab() throws Exception {
        loggedIn("seller01", "pass1234");
        screenOn(false);
        push("", "comment");
        Intent popupIntent = waitForPopup();
        assertEquals("새 댓글", popupIntent.getStringExtra("title"));
        DialogPopup popup = Robolectric.buildActivity(DialogPopup.class, popupIntent).setup().get();
        // The popup shows its own fixed wording for a comment link, not the pushed content text.
        assertEquals("새로운 댓글이 등록되었습니다.", ((TextView) popup.findViewById(R.id.textView1)).getText().toString());
        popup.findViewById(R.id.push_ok).performClick();
        Intent logoIntent = shadowOf(popup).getNextStartedActivity();
        assertEquals("push", logoIntent.getStringExtra("msg"));

        // Clearing the session flag and rerunning the application's onCreate puts the app back in
        // the state of a fresh start before LogoActivity runs with the push extra.
        ApplicationClass.mUserSession = false;
        app().onCreate();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, logoIntent).setup().get();
        waitUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Intent mainIntent = shadowOf(logo).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
        close(main);
    }

    @Test
    public void thePopupBringsARunningAppForwardOnceAndClosesOnClose() throws Exception {
        loggedIn("seller01", "pass1234");
        // A fake task with MainActivity on top makes the app look already running, and the popup
        // intent reports this as taskState true.
        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        running.id = 7;
        running.topActivity = new ComponentName("com.priririx", MainActivity.class.getName());
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(running));
        screenOn(false);
        push("", "comment");
        Intent popupIntent = waitForPopup();
        assertTrue(popupIntent.getBooleanExtra("taskState", false));
        DialogPopup popup = Robolectric.buildActivity(DialogPopup.class, popupIntent).setup().get();
        // With the app running, OK only finishes the popup and starts nothing.
        popup.findViewById(R.id.push_ok).performClick();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());

        // A second popup from the same intent no longer takes the running-app path: it starts
        // LogoActivity during setup, without a click, and finishes.
        DialogPopup second = Robolectric.buildActivity(DialogPopup.class, popupIntent).setup().get();
        assertEquals(LogoActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());

        ApplicationClass.isDialogPopup = true;
        DialogPopup third = Robolectric.buildActivity(DialogPopup.class, popupIntent).setup().get();
        third.findViewById(R.id.push_close).performClick();
        assertTrue(third.isFinishing());
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void nothingShowsWhenLoggedOutOrWithPushOff() throws Exception {
        // While logged out, neither a typed nor an untyped message may show anything; settle lets
        // their work run out before logging in.
        screenOn(false);
        push("", "comment");
        push("notice", "comment");
        settle();
        loggedIn("seller01", "pass1234");
        // With push turned off there is no effect to wait for, so a fixed sleep and a main-looper
        // idle give the service time to act before the empty checks.
        app().setPushPreferences(false);
        push("", "comment");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().getActiveNotifications().length);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
