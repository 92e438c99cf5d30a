/*
 * Stand-in for Google Play services: whether a call to the games service succeeded.
 */
package com.google.android.gms.common.api;

public class Status
{
    private final boolean m_bSuccess;

    public Status(boolean bSuccess)
    {
        m_bSuccess = bSuccess;
    }

    public boolean isSuccess()
    {
        return m_bSuccess;
    }
}
