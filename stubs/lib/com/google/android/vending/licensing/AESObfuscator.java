/*
 * Stand-in for Google Play's licensing library: the obfuscator of the stored licence answers.
 * Nothing is stored, since the licence server always refuses.
 */
package com.google.android.vending.licensing;

public class AESObfuscator
{
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
