/*
 * Stand-in for Google's APK expansion downloader library: starts the download service, and hands
 * what the service reports to the screen on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
    {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                {
                    client.onDownloadStateChanged(msg.arg1);
                }
            }
        });
        return new IStub()
        {
            private final ServiceConnection connection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };
            private boolean bound;

            @Override
            public Messenger getMessenger()
            {
                return messenger;
            }

            @Override
            public void connect(Context c)
            {
                bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c)
            {
                if (bound)
                {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }

    public static void sendState(Messenger client, int state)
    {
        send(client, Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
    }

    static void send(Messenger target, Message msg)
    {
        try
        {
            target.send(msg);
        }
        catch (android.os.RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
