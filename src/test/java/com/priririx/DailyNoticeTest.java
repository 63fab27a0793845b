/*
 * Checks the daily notice flow around NotifyService. The app's start and a boot broadcast must
 * each start NotifyService and set a repeating daily wake-up alarm. A run of NotifyService must
 * turn events in ServiceStandIn.state into notice alarms and record the sequence it handled for
 * each event type in the app's shared preferences. Each test edits an event's dtime before
 * runNotifyService so the service sees the change. It then reads the outcome through Robolectric's
 * shadows of AlarmManager and of the posted PendingIntents.
 */
package com.priririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priririx.notify.NotifyService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DailyNoticeTest extends AppTestSupport {

    private AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences env() {
        return app().getSharedPreferences(ApplicationClass.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps only alarms whose PendingIntent carries ApplicationClass.ACTION_NOTIFICATION, so the
     * daily NotifyService alarm is never counted. Alarms with no PendingIntent are skipped,
     * because their saved intent can't be read.
     */
    private List<ScheduledAlarm> noticeAlarms() {
        List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (alarm.operation != null && ApplicationClass.ACTION_NOTIFICATION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** A delay that puts now plus the delay inside today's 09:00 to 23:59:59 window, at whatever hour the test runs. */
    private static int hoursIntoTodaysWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Returns a value from 0 to 10. At 07:xx it returns 3, which lands at 10:xx. At 15:xx it
        // returns 1, landing at 16:xx. At 23:xx it returns 0, because 23:xx is already inside the
        // window and one more hour would pass midnight.
        return hour < 9 ? 10 - hour : hour < 23 ? 1 : 0;
    }

    /**
     * Returns the first event of that type, as the live object inside ServiceStandIn.state, so a
     * put() on it changes what the next service run reads. If no event has that type, it throws an
     * AssertionError carrying the type, which fails the test.
     */
    private JSONObject event(String type) throws Exception {
        JSONArray events = ServiceStandIn.state.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("type").equals(type)) {
                return events.getJSONObject(i);
            }
        }
        throw new AssertionError(type);
    }

    /** Runs NotifyService as the system would on its start, until its thread is done. */
    private void runNotifyService() throws Exception {
        // Passes no flags and start id 1. The short sleep lets the service's thread get under way
        // before settle() is called.
        Robolectric.buildService(NotifyService.class, new Intent(app(), NotifyService.class)).create().startCommand(0, 1);
        Thread.sleep(50);
        settle();
    }

    @Test
    public void theStartAndABootStartTheServiceAndSetTheDailyAlarm() throws Exception {
        // Nothing in this test starts the service. The started service and the alarm checked here
        // therefore come from the start Robolectric performs when it creates the application. The
        // interval 24 * 60 * 60 * 1000 = 86,400,000 ms is one day.
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ScheduledAlarm daily = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
        assertEquals(24L * 60 * 60 * 1000, daily.interval);
        assertEquals(NotifyService.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());

        // The getNext calls above removed the start's entries, so the service start and alarm read
        // next come from the boot receiver. The boot alarm must also repeat daily and target a
        // service.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        frames();
        assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ScheduledAlarm boot = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, boot.interval);
        assertTrue(shadowOf(boot.operation).isServiceIntent());
    }

    @Test
    public void aNewNoticeInTodaysWindowGetsAnAlarmWhoseBroadcastPostsIt() throws Exception {
        // Puts event E inside today's window. The run must then register the phone's uid with the
        // service and set introsuccess. It must schedule exactly one notice alarm, for type E, and
        // store E's sequence, 3, under the key "E".
        event("E").put("dtime", hoursIntoTodaysWindow());
        runNotifyService();
        assertTrue(ServiceStandIn.noticeHostKeys.contains(ApplicationClass.getUidOfPhone()));
        assertTrue(env().getBoolean("introsuccess", false));
        List<ScheduledAlarm> scheduled = noticeAlarms();
        assertEquals(1, scheduled.size());
        Intent notice = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("E", notice.getStringExtra("type"));
        assertEquals(3L, env().getLong("E", -1));

        // Firing the alarm delivers its broadcast. The receiver must then post a notification
        // whose tap opens the event page, with sequence 3 and type E in the query.
        shadowOf(alarms()).fireAlarm(scheduled.get(0));
        frames();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("연말 이벤트", shadowOf(posted).getContentTitle().toString());
        assertEquals("업로드하면 적립금 두 배", shadowOf(posted).getContentText().toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://m.service.example/event/3?from=app&type=E", open.getDataString());
    }

    @Test
    public void handledSequencesAreSkippedEndedEventsRememberedAndLaterHoursWaited() throws Exception {
        // After the first run, E has an alarm. F's sequence, 2, is recorded although no alarm is
        // set for it. G stays unrecorded and reads as the -1 default.
        event("E").put("dtime", hoursIntoTodaysWindow());
        runNotifyService();
        assertEquals(1, noticeAlarms().size());
        assertEquals(2L, env().getLong("F", -1));
        assertEquals(-1L, env().getLong("G", -1));

        // Moves G into today's window. The second run must add G's alarm and record 5 for G. E
        // must still have exactly one alarm, and F must still have none.
        event("G").put("dtime", hoursIntoTodaysWindow());
        runNotifyService();
        List<ScheduledAlarm> scheduled = noticeAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(5L, env().getLong("G", -1));
        assertEquals(1, noticeAlarmsOfType(scheduled, "E"));
        assertEquals(0, noticeAlarmsOfType(scheduled, "F"));
    }

    /**
     * Counts alarms by their "type" extra. An alarm with no type extra is never counted, because
     * type.equals(null) is false.
     */
    private static int noticeAlarmsOfType(List<ScheduledAlarm> scheduled, String type) {
        int count = 0;
        for (ScheduledAlarm alarm : scheduled) {
            if (type.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                count++;
            }
        }
        return count;
    }
}
