/*
 * Stand-in for Google sign-in in Google Play services: an access token for a Google account that
 * is on the device.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil()
    {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException
    {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE))
        {
            if (account.name.equals(accountName))
            {
                return UUID.randomUUID().toString();
            }
        }
        throw new IOException("No Google account " + accountName + " on this device");
    }
}
