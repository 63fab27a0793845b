/*
 * Each start command launches a new XMLThread for this service and returns START_NOT_STICKY, so a
 * killed service is not restarted. Binding is refused with null.
 */
package com.priririx.notify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started at the app's start, at boot and by the daily alarm: asks the notice host for new
 * notices on XMLThread.
 */
public class NotifyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new XMLThread(this).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
