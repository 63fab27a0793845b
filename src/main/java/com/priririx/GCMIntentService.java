/*
 * GCM callback service that registers the device with the app's server and turns push messages
 * into user alerts. A registration ID is sent on a background thread together with device, user
 * and version details. Messages are dropped unless the stored login state is true. Messages with
 * no type become a wake-up dialog when the screen is off, or a status-bar notification when it is
 * on; typed messages always become notifications.
 */
package com.priririx;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.priririx.activity.LogoActivity;
import com.priririx.dialog.DialogPopup;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("Wakelock")
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMService";

	/**
	* Device Registration
	* */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Network I/O is kept off the callback thread.
		new GCMRegisterThread(registrationId).start();
	}

	/**
	* Device unregistration
	* */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

	/**
	* Receive a push message
	* */
	 @Override
	 protected void onMessage(final Context context, Intent intent) {
		 
		 ApplicationClass app = (ApplicationClass) getApplication();
		 
		// checkLoginState reads the "pref" file, so a logged-out user gets no alert of any kind.
		if (app.checkLoginState()) {

			// Vibrator
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			 // get Type
			 String type = null;
			 
			  // A failure to read the extra leaves type null, which takes the untyped path.
			  try {
				   type   = intent.getStringExtra("type");
			  } catch (Exception e) {
			  }
			  
			  // Untyped messages depend on the push preference; typed ones skip that check and
			  // always reach showMessage.
			  if (type == null || type.equals("") ) {
				   // notify by Dialog
				   if (app.getPushPreferences()) {
					   
					   if(!isScreenOn(context)) {

							 // 실행 중인 태스크 중 앱이 있는지 확인
							 ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
							 // Looks at up to five recent tasks. mTaskState is only set to true
							 // here and never cleared, so it stays true for later messages.
							 List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
							 if (!taskInfo.isEmpty()) {
								 int taskInfoLen = taskInfo.size();
								 for (int i = 0; i<taskInfoLen; i++){
									 ActivityManager.RunningTaskInfo taskinfo = taskInfo.get(i);
			
									 if (taskinfo.topActivity.getPackageName().equals("com.priririx")) {						
										 ApplicationClass.mTaskState = true;
										 
									 }
								 }
							 }
							 Intent i = new Intent(context, DialogPopup.class);
							 Bundle bundle = new Bundle();
							 bundle.putString("title", intent.getStringExtra("content_title"));
							 bundle.putString("msg", intent.getStringExtra("content"));
							 i.putExtras(bundle);
							 i.putExtra("taskState", ApplicationClass.mTaskState);
			
							 // NEW_TASK is required to start an activity from a service context,
							 // and NO_HISTORY keeps the dialog off the back stack.
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
							 
							 // The timed acquire releases itself after 10 seconds, so no release
							 // call is needed on this path.
							 WakeUpScreen.acquire(getApplicationContext(),10*1000L);     //Wakelock 10s
							 
							 vibrator.vibrate(1000);
			
							 // display                         
							 startActivity(i);
						}else {

							 showMessage(context, intent);
						}						   
				   }
			  } else {
				  showMessage(context, intent);
				 
			  }
		}
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	
	// 화면이 켜져 있는지 확인, 화면이 켜져 있을 경우 상태바를 사용하도록 함.
	 public boolean isScreenOn(Context context){
		    return ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
	}
	 	
	 	/**
	 	 * Holds one static lock: each acquire replaces the reference, so release only affects the
	 	 * most recent lock. release requires a prior acquire, because wakeLock starts as null.
	 	 */
	 	public static class WakeUpScreen{    
		  private static PowerManager.WakeLock wakeLock;    //acquire lock for screen wakeup
		  public static void acquire(Context context,long timestamp){
			  PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			  wakeLock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE , context.getClass().getName());
			  // A positive timestamp gives a self-expiring lock; zero or less holds it until
			  // release is called.
			  if( timestamp > 0){
				  wakeLock.acquire( timestamp );
			  }else{
				  wakeLock.acquire();
			  }
		 }
		  
		 public static void acquire(Context context){
			 acquire( context, 0 );
		 }

		 public static void release(){
			 if( wakeLock.isHeld() ){    
				 wakeLock.release();
			 }
		 }
		}
	  
	
	/**
	 * A missing extras bundle or a null link_url throws inside or before the try, and no
	 * notification is posted.
	 */
	public void showMessage(Context context, Intent oIntent) {
		// 통고일때
	
		String content_title=oIntent.getExtras().getString("content_title");
		String content=oIntent.getExtras().getString("content");
		final String link_url=oIntent.getExtras().getString("link_url");
		
		
		try {
			
			NotificationManager oNM;
			NotificationCompat.Builder oBuilder;
	
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			oBuilder = new NotificationCompat.Builder(context.getApplicationContext())
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(content_title)
			.setContentText(content)
			.setSound(alarmSound)
			.setAutoCancel(true)
			.setVibrate(new long[] {500, 500});
		
			
			Intent oIntent1;
			if (link_url.startsWith("http://")) {
				oIntent1 = new Intent(Intent.ACTION_VIEW);
			} else {
				oIntent1 = new Intent(this, LogoActivity.class);
			}
			oIntent1.putExtra("msg", "push");
			oIntent1.setData(Uri.parse(link_url));
			// With request code 0 and no flags, an existing PendingIntent with a matching action,
			// data and component is reused, along with its old extras.
			PendingIntent oPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, oIntent1, 0);
	
			oBuilder.setContentIntent(oPendingIntent);
			
			oNM = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Using the time as the tag makes each notification distinct even though the id is
			// always 0x0001.
			oNM.notify(String.valueOf(System.currentTimeMillis()), 0x0001, oBuilder.build());
		
	
		} catch(Exception exce) {
		}
	}
	
	
	
	class GCMRegisterThread extends Thread{
		private String mStrRegId = null;
		private ApplicationClass app;

		public GCMRegisterThread(String strRegId) {
			mStrRegId = strRegId;
		}

		@Override
		public void run() {
			// getApplication resolves against the enclosing service instance.
			app = (ApplicationClass) getApplication();

			String mobile_key = app.getDeviceUuid();
			String gcm_key = mStrRegId;
			String user_id = app.getLoginIDData();
			String app_version = app.getAppVersion();
			String os = "android";
			String os_ver = app.getOsVersion();
			String model = app.getModel();
			String project_no = "YOUR_GCM_PROJECT_NUMBER";
			String partner_cd = app.getPartner();

			// Values from the device and the user are URI-encoded; os, project_no and partner_cd
			// are sent as they are.
			String regSite = "http://www.service.example/mobileSellerApp/secret.do?mobile_key="
					+ Uri.encode(mobile_key)
					+ "&gcm_key="
					+ Uri.encode(gcm_key)
					+ "&user_id="
					+ Uri.encode(user_id)
					+ "&app_version="
					+ Uri.encode(app_version)
					+ "&os="
					+ os
					+ "&os_ver="
					+ Uri.encode(os_ver)
					+ "&model="
					+ Uri.encode(model)
					+ "&project_no="
					+ project_no
					+ "&partner_cd=" + partner_cd;

			try {
				HttpGet httpget = new HttpGet(regSite);
				DefaultHttpClient httpclient = new DefaultHttpClient();

				HttpResponse resp = httpclient.execute(httpget);

				// Only the status code is logged; the response body is never read.
				if (resp.getStatusLine() != null) {
					int iRet = resp.getStatusLine().getStatusCode();
					Log.i(TAG, "Status = " + Integer.toString(iRet));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
