/*
 * Stand-in for the Flurry analytics SDK (its init(Context, String) API is served by no registry)
 * and its server: keeps the events logged, and the timed ones open until they are ended.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent
{
    /** The events logged so far, as "name" or "name {key=value}". */
    public static final List<String> events = new ArrayList<String>();
    /** The timed events that are still open. */
    public static final Set<String> openTimedEvents = new LinkedHashSet<String>();
    private static String s_apiKey;
    private static boolean s_bLogEnabled;

    private FlurryAgent()
    {
    }

    public static synchronized void setLogEnabled(boolean enabled)
    {
        s_bLogEnabled = enabled;
    }

    public static synchronized void init(Context context, String apiKey)
    {
        s_apiKey = apiKey;
        log("session started");
    }

    public static synchronized void logEvent(String eventName, boolean timed)
    {
        record(eventName, eventName, timed);
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters, boolean timed)
    {
        record(eventName, eventName + " " + parameters, timed);
    }

    public static synchronized void endTimedEvent(String eventName)
    {
        openTimedEvents.remove(eventName);
    }

    public static synchronized boolean isSessionStarted()
    {
        return s_apiKey != null;
    }

    private static void record(String eventName, String event, boolean timed)
    {
        events.add(event);
        if (timed)
        {
            openTimedEvents.add(eventName);
        }
        log(event);
    }

    private static void log(String message)
    {
        if (s_bLogEnabled)
        {
            android.util.Log.d("FlurryAgent", message);
        }
    }
}
