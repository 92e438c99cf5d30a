package com.aldelor.app.GCM;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

import java.util.Calendar;

public class GoogleCloudMessagingManager
{
    private static GoogleCloudMessagingManager ms_instance = null;
    private static final String ms_kAPIProjectID = "";
    private static final int ms_kCreateNotificationID = -1054379535;
    public static final String ms_kLocalNotificationAction = "";
    private Activity m_activity = null;
    private String m_registrationID = null;
    private boolean m_bGPSDKAvailable = false;

    public static GoogleCloudMessagingManager getInstance()
    {
        if(ms_instance == null) ms_instance = new GoogleCloudMessagingManager();
        return ms_instance;
    }

    private GoogleCloudMessagingManager()
    {
        // Empty
    }

    private int getAppVersion()
    {
        int appVersion = 0;
        if(m_activity != null) {
            try {
                PackageManager packageManager = m_activity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(m_activity.getPackageName(), 0);
                appVersion = packageInfo.versionCode;
            } catch (Exception e) {
                W3_Log.Log(e.toString());
            }
        }
        return appVersion;
    }

    public void initialize(Activity activity)
    {
        if(m_activity == null) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            m_activity = activity;
            if(status == ConnectionResult.SUCCESS) {
                m_bGPSDKAvailable = true;
            }
        }
    }

    public void deinitialize()
    {
        if(m_activity != null) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(m_activity);
            if(gcm != null) gcm.close();
            m_activity = null;
        }
    }

    private class RegistrationAction extends AsyncTask<Void, Void, Boolean>
    {
        private String m_projectID = null;
        private String m_registrationID = null;
        private boolean m_isRegisterAction = false;

        public RegistrationAction(String projectID, boolean isUnregisterAction)
        {
            m_projectID = projectID;
            m_isRegisterAction = !isUnregisterAction;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            Boolean bSuccess = false;
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(m_activity.getApplicationContext());
                if(gcm != null){
                    if(m_isRegisterAction){
                        m_registrationID = gcm.register(m_projectID);
                        bSuccess = true;
                    }
                    else {
                        gcm.unregister();
                        bSuccess = true;
                    }
                }
            } catch(Exception e) {
                W3_Log.Log(gltxy.HNRSW("") + e.toString());
            }
            return bSuccess;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            if(bSuccess.equals(Boolean.TRUE) && m_isRegisterAction && m_registrationID != null){
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        W3_Log.Log(gltxy.HNRSW(""));
                        setRegistrationID(m_registrationID);
                    }
                });
            }
        }
    }

    protected void setRegistrationID(String gcmID)
    {
        if(m_registrationID == null || m_registrationID.isEmpty()) {
            m_registrationID = gcmID;
            nativeSetRegistrationID(m_registrationID);

            // Store the app version the registration belongs to in our configuration
            try {
                String activityClassName = m_activity.getClass().getSimpleName();
                SharedPreferences preferences = m_activity.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                int currentAppVersion = getAppVersion();
                preferencesEditor.putInt(gltxy.HNRSW(""), currentAppVersion);
                preferencesEditor.commit();
            } catch (Exception e) {
                W3_Log.Log(gltxy.HNRSW("") + e.toString());
            }
        }
    }

    public void initiateRegistration()
    {
        if(m_bGPSDKAvailable && m_activity != null) {
            String activityClassName = m_activity.getClass().getSimpleName();
            SharedPreferences preferences = m_activity.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
            int storedAppVersion = preferences.getInt(gltxy.HNRSW(""), Integer.MIN_VALUE);
            int currentAppVersion = getAppVersion();

            // Check if we have a registration ID stored in the configuration
            m_registrationID = nativeGetRegistrationID();

            // Check if we have a registration ID and the app version has not changed since we registered
            if (m_registrationID != null && !m_registrationID.isEmpty() && storedAppVersion == currentAppVersion) {
                nativeSetRegistrationID(m_registrationID);
            } else {
                // Register the GCM service, letting go of an ID that belongs to another app version
                m_registrationID = null;
                RegistrationAction action = new RegistrationAction(gltxy.HNRSW(""), false);
                if (action != null) action.execute();
            }
        }
    }

    public void createNotification(int type, String message, String notificationText, int seconds)
    {
        if(m_activity != null && message != null) {
            AlarmManager alarmManager = (AlarmManager)m_activity.getSystemService(gltxy.HNRSW(""));
            Calendar calendar = Calendar.getInstance();

            Intent notificationAlarmIntent = new Intent(m_activity, GoogleCloudMessagingReceiver.class);
            notificationAlarmIntent.putExtra(gltxy.HNRSW(""), type);
            notificationAlarmIntent.putExtra(gltxy.HNRSW(""), message);
            notificationAlarmIntent.putExtra(gltxy.HNRSW(""), notificationText);
            notificationAlarmIntent.putExtra(gltxy.HNRSW(""), 0);
            notificationAlarmIntent.setAction(gltxy.HNRSW(""));

            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(m_activity, ms_kCreateNotificationID, notificationAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, seconds);

            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingAlarmIntent);
        }
    }

    private native String nativeGetRegistrationID();

    private native void nativeSetRegistrationID(String registrationID);
}
