/*
 * Stand-in for Google Play's licence server and its licensing library (served by no registry):
 * the server always refuses, so every check answers not licensed.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy()
    {
    }
}
