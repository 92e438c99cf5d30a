/*
 * Stand-in for the Chartboost ads SDK (its static API is served by no registry): what the app is
 * asked and told about interstitials and more-apps pages.
 */
package com.chartboost.sdk;

public interface ChartboostDelegate
{
    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    void didCacheInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didCacheMoreApps(String location);

    boolean shouldDisplayMoreApps(String location);

    void didClickMoreApps(String location);

    void didDismissMoreApps(String location);

    void didCloseMoreApps(String location);

    boolean shouldRequestMoreApps(String location);
}
