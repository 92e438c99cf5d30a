/*
 * Stand-in for the Chartboost ads SDK and its ad server. Caching an interstitial or a more-apps
 * page for a location, when the delegate lets it be requested, marks it cached and tells the
 * delegate. Showing one asks the delegate and uses the cached ad up; it stays on screen until the
 * back key dismisses it.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Chartboost
{
    private static ChartboostDelegate s_delegate;
    private static final Set<String> s_cachedInterstitials = new HashSet<String>();
    private static final Set<String> s_cachedMoreApps = new HashSet<String>();
    /** The ads shown so far, as "interstitial:location" or "moreapps:location". */
    public static final List<String> shown = new ArrayList<String>();
    private static String s_onScreen;

    private Chartboost()
    {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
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

    public static void cacheInterstitial(String location)
    {
        if (s_delegate == null || s_delegate.shouldRequestInterstitial(location))
        {
            s_cachedInterstitials.add(location);
            if (s_delegate != null)
            {
                s_delegate.didCacheInterstitial(location);
            }
        }
    }

    public static boolean hasInterstitial(String location)
    {
        return s_cachedInterstitials.contains(location);
    }

    public static void showInterstitial(String location)
    {
        if (hasInterstitial(location) && (s_delegate == null || s_delegate.shouldDisplayInterstitial(location)))
        {
            s_cachedInterstitials.remove(location);
            show("interstitial:" + location);
        }
    }

    public static void cacheMoreApps(String location)
    {
        if (s_delegate == null || s_delegate.shouldRequestMoreApps(location))
        {
            s_cachedMoreApps.add(location);
            if (s_delegate != null)
            {
                s_delegate.didCacheMoreApps(location);
            }
        }
    }

    public static boolean hasMoreApps(String location)
    {
        return s_cachedMoreApps.contains(location);
    }

    public static void showMoreApps(String location)
    {
        if (hasMoreApps(location) && (s_delegate == null || s_delegate.shouldDisplayMoreApps(location)))
        {
            s_cachedMoreApps.remove(location);
            show("moreapps:" + location);
        }
    }

    /** Dismisses the ad on screen, if any: true when the back press was used up by it. */
    public static boolean onBackPressed()
    {
        if (s_onScreen == null)
        {
            return false;
        }
        String ad = s_onScreen;
        s_onScreen = null;
        String location = ad.substring(ad.indexOf(':') + 1);
        if (ad.startsWith("interstitial:"))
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

    private static void show(String ad)
    {
        shown.add(ad);
        s_onScreen = ad;
    }
}
