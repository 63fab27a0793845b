/*
 * Runs once in the background to poll a server for notices of five types and schedule each new one
 * as a delayed broadcast alarm. The constructor loads state from the "NotificationEnv"
 * preferences. run() first reports an intro if that has never succeeded. Then, for each type, it
 * fetches a check response, compares its sequence with the stored one, fetches the details, and
 * either records an expired notice or registers an alarm. The sequences and both counters are
 * mirrored in memory and preferences, and advance only after a notice is handled.
 */
package com.priririx.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priririx.ApplicationClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class XMLThread extends Thread
{
    static final String TAG = "XMLThread";
    
    final static String KEYNAME_INTROSUCCESS = "introsuccess";
    final static String KEYNAME_VERSIONNUMBER = "version";
    final static String KEYNAME_ALARMREQID = "alarmid";
    final static String KEYNAME_NOTIFICATIONID = "notificationid";
    
    final static String URL_Intro = "http://m.notify-host.example/mobile/notific/notific_intro.jsp";
    final static String URL_Check = "http://m.notify-host.example/mobile/notific/notific_chk.jsp";
    final static String URL_Info = "http://m.notify-host.example/mobile/notific/notific_info.jsp";
    
    
    /**
     * HHmmss suffixes added to today's yyyyMMdd; they bound the window in which a delayed notice
     * may fire.
     */
    final static String DEFAULT_STARTTIME = "090000";
    final static String DEFAULT_ENDTIME = "235959";
    
    private Context mContext = null;
    
    /**
     * Counters kept across runs. Each successful registration uses the current values and then
     * increments both, so every alarm gets its own request code and notification id.
     */
    private int mNotiId, mAlarmReqCode;
    private boolean mbIntro;
    
    private ArrayList<String> mArType = new ArrayList<String>();
    /**
     * Last handled sequence per type, stored in preferences under the type letter itself. The
     * default of -1 lets any non-negative sequence count as new.
     */
    private Map<String,Long> mSequenceMap = new HashMap<String,Long>();
    
    private XMLParser mXMLParser = new XMLParser();
    
    XMLThread(Context context)
    {
        mContext = context;
        
        mArType.add("E");
        mArType.add("F");
        mArType.add("G");
        mArType.add("H");
        mArType.add("I");
        
        SharedPreferences SP = mContext.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
        mAlarmReqCode = SP.getInt(KEYNAME_ALARMREQID, 1);
        mNotiId = SP.getInt(KEYNAME_NOTIFICATIONID, 1);
        mbIntro = SP.getBoolean(KEYNAME_INTROSUCCESS, false);
        
        for (int i = 0; i < mArType.size(); i++) {
            String strType = mArType.get(i);
            mSequenceMap.put(strType, SP.getLong(strType, -1));
        }
    }
    
    @Override
    public void run() 
    {
        super.run();
        
        String strXML, strURL;
        
        // The intro request repeats on every run until it succeeds once. A failure leaves the flag
        // false, and notice polling still goes ahead.
        if (!mbIntro) {
            SharedPreferences SP = mContext.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = SP.edit();
            
            strURL = URL_Intro + "?key=" + ApplicationClass.PHONEUID + "&patner=" + "W";
            
            boolean bSuccess = WebUtil.getRange(strURL);
            
            if (bSuccess) {
                editor.putBoolean(KEYNAME_INTROSUCCESS, true);
                editor.commit();
            }
        }
        
        for (int i = 0; i < mArType.size(); i++) {
            String strType = mArType.get(i);
            
            strURL = URL_Check + "?type=" + strType + "&id=" + ApplicationClass.getUidOfPhone() + 
                     "&appversion=" + Util.getVersionName(mContext);
            strXML = mXMLParser.downloadXMLFromServer(strURL);
            
            if (strXML == null)
                continue;
            
            CheckValues chkValues = mXMLParser.parseCheckXML(strXML); 
            
            if (chkValues.mError != 1)
                continue;
            
            strURL = URL_Info + "?type=" + strType + "&key=" + ApplicationClass.getUidOfPhone() + 
                    "&patner=" + ApplicationClass.getPartner() + "&seq=" + chkValues.mSequence + 
                    "&appversion=" + Util.getVersionName(mContext);
            
            if ("U".equalsIgnoreCase(strType))
                continue;
                
            
            // Skip notices whose sequence was already handled
            if (mSequenceMap.get(strType) >= chkValues.mSequence) {
                continue;
            }
            
            // Reached only when the server's sequence is greater than the stored one. An equal or
            // lower sequence means the notice was already scheduled or recorded as expired.
            strXML = mXMLParser.downloadXMLFromServer(strURL);
            
            if (strXML == null)
                continue;
            
            InfoValues infoValues = mXMLParser.parseInfoXML(strXML);
            
            if (infoValues.mError != 1)
                continue;
            else {
                // Expired event: remember its sequence without scheduling
                if (!checkEventEndTime(infoValues.mEventEndDate)) {
                    SharedPreferences SP = mContext.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = SP.edit();
                    
                    // Storing the sequence stops the same expired notice from being downloaded
                    // again on later runs.
                    editor.putLong(strType, chkValues.mSequence);
                    editor.commit();
                    mSequenceMap.put(strType, chkValues.mSequence);
                    
                    continue;
                }
            }
                
            // If registration fails, for example because the delay lands outside today's window,
            // nothing is stored. The same sequence is then checked and fetched again on the next
            // run.
            if (registerNotification(strType, infoValues)) {
                SharedPreferences SP = mContext.getSharedPreferences("NotificationEnv", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = SP.edit();
                
                editor.putLong(strType, chkValues.mSequence);
                mSequenceMap.put(strType, chkValues.mSequence);
                // Pre-increment retires the values the alarm just used, so the next notice gets
                // fresh ones.
                editor.putInt(KEYNAME_ALARMREQID, ++mAlarmReqCode);
                editor.putInt(KEYNAME_NOTIFICATIONID, ++mNotiId);
                
                editor.commit();
            }
        }
    }
    
    /**
     * Formats the local date as yyyyMMdd. Adding the fixed HHmmss suffixes gives 14-digit strings
     * in the same layout as the full timestamps compared elsewhere.
     */
    private String getCurrentDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String strCurrentDate = sdf.format(new Date());
        
        return strCurrentDate;
    }
    
    private String getStartTime()
    {
        return getCurrentDate() + DEFAULT_STARTTIME;
    }
    
    private String getEndTime()
    {
        return getCurrentDate() + DEFAULT_ENDTIME;
    }
    
    /**
     * Returns true only when the notice reports success, its delayed time is inside today's
     * window, and the alarm was set. Any exception is swallowed and yields false.
     */
    private boolean registerNotification(String strType, InfoValues infoValues)
    {
        boolean bResult = false;
        
        try {
            if (infoValues.mError == 1) {
                if (checkDelayTime(infoValues.mDelayHour)){
                    if (registerNotificationToAlarm(strType, infoValues)){
                        bResult = true;
                    }
                }
            }
        } catch (Exception ex) {}
        
        return bResult;
    }
    
    /**
     * Fixed-width yyyyMMddHHmmss digit strings sort lexicographically in time order. So this is
     * true only while the current moment is strictly before the end date.
     */
    private boolean checkEventEndTime(String strEndDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strCurrentDate = sdf.format(new Date());
        
        return (strCurrentDate.compareTo(strEndDate) < 0);
    }
    
    // The delayed time must fall within today's allowed window
    private boolean checkDelayTime(int delayHour)
    {
        // Example: at 22:30 with delayHour 2, the result falls on the next day, its date digits
        // exceed today's, and the end check fails. At 07:00 with delayHour 1, the result 08:00 is
        // below the 09:00:00 start.
        Calendar delayCalendar = Calendar.getInstance();
        delayCalendar.add(Calendar.HOUR_OF_DAY, delayHour);
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDelayTime = sdf.format(delayCalendar.getTime());
        String strStartTime = getStartTime();
        String strEndTime = getEndTime();
        
        return ((strDelayTime.compareTo(strStartTime) > 0) && 
                (strDelayTime.compareTo(strEndTime) < 0));
    }
    
    private boolean registerNotificationToAlarm(String strType, InfoValues infoValues)
    {
        boolean bResult = false;
        
        try {
            Intent intent = new Intent("com.priririx.notify.Notification");
            intent.putExtra("type", strType);
            intent.putExtra("id", mNotiId);
            intent.putExtra("ticker", infoValues.mStrTicker);
            intent.putExtra("title", infoValues.mStrTitle);
            intent.putExtra("text", infoValues.mStrContent);
            intent.putExtra("url", infoValues.mStrLinkURL);

            // Android ignores extras when matching PendingIntents. Reusing a request code with
            // flags 0 would return the earlier PendingIntent with its old extras, and its alarm
            // would be replaced. That is why each alarm needs a distinct code.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, mAlarmReqCode, intent, 0);
            Calendar delayCalendar = Calendar.getInstance();
            delayCalendar.add(Calendar.HOUR_OF_DAY, infoValues.mDelayHour);
            
            AlarmManager alarmManager=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, delayCalendar.getTimeInMillis(), sender);
            
            bResult = true;
        } catch(Exception ex) {}
        
        return bResult;
    }
}
