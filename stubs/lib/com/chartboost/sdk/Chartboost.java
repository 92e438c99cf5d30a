/*
 * Stand-in for the Chartboost ads SDK and its ad server. Starting the SDK starts with no ads.
 * Caching an interstitial or a more-apps page for a location, when the delegate lets it be
 * requested, fetches it: once the main thread runs the answer, it is cached and the delegate is
 * told. Showing one asks the delegate and uses the cached ad up; it stays on screen until the back
 * key dismisses it.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Chartboost
{
    private static final String INTERSTITIAL = "interstitial:";
    private static final String MORE_APPS = "moreapps:";

    private static ChartboostDelegate s_delegate;
    private static final Set<String> s_cached = new HashSet<String>();
    private static String s_onScreen;
    /** The ads shown so far, as "interstitial:location" or "moreapps:location". */
    public static final List<String> shown = new ArrayList<String>();

    private Chartboost()
    {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_cached.clear();
        s_onScreen = null;
        shown.clear();
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest)
    {
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay)
    {
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    public static void cacheInterstitial(final String location)
    {
        if (s_delegate.shouldRequestInterstitial(location))
        {
            fetch(INTERSTITIAL + location, new Runnable()
            {
                public void run()
                {
                    s_delegate.didCacheInterstitial(location);
                }
            });
        }
    }

    public static boolean hasInterstitial(String location)
    {
        return s_cached.contains(INTERSTITIAL + location);
    }

    public static void showInterstitial(String location)
    {
        if (hasInterstitial(location) && s_delegate.shouldDisplayInterstitial(location))
        {
            show(INTERSTITIAL + location);
        }
    }

    public static void cacheMoreApps(final String location)
    {
        if (s_delegate.shouldRequestMoreApps(location))
        {
            fetch(MORE_APPS + location, new Runnable()
            {
                public void run()
                {
                    s_delegate.didCacheMoreApps(location);
                }
            });
        }
    }

    public static boolean hasMoreApps(String location)
    {
        return s_cached.contains(MORE_APPS + location);
    }

    public static void showMoreApps(String location)
    {
        if (hasMoreApps(location) && s_delegate.shouldDisplayMoreApps(location))
        {
            show(MORE_APPS + location);
        }
    }

    /** Dismisses the ad on screen, if any: true when the back press was used up by it. */
    public static boolean onBackPressed()
    {
        if (s_onScreen == null)
        {
            return false;
        }
        String location = s_onScreen.substring(s_onScreen.indexOf(':') + 1);
        boolean bInterstitial = s_onScreen.startsWith(INTERSTITIAL);
        s_onScreen = null;
        if (bInterstitial)
        {
            s_delegate.didDismissInterstitial(location);
            s_delegate.didCloseInterstitial(location);
        }
        else
        {
            s_delegate.didDismissMoreApps(location);
            s_delegate.didCloseMoreApps(location);
        }
        return true;
    }

    private static void fetch(final String ad, final Runnable onCached)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                s_cached.add(ad);
                onCached.run();
            }
        });
    }

    private static void show(String ad)
    {
        s_cached.remove(ad);
        shown.add(ad);
        s_onScreen = ad;
    }
}
