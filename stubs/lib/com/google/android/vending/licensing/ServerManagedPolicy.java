/*
 * Stand-in for Google Play's licensing library: the policy that follows the licence server's
 * answer, which here is always a refusal.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
    }
}
