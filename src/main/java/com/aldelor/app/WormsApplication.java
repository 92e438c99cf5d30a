/*
 * Application subclass that, at process start, logs once and initializes the FlurryAgent analytics
 * library with its logging enabled.
 */
package com.aldelor.app;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.aldelor.app.Logging.W3_Log;

import garrira.gltxy;

public class WormsApplication extends Application 
{
	public void onCreate() 
	{
		super.onCreate();
		W3_Log.Log(gltxy.HNRSW(""));
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, gltxy.HNRSW(""));
	}

	public void onTerminate() {
		super.onTerminate();
	}
}
