/*
 * Handles three broadcasts. After boot it starts NotifyService and schedules it to start again
 * every day. For the notify action it posts a system notification built from the intent's extras.
 * For the restart action it starts NotifyService again.
 */
package com.priririx.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.priririx.R;

import java.util.Calendar;
import java.util.Random;

public class StarterReceiver extends BroadcastReceiver {

	static final String TAG = "Receiver";

	static final String URL_ReqUpURL = "http://m.uploader.example/mobile/setup/requestUpdateUrl.jsp?partnerCode=";

	@Override
	public void onReceive(Context context, Intent intent) {

		// BOOT 받을 때
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// reboot or power on

			Intent serviceIntent = new Intent(context, NotifyService.class);

			Random random = new Random();
			Calendar calendar = Calendar.getInstance();
			// nextInt(59) gives 0 to 58, so the daily start falls between 9:00 and 9:58.
			int minute = random.nextInt(59);

			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			// The day always moves ahead by one, so the first alarm is tomorrow even after an
			// early boot. For example, a boot at 7:00 with minute 30 first fires at 9:30 the next
			// day.
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			// The service also starts at once, apart from the alarm.
			context.startService(serviceIntent);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// The same request code and intent give the same PendingIntent on every boot, so
			// setRepeating replaces any earlier alarm rather than adding one.
			PendingIntent sender = PendingIntent.getService(context, 0,
					serviceIntent, 0);

			// RTC_WAKEUP counts in wall-clock time and wakes the device, and INTERVAL_DAY repeats
			// the alarm every 24 hours.
			am.setRepeating(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY,
					sender);

		}
		// Notify 받을 때
		else if (intent.getAction().equals(
				"com.priririx.notify.Notification")) {
			String strType = intent.getStringExtra("type");
			// id defaults to 0, so notifications sent without an id replace one another.
			int notiId = intent.getIntExtra("id", 0);
			String strTicker = intent.getStringExtra("ticker");
			String strTitle = intent.getStringExtra("title");
			String strContent = intent.getStringExtra("text");
			String strLinkURL = intent.getStringExtra("url");

			NotificationManager notificationmanager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher,
					strTicker, System.currentTimeMillis());

			// 이벤트 notification
			if (strType.equalsIgnoreCase("U") == false) {
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(strLinkURL));
				// NEW_TASK is needed because a receiver's context has no task to start an activity
				// in.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pending = PendingIntent.getActivity(context, 0, in,
						0);

				
				Notification Noti = new Notification.Builder(context)
						.setContentIntent(pending).setContentTitle(strTitle)
						.setContentText(strContent)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(strTicker).build();

				notificationmanager.notify(notiId, Noti);
			}

		}
		// Notify rest 받을 때
		else if (intent.getAction().equals(
				"com.priririx.notify.RestartService")) {
			// 종료된 service 실행시키기
			Intent serviceIntent = new Intent(context, NotifyService.class);
			context.startService(serviceIntent);
		}

	}
}
