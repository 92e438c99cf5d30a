/*
 * Stand-in for Google Play services: the client of the games service. It is connected while an
 * account of the device is signed in (see GameHelper), and the services refuse calls without it.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient
{
    private String m_accountName;

    public synchronized boolean isConnected()
    {
        return m_accountName != null;
    }

    public synchronized void connect(String accountName)
    {
        m_accountName = accountName;
    }

    public synchronized void disconnect()
    {
        m_accountName = null;
    }

    public synchronized String getAccountName()
    {
        checkConnected();
        return m_accountName;
    }

    public void checkConnected()
    {
        if (!isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }
}
