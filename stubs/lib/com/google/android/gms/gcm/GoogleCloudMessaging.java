/*
 * Stand-in for Google Cloud Messaging in Google Play services: registering gives this app instance
 * a generated registration ID, kept until it unregisters.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging s_instance;

    private String m_registrationID;

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (s_instance == null)
        {
            s_instance = new GoogleCloudMessaging();
        }
        return s_instance;
    }

    public synchronized String register(String... senderIds)
    {
        if (m_registrationID == null)
        {
            m_registrationID = UUID.randomUUID().toString();
        }
        return m_registrationID;
    }

    public synchronized void unregister()
    {
        m_registrationID = null;
    }

    public void close()
    {
    }

    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
