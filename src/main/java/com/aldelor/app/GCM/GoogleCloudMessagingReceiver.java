package com.aldelor.app.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

public class GoogleCloudMessagingReceiver extends WakefulBroadcastReceiver
{
    private boolean bEnableLogging = true;

    private void LocalLog(String message)
    {
        if(bEnableLogging) W3_Log.Log(message);
    }

    private void ProcessIntent(Context context, Intent intent)
    {
        LocalLog(gltxy.HNRSW(""));
        if(context != null && intent != null){
            // Explicitly specify that GoogleCloudMessagingIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(), GoogleCloudMessagingIntentService.class.getName());
            intent.setComponent(comp);
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LocalLog(gltxy.HNRSW(""));

        Bundle extras = intent.getExtras();
        if(extras != null && extras.getString(gltxy.HNRSW("")) != null) {
            boolean bIsOrderedBroadCast = isOrderedBroadcast();
            if (bIsOrderedBroadCast){
                LocalLog(gltxy.HNRSW(""));
                setResultCode(Activity.RESULT_OK);
            }
            else {
                ProcessIntent(context,intent);
            }
        }
        else{
            ProcessIntent(context, intent);
            setResultCode(Activity.RESULT_CANCELED);
            abortBroadcast();
            LocalLog(gltxy.HNRSW(""));
        }
    }
}
