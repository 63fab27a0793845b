/*
 * Android application object that runs once per process before any component and prepares shared
 * state the rest of the app reads through public statics. onCreate records the installed version
 * name, tries an automatic login check, builds the intro page address, then loads or creates a
 * device UID and schedules a daily NotifyService alarm. Two preference files are used:
 * PREFERENCES_NAME holds the version and UID, while the file "pref" holds login credentials, the
 * auto-login flag and the push and popup switches. The static getters fall back to preferences
 * through mApplicationContext, so they need onCreate to have run first.
 */
package com.priririx;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.priririx.notify.NotifyService;
import com.priririx.notify.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationClass extends Application {
	public static final String ACTION_NOTIFICATION = "com.priririx.notify.Notification";
	public static final String ACTION_RESTARTSERVICE = "com.priririx.notify.RestartService";
	public static final String DOMAIN = "http://m.service.example/mobile/";
	public static final String INTRO_PAGE = "app_index_c.jsp";
	public static final String QC_URL = "";
	
	public static final String LOGOUT_PAGE = "mobile_list_app.jsp?logout=Y";
	public static final String URL_ListPage = "/mobile/mobile_list.jsp";
	public static final String URL_ListPage_app = "/mobile/mobile_list_app.jsp";
	public static final String PARTNER_CODE = "W";
	public static final String KEYNAME_UIDOFPHONE = "UID";
	public static final String KEYNAME_FIRSTEXE = "FirstExecution";
	public static final String KEYNAME_APP_VERSION = "APP_VER";
	
	public static final int VERSION = 4;
	
	/**
	 * Process-wide statics written and read by different components; they are reset to these
	 * defaults whenever the process restarts.
	 */
	public static String mURL = "";
	public static HttpClient httpclient = null;
	public static boolean versionCheck = true;
	public static boolean mLoginState = false;
	public static int mContentPageNum = 20;
	public static String APP_VERSION_NAME = null;

	public static String WEB_LOAD_URL="";
	public static boolean mAppFirst = false;
	public static boolean mUserSession = false; 
	public static boolean isLiftTime = true; // 광고 각각의 화면이 떴는지 안떴는지,
	public static ApplicationClass mApplicationContext = null; // 전역적으로 앱그자체Context가 이곳에 저장됨
	public static boolean mTaskState = false;
	public static boolean isDialogPopup = true; // 다이얼로그가 현재 떠있는지 안떠있는지 체크여부 (2개이상 띄우게될경우가 생김)
	
	/**
	 * Built before firstLoginCheck runs, which reaches the network layer through
	 * NetProtocol.getInstance().
	 */
	private Object mNetProtocol = null;

	private boolean mPushAlarm = true;
	private boolean mPopupAlarm = true;

	public static String PHONEUID;
	public static final String PREFERENCES_NAME = "NotificationEnv";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_TICKER = "ticker";
	public static final String EXTRA_TITLE = "title";	
	public static final String EXTRA_TEXT = "text";	
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_URL = "url";
	public static final String APP_TYPE = "android";
	public static final String WEB_URL = "http://m.service-kr.example";
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		if(mNetProtocol == null)
			mNetProtocol = new NetProtocol(this);
		
		SharedPreferences sharedPref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		APP_VERSION_NAME = Util.getVersionName(this);
		
		// The empty default means a fresh install always writes the version, and later launches
		// write only when the version name has changed.
		if(!sharedPref.getString(KEYNAME_APP_VERSION, "").equals(APP_VERSION_NAME)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(KEYNAME_APP_VERSION, APP_VERSION_NAME);
			editor.commit();
		}
			
		// Runs synchronously during startup. APP_VERSION_NAME must already be set because
		// mApplicationContext is still null here, and getAppVersion's fallback reads through it.
		firstLoginCheck();
		
		// With version name "1.2" this gives DOMAIN + "app_index_c.jsp?appversion=1.2&part=W".
		WEB_LOAD_URL = DOMAIN+INTRO_PAGE+"?appversion="+APP_VERSION_NAME+"&part="+PARTNER_CODE;
		
		
		mApplicationContext = this;		
 		// 첫번째 실행이면 기기 정보로 UID 생성 후 저장.
		if(sharedPref.getBoolean(KEYNAME_FIRSTEXE, true)) {
			SharedPreferences.Editor editor = sharedPref.edit();
			PHONEUID = makeUidOfPhone();
			editor.putString(KEYNAME_UIDOFPHONE, PHONEUID);
			editor.commit();
			
			editor.putBoolean(KEYNAME_FIRSTEXE, false);
			editor.commit();
			mAppFirst = true;
		}else{
			// Falls back to the literal string "null" if the flag was cleared but no UID was
			// stored.
			PHONEUID = sharedPref.getString(KEYNAME_UIDOFPHONE, "null");
		}
		
		// Runs on every launch, so the daily alarm is rescheduled each time the process starts.
		notifyServiceSetting();
	}
	
	public void setLoginState(boolean login) {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("LoginState", login);
		edit.commit();
	}
	
	/**
	 * Also refreshes the static mLoginState cache, which GCMIntentService relies on when it calls
	 * this method.
	 */
	public boolean checkLoginState() {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		mLoginState = pref.getBoolean("LoginState", false);
		return mLoginState;
	}
	
	/**
	 * Returns null when there is no stored password or auto-login is off. Otherwise it returns the
	 * server reply and sets versionCheck from its "versionCheck" field, or sets it to true for an
	 * empty reply. A missing field or a thrown exception is only printed, and whatever return_data
	 * held is returned.
	 */
	public String firstLoginCheck() {
		String return_data = "";
		
		if(getLoginPWData() != null && getAutoLoginCheck()) {
			String[] param = {getLoginIDData(), getLoginPWData(), getAppVersion()};
			try {
				return_data = NetProtocol.getInstance().sendLoginCheck(param);
				if(return_data.length() > 0) {
					JSONObject jObject = new JSONObject(return_data);				
					
					versionCheck = jObject.getBoolean("versionCheck");
					
				}else{
					versionCheck = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			return_data = null;
		}
		return return_data;
	}
	
	/**
	 * Has no stored-password or auto-login guard. Only JSONException is caught, so a reply that is
	 * not JSON leaves versionCheck unchanged.
	 */
	public String reLoginCheck() {
		String[] param = {getLoginIDData(), getLoginPWData(), getAppVersion()};
		String return_data = NetProtocol.getInstance().sendLoginCheck(param);
		try {
			JSONObject jObject = new JSONObject(return_data);				
			
			versionCheck = jObject.getBoolean("versionCheck");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return return_data;
	}
	
	/**
	 * Defaults to true when never set; the result is also cached in mPushAlarm.
	 */
	public boolean getPushPreferences() {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		mPushAlarm = pref.getBoolean("PushAlarm", true);
		return mPushAlarm;
	}

	public void setPushPreferences(boolean recv) {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("PushAlarm", recv);
		edit.commit();
	}
	
	public boolean getPopupPreferences() {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		mPopupAlarm = pref.getBoolean("PopupAlarm", true);
		return mPopupAlarm;
	}

	public void setPopupPreferences(boolean recv) {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("PopupAlarm", recv);
		edit.commit();
	}
	
	public void setLoginData(String id, String password) {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("loginID", id);
		edit.putString("loginPW", password);
		edit.commit();
	}
	
	public void removeLoginData() {
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove("loginID");
		edit.remove("loginPW");
		edit.commit();
	}
	
	/**
	 * The ID defaults to "", but the password getter below defaults to null, and firstLoginCheck
	 * uses that null to detect that no login was saved.
	 */
	public String getLoginIDData(){
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getString("loginID", "");
	}
	
	public String getLoginPWData(){
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getString("loginPW", null);
	}
	
	public boolean getAutoLoginCheck(){
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getBoolean("autoLogin", true);
	}
	
	public void setAutoLoginCheck(boolean check){
		SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("autoLogin", check);
		edit.commit();
	}
	
	/**
	 * Concatenating with "" turns a null identifier into the string "null". The high 64 bits are
	 * androidId.hashCode() sign-extended; the low 64 bits put tmDevice's hash in the upper half,
	 * ORed with tmSerial's hash. A negative serial hash is sign-extended and sets all of the upper
	 * 32 bits.
	 */
	public String getDeviceUuid() {
		final String tmDevice, tmSerial, androidId;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * With flags 0, getService returns an existing matching PendingIntent or creates one, so the
	 * result is never null.
	 */
	public PendingIntent isAlarmCheck(){
	    	Intent i = new Intent(this, NotifyService.class);
		    PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
    
		    return pi;
	}
	
	public void restartNotifyServiceSetting(){
		Intent i = new Intent(this, NotifyService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Both the alarm and the PendingIntent are matched by the same component and request code
		// 0 that notifyServiceSetting uses.
		mgr.cancel(pi);
		pi.cancel();

		notifyServiceSetting();
	}
	

	/**
	 * Starts NotifyService immediately, then sets a repeating alarm. For example, if nextInt
	 * returns 17, the first alarm fires tomorrow at 09:17:00 plus the current millisecond, then
	 * every INTERVAL_DAY. The minute ranges over 0 to 58. Setting an alarm for the same
	 * PendingIntent replaces any earlier one.
	 */
	public void notifyServiceSetting(){
		Random r = new Random();
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, r.nextInt(59));
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		
		Intent i = new Intent(this, NotifyService.class);
		startService(i);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);

		AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
	    
	    mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
	    		AlarmManager.INTERVAL_DAY, pi);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	public static String getPartner() {
		return PARTNER_CODE;
	}
	
	/**
	 * The fallback needs mApplicationContext, which onCreate sets.
	 */
	public static String getAppVersion() {
		if(APP_VERSION_NAME != null)
			return APP_VERSION_NAME;
		else{
			SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			return sharedPref.getString(KEYNAME_APP_VERSION, "");
		}
	}
	
	public static String getUidOfPhone() {
		if(PHONEUID != null) {
			return PHONEUID;
		}else {
			// PHONEUID is null only before onCreate assigns it, and this fallback then also needs
			// mApplicationContext.
			SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			return sharedPref.getString(KEYNAME_UIDOFPHONE, "");
		}
	}
	
	/**
	 * Changes only the in-memory value; the stored UID is not updated.
	 */
	public static void setUidOfPhone(String strUid) {
		PHONEUID = strUid;
	}
	
	public String getCurrentDate() {
		// Formats the current local date as eight digits: year, month, day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new java.util.Date());
	}
	
	/**
	 * Uses the same derivation as getDeviceUuid, so the stored UID matches that method's result
	 * while the underlying identifiers stay unchanged.
	 */
	String makeUidOfPhone() {
		final String tmDevice, tmSerial, androidId;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
}
