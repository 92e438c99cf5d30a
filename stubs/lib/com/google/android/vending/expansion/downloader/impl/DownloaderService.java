/*
 * Stand-in for Google's APK expansion downloader library: the download service. It would ask the
 * store's licence server where the expansion file lies; that server (the licensing stand-in)
 * always refuses, so the download fails as unlicensed, and the service reports each state to the
 * screen that is connected to it.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class DownloaderService extends Service
{
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private int m_state = IDownloaderClient.STATE_IDLE;
    private int m_flags = 0;
    private Messenger m_client = null;

    private final Messenger m_messenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    download();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    m_flags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    m_client = msg.replyTo;
                    setState(m_state);
                    break;
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        download();
        return START_NOT_STICKY;
    }

    public int getDownloadFlags()
    {
        return m_flags;
    }

    private void download()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, new ServerManagedPolicy(this, null), null).checkAccess(new LicenseCheckerCallback()
        {
            @Override
            public void allow(int reason)
            {
                // The licence answer names no file to fetch.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason)
            {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode)
            {
                setState(IDownloaderClient.STATE_FAILED);
            }
        });
    }

    private void setState(int state)
    {
        m_state = state;
        if (m_client != null)
        {
            DownloaderClientMarshaller.sendState(m_client, state);
        }
    }
}
