/*
 * Handles intents delivered from Google Cloud Messaging and from this app's own notifications on
 * IntentService's worker thread, choosing a branch by comparing the intent action with fixed
 * strings. One branch passes a registration ID to GoogleCloudMessagingManager; others turn a JSON
 * push payload or plain extras into a message, launch Main and clear notifications, or reset the
 * count for a dismissed notification. A message is localized and filled with its parameters,
 * posted as a system notification when Main is not in the foreground, and handed to native code
 * while Main exists. Per-category counts live in a static Vector shared by every intent this
 * process handles.
 */
package com.aldelor.app.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.aldelor.app.Logging.W3_Log;
import com.aldelor.app.Main;
import com.aldelor.app.R;

import garrira.gltxy;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleCloudMessagingIntentService extends IntentService
{
    /**
     * Base notification ID; each category posts under this value plus its index, so category 3
     * uses 1911671425. The Vector below holds one pending count per category, indexed the same
     * way.
     */
    private static final int ms_kNotificationID			= 1911671422;

    private static final String ms_kNotificationDeletedAction = "";
    private static final String ms_kNotificationClickedAction = "";

    // 1 Notification per category supported
    private static Vector<Integer> ms_notificationCounts	= new Vector<Integer>(0);

    static
    {
        // Loads the native library that provides nativePushNotification; it must load before any
        // intent reaches that call.
        System.loadLibrary(gltxy.HNRSW(""));
    }

    public GoogleCloudMessagingIntentService()
    {
		super(gltxy.HNRSW(""));
    }

    @Override
    public void onStart(Intent a_intent, int a_startID)
    {
		super.onStart(a_intent, a_startID);
    }

    @Override
    public int onStartCommand(Intent a_intent, int flags, int a_startID)
    {
		super.onStartCommand(a_intent, flags, a_startID);
				
		// START_STICKY asks the system to recreate the service after it is killed, instead of
		// using IntentService's default return value.
		return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent a_intent)
    {
		String action = a_intent.getAction();
		Bundle extras = a_intent.getExtras();
		// Intents with no action or no extras skip all branches but still reach
		// completeWakefulIntent at the end.
		if (null != action && null != extras && !extras.isEmpty())
		{
			final String errorString 		= gltxy.HNRSW("");
			final String errorRegexp 		= gltxy.HNRSW("");
			boolean bCreateNotification		= false;
			String tickerString				= null;
			String message					= null;
			ArrayList<String> parameters	= new ArrayList<String>(0);
			int badge						= 0;
			int category					= 0;
			int type						= 0;

			if (gltxy.HNRSW("").equals(action))
			{
				// The registration ID is used only while Main exists; otherwise it is dropped. The
				// manager is updated on the UI thread because this method runs on a worker thread.
				if (Main.m_bActivityCreated && null != Main.App)
				{
					final String registrationID = extras.getString(gltxy.HNRSW(""));
					if (null != registrationID && !registrationID.isEmpty())
					{
						Main.App.runOnUiThread(new Runnable()
							{
								public void run()
								{
									GoogleCloudMessagingManager gcmMan = GoogleCloudMessagingManager.getInstance();
									W3_Log.Log(gltxy.HNRSW(""));
									gcmMan.setRegistrationID(registrationID);
								}
							});
					}
				}
			}
			else if (gltxy.HNRSW("").equals(action))
			{
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				if (null != gcm)
				{
					String messageType = gcm.getMessageType(a_intent);
					if (gltxy.HNRSW("").equals(messageType))
					{
						final String payload = extras.getString(gltxy.HNRSW(""));
						W3_Log.Log(gltxy.HNRSW(""));
						if (null != payload)
						{
							try
							{
								// The payload needs an object holding a message string and an
								// argument array, and may have an integer badge. A JSON error
								// before the message is read leaves message null, so no
								// notification follows.
								JSONObject json = new JSONObject(payload);
								JSONObject alert = json.getJSONObject(gltxy.HNRSW(""));
								JSONArray args = alert.getJSONArray(gltxy.HNRSW(""));
								if (json.has(gltxy.HNRSW("")))
								{
									badge = json.getInt(gltxy.HNRSW(""));
								}

								message = alert.getString(gltxy.HNRSW(""));
								int i;
								for (i = 0; i < args.length(); ++i)
								{
									parameters.add(args.getString(i));
								}
							}
							catch (Exception exception)
							{
								W3_Log.Log(gltxy.HNRSW("") + exception.toString());
							}

							if (null != message)
							{
								String categoryStr = extras.getString(gltxy.HNRSW(""));
								String typeStr = extras.getString(gltxy.HNRSW(""));

								if (null != categoryStr)
								{
									// Category and type default to 0 when their extras are absent.
									category = Integer.parseInt(categoryStr);
								}								

								if (null != typeStr)
								{
									type = Integer.parseInt(typeStr);
								}								

								tickerString = Main.GetLocalizedString(this, gltxy.HNRSW(""));

								bCreateNotification = true;
							}
						}
					}
				}
			}
			else if (gltxy.HNRSW("").equals(action))
			{
				NotificationManager notificationManager = (NotificationManager) getSystemService(gltxy.HNRSW(""));
				Intent intent = new Intent(this, Main.class);

				W3_Log.Log(gltxy.HNRSW(""));

				// NEW_TASK is required when a service starts an activity; CLEAR_TOP with
				// SINGLE_TOP reuses a running Main instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				// Clear all the Notifications now
				int i;
				// Cancels each category that has a nonzero count, then resets every count to zero.
				for(i = 0; i < ms_notificationCounts.size(); i++)
				{
					if(ms_notificationCounts.get(i) > 0)
					{
						notificationManager.cancel(ms_kNotificationID + i);
					}

					ms_notificationCounts.set(i,0);
				}
			}
			else if (gltxy.HNRSW("").equals(action))
			{
				int id = extras.getInt(gltxy.HNRSW(""), 0);

				W3_Log.Log(gltxy.HNRSW(""));

				// Recovers the category from the notification ID, e.g. 1911671425 gives 3, and
				// clears its count if the Vector holds that index.
				category = id - ms_kNotificationID;
				if(category < ms_notificationCounts.size())
				{
					ms_notificationCounts.set(category, 0);
				}
			}
			else if (gltxy.HNRSW("").equals(action))
			{
				// Unlike the push branch, this path reads message, ticker and category straight
				// from the extras, with no JSON and no parameters.
				String typeStr = extras.getString(gltxy.HNRSW(""));

				W3_Log.Log(gltxy.HNRSW(""));

				message = extras.getString(gltxy.HNRSW(""));
				tickerString = extras.getString(gltxy.HNRSW(""));
				category = extras.getInt(gltxy.HNRSW(""), 0);

				if(null != typeStr)
				{
					type = Integer.parseInt(typeStr);
				}

				if(null != message)
				{
					bCreateNotification = true;
				}
			}

			if (bCreateNotification)
			{
				String regexp = errorRegexp;

				W3_Log.Log(gltxy.HNRSW(""));

				message = Main.GetLocalizedString(this, message);
				// If the localized message does not match errorRegexp, errorString is used as the
				// pattern instead. Each parameter then replaces the first remaining match, in
				// order.
				if (!message.matches(regexp))
				{
					regexp = errorString;
				}

				for (int i = 0; i < parameters.size(); i++)
				{
					message = message.replaceFirst(regexp, parameters.get(i));
				}

				// A system notification is posted only when Main is not created, not set, or
				// paused.
				if(!Main.m_bActivityCreated || null == Main.App || Main.App.m_bPaused)
				{
					int notificationID = ms_kNotificationID + category;
					NotificationManager notificationManager = (NotificationManager) getSystemService(gltxy.HNRSW(""));

					Intent intentReceiver = new Intent(this, GoogleCloudMessagingReceiver.class).setAction(gltxy.HNRSW(""));
					Intent intentDeleteReceiver = new Intent(this, GoogleCloudMessagingReceiver.class).setAction(gltxy.HNRSW("")).putExtra(gltxy.HNRSW(""), notificationID);
					PendingIntent pendingIntentReceiver = PendingIntent.getBroadcast(this, 0, intentReceiver, 0);
					PendingIntent pendingIntentDeleteReceiver = PendingIntent.getBroadcast(this, 0, intentDeleteReceiver, 0);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

					// Grows the Vector with zeros up to the category index: with size 2 and
					// category 4, three zeros bring it to size 5, then index 4 is set to 1.
					if(ms_notificationCounts.size() <= category)
					{
						int i;
						int prevSize = ms_notificationCounts.size();
						int newSize = category+1;

						// Resize
						ms_notificationCounts.ensureCapacity(newSize);
						for(i = prevSize; i < newSize; i++)
						{
							ms_notificationCounts.add(0);
						}

						// Set
						ms_notificationCounts.set(category, 1);
					}
					else
					{
						ms_notificationCounts.set(category, ms_notificationCounts.get(category) + 1);
					}

					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					builder.setSmallIcon(R.drawable.icon);
					// The title's string key is a fixed prefix followed by the category number.
					builder.setContentTitle(Main.GetLocalizedString(this, gltxy.HNRSW("") + String.valueOf(category)));
					builder.setContentText(message);
					builder.setTicker(tickerString);
					// The notification shows how many messages have arrived in this category since
					// its count was last reset.
					builder.setNumber(ms_notificationCounts.get(category));
					builder.setWhen(System.currentTimeMillis());

					builder.setContentIntent(pendingIntentReceiver);
					builder.setDeleteIntent(pendingIntentDeleteReceiver);

					notificationManager.notify(notificationID, builder.build());
				}

				// Native code gets the message whenever Main exists, even while paused, so a
				// paused app can receive both the notification and the native call.
				if (Main.m_bActivityCreated && null != Main.App)
				{
					String strParams;
					if (parameters.size() > 0)
					{
						strParams = TextUtils.join(gltxy.HNRSW(""), parameters.toArray(new String[0]));
					}
					else
					{
						strParams = gltxy.HNRSW("");
					}

					// Copies into final locals so the anonymous Runnable can capture them.
					final int finalBadge          = badge;
					final int finalType           = type;
					final String finalMessage     = message;
					final String finalParameters  = strParams;
					Main.App.runOnUiThread(new Runnable()
						{
							public void run()
							{
								nativePushNotification(finalBadge, finalType, finalMessage, finalParameters);
							}
						});
				}
			}
		}

		// Runs for every intent, handled or not, and passes it back to
		// GoogleCloudMessagingReceiver.completeWakefulIntent.
		GoogleCloudMessagingReceiver.completeWakefulIntent(a_intent);
    }
	
	private native void nativePushNotification(final int badge, final int type, final String message, final String parameters);
}
