/*
 * Stand-in for Google Play services: the Play services app counts as installed and up to date.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
