package com.aldelor.app.Logging;

/**
 * The game's debug log: writes to the Android log while logging is enabled.
 */
public class W3_Log
{
	private static final String LOG_TAG = "W3";

	private static final boolean LOGGING_ENABLED = true;

	public static boolean IsEnabled()
	{
		return LOGGING_ENABLED;
	}

	public static void Log(String sMessage)
	{
		Log(LOG_TAG, sMessage);
	}

	public static void Log(String sTag, String sMessage)
	{
		if (LOGGING_ENABLED)
		{
			android.util.Log.d(sTag, String.valueOf(sMessage));
		}
	}
}
